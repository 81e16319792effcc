/*
 * Shows a camera sensor's snapshot, history grid and Wi-Fi settings inside the sensor detail
 * screen. onActivityCreated builds the two Callback objects before fetchInfo hands one of them to
 * NetworkManager; its onUseSdCard and onLoadPathFail set useSdCard and load the first snapshot.
 * The anonymous callback handles file lists, Wi-Fi results and toast previews, while a
 * ResultHandler receives snapshots for the main image and its size. Local broadcasts under TAG,
 * received only between onResume and onPause, drive resizing, picture loads and the play-frame
 * cycle. Network replies are passed to the activity's UI thread before any view is touched.
 */
package app.sensor.ui;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import app.macro.ImageViewerDialog;
import app.network.NetworkManager;
import com.bluguard.smarthome.R;
import alnenix.com.Main.Defined.Event;
import alnenix.com.Main.Defined.Global_Value;
import alnenix.com.Main.Defined.WifiInfo;
import alnenix.com.Main.Util.HomeUtils;
import alnenix.com.Main.view.DialogHelper;

import java.util.ArrayList;
import java.util.Collections;

public class OnvifFragment extends SensorDetailFragment {

    /**
     * Also the action string the broadcast receiver is registered for in onResume.
     */
    public static String TAG = "OnvifFragment";

    LinearLayout btnSnapshot, btnPlayFrame, imgLayout, historyLayout, historyContainer, historyDetail;
    ImageView imgSnapshot, imgPlayFrame, mainImage, btnHistory, btnSetting;
    TextView textHistory,status;
    private GridView grid;
    private HistoryAdapter adapter;
    private ProgressDialog mProgressDialog;
    /**
     * callback handles lists, Wi-Fi results and preview downloads; snapshotCallback is a
     * ResultHandler that feeds the main image. Both stay null until initListeners runs.
     */
    Callback callback, snapshotCallback;

    /**
     * Pixel size of the last snapshot, written by ResultHandler and read by adjustImageHeight as
     * the aspect ratio for the image frame.
     */
    public int width = 0, height = 0;
    /**
     * True once the device reports card storage. It selects the DICM path in requestPicture and
     * makes each preview download reload the history list.
     */
    public Boolean useSdCard = false;

    /**
     * History file names. HistoryAdapter reverses whatever list it receives in place, so this
     * field ends up in the reversed order too.
     */
    ArrayList<String> data = new ArrayList<>();

    Handler handler = new Handler();
    /**
     * Whether the play-frame cycle runs. btnPlayFrame flips it, the 258 broadcast clears it, and
     * every 255 broadcast checks it.
     */
    private boolean playFrame = false;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        iconImage.setImageResource(R.drawable.g_camera);
        layoutViews();
        // initListeners must run before fetchInfo, because fetchInfo passes the callback field
        // that initListeners creates.
        initListeners();
        fetchInfo();
        setupStatusText();
        setupSnapshot();
    }

    private void setupSnapshot() {
        // With the global flag set, the snapshot button gets its own icon and a margin of one
        // third of the scaled size times density. Otherwise only the settings icon is tinted
        // black.
        if (Global_Value.forBluguard) {
            imgSnapshot.setImageResource(R.drawable.ic_ipcam_photo);
            int d = (int) HomeUtils.scaleDimension(getActivity(), (int) HomeUtils.dpToPx(15, getActivity()));
            // Example: if d comes out as 30 and density is 2, md is 30 * 2 / 3 = 20 pixels on each
            // side.
            int md = (int) ((d * HomeUtils.getDensity(getActivity())) / 3);
            LinearLayout.LayoutParams vlp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT);
            vlp.setMargins(md, md, md, md);
            imgSnapshot.setLayoutParams(vlp);
            Log.e("devlog", "vlp.topMargin: " + vlp.topMargin);
        } else {
            btnSetting.setColorFilter(getResources().getColor(R.color.colorBlack));
        }
    }

    private void fetchInfo() {
        // The callback's onUseSdCard and onLoadPathFail are the handlers that set useSdCard and
        // request the first snapshot.
        NetworkManager.fetchMediaRoot(callback);
    }

    private void setupStatusText() {
        // The settings button is kept only for channels whose onvifName is exactly RT-IPC; the
        // match is case-sensitive.
        if (!getCurrentSensor().getChannel().onvifName.equals("RT-IPC")) {
            btnSetting.setVisibility(View.GONE);
        }
        status.setText(getCurrentSensor().getDevice().url.replace("http://", ""));
    }

    private void setupExpandToggle(
            ImageView ctrl,
            LinearLayout detail,
            LinearLayout back) {
        // A one-element array lets ToggleClickListener flip the expanded flag. It starts at 0, so
        // the first click expands.
        final int[] flag = {0};
        Animation animEx = AnimationUtils.loadAnimation(getActivity(),
                R.anim.scale2);
        Animation animIn = AnimationUtils.loadAnimation(getActivity(),
                R.anim.scale);
        // scale is passed as the collapse animation and scale2 as the expand animation.
        ctrl.setOnClickListener(new ToggleClickListener(this, flag, detail, animIn, back, animEx, ctrl));
    }

    public void layoutViews() {
        HomeUtils.scaleViewSize(getActivity(), iconImage);
        HomeUtils.setViewHeight(btnSnapshot, HomeUtils.cachedHeight);
        HomeUtils.setViewHeight(btnPlayFrame, HomeUtils.cachedHeight);
        HomeUtils.setViewHeight(historyContainer, HomeUtils.cachedHeight);
        // The history detail area is four button heights tall.
        HomeUtils.setViewHeight(historyDetail, HomeUtils.cachedHeight * 4);
        HomeUtils.scaleViewMargins(getActivity(), btnSnapshot);
        HomeUtils.scaleViewMargins(getActivity(), btnPlayFrame);
        HomeUtils.scaleLayoutMargins(getActivity(), imgSnapshot);
        HomeUtils.scaleLayoutMargins(getActivity(), imgPlayFrame);
        HomeUtils.scaleLayoutMargins(getActivity(), mainImage);
        LinearLayout.LayoutParams vlp = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // Puts a scaled margin of 2 around the image frame; adjustImageHeight reapplies the same
        // margin when it replaces these params.
        int m = HomeUtils.scaleDimension(getActivity(), 2);
        vlp.setMargins(m, m, m, m);
        imgLayout.setLayoutParams(vlp);
        HomeUtils.scaleTextSize(getActivity(), textHistory);
        HomeUtils.scaleViewMargins(getActivity(), historyLayout);
        HomeUtils.scaleViewMargins(getActivity(), btnHistory);
        HomeUtils.scaleViewMargins(getActivity(), btnSetting);
    }

    /**
     * Always reads the snapshot file in the media root, whatever useSdCard says. It reports to
     * snapshotCallback, so the bitmap lands in the main image.
     */
    public void requestSnapshot() {
        String url = "http://" + NetworkManager.host + "/media/snapshot_" + getCurrentSensor().getDevice().uid+ ".jpg";
        NetworkManager.downloadBitmap(snapshotCallback, url);
    }

    /**
     * Downloads the same kind of file as requestSnapshot but reports to callback, which shows it
     * as a toast. With useSdCard, the file comes from this device uid's DICM folder on the card.
     */
    public void requestPicture() {
        String url;
        if (useSdCard) {
            url = "http://" + NetworkManager.host + "/media/mmcblk0p1/DICM/" + getCurrentSensor().getDevice().uid + "/snapshot.jpg";
        } else {
            url = "http://" + NetworkManager.host + "/media/snapshot_" + getCurrentSensor().getDevice().uid + ".jpg";
        }
        NetworkManager.downloadBitmap(callback, url);
    }

    @SuppressLint("ClickableViewAccessibility")
    public void showHistory() {
        historyLayout.setVisibility(View.VISIBLE);
        // The adapter is created once; later calls swap in the current data and notify the grid.
        if (adapter == null) {
            adapter = new HistoryAdapter(data);
            grid.setAdapter(adapter);
        } else {
            adapter.setItems(data);
        }

        grid.requestDisallowInterceptTouchEvent(false);
        // A touch that starts on the grid stops the parent scroll view from taking over the
        // gesture until the finger lifts, so the grid can scroll inside it. Returning false still
        // lets the grid handle the event.
        grid.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    // Disallow the touch request for parent scroll on touch of child view
                    v.getParent().requestDisallowInterceptTouchEvent(true);

                } else if (event.getAction() == MotionEvent.ACTION_UP) {
                    // Allow the touch request for parent scroll on touch of child view
                    v.getParent().requestDisallowInterceptTouchEvent(false);
                }
                return false;
            }
        });
    }

    public void initListeners() {

        callback = new Callback() {

            @Override
            public void onGetSSidListSuccess(ArrayList<WifiInfo> list) {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                            // Closes the searching dialog shown for the 263 broadcast, if it is
                            // still up, before listing networks for the device IP.
                            if (mProgressDialog != null && mProgressDialog.isShowing()) {
                                mProgressDialog.dismiss();
                            }
                            DialogHelper.showWifiListDialog(getActivity(), list, getCurrentSensor().getDevice().ip);
                    }
                });
            }

            @Override
            public void onGetInfoSuccess(final String ssid) {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        DialogHelper.showWifiSettingDialog(getActivity(), ssid);
                    }
                });
            }

            @Override
            public void onGetListSuccess(ArrayList<String> list) {
                // Stored before showHistory runs, so the UI-thread runnable reads the new list.
                data = list;
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showHistory();
                    }
                });
            }

            @Override
            public void onUseSdCard() {
                // Card storage: load the main-image snapshot and also fetch the card's file list
                // for the history grid.
                useSdCard = true;
                requestSnapshot();
                NetworkManager.fetchMediaFile(getCurrentSensor().getDevice().uid, callback);
            }

            @Override
            public void onLoadPathFail() {
                useSdCard = false;
                requestSnapshot();
            }

            @Override
            public void onSceneNoSaveDone() {
                // A finished no-save scene triggers a picture download that reports back to this
                // same callback.
                requestPicture();
            }

            @Override
            public void onSceneNoSaveFail() {

            }

            @Override
            public void onJpgDownLoadSuccess(final Bitmap bitmap) {
                // The download can finish after the fragment has left its activity; then nothing
                // is shown.
                if (getActivity() == null) return;
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Builds a toast whose custom view is just the downloaded image, as a
                        // short on-screen preview.
                        LinearLayout layout = new LinearLayout(getActivity());
                        layout.setLayoutParams(new LinearLayout.LayoutParams(
                                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
                        ImageView imageView = new ImageView(getActivity());
                        layout.addView(imageView);
                        imageView.setImageBitmap(bitmap);
                        Toast toast = new Toast(getActivity());
                        toast.setDuration(Toast.LENGTH_SHORT);
                        toast.setView(layout);
                        toast.show();
                    }
                });

                // On card storage, each preview also fetches the file list again, so the history
                // grid is reloaded.
                if (useSdCard) {
                    NetworkManager.fetchMediaFile(getCurrentSensor().getDevice().uid, callback);
                }
            }
        };


        // Snapshot downloads go through a ResultHandler, which stores the size and updates
        // mainImage.
        snapshotCallback = new ResultHandler(this);

        btnSnapshot.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Asks the device to take a snapshot; no result is handled in this listener.
                NetworkManager.takeSnapshot(getActivity(), getCurrentSensor().getDevice().uid);
            }
        });

        btnPlayFrame.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Turning the cycle on sends the first no-save request. Turning it off only clears
                // the flag, and the 255 handler then stops rescheduling.
                playFrame = !playFrame;
                btnPlayFrame.setSelected(playFrame);
                if (playFrame) {
                    NetworkManager.requestSnapshotNoSave(getActivity(), getCurrentSensor().getDevice().uid);
                }

            }
        });

        btnSetting.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // callback's onGetInfoSuccess opens the Wi-Fi setting dialog with the SSID it
                // receives.
                NetworkManager.getWifiAttributes(getCurrentSensor().getDevice().ip, callback);
            }
        });


        // btnHistory expands and collapses historyDetail, and historyLayout's background follows
        // the state.
        setupExpandToggle(btnHistory, historyDetail, historyLayout);
    }


    /**
     * Sizes the image frame to the snapshot's aspect ratio at the frame's current width, on the UI
     * thread. Example: a 1280 x 720 snapshot gives a ratio of 0.5625, so a frame 1000 pixels wide
     * gets a height of 562.
     */
    public void adjustImageHeight() {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                LinearLayout.LayoutParams vlp = new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                int m = HomeUtils.scaleDimension(getActivity(), 2);
                vlp.setMargins(m, m, m, m);
                float ratio = height / (width * 1.f);
                vlp.height = (int) (imgLayout.getWidth() * ratio);
                imgLayout.setLayoutParams(vlp);
            }
        });
    }

    /**
     * Shows the file names in the reverse of the order received. Every row is inflated fresh,
     * because convertView is not reused.
     */
    private class HistoryAdapter extends BaseAdapter {

        ArrayList<String> items;

        HistoryAdapter(ArrayList<String> list) {
            // Collections.reverse works in place, so the caller's list, the fragment's data, is
            // reversed as well.
            Collections.reverse(list);
            items = list;
        }

        void setItems(ArrayList<String> list) {
            Collections.reverse(list);
            this.items = list;
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @SuppressLint("ViewHolder")
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final String s = items.get(position);
            // Each name is expected to be a long number followed by .jpg; for example, 12345.jpg
            // is parsed as 12345 and formatted by Event.getDate. A name that is not a number
            // throws NumberFormatException.
            String time = Event.getDate(Long.parseLong(s.replace(".jpg", "")));
            LayoutInflater layoutInflater = LayoutInflater.from(getActivity());
            View v = layoutInflater.inflate(R.layout.item_onvif_history, parent, false);
            LinearLayout background = (LinearLayout) v.findViewById(R.id.background);
            TextView name = (TextView) v.findViewById(R.id.name);
            HomeUtils.scaleViewHeight(getActivity(), background);
            HomeUtils.scaleTextSize(getActivity(), name);
            name.setText(time);
            name.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The raw file name, not the formatted time, is used to build the download
                    // path.
                    OnvifFragment.this.showHistoryImage(s);
                }
            });
            return v;
        }

    }

    /**
     * Downloads one history picture from this device's DICM folder on the card. Only the bitmap
     * result is handled; the other callback methods are empty.
     */
    public void showHistoryImage(String fileName) {
        String path = "http://" + NetworkManager.host + "/media/mmcblk0p1/DICM/" + getCurrentSensor().getDevice().uid + "/" + fileName;
        NetworkManager.downloadBitmap(new Callback() {
            @Override
            public void onGetInfoSuccess(String ssid) {

            }

            @Override
            public void onGetListSuccess(ArrayList<String> list) {

            }

            @Override
            public void onGetSSidListSuccess(ArrayList<WifiInfo> list) {

            }


            @Override
            public void onUseSdCard() {
            }

            @Override
            public void onLoadPathFail() {

            }

            @Override
            public void onSceneNoSaveDone() {
            }

            @Override
            public void onSceneNoSaveFail() {

            }

            @Override
            public void onJpgDownLoadSuccess(final Bitmap bitmap) {
                if (getActivity() == null) return;
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The bitmap goes into the shared global slot before the viewer dialog is
                        // opened.
                        Global_Value.currentBitmap = bitmap;
                        new ImageViewerDialog().show(getFragmentManager(), "");
                    }
                });
            }
        }, path);
    }

    // Reacts to command codes broadcast to this fragment under TAG
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A missing cmd extra reads as 0 and matches no case.
            int cmd = intent.getIntExtra("cmd", 0);
            switch (cmd) {
                case 78:
                    // Waits 300 ms before resizing. This uses a new Handler, not the field that
                    // onPause clears, so the activity check covers a fragment that has left its
                    // activity.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (getActivity() == null) return;
                            adjustImageHeight();
                        }
                    }, 300);
                    break;
                case 245:
                    requestPicture();
                    break;
                case 258:
                    playFrame = false;
                    btnPlayFrame.setSelected(playFrame);
                    break;
                case 255:
                    // Each 255 broadcast while playFrame is on loads a snapshot and, after a 250
                    // ms timer, asks for the next no-save snapshot; the 100 ms ticks do nothing.
                    if (!playFrame) {
                        break;
                    }
                    requestSnapshot();
                    new CountDownTimer(250, 100) {
                        @Override
                        public void onTick(long l) {
                        }

                        @Override
                        public void onFinish() {
                            if (getActivity() == null) return;
                            NetworkManager.requestSnapshotNoSave(getActivity(), getCurrentSensor().getDevice().uid);
                        }
                    }.start();
                    break;

                case 263:
                    // The dialog stays up until callback.onGetSSidListSuccess dismisses it.
                    mProgressDialog = ProgressDialog.show(getActivity(), "", getString(R.string.string_message_lan_searching));
                    NetworkManager.scanWifi(getCurrentSensor().getDevice().ip, callback);
                    break;
            }
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.sensor_fragment_onvif, container, false);
        btnSnapshot = (LinearLayout) view.findViewById(R.id.btn_snapshot);
        btnPlayFrame = (LinearLayout) view.findViewById(R.id.btn_play_frame);
        imgLayout = (LinearLayout) view.findViewById(R.id.img_layout);
        historyLayout = (LinearLayout) view.findViewById(R.id.history_layout);
        historyContainer = (LinearLayout) view.findViewById(R.id.history_layout1);
        historyDetail = (LinearLayout) view.findViewById(R.id.history_detail);
        imgSnapshot = (ImageView) view.findViewById(R.id.img_snapshot);
        imgPlayFrame = (ImageView) view.findViewById(R.id.img_play_frame);
        btnSetting = (ImageView) view.findViewById(R.id.btn_setting);
        mainImage = (ImageView) view.findViewById(R.id.img);
        btnHistory = (ImageView) view.findViewById(R.id.btn_history);
        textHistory = (TextView) view.findViewById(R.id.text_history);
        status = (TextView) view.findViewById(R.id.status);
        grid = (GridView) view.findViewById(R.id.grid);
        ScrollView scrollView = (ScrollView) view.findViewById(com.zenvivio.libm2m.R.id.scrollView);
        return view;
    }


    @Override
    public void onPause() {
        // Broadcasts are received only while the fragment is resumed; this pairs with the
        // registration in onResume.
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(receiver);
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Listens for local broadcasts whose action equals TAG.
        IntentFilter iFilter = new IntentFilter(TAG);
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(receiver, iFilter);
    }

    /**
     * Results of NetworkManager requests. They are implemented by the listener in initListeners,
     * by ResultHandler and by the one-off listener in showHistoryImage.
     */
    public interface Callback {
        void onUseSdCard();
        void onLoadPathFail();
        void onSceneNoSaveDone();
        void onSceneNoSaveFail();
        void onJpgDownLoadSuccess(Bitmap bitmap);
        void onGetListSuccess(ArrayList<String> list);
        void onGetSSidListSuccess(ArrayList<WifiInfo> list);
        void onGetInfoSuccess(String info);
    }
}
