/*
 * Shows the device page as two paged grids: a row of rooms on top and a pager of device cells
 * below. The device cells list sensors first, then cameras, RTSP cameras and EZ cameras, with an
 * optional "add" cell last. All data is read from the shared lists in Global_Value, and any
 * refresh replaces the pager adapters with new ones rather than editing them. A long press on a
 * sensor starts a two-stage reorder: stage 1 picks sensors and stage 2 picks a target. On
 * confirmation, saveDeviceOrder rewrites Global_Value.sensors and sends the new order to the
 * server. Local broadcasts carrying an "update" code trigger redraws, layout resizing and camera
 * live/snapshot switching, but only while the fragment is resumed.
 */
package app.macro;

import android.app.DialogFragment;
import android.app.Fragment;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.PagerAdapter;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bluguard.smarthome.R;
import com.videogo.openapi.bean.EZDeviceInfo;

import app.network.NetworkManager;
import app.sensor.ui.CameraFragment;
import app.sensor.ui.CameraFragment2;
import app.sensor.ui.RtspCameraFragment;
import app.sensor.ui.SensorDetailFragment;
import alnenix.com.Main.Defined.CameraDevice;
import alnenix.com.Main.Defined.Channel;
import alnenix.com.Main.Defined.Device;
import alnenix.com.Main.Defined.Global_Value;
import alnenix.com.Main.Defined.RTSPCameraDevice;
import alnenix.com.Main.Defined.RoomInfo;
import alnenix.com.Main.Defined.Sensor;
import alnenix.com.Main.Defined.TargetUser;
import alnenix.com.Main.MainProgram.MainActivity;
import alnenix.com.Main.Util.AppPrefs;
import alnenix.com.Main.Util.HomeUtils;
import com.viewpagerindicator.CirclePageIndicator;
import alnenix.com.Main.view.DialogHelper;
import alnenix.com.Main.view.MyViewPager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/*
 *   設備頁，包含房間與設備兩個 ViewPager。
 *
 *   有3個MODE，
 *   0.正常模式。
 *   1.移動模式，
 *   2.選目標模式。
 */

public class DeviceFragment extends Fragment {
    /**
     * Action string used as the IntentFilter for the local receiver; senders must broadcast with
     * this exact action for updateReceiver to see them.
     */
    public static String actionName = "DeviceFragment";
    /**
     * Both pager adapters are replaced with new instances on every refresh, room toggle or
     * reorder, so any reference to an old adapter goes stale after those calls.
     */
    private RoomPagerAdapter roomAdapter;
    private DevicePagerAdapter deviceAdapter;
    private MyViewPager deviceViewPager, roomViewPager;

    private TextView titleView, timeText, subTitleDevices, subTitleRooms;
    private Button moveCancelButton, moveOkButton;
    private CirclePageIndicator deviceIndicator, roomIndicator;
    private LinearLayout moveButtonLayout;
    private FrameLayout titleBarLayout;
    private Animation shakeAnimation;

    /**
     * Hold the current page of each pager across an adapter swap, so refreshPages can return the
     * user to the same page after setAdapter resets it.
     */
    private int devicePageIndex, roomPageIndex;
    /**
     * Set by showFragment to the most recent camera fragment added on top of the main content;
     * static, so it is shared across instances of this fragment.
     */
    public static CameraFragment openedFragment;
    /**
     * Target cell chosen in reorder stage 2, or -1 when none is chosen. It holds the visible grid
     * index (page * devicesPerPage + position) until saveDeviceOrder maps it to a
     * Global_Value.sensors index.
     */
    private int movingTargetIndex = -1;
    /**
     * True while a room's name is toggled on. In that state the device pager shows only that
     * room's sensors and camera, and startMoving refuses to begin a reorder.
     */
    private Boolean roomSelected = false;
    private RoomInfo selectedRoom;
    /**
     * Sensors picked in reorder stage 1, kept in tap order. That order sets the numbers drawn on
     * the cells and the order in which the sensors are inserted at the target.
     */
    private ArrayList<Sensor> selectedSensors = new ArrayList<Sensor>();

    /**
     * Grid geometry values that applyLayoutSizes and applyLandscapeSizes switch between portrait
     * and landscape. itemSpacing is used as a multiplier of HomeUtils.cachedHeight for room cell
     * height, not as a gap.
     */
    private int devicesPerPage = 10, roomsPerRow = 3, devicesPerRow = 2, roomColumns = 3, itemSpacing = 2;
    /**
     * Set while a finger is dragging either pager; refreshPages defers its work while this is
     * true.
     */
    public Boolean scrolling = false;
    /**
     * Static, so a grid built after a 101/102 broadcast still learns the last camera mode when it
     * creates a new preview.
     */
    public static Boolean monitorMode = false;
    /**
     * Marks that refreshPages was asked to run during a drag or a reorder. The touch-up handlers
     * and exitMoveMode check it and run the refresh once it is allowed.
     */
    public Boolean pendingRefresh = false;
    /**
     * Keys have the form "home_id.uid.0" for a stack parent. A true value hides that parent's
     * child channels from the device pager, and a click on the parent flips it.
     */
    public Map<String, Boolean> expandedStates = new HashMap<String, Boolean>(); // 儲存所有堆疊裝置的收合狀態

    // 定義我們的廣播接收器
    private BroadcastReceiver updateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Bundle bundle = intent.getExtras();
            // Codes not listed below fall to default and are ignored.
            int pid = bundle.getInt("update");

            switch (pid) {
                case 1:
                    // Redraws room pages only; because getItemPosition returns POSITION_NONE,
                    // every room page is rebuilt from Global_Value.roomInfos.
                    roomAdapter.notifyDataSetChanged();
                    break;
                case 60:
                    String time = bundle.getString("TimeString");
                    // The clock text is updated only in normal mode; in reorder modes the time
                    // view is hidden and the title shows the reorder prompt.
                    if (Global_Value.DeviceMovingMode == 0) {
                        timeText.setText(time);
                    }
                    break;
                case 78:
                    // Recomputes grid geometry from Global_Value.landScapeMode; this also leaves
                    // any reorder in progress.
                    applyLayoutSizes();
                    break;
                case 100:
                    // Full rebuild of both pagers, or only a pending flag if the user is dragging
                    // or reordering.
                    refreshPages();
                    LinearLayout.LayoutParams layoutParams2 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                    // Resetting the indicators to WRAP_CONTENT and notifying them lets the dot
                    // rows resize to the new page counts after the adapters change.
                    deviceIndicator.setLayoutParams(layoutParams2);
                    deviceIndicator.notifyDataSetChanged();
                    roomIndicator.setLayoutParams(layoutParams2);
                    roomIndicator.notifyDataSetChanged();
                    break;
                case 101:
                    // Switches every camera preview in the current device grids to live view;
                    // previews built later read monitorMode and follow the same mode.
                    monitorMode = true;
                    for (int j = 0; j < deviceGridAdapters.size(); j++) {
                        deviceGridAdapters.get(j).monitorCameras();
                    }
                    break;
                case 102:
                    monitorMode = false;
                    for (int j = 0; j < deviceGridAdapters.size(); j++) {
                        deviceGridAdapters.get(j).snapshotCameras();
                    }
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Runtime re-layout for an orientation change. Unlike applyLandscapeSizes it sets both the
     * portrait and landscape values, and it notifies both adapters so every page is rebuilt with
     * the new column count and page size.
     */
    private void applyLayoutSizes() {
        // Leaves reorder mode first, because the stored selection and target indexes are page-size
        // dependent and would point to wrong cells once devicesPerPage changes.
        exitMoveMode();
        if (Global_Value.landScapeMode) {
            devicesPerPage = 9;
            roomsPerRow = 3;
            devicesPerRow = 3;
            roomColumns = 3;
            itemSpacing = 1;
            // Sizes are divided by the system font scale so the later scaleTextSize step, not the
            // user's font setting, decides the final size.
            titleView.setTextSize(35.0F / HomeUtils.getFontScale(getActivity()));
            HomeUtils.scaleTextSize(getActivity(), titleView);
            timeText.setTextSize(12.0F / HomeUtils.getFontScale(getActivity()));
        } else {
            devicesPerPage = 10;
            roomsPerRow = 3;
            devicesPerRow = 2;
            roomColumns = 3;
            itemSpacing = 2;
            titleView.setTextSize(40.0F / HomeUtils.getFontScale(getActivity()));
            HomeUtils.scaleTextSize(getActivity(), titleView);
            timeText.setTextSize(14.0F / HomeUtils.getFontScale(getActivity()));
        }
        HomeUtils.scaleTextSize(getActivity(), timeText);
        // With POSITION_NONE, notifying destroys and re-instantiates every page, which is what
        // applies the new devicesPerRow and devicesPerPage.
        deviceAdapter.notifyDataSetChanged();
        roomAdapter.notifyDataSetChanged();
    }

    /**
     * Moves the selected sensors as a block in front of the target sensor, keeping their selection
     * order. Example: sensors [A,B,C,D,E], selected [D,B], target C. oldOrder is [A,C,E]; C is at
     * full index 2; one selected sensor (B) lies before it, so the insert point is 1. newOrder is
     * [A] + [D,B] + [C,E] = [A,D,B,C,E]. The result is then stored globally and sent to the
     * server.
     */
    private void saveDeviceOrder() {
        ArrayList<Sensor> newOrder = new ArrayList<>();
        ArrayList<Sensor> oldOrder = new ArrayList<>();
        // oldOrder becomes the full list with every selected sensor removed, matched by
        // isTheSameSensor rather than by reference.
        for (int i = 0; i < Global_Value.sensors.size(); i++) {
            oldOrder.add(Global_Value.sensors.get(i));
            for (Sensor selected : selectedSensors) {
                if (Global_Value.sensors.get(i).isTheSameSensor(selected)) {
                    oldOrder.remove(Global_Value.sensors.get(i));
                    break;
                }
            }
        }

        // The tapped cell number counts the visible pager list; turn it into a position in the
        // full list.
        Sensor targetSensor = deviceAdapter.sensors.get(movingTargetIndex);
        // Matches by reference (==) because targetSensor was taken from the pager's filtered list,
        // which holds the same Sensor objects as Global_Value.sensors.
        for (int i = 0; i < Global_Value.sensors.size(); i++) {
            if (Global_Value.sensors.get(i) == targetSensor) {
                movingTargetIndex = i;
                break;
            }
        }

        // 計算移動後的目標位置索引
        int numSelectedBefore = 0;
        // Counts selected sensors that sit before the target; each one disappears from oldOrder,
        // which shifts the target's position left by one.
        for (int i = 0; i < movingTargetIndex; i++) {
            for (Sensor selected : selectedSensors) {
                if (Global_Value.sensors.get(i).isTheSameSensor(selected)) {
                    numSelectedBefore++;
                    break;
                }
            }
        }
        // movingTargetIndex now indexes oldOrder, the list without the selected sensors.
        movingTargetIndex -= numSelectedBefore;

        // 構建新的順序
        for (int i = 0; i < movingTargetIndex; i++) {
            // Copies everything before the target, then the selected block, then the target and
            // the rest.
            newOrder.add(oldOrder.get(i));
        }
        for (Sensor selected : selectedSensors) {
            newOrder.add(selected);
        }
        for (int i = movingTargetIndex; i < oldOrder.size(); i++) {
            newOrder.add(oldOrder.get(i));
        }

        // The global list is replaced here, before the network save, so the UI uses the new order
        // even if the save below fails.
        Global_Value.sensors = newOrder; // 更新裝置順序
        Global_Value.DeviceMovingMode = 0;
        movingTargetIndex = -1;
        selectedSensors.clear();
        // A new adapter is needed because the pager's adapter holds its own filtered copy of the
        // old order.
        deviceAdapter = new DevicePagerAdapter(getActivity());
        deviceViewPager.setAdapter(deviceAdapter);

        // 保存新順序
        try {
            // Builds the user-data object that NetworkManager.setUserData sends. Besides sensor
            // order it repeats the scenes, target types and user lists, so the whole object goes
            // out on each reorder.
            JSONObject jsonObject2 = new JSONObject();
            // targetDatas
            JSONArray jsonArray0 = new JSONArray();
            for (int i = 0; i < Global_Value.sensors.size(); i++) {
                // Channels with functype 1 are left out of targetDatas, matching how reorder stage
                // 1 refuses to select them.
                if (Global_Value.sensors.get(i).getChannel().functype != 1) {
                    JSONObject jsonObject3 = new JSONObject();
                    jsonObject3.put("key", Global_Value.sensors.get(i).getTargetData().key);
                    String icon_name = "";
                    if (!Global_Value.sensors.get(i).getTargetData().icon_name.equals("")) {
                        // Keeps only the first three underscore-separated parts plus a trailing
                        // underscore, e.g. "a_b_c_d" becomes "a_b_c_". A name with fewer than
                        // three parts throws inside this try, and the catch then skips the whole
                        // save.
                        String[] iconName = Global_Value.sensors.get(i).getTargetData().icon_name.split("_");
                        icon_name = iconName[0] + "_" + iconName[1] + "_" + iconName[2] + "_";
                    }
                    jsonObject3.put("icon_name", icon_name);
                    jsonArray0.put(jsonObject3);
                }
            }
            jsonObject2.put("targetDatas", jsonArray0);

            // targetScenes
            JSONArray jsonArray1 = new JSONArray();
            for (int i = 0; i < Global_Value.sceneInfos.size(); i++) {
                JSONObject jsonObject4 = new JSONObject();
                jsonObject4.put("title", Global_Value.sceneInfos.get(i).title);
                jsonArray1.put(jsonObject4);
            }
            jsonObject2.put("targetScenes", jsonArray1);

            // targetTypes
            if (Global_Value.GatewayVersionInt >= 2) {
                // targetTypes are written only for gateway version 2 or later.
                JSONArray jsonArray2 = new JSONArray();
                for (int i = 0; i < Global_Value.targetTypes.size(); i++) {
                    JSONObject jsonObject5 = new JSONObject();
                    jsonObject5.put("key", Global_Value.targetTypes.get(i).key);
                    jsonObject5.put("type", Global_Value.targetTypes.get(i).type);
                    jsonArray2.put(jsonObject5);
                }
                jsonObject2.put("targetTypes", jsonArray2);
            }

            // targetUsers
            JSONArray jsonArray3 = new JSONArray();
            // Each user is written with account, password and their room, scene and macro name
            // lists as JSON arrays.
            for (int i = 0; i < Global_Value.targetUsers.size(); i++) {
                TargetUser user = Global_Value.targetUsers.get(i);
                JSONObject jsonObject6 = new JSONObject();
                jsonObject6.put("account", user.account);
                jsonObject6.put("password", user.password);

                JSONArray jsonArray4 = new JSONArray();
                for (String room : user.rooms) {
                    jsonArray4.put(room);
                }
                jsonObject6.put("rooms", jsonArray4);

                JSONArray jsonArray5 = new JSONArray();
                for (String scene : user.scenes) {
                    jsonArray5.put(scene);
                }
                jsonObject6.put("scenes", jsonArray5);

                JSONArray jsonArray6 = new JSONArray();
                for (String macro : user.macros) {
                    jsonArray6.put(macro);
                }
                jsonObject6.put("macros", jsonArray6);
                jsonArray3.put(jsonObject6);
            }
            jsonObject2.put("targetUsers", jsonArray3);
            // Called only after every section above is built; any exception before it skips the
            // send, but the new local order is kept.
            NetworkManager.setUserData(getActivity(), jsonObject2);
        } catch (Exception e) {
            // Failures are only printed; the caller still runs exitMoveMode as if the save
            // succeeded.
            e.printStackTrace();
        }
    }

    // 啟動設備移動模式
    private void startMoving() {
        // Reorder can start only from normal mode and only when no room is selected, so the
        // indexes always refer to the full sensor list.
        if ((Global_Value.DeviceMovingMode == 0) && (!roomSelected)) {
            Global_Value.DeviceMovingMode = 1;
            movingTargetIndex = -1;
            selectedSensors.clear();
            deviceAdapter.notifyDataSetChanged();
            titleView.setText(getString(R.string.string_message_device_move));
            // getTextSize returns pixels; dividing by density, by 2 and by the font scale sets the
            // title to roughly half its current size for the longer prompt.
            titleView.setTextSize(titleView.getTextSize() / HomeUtils.getDensity(getActivity()) / 2.0F / HomeUtils.getFontScale(getActivity()));
            moveButtonLayout.setVisibility(View.VISIBLE);
            timeText.setVisibility(View.INVISIBLE);
            // OK and Cancel listeners are replaced at each stage, so the same OK button means
            // "confirm selection" here and "confirm target" after selectDestination.
            moveCancelButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    flashButton(moveCancelButton);
                    exitMoveMode();
                }
            });
            moveOkButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    flashButton(moveOkButton);
                    // Confirming with nothing selected stays in stage 1 and flashes the title red
                    // for one second.
                    if (selectedSensors.size() == 0) {
                        flashTitleRed();
                    } else {
                        selectDestination();
                    }
                }
            });
        }
    }

    // 選擇移動目標位置
    private void selectDestination() {
        // Enters stage 2; notifying first redraws the cells, which stops the shake animation
        // because it runs only in mode 1.
        deviceAdapter.notifyDataSetChanged();
        Global_Value.DeviceMovingMode = 2;
        titleView.setText(getString(R.string.string_message_device_destination));
        moveCancelButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                flashButton(moveCancelButton);
                exitMoveMode();
            }
        });
        moveOkButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                flashButton(moveOkButton);
                // OK with no target tapped stays in stage 2 and flashes the title; otherwise it
                // saves, then exitMoveMode restores the normal title and buttons.
                if (movingTargetIndex < 0) {
                    flashTitleRed();
                } else {
                    saveDeviceOrder();
                    exitMoveMode();
                }
            }
        });
    }

    // 退出移動模式
    private void exitMoveMode() {
        // Resets all reorder state and restores the normal title and sizes. It is safe to call in
        // normal mode; applyLayoutSizes, refreshPages and room taps call it for that reset.
        Global_Value.DeviceMovingMode = 0;
        movingTargetIndex = -1;
        selectedSensors.clear();
        if (Global_Value.forGERiOTX) {
            titleView.setText("HOME-HUB");
        } else {
            titleView.setText(getString(R.string.main_bottom_devices));
        }
        if (Global_Value.landScapeMode) {
            titleView.setTextSize(35.0F / HomeUtils.getFontScale(getActivity()));
        } else {
            titleView.setTextSize(40.0F / HomeUtils.getFontScale(getActivity()));
        }
        HomeUtils.scaleTextSize(getActivity(), titleView);
        deviceAdapter.notifyDataSetChanged();
        moveButtonLayout.setVisibility(View.GONE);
        timeText.setVisibility(View.VISIBLE);
        // Runs a refresh that was deferred while reordering. refreshPages clears pendingRefresh
        // before calling back here, so the two do not recurse.
        if (pendingRefresh) {
            refreshPages();
        }
    }

    // 啟動時根據螢幕方向調整大小
    private void applyLandscapeSizes() {
        // Startup and resume variant: it changes values only for landscape and leaves the portrait
        // defaults from the field initialisers alone. The time text uses 11 here, versus 12 in
        // applyLayoutSizes.
        if (Global_Value.landScapeMode) {
            devicesPerPage = 9;
            roomsPerRow = 3;
            devicesPerRow = 3;
            roomColumns = 3;
            itemSpacing = 1;
            titleView.setTextSize(35.0F / HomeUtils.getFontScale(getActivity()));
            HomeUtils.scaleTextSize(getActivity(), titleView);
            timeText.setTextSize(11.0F / HomeUtils.getFontScale(getActivity()));
            HomeUtils.scaleTextSize(getActivity(), timeText);
        }
    }

    /**
     * One-time scaling of the title bar views, run from onActivityCreated after the views exist.
     */
    private void applyTitleSizes() {
        HomeUtils.scaleTextSize(getActivity(), timeText);
        HomeUtils.scaleViewSize(getActivity(), moveCancelButton);
        HomeUtils.scaleViewSize(getActivity(), moveOkButton);
        HomeUtils.scaleTextSize(getActivity(), subTitleDevices);
        HomeUtils.scaleTextSize(getActivity(), subTitleRooms);

        moveCancelButton.setTextSize(12.0F / HomeUtils.getFontScale(getActivity()));
        HomeUtils.scaleTextSize(getActivity(), moveCancelButton);
        moveOkButton.setTextSize(12.0F / HomeUtils.getFontScale(getActivity()));
        HomeUtils.scaleTextSize(getActivity(), moveOkButton);

        HomeUtils.scaleLayoutMargins(getActivity(), titleBarLayout);

        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) titleView.getLayoutParams();
        // Example: if scaleDimension returns 24 and density is 3, the margin is 24 * 3 * 3 / 3 =
        // 72 px. The params object is changed in place and applies at the next layout pass.
        int bottomMargin = (int) (HomeUtils.scaleDimension(getActivity(), 24) * HomeUtils.getDensity(getActivity()) * HomeUtils.getDensity(getActivity()) / 3.0F);
        params.setMargins(0, 0, 0, bottomMargin);
    }

    // 初始化 ViewPager 適配器
    private void setupAdapters() {
        // Must run after onCreateView has set the view fields and after refreshExpandedStates,
        // because the device adapter constructor reads expandedStates.
        deviceAdapter = new DevicePagerAdapter(getActivity());
        roomAdapter = new RoomPagerAdapter(getActivity());

        deviceViewPager.setAdapter(deviceAdapter);
        roomViewPager.setAdapter(roomAdapter);

        // Indicators are bound to the pagers, so they must be re-bound each time a pager gets a
        // new adapter, as refreshPages and the room taps do.
        deviceIndicator.setViewPager(deviceViewPager);
        roomIndicator.setViewPager(roomViewPager);

        shakeAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.shake);

        if (Global_Value.forGERiOTX) {
            titleView.setText("HOME-HUB");
        }
    }

    // 設置 ViewPager 觸控監聽器，處理滑動刷新
    private void setupTouchListeners() {
        titleView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });
        // Tracks dragging so refreshPages does not swap adapters under the user's finger; a
        // refresh requested meanwhile runs on ACTION_UP.
        deviceViewPager.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_MOVE) {
                    scrolling = true;
                }
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    scrolling = false;
                    if (pendingRefresh) {
                        refreshPages();
                    }
                }
                // Returning false leaves the event to the ViewPager, so paging and child clicks
                // still work.
                return false;
            }
        });
        roomViewPager.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_MOVE) {
                    scrolling = true;
                }
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    scrolling = false;
                    if (pendingRefresh) {
                        refreshPages();
                    }
                }
                return false;
            }
        });
    }

    // 刷新可展開裝置的狀態
    private void refreshExpandedStates() {
        // Adds a default entry of true for each stack parent (isPan26 with chid 0) and keeps any
        // existing value, so a user's toggles survive a refresh.
        for (Sensor sensor : Global_Value.sensors) {
            if (sensor.getDevice().isPan26 && sensor.getChannel().chid == 0) {
                String uid = String.valueOf(sensor.getDevice().uid);
                String chid = String.valueOf(sensor.getChannel().chid);
                String key = sensor.getInterface().home_id + "." + uid + "." + chid;
                // The device adapter constructors unbox this entry for every child channel, so the
                // parent's entry must be present before they run.
                expandedStates.put(key, expandedStates.get(key) == null ? true : expandedStates.get(key));
            }
        }
    }

    /**
     * Rebuilds both pagers from the global lists while keeping their current pages. It always
     * clears any room selection, even when the rebuild itself is deferred.
     */
    private void refreshPages() {
        roomSelected = false;
        // Deferred during a drag or a reorder; pendingRefresh is picked up by the touch-up
        // handlers or exitMoveMode.
        if (!scrolling && Global_Value.DeviceMovingMode == 0) {
            // Cleared before exitMoveMode, whose pendingRefresh check would otherwise call back
            // into this method.
            pendingRefresh = false;
            exitMoveMode();
            refreshExpandedStates();
            if (deviceViewPager != null && roomViewPager != null) {
                // Current pages are read before setAdapter, which resets each pager.
                devicePageIndex = deviceViewPager.getCurrentItem();
                roomPageIndex = roomViewPager.getCurrentItem();
            }
            deviceAdapter = new DevicePagerAdapter(getActivity());
            roomAdapter = new RoomPagerAdapter(getActivity());
            deviceViewPager.setAdapter(deviceAdapter);
            roomViewPager.setAdapter(roomAdapter);
            deviceIndicator.setViewPager(deviceViewPager);
            roomIndicator.setViewPager(roomViewPager);
            // The saved page may exceed the new page count after items are removed; any exception
            // is only printed.
            try {
                deviceViewPager.setCurrentItem(devicePageIndex);
                roomViewPager.setCurrentItem(roomPageIndex);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            // Room selection has already been cleared above even though the adapters are not yet
            // rebuilt.
            pendingRefresh = true;
        }
    }

    // 1秒閃紅解除功能
    public void flashTitleRed() {
        // Error cue: the title turns red, and a one-shot 1000 ms timer sets it back to white in
        // onFinish.
        titleView.setTextColor(Color.parseColor("#ff0000"));
        new CountDownTimer(1000, 1000) {
            @Override
            public void onTick(long arg0) {
            }

            @Override
            public void onFinish() {
                titleView.setTextColor(Color.parseColor("#ffffff"));
            }
        }.start();
    }

    // 彈跳 fragment
    public void showDialog(DialogFragment dialog, int index) {
        // Passes the cell index as "position"; RoomDetailFragment receives -1 from the add cell. A
        // null dialog is ignored.
        if (dialog != null) {
            Bundle args = new Bundle();
            args.putInt("position", index);
            dialog.setArguments(args);
            dialog.show(getFragmentManager(), "");
        }
    }

    public void showDialogWithTitle(DialogFragment dialog, int index, String str) {
        if (dialog != null) {
            Bundle args = new Bundle();
            args.putInt("position", index);
            args.putString("title", str);
            dialog.setArguments(args);
            dialog.show(getFragmentManager(), "");
        }
    }

    /**
     * Brief press feedback: with a 50 ms total and a 100 ms interval, no tick fires, and onFinish
     * restores bg_item after about 50 ms.
     */
    public void flashButton(final Button button) {
        button.setBackgroundResource(R.drawable.bg_item_w);
        new CountDownTimer(50, 100) {
            @Override
            public void onTick(long arg0) {
            }

            @Override
            public void onFinish() {
                button.setBackgroundResource(R.drawable.bg_item);
            }
        }.start();
    }

    public void showSensorDialog(SensorDetailFragment fragment) {
        if (fragment != null) {
            // The "sensor" tag stops a second detail dialog from opening while one is showing, for
            // example on a double tap.
            if (getFragmentManager().findFragmentByTag("sensor") == null) {
                fragment.show(getFragmentManager(), "sensor");
            }
        }
    }

    // fragment出現
    public void showFragment(CameraFragment fragment, int pos, String s_title) {
        // Adds the camera fragment over the activity content and hides the main content fragment.
        // Back pops the transaction, which removes the camera fragment and shows the main content
        // again.
        if (fragment != null) {
            openedFragment = fragment;
            Bundle args = new Bundle();
            args.putInt("position", pos);
            args.putString("title", s_title);
            fragment.setArguments(args);
            getFragmentManager()
                    .beginTransaction()
                    .addToBackStack("TAG")
                    .hide(MainActivity.contentFragment)
                    .add(android.R.id.content, fragment)
                    .commit();
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // Order matters: sizes first, then expandedStates, then adapters that read both, then the
        // listeners on the pagers they fill.
        super.onActivityCreated(savedInstanceState);
        applyLandscapeSizes();
        applyTitleSizes();
        refreshExpandedStates();
        setupAdapters();
        setupTouchListeners();
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Only looks up views; adapters are created later in onActivityCreated.
        View rsView = inflater.inflate(R.layout.fragment_device, container, false);
        moveButtonLayout = rsView.findViewById(R.id.move_deivce_button_layout);
        deviceViewPager = rsView.findViewById(R.id.device_viewpager);
        roomViewPager = rsView.findViewById(R.id.room_viewpager);
        titleView = rsView.findViewById(com.zenvivio.libm2m.R.id.title);
        timeText = rsView.findViewById(R.id.title2);
        subTitleDevices = rsView.findViewById(R.id.sub_title_devices);
        subTitleRooms = rsView.findViewById(R.id.sub_title_rooms);
        titleBarLayout = rsView.findViewById(R.id.title_bar_layout);
        moveCancelButton = rsView.findViewById(R.id.move_device_cancel);
        moveOkButton = rsView.findViewById(R.id.move_device_ok);
        deviceIndicator = rsView.findViewById(R.id.device_indicator);
        roomIndicator = rsView.findViewById(R.id.room_indicator);
        return rsView;
    }

    /**
     * Unregistering here pairs with the registration in onResume, so updates are received only
     * while the fragment is in the foreground.
     */
    @Override
    public void onPause() {
        // 註銷接收者
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(updateReceiver);
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // 註冊接收者
        IntentFilter intentFilter = new IntentFilter(actionName);
        // The receiver is registered again on every resume, matching the removal in onPause.
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(updateReceiver, intentFilter);
        // Landscape sizes are re-applied on resume, but the pagers are not rebuilt here.
        applyLandscapeSizes();
    }

    // 設備的 ViewPager 適配器
    private class DevicePagerAdapter extends PagerAdapter {
        /**
         * Each adapter keeps its own filtered sensor list. The camera lists are references to the
         * global or room lists and are not copied, so the grids see changes to those lists.
         */
        private ArrayList<Sensor> sensors = new ArrayList<>();
        private List<CameraDevice> cameras = new ArrayList<>();
        private ArrayList<RTSPCameraDevice> rtsp_cameras = new ArrayList<>();
        private List<EZDeviceInfo> ez_cameras = new ArrayList<>();

        // 將 DevicePagerAdapter 集合初始化，每次都用乾淨的資料填入。
        DevicePagerAdapter(Context context) {
            // Clears the shared grid-adapter list because this pager's pages are new; monitor and
            // snapshot broadcasts then reach only grids built by this adapter.
            deviceGridAdapters.clear();
            sensors.clear();
            for (Sensor sensor : Global_Value.sensors) {
                // Hides child channels (chid other than 0) of a stack whose parent entry in
                // expandedStates is true.
                if (sensor.getDevice().isPan26 && sensor.getChannel().functype == 28 && sensor.getChannel().chid != 0) {
                    String uid = String.valueOf(sensor.getDevice().uid);
                    String chid = String.valueOf(0);
                    String key = sensor.getInterface().home_id + "." + uid + "." + chid;
                    if (expandedStates.get(key)) {
                        continue;
                    }
                } else if ((sensor.getChannel().functype == 44) && (Global_Value.gDoSceneMode != 1)) {
                    // Channels with functype 44 appear only when gDoSceneMode is 1.
                    continue;
                }
                sensors.add(sensor);
            }

            // The full view includes all camera kinds; the room view uses only the room's camera
            // list.
            cameras = Global_Value.sCameraDevices;
            rtsp_cameras = Global_Value.sRTSPCameraDevices;
            ez_cameras = Global_Value.ezDeviceInfos;
        }

        /**
         * Room view: it skips the functype 44 filter, has no RTSP cameras, and keeps ez_cameras
         * empty from its field initialiser.
         */
        DevicePagerAdapter(Context context, ArrayList<Sensor> selected_room_sensors, List<CameraDevice> room_cameras) {
            deviceGridAdapters.clear();
            sensors.clear();
            for (Sensor sensor : selected_room_sensors) {
                if (sensor.getDevice().isPan26 && sensor.getChannel().functype == 28 && sensor.getChannel().chid != 0) {
                    String uid = String.valueOf(sensor.getDevice().uid);
                    String chid = String.valueOf(0);
                    String key = sensor.getInterface().home_id + "." + uid + "." + chid;
                    if (expandedStates.get(key)) {
                        continue;
                    }
                }
                sensors.add(sensor);
            }
            cameras = room_cameras;
            // Assigning an empty list keeps the getCount and getView index sums valid without RTSP
            // entries.
            rtsp_cameras = new ArrayList<>();
        }

        /**
         * Each page gets its own grid adapter over the same lists, told which page it shows.
         */
        private void bindDeviceGrid(View view, int pageIndex) {
            GridView rsGridView = (GridView) view.findViewById(R.id.device_grid);
            rsGridView.setNumColumns(devicesPerRow);

            HomeUtils.scaleGridSpacing(getActivity(), rsGridView);
            DeviceGridAdapter adapter = new DeviceGridAdapter(pageIndex, sensors, cameras, rtsp_cameras, ez_cameras);
            rsGridView.setAdapter(adapter);
            // Recorded so 101/102 broadcasts can reach every live page's camera previews.
            deviceGridAdapters.add(adapter);
        }

        @Override
        public int getCount() {
            // Page count reserves room for the add cell. Example with devicesPerPage 10: 15 items
            // give 15/10+1 = 2 pages; 20 items give 3 pages, the last holding only the add cell.
            // When a room is selected, exactly 10 items give 1 page.
            int totalItems = sensors.size() + cameras.size() + rtsp_cameras.size() + ez_cameras.size();
            if (!roomSelected) {
                return (totalItems >= devicesPerPage) ? (totalItems / devicesPerPage) + 1 : 1;
            } else {
                return (totalItems > devicesPerPage) ? (totalItems / devicesPerPage) + 1 : 1;
            }
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public int getItemPosition(Object object) {
            // POSITION_NONE makes every notifyDataSetChanged destroy and re-create all pages,
            // which is how state and layout changes are redrawn.
            return POSITION_NONE;
        }

        public View createDevicePage(int pos, View convertView, ViewGroup container) {
            // The page view is inflated without a parent; instantiateItem adds it to the
            // container. The touch listener returns false, so it does not consume events.
            View rsDeviceGrid = LayoutInflater.from(getActivity()).inflate(R.layout.view_info_device, null);
            rsDeviceGrid.setOnTouchListener(new OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    return false;
                }
            });
            bindDeviceGrid(rsDeviceGrid, pos);
            return rsDeviceGrid;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // The page view itself is the key object, which isViewFromObject compares by identity.
            View view = createDevicePage(position, null, container);
            container.addView(view);
            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }
    }

    // 房間的 ViewPager 適配器
    private class RoomPagerAdapter extends PagerAdapter {
        /**
         * Refers to the global room list; Background values set on it are shared with everything
         * that reads Global_Value.roomInfos.
         */
        private ArrayList<RoomInfo> rooms = Global_Value.roomInfos;

        RoomPagerAdapter(Context context) {
        }

        private void bindRoomGrid(View view, int pageIndex) {
            GridView roomGrid = (GridView) view.findViewById(R.id.room_grid);
            // Each page is one row: roomColumns sets the grid columns, and roomsPerRow sets how
            // many rooms each page takes.
            roomGrid.setNumColumns(roomColumns);
            roomGrid.setHorizontalSpacing(HomeUtils.gridSpacing);
            roomGrid.setAdapter(new RoomGridAdapter(getActivity(), pageIndex, rooms));
        }

        @Override
        public int getCount() {
            // Pages are a ceiling division of the room count, counting one extra slot for the add
            // cell unless pro_room is 1. Example: 7 rooms, 3 per page, add cell on: (7+1)/3 = 2
            // plus 1 for the remainder = 3 pages.
            return (Global_Value.checkBoxInfo.pro_room == 1) ? (rooms.size() / roomsPerRow + ((rooms.size() % roomsPerRow != 0) ? 1 : 0)) : ((rooms.size() + 1) / roomsPerRow + (((rooms.size() + 1) % roomsPerRow != 0) ? 1 : 0));
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public int getItemPosition(Object object) {
            return POSITION_NONE;
        }

        public View createRoomPage(int pos, View convertView, ViewGroup container) {
            View rsRoomGrid = LayoutInflater.from(getActivity()).inflate(R.layout.view_info_room, null);
            rsRoomGrid.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    return false;
                }
            });
            bindRoomGrid(rsRoomGrid, pos);
            return rsRoomGrid;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View view = createRoomPage(position, null, container);
            container.addView(view);
            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }
    }

    // 儲存 DeviceGridAdapter 的列表，供 monitorMode 使用
    private ArrayList<DeviceGridAdapter> deviceGridAdapters = new ArrayList<>();

    /**
     * 房間的View。
     */
    private class RoomGridAdapter extends BaseAdapter {
        /**
         * Adapter for one page of rooms; rowIndex is the page number.
         */
        private Context context;
        private int rowIndex;
        private ArrayList<RoomInfo> rooms = new ArrayList<>();

        RoomGridAdapter(Context context, int row, ArrayList<RoomInfo> roomInfos) {
            this.context = context;
            rowIndex = row;
            rooms = roomInfos;
        }

        @Override
        public int getCount() {
            // Full pages hold roomsPerRow cells. The page at rooms.size()/roomsPerRow holds the
            // leftover rooms plus the add cell unless pro_room is 1. Example: 7 rooms, 3 per page,
            // page 2 holds 7 - 6 + 1 = 2 cells.
            return (rowIndex == rooms.size() / roomsPerRow) ? ((Global_Value.checkBoxInfo.pro_room == 1) ? (rooms.size() - roomsPerRow * rowIndex) : (rooms.size() - roomsPerRow * rowIndex + 1)) : roomsPerRow;
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View rowView;
            // Index of this room in the global list.
            final int index = roomsPerRow * rowIndex + position;

            // The cell just after the last room is the add cell. Example: 7 rooms, page 2,
            // position 1 equals 7 - 2*3.
            if ((rowIndex == rooms.size() / roomsPerRow) && (position == rooms.size() - rowIndex * roomsPerRow)) {
                rowView = LayoutInflater.from(getActivity()).inflate(R.layout.item_sensor_add, parent, false);

                TextView tv_plus = (TextView) rowView.findViewById(R.id.plus);
                HomeUtils.scaleTextSize(getActivity(), tv_plus);

                // Room cells are itemSpacing times the cached cell height: twice as tall in
                // portrait, the same height in landscape.
                HomeUtils.setViewHeight(rowView, itemSpacing * HomeUtils.cachedHeight);
                rowView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // -1 tells RoomDetailFragment it is creating a room.
                        showDialog(new RoomDetailFragment(), -1);
                        exitMoveMode();
                    }
                });
            } else {
                final RoomInfo room = rooms.get(index);
                rowView = (Global_Value.landScapeMode) ? LayoutInflater.from(getActivity()).inflate(R.layout.item_room_land, parent, false) : LayoutInflater.from(getActivity()).inflate(R.layout.item_room, parent, false);
                // Background 1 marks the selected room and draws it with the highlighted
                // bg_item_w.
                rowView.setBackgroundResource((room.Background != 1) ? R.drawable.bg_item : R.drawable.bg_item_w);

                ImageView iconImage = (ImageView) rowView.findViewById(R.id.room_icon);
                if (Global_Value.landScapeMode) {
                    HomeUtils.scaleViewSize(getActivity(), iconImage);
                }
                iconImage.setImageResource(HomeUtils.getDrawableId(context, room.iconName, "room"));
                TextView iconText = (TextView) rowView.findViewById(R.id.room_name);
                iconText.setText(room.title);

                HomeUtils.scaleImagePadding(getActivity(), iconImage);
                iconText.setTextSize(HomeUtils.scaleDimension(context, (int) iconText.getTextSize()) / HomeUtils.getFontScale(getActivity()));
                HomeUtils.setViewHeight(rowView, itemSpacing * HomeUtils.cachedHeight);

                iconImage.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // With pro_room set to 1 the icon does not open room editing, matching the
                        // missing add cell in that mode.
                        if (Global_Value.checkBoxInfo.pro_room == 1) {
                            return;
                        }
                        showDialog(new RoomDetailFragment(), index);
                        exitMoveMode();
                    }
                });
                iconText.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Background doubles as the selection flag: 0 selects this room, and any
                        // other value releases it.
                        if (room.Background == 0) { // Pressed
                            exitMoveMode();
                            roomSelected = true;
                            selectedRoom = room;

                            // Only one room may be selected, so every other room's flag is cleared
                            // before this one is set.
                            for (int i = 0; i < rooms.size(); i++) {
                                rooms.get(i).Background = 0;
                            }
                            rooms.get(index).Background = 1;

                            // A room contributes at most one camera, taken from its cameraDevice
                            // field.
                            List<CameraDevice> room_devices = new ArrayList<>();
                            if (room.cameraDevice != null) {
                                room_devices.add(room.cameraDevice);
                            }
                            // Passes this adapter's context, which is the activity given when the
                            // page was built.
                            deviceAdapter = new DevicePagerAdapter(context, room.sensors, room_devices);
                        } else { // Released
                            roomSelected = false;
                            rooms.get(index).Background = 0;
                            deviceAdapter = new DevicePagerAdapter(getActivity());
                        }

                        // The pager and indicator are re-bound for either branch; notifying the
                        // room adapter redraws the highlight change.
                        deviceViewPager.setAdapter(deviceAdapter);
                        deviceIndicator.setViewPager(deviceViewPager);
                        roomAdapter.notifyDataSetChanged();
                    }
                });
            }
            return rowView;
        }
    }

    /**
     * 單板畫面的設定。
     */

    private class DeviceGridAdapter extends BaseAdapter {
        /**
         * Builds one page of device cells. Global index = pageIndex * devicesPerPage + position,
         * laid out as sensors, then cameras, then RTSP, then EZ, then the add cell.
         */
        int pageIndex;
        private ArrayList<Sensor> sensors;
        private List<CameraDevice> cameras;
        private ArrayList<RTSPCameraDevice> rtsp_cameras;
        private List<EZDeviceInfo> ez_cameras = new ArrayList<>();
        private ArrayList<View> cameraPreviewViews = new ArrayList<>();
        /**
         * Holds at most one preview per camera (see the replacement in getView), so monitorCameras
         * and snapshotCameras change each camera once.
         */
        private ArrayList<CameraDevice.CameraSensorView> cameraSensorViews = new ArrayList<>();

        private DeviceGridAdapter(int pageNum, ArrayList<Sensor> Sensors, List<CameraDevice> mCameras, ArrayList<RTSPCameraDevice> rtspCameras, List<EZDeviceInfo> ezCameras) {
            pageIndex = pageNum;
            sensors = Sensors;
            cameras = mCameras;
            rtsp_cameras = rtspCameras;
            ez_cameras = ezCameras;
        }

        /**
         * Applies to previews already created on this page; previews made later read monitorMode
         * instead.
         */
        private void monitorCameras() {
            for (CameraDevice.CameraSensorView view : cameraSensorViews) {
                view.changeToMonitor();
            }
        }

        private void snapshotCameras() {
            for (CameraDevice.CameraSensorView view : cameraSensorViews) {
                view.changeToSnapshot();
            }
        }

        @Override
        public int getCount() {
            int totalItems = sensors.size() + cameras.size() + rtsp_cameras.size() + ez_cameras.size();
            // Full pages hold devicesPerPage cells. The last page holds the remainder, plus the
            // add cell only when no room is selected and userFunc is off. Example: 15 items, 10
            // per page: page 1 shows 15 - 10 + 1 = 6 cells.
            return (pageIndex == (totalItems / devicesPerPage)) ? (!roomSelected && !Global_Value.userFunc) ? (totalItems - devicesPerPage * pageIndex + 1) : (totalItems - devicesPerPage * pageIndex) : devicesPerPage;
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            View rowView;
            final int totalSensors = sensors.size();
            final int totalCameras = cameras.size();
            final int totalRTSPCameras = rtsp_cameras.size();
            // Example with 5 sensors, 1 camera, 2 RTSP, 1 EZ, 10 per page, page 0: indexes 0-4 are
            // sensors, 5 is the camera, 6-7 are RTSP, 8 is EZ index 0, and position 9 is the add
            // cell.
            final int index = devicesPerPage * pageIndex + position;
            final int startIdx = totalSensors;

            // The add cell sits right after the last item on the last page; getCount leaves it out
            // when a room is selected or userFunc is on, so this branch is not reached then.
            if ((pageIndex == (totalSensors + totalCameras + totalRTSPCameras + ez_cameras.size()) / devicesPerPage) && position == ((totalSensors + totalCameras + totalRTSPCameras + ez_cameras.size()) - pageIndex * devicesPerPage)) {
                rowView = LayoutInflater.from(getActivity()).inflate(R.layout.item_sensor_add, parent, false);

                TextView tv_plus = (TextView) rowView.findViewById(R.id.plus);
                HomeUtils.scaleTextSize(getActivity(), tv_plus);
                HomeUtils.setViewHeight(rowView, HomeUtils.cachedHeight);
                rowView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Adding is blocked during reorder and for userFunc sessions.
                        if (Global_Value.DeviceMovingMode != 0 || Global_Value.userFunc) {
                            return;
                        }
                        ArrayList<String> OptionList = new ArrayList<>();
                        OptionList.add(getActivity().getString(R.string.string_message_include_device));
                        OptionList.add(getActivity().getString(R.string.string_UI_add_camera));
                        if (Global_Value.rtsp) {
                            OptionList.add(getActivity().getString(R.string.string_UI_add_rtsp_camera));
                        }
                        if (Global_Value.Onvif) {
                            OptionList.add(getActivity().getString(R.string.string_UI_add_onvif_camera));
                        }
                        // The option list grows with the rtsp and Onvif flags; the
                        // "add_sensor_chose" tag identifies the choice to whoever handles the
                        // dialog result.
                        DialogHelper.showSingleChoiceDialog(getActivity(), OptionList, 0, "add_sensor_chose", 0, R.string.string_button_cancel);
                    }
                });
            } else if (index > startIdx + totalCameras + totalRTSPCameras - 1) {
                // Any index past sensors, cameras and RTSP is an EZ camera; subtracting those
                // three counts gives its position in ez_cameras.
                final int ezIndex = devicesPerPage * pageIndex + position - (startIdx + totalCameras + totalRTSPCameras);
                rowView = LayoutInflater.from(getActivity()).inflate(R.layout.item_camera, parent, false);

                LinearLayout itemLayout = (LinearLayout) rowView.findViewById(R.id.background);
                ImageView iconImage = (ImageView) rowView.findViewById(R.id.device_icon);
                final TextView iconText = (TextView) rowView.findViewById(R.id.device_name);
                iconImage.setImageResource(R.drawable.g_camera);
                iconText.setText(ez_cameras.get(ezIndex).getDeviceName());
                HomeUtils.scaleImagePadding(getActivity(), iconImage);
                HomeUtils.setViewHeight(itemLayout, HomeUtils.cachedHeight);
                HomeUtils.scaleTextSize(getActivity(), iconText);

                iconImage.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (Global_Value.DeviceMovingMode != 0 || Global_Value.userFunc) {
                            return;
                        }
                        showDialogWithTitle(new CameraFragment2(), ezIndex, iconText.getText().toString());
                    }
                });
            } else if (index <= startIdx + totalCameras - 1) {
                // Indexes from the sensor count up to just before the RTSP range are cameras;
                // lower indexes are sensors.
                if (index > startIdx - 1) {
                    final int cameraIndex = devicesPerPage * pageIndex + position - startIdx;
                    rowView = LayoutInflater.from(getActivity()).inflate(R.layout.item_camera, parent, false);

                    LinearLayout itemLayout = (LinearLayout) rowView.findViewById(R.id.background);
                    FrameLayout previewLayout = (FrameLayout) rowView.findViewById(R.id.preview_layout);
                    FrameLayout iconLayout = (FrameLayout) rowView.findViewById(R.id.icon_layout);
                    ImageView iconImage = (ImageView) rowView.findViewById(R.id.device_icon);
                    final TextView iconText = (TextView) rowView.findViewById(R.id.device_name);
                    iconImage.setImageResource(R.drawable.g_camera);
                    iconText.setText(cameras.get(cameraIndex).name);
                    HomeUtils.scaleImagePadding(getActivity(), iconImage);
                    HomeUtils.setViewHeight(itemLayout, HomeUtils.cachedHeight);
                    HomeUtils.scaleTextSize(getActivity(), iconText);

                    // A non-zero preview setting creates a live CameraSensorView per camera cell;
                    // otherwise the preview area is hidden and the icon takes the space.
                    if (AppPrefs.getCameraPreview(getActivity()) != 0) {
                        CameraDevice camera = cameras.get(cameraIndex);
                        CameraDevice.CameraSensorView cameraView = camera.createCameraSensorView(getActivity());
                        // The camera is started as soon as its preview is created, each time this
                        // cell is bound.
                        camera.start(null);
                        previewLayout.addView(cameraView);

                        boolean isSameCamera = false;
                        // getView can run many times for the same cell, so a view for the same
                        // camera replaces the earlier one instead of adding a duplicate.
                        for (int i = 0; i < cameraSensorViews.size(); i++) {
                            if (cameraView.IsSameCamera(cameraSensorViews.get(i).getCameraDevice())) {
                                isSameCamera = true;
                                cameraSensorViews.set(i, cameraView);
                                break;
                            }
                        }
                        if (!isSameCamera) {
                            cameraSensorViews.add(cameraView);
                        }
                        // A new preview follows the mode broadcasts 101/102 last set, so a page
                        // built after 101 shows the live view too.
                        if (monitorMode) {
                            cameraView.changeToMonitor();
                        } else {
                            cameraView.changeToSnapshot();
                        }
                    } else {
                        // With the preview gone, weight 2.5 lets the icon area fill the cell.
                        previewLayout.setVisibility(View.GONE);
                        iconLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, 2.5f));
                    }

                    iconImage.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if (Global_Value.DeviceMovingMode != 0 || Global_Value.userFunc) {
                                return;
                            }
                            // Opens the camera over the whole page through showFragment, not as a
                            // dialog like the RTSP and EZ cameras.
                            showFragment(new CameraFragment(), cameraIndex, iconText.getText().toString());
                        }
                    });
                } else {
                    // Sensors come first in the global index, so the global index is also the
                    // position in sensors.
                    final Sensor sensor = sensors.get(devicesPerPage * pageIndex + position);
                    // Reuses the sensor's own view instead of inflating, so state drawn on it by
                    // Sensor methods carries across rebinds.
                    rowView = sensor.getSensorView();

                    LinearLayout itemLayout = (LinearLayout) rowView.findViewById(R.id.background);
                    final ImageView iconView = (ImageView) rowView.findViewById(R.id.device_icon);
                    final ImageView imgInterface = (ImageView) rowView.findViewById(R.id.interface_img);
                    final TextView idView = (TextView) rowView.findViewById(R.id.device_status);
                    final TextView markView = (TextView) rowView.findViewById(R.id.num);
                    HomeUtils.setViewHeight(itemLayout, HomeUtils.cachedHeight);

                    Boolean marked = false;
                    int mark = 0;
                    // The number shown is the sensor's 1-based place in the selection order, e.g.
                    // the second sensor tapped shows "2".
                    for (int i = 0; i < selectedSensors.size(); i++) {
                        Sensor selectedSensor = selectedSensors.get(i);
                        if (selectedSensor.isTheSameSensor(sensor)) {
                            marked = true;
                            mark = i + 1;
                        }
                    }
                    if (marked) {
                        markView.setVisibility(View.VISIBLE);
                        markView.setText(String.valueOf(mark));
                    } else {
                        markView.setVisibility(View.GONE);
                    }

                    // The chosen target is drawn half-blue; this compares the visible index,
                    // before saveDeviceOrder converts it.
                    if (devicesPerPage * pageIndex + position == movingTargetIndex) {
                        itemLayout.setBackgroundResource(R.drawable.bg_halfblue);
                    } else {
                        // The curtain state comes from preferences keyed by gateway uid and device
                        // uid, not from channel values.
                        if (sensor.getDevice().isPan06_curtain) {
                            boolean curtain_open = AppPrefs.isPan06Curtain(getActivity(), Global_Value.gatewayInfo.uid,
                                    sensor.getDevice().uid);
                            itemLayout.setBackgroundResource(curtain_open ? R.drawable.bg_item_w : R.drawable.bg_item);
                        } else if ((sensor.getChannel().functype == 29) || (sensor.getChannel().functype == 22) || (sensor.getChannel().functype == 24) || (sensor.getChannel().functype == 41) ||
                                (sensor.getChannel().functype == 26) || (sensor.getChannel().functype == 23) || (sensor.getChannel().functype == 36) || (sensor.getChannel().functype == 25)
                                || (sensor.getChannel().functype == 1) || (sensor.getChannel().functype == -4)) {
                            // For these functypes any non-zero basicvalue shows the lit
                            // background.
                            itemLayout.setBackgroundResource((sensor.getChannel().basicvalue == 0) ? R.drawable.bg_item : R.drawable.bg_item_w);
                        } else if (sensor.getChannel().functype == 31) {
                            // Functype 31 is inverted: 255 shows the plain background, and any
                            // other value shows the lit one.
                            itemLayout.setBackgroundResource((sensor.getChannel().basicvalue == 255) ? R.drawable.bg_item : R.drawable.bg_item_w);
                        }
                    }

                    // Height is set on the params directly so reused sensor views keep the cached
                    // height.
                    itemLayout.getLayoutParams().height = HomeUtils.cachedHeight;

                    final boolean isPan26 = sensor.getDevice().isPan26;
                    // Stack parent cell: in normal mode its background shows whether children are
                    // hidden (true), and the interface image is shown only when they are not
                    // hidden.
                    if (isPan26 && sensor.getChannel().functype == 28 && sensor.getChannel().chid == 0) {
                        String uid = String.valueOf(sensor.getDevice().uid);
                        String chid = String.valueOf(0);
                        String key = sensor.getInterface().home_id + "." + uid + "." + chid;
                        Boolean expanded = expandedStates.get(key);
                        // A missing entry is treated as true, the same default
                        // refreshExpandedStates stores.
                        if (expanded == null) expanded = true;
                        if (Global_Value.DeviceMovingMode == 0) {
                            itemLayout.setBackgroundResource(expanded ? R.drawable.bg_stack_test : R.drawable.bg_item);
                        }

                        imgInterface.setVisibility(expanded ? View.INVISIBLE : View.VISIBLE);
                    }

                    // The icon opens the detail dialog; it is blocked during reorder and for
                    // userFunc sessions.
                    iconView.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if (Global_Value.DeviceMovingMode != 0 || Global_Value.userFunc) {
                                return;
                            }
                            SensorDetailFragment fragment = Sensor.getSensorFragment(sensor, pageIndex);
                            showSensorDialog(fragment);
                        }
                    });
                    // Debug-only info toast; the long press is always consumed here, so it never
                    // starts a reorder.
                    iconView.setOnLongClickListener(new OnLongClickListener() {
                        @Override
                        public boolean onLongClick(View view) {
                            if (Global_Value.DebugMode) {
                                Toast.makeText(getActivity(), "lastbeattime: " + sensor.getChannel().lastbeattime_utc + " home_id:" + sensor.getInterface().home_id + " uid:" + sensor.getDevice().uid
                                        + " chid:" + sensor.getChannel().chid + " node: " + String.valueOf(sensor.getDevice().uid - 256), Toast.LENGTH_SHORT).show();
                            }
                            return true;
                        }
                    });
                    // A long press on the cell body starts reorder stage 1; userFunc sessions
                    // consume it and do nothing.
                    itemLayout.setOnLongClickListener(new OnLongClickListener() {
                        @Override
                        public boolean onLongClick(View view) {
                            if (Global_Value.userFunc) {
                                return true;
                            }
                            startMoving();
                            // Returning false leaves the long press unconsumed, so by standard
                            // View handling the release can also deliver a click, which in stage 1
                            // runs the selection branch below.
                            return false;
                        }
                    });
                    // Captured at bind time; it stays correct because every selection change calls
                    // notifyDataSetChanged, which rebinds the cell.
                    final Boolean finalMarked = marked;
                    itemLayout.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // In normal mode a tap on a stack parent toggles its children; any
                            // other sensor toggles its device state through the loop below.
                            if (Global_Value.DeviceMovingMode == 0) { // 正常模式
                                // This check has no functype test, so any isPan26 channel 0
                                // toggles its stack here.
                                if (isPan26 && sensor.getChannel().chid == 0) {
                                    String uid = String.valueOf(sensor.getDevice().uid);
                                    String chid = String.valueOf(0);
                                    String key = sensor.getInterface().home_id + "." + uid + "." + chid;
                                    Boolean expand = expandedStates.get(key);
                                    if (expand == null) expand = true;
                                    // Flipping the flag and rebuilding the adapter is what shows
                                    // or hides the children.
                                    expandedStates.put(key, !expand);
                                    // A selected room is rebuilt from that room's lists so the
                                    // filter stays on the room view.
                                    if (roomSelected) {
                                        List<CameraDevice> room_devices = new ArrayList<CameraDevice>();
                                        if (selectedRoom.cameraDevice != null) {
                                            room_devices.add(selectedRoom.cameraDevice);
                                        }
                                        deviceAdapter = new DevicePagerAdapter(getActivity(), selectedRoom.sensors, room_devices);
                                        deviceViewPager.setAdapter(deviceAdapter);
                                        deviceIndicator.setViewPager(deviceViewPager);
                                    } else {
                                        // For the full view the current page is restored after the
                                        // swap, so the user stays where they tapped.
                                        if (deviceViewPager != null) {
                                            devicePageIndex = deviceViewPager.getCurrentItem();
                                        }
                                        deviceAdapter = new DevicePagerAdapter(getActivity());
                                        deviceViewPager.setAdapter(deviceAdapter);
                                        try {
                                            deviceViewPager.setCurrentItem(devicePageIndex);
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }
                                    // The indicator is resized because toggling changes the device
                                    // count and possibly the page count.
                                    LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                                    deviceIndicator.setLayoutParams(layoutParams);
                                    deviceIndicator.notifyDataSetChanged();
                                    return;
                                }
                                // Only functypes in CONTROLABLE_SENSOR respond to a tap, and
                                // isPsk01 devices never do.
                                for (int sensorFunctype : Global_Value.CONTROLABLE_SENSOR) {
                                    if (sensor.getChannel().functype == sensorFunctype && !sensor.getDevice().isPsk01) {
                                        // For this module with functype 31, newValue stays the
                                        // current value and no command is sent.
                                        boolean zLockSpecialCase = sensor.getDevice().version.equals("iZBModule01") && sensor.getChannel().functype == 31;
                                        final int value = sensor.getChannel().basicvalue;
                                        // For this lock with remote unlock off and not in IP mode,
                                        // a tap while the value is 255 returns without sending
                                        // anything.
                                        boolean specialCase = sensor.getDevice().isPac01_lock && !Global_Value.IPmode && Global_Value.checkBoxInfo2.sisolar_remote_unlock == 0 && value == 255;
                                        // 新的狀態值，未變更時沿用目前值
                                        int newValue = value;
                                        // 音源特別辨識
                                        if (sensor.getChannel().functype == 25) {
                                            // Functype 25 turns off when on; when off it turns on
                                            // at Dim_ON_Value, using 1 if that is 0 or 99.
                                            int DimonValue = sensor.getChannel().Dim_ON_Value;
                                            int num = (DimonValue == 0 || DimonValue == 99) ? 1 : DimonValue;
                                            newValue = (value != 0) ? 0 : num;
                                            sensor.setSirenAnimation(getActivity(), newValue, false);
                                        } else if (sensor.getChannel().functype == 1) {
                                            // Functype 1: a non-zero value goes to 0 and 0 goes to
                                            // 1. It is later sent with setSystemSound, not
                                            // setChannelSwitch.
                                            int num = (value == 0) ? 1 : value;
                                            newValue = (value != 0) ? 0 : num;
                                            sensor.setSirenAnimation(getActivity(), newValue, false);
                                        } else if (sensor.getChannel().functype == 26) {
                                            // Functype 26 toggles between 0 and 99; any value
                                            // other than 99 goes to 99.
                                            newValue = (value == 99) ? 0 : 99;
                                            sensor.responseCheck(getActivity(), (newValue > 0), false, false);
                                        } else if (sensor.getChannel().functype == 24) {
                                            int DimonValue = sensor.getChannel().Dim_ON_Value;
                                            Log.e("devlog", "LastOn: " + DimonValue);
                                            // Turns on at the last dimmer level, or 99 when that
                                            // is 0 or 99. Example: value 0, Dim_ON_Value 60 gives
                                            // 60; value 40 gives 0.
                                            int num = (DimonValue == 0 || DimonValue == 99) ? 99 : DimonValue;
                                            newValue = (value != 0) ? 0 : num;
                                            int iconId = (newValue == 255) ? R.drawable.g_lighting_dimmer03 : R.drawable.g_lighting_dimmer01;
                                            iconView.setImageResource(iconId);
                                            sensor.responseCheck(getActivity(), (newValue > 0), false, false);
                                        } else if (sensor.getDevice().isPan06_curtain) {
                                            boolean curtain_open = AppPrefs.isPan06Curtain(getActivity(), Global_Value.gatewayInfo.uid,
                                                    sensor.getDevice().uid);
                                            // The stored state is flipped before the command; the
                                            // icon uses the old state, and the text and background
                                            // use the new one.
                                            AppPrefs.setPan06Curtain(getActivity(), Global_Value.gatewayInfo.uid, sensor.getDevice().uid, !curtain_open);
                                            int iconId = curtain_open ? R.drawable.g_curtain03 : R.drawable.g_curtain01;
                                            int strId = !curtain_open ? R.string.sensor_status_open : R.string.sensor_status_close;
                                            int idColor = !curtain_open ? R.drawable.bg_item_w : R.drawable.bg_item;
                                            iconView.setImageResource(iconId);
                                            idView.setText(strId);
                                            itemLayout.setBackgroundResource(idColor);
                                            // Curtains always send 255; which way they move is set
                                            // by the channel id chosen below.
                                            newValue = 255;
                                        } else if (sensor.getChannel().functype == 22) {
                                            // Functype 22 toggles between 0 and 255; any value
                                            // other than 255 goes to 255.
                                            newValue = (value == 255) ? 0 : 255;
                                            sensor.setFanAnimation(getActivity(), (newValue > 0), false);
                                        } else if (sensor.getChannel().functype == 23) {
                                            // Functype 23 toggles between 0 and 255; any non-zero
                                            // value goes to 0.
                                            newValue = (value == 0) ? 255 : 0;
                                            sensor.setFanAnimation(getActivity(), (newValue > 0), false);
                                        } else if (sensor.getChannel().functype == 41) {
                                            int DimonValue = sensor.getChannel().Dim_ON_Value;
                                            // Turns on at Dim_ON_Value, or 99 when that is 0.
                                            int num = (DimonValue == 0) ? 99 : DimonValue;
                                            newValue = (value != 0) ? 0 : num;
                                            int iconId;
                                            if (newValue == 255) {
                                                iconId = R.drawable.g_lighting_rgbw03;
                                            } else {
                                                iconId = R.drawable.g_lighting_rgbw01;
                                            }
                                            iconView.setImageResource(iconId);
                                            sensor.responseCheck(getActivity(), (newValue > 0), false, false);
                                        } else if (sensor.getChannel().functype == 36) {
                                            // Functype 36 toggles between 0 and 255 and updates
                                            // the icon and status text itself.
                                            newValue = (value == 255) ? 0 : 255;
                                            int iconId = (newValue == 255) ? R.drawable.g_valveswitchon : R.drawable.g_valveswitchoff;
                                            int strId = (newValue == 255) ? R.string.sensor_status_on : R.string.sensor_status_off;
                                            iconView.setImageResource(iconId);
                                            idView.setText(strId);
                                        } else if (!zLockSpecialCase && !specialCase) {
                                            // Default toggle: 0 goes to 255 and any non-zero value
                                            // goes to 0. The icon is fetched from the sensor's
                                            // view with "on" or "off".
                                            newValue = (value == 0) ? 255 : 0;
                                            boolean meterColor = (newValue == 255);
                                            Sensor sen;
                                            String iconColor = meterColor ? "on" : "off";
                                            sen = sensor;
                                            // The icon lookup goes through the sensor's view,
                                            // which picks the custom meter icon for the chosen
                                            // state.
                                            int iconId = sen.getSensorView().getCustomIcon(iconColor, "icon_meter");
                                            iconView.setImageResource(iconId);
                                            if (sensor.getChannel().functype == 31) {
                                                // For functype 31 the status text is lock for 255
                                                // and unlock for 0; the unknown text remains only
                                                // for values that neither toggle can produce.
                                                String lockStatus = getResources().getString(R.string.sensor_status_doorlock_unknown);
                                                if (newValue == 0) {
                                                    lockStatus = getResources().getString(R.string.sensor_status_doorlock_unlock);
                                                }
                                                if (newValue == 255) {
                                                    lockStatus = getResources().getString(R.string.sensor_status_doorlock_lock);
                                                }
                                                idView.setText(lockStatus);
                                            }
                                        }
                                        // Order of checks: zLockSpecialCase sends nothing and
                                        // keeps the background; specialCase leaves onClick
                                        // entirely; all other cases send.
                                        if (zLockSpecialCase) {
                                            // 不送出命令
                                        } else if (specialCase) {
                                            return;
                                        } else {
                                            // lostCountDown is started before the command is sent
                                            // for every sensor that gets one.
                                            sensor.lostCountDown(getActivity());
                                            if (sensor.getChannel().functype != 1) {
                                                Channel tempchannel;
                                                Device mDevice;
                                                // The preference was already flipped above, so
                                                // isOpen is the new state: chid 1 when opening and 2
                                                // when closing, on a temporary channel.
                                                if (sensor.getDevice().isPan06_curtain) {
                                                    boolean isOpen = AppPrefs.isPan06Curtain(getActivity(), Global_Value.gatewayInfo.uid, sensor.getDevice().uid);
                                                    tempchannel = new Channel(0);
                                                    tempchannel.chid = (isOpen) ? 1 : 2;
                                                    mDevice = sensor.getDevice();
                                                    NetworkManager.setChannelSwitch(getActivity(), mDevice, tempchannel, newValue, sensor.getDevice().home_id);
                                                } else {
                                                    NetworkManager.setChannelSwitch(getActivity(), sensor.getDevice(), sensor.getChannel(), newValue, sensor.getDevice().home_id);
                                                }
                                            } else {
                                                // Functype 1 goes through setSystemSound with the
                                                // device's home_id.
                                                NetworkManager.setSystemSound(getActivity(), sensor.getDevice().home_id, newValue);
                                            }
                                            if (sensor.getChannel().functype == 31) {
                                                // Functype 31 uses the same inverted colours as the
                                                // draw-time rule: 255 gets the plain background.
                                                int color = (newValue != 255) ? R.drawable.bg_item_w : R.drawable.bg_item;
                                                itemLayout.setBackgroundResource(color);
                                            } else {
                                                // Curtains return here because their background was
                                                // already set from the stored state.
                                                if (sensor.getDevice().isPan06_curtain) {
                                                    return;
                                                }
                                                int color = (newValue > 0) ? R.drawable.bg_item_w : R.drawable.bg_item;
                                                itemLayout.setBackgroundResource(color);
                                            }
                                        }
                                    }
                                }
                            } else {
                                // Stage 1 toggles this sensor in selectedSensors; functype 1
                                // sensors cannot be picked.
                                if (Global_Value.DeviceMovingMode == 1) { // 移動模式：選取裝置
                                    if (sensor.getChannel().functype != 1) {
                                        // Removes by isTheSameSensor and stops at the first match,
                                        // so only one entry is removed.
                                        if (finalMarked) {
                                            for (Sensor selectedSensor : selectedSensors) {
                                                if (selectedSensor.isTheSameSensor(sensor)) {
                                                    selectedSensors.remove(selectedSensor);
                                                    break;
                                                }
                                            }
                                        } else {
                                            selectedSensors.add(sensor);
                                        }
                                    }
                                } else { // 目標點選取
                                    // Stage 2 records the visible index; saveDeviceOrder converts
                                    // it to a global list index.
                                    movingTargetIndex = pageIndex * devicesPerPage + position;
                                }
                                // Rebinds cells so marks, numbers and the target highlight update
                                // at once.
                                deviceAdapter.notifyDataSetChanged();
                            }
                        }
                    });
                    // Selectable sensors shake during stage 1; clearAnimation stops it when a cell
                    // is rebound in any other mode.
                    if ((Global_Value.DeviceMovingMode == 1) && (sensor.getChannel().functype != 1)) {
                        rowView.startAnimation(shakeAnimation);
                    } else {
                        rowView.clearAnimation();
                    }
                }
            } else {
                // The remaining range is RTSP cameras, offset by the sensor and camera counts.
                final int rtspIndex = devicesPerPage * pageIndex + position - (startIdx + totalCameras);
                rowView = LayoutInflater.from(getActivity()).inflate(R.layout.item_camera, parent, false);

                LinearLayout itemLayout = (LinearLayout) rowView.findViewById(R.id.background);
                FrameLayout previewLayout = (FrameLayout) rowView.findViewById(R.id.preview_layout);
                FrameLayout iconLayout = (FrameLayout) rowView.findViewById(R.id.icon_layout);
                ImageView iconImage = (ImageView) rowView.findViewById(R.id.device_icon);
                final TextView iconText = (TextView) rowView.findViewById(R.id.device_name);
                iconImage.setImageResource(R.drawable.g_camera);
                iconText.setText(rtsp_cameras.get(rtspIndex).name);
                HomeUtils.scaleImagePadding(getActivity(), iconImage);
                HomeUtils.setViewHeight(itemLayout, HomeUtils.cachedHeight);
                HomeUtils.scaleTextSize(getActivity(), iconText);

                iconImage.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (Global_Value.DeviceMovingMode != 0 || Global_Value.userFunc) {
                            return;
                        }
                        showDialogWithTitle(new RtspCameraFragment(), rtspIndex, iconText.getText().toString());
                    }
                });
            }

            if (position < cameraPreviewViews.size()) {
                cameraPreviewViews.set(position, rowView);
            } else {
                cameraPreviewViews.add(rowView);
            }

            return rowView;
        }
    }
}
