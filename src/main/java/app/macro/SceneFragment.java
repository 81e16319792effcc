/*
 * Shows the scene screen: a paged grid of scene tiles, a pager of the devices in the last scene
 * run, and a camera preview pager above them that can be expanded. Scene, camera and device lists
 * are static state in Global_Value; each adapter reads them when it is built, and most changes
 * replace the adapter because every pager returns POSITION_NONE. Other code steers the fragment
 * with local broadcasts on ACTION_SCENE, whose integer "update" extra picks the action, and these
 * are received only between onResume and onPause. A long press starts a move flow kept in
 * Global_Value.SceneMovingMode: 0 is idle, 1 is picking scenes and 2 is picking a destination. The
 * flow ends in saveScenes, which reorders the list and uploads it; pager rebuilds wait while the
 * scene pager is dragged or a move is under way.
 */
package app.macro;

import android.annotation.SuppressLint;
import android.app.DialogFragment;
import android.app.Fragment;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.bluguard.smarthome.R;
import com.viewpagerindicator.CirclePageIndicator;

import alnenix.com.Main.Defined.CameraDevice;
import alnenix.com.Main.Defined.Global_Value;
import alnenix.com.Main.Defined.OnvifCameraModel;
import alnenix.com.Main.Defined.RTSPCameraDevice;
import alnenix.com.Main.Defined.SceneInfo;
import alnenix.com.Main.Defined.Sensor;
import alnenix.com.Main.Defined.TargetUser;
import alnenix.com.Main.Defined.WifiInfo;
import alnenix.com.Main.Util.HomeUtils;
import alnenix.com.Main.view.DialogHelper;
import alnenix.com.Main.view.MyLoadingView;
import alnenix.com.Main.view.MyViewPager;

import app.network.NetworkManager;
import app.sensor.ui.OnvifFragment;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class SceneFragment extends Fragment {
    /**
     * Static, so it is shared by every instance and keeps its value across fragment re-creation;
     * it selects 6 tiles per page (expanded) or 9/10 (collapsed) wherever scenesPerPage is
     * recomputed.
     */
    public static Boolean cameraExpanded = false;
    /**
     * Action string of the local broadcasts this fragment registers for in onResume;
     * updateTargetScenes also sends on it.
     */
    public static String ACTION_SCENE = "SceneFragment";
    private TextView titleText;
    private TextView timeText;
    private ImageView cameraButton;
    private FrameLayout topLayout;
    private FrameLayout titleBarLayout;
    private FrameLayout cameraPagerLayout;
    private LinearLayout bottomLayout;
    private LinearLayout bottomLayout2;
    private LinearLayout moveSceneButtonLayout;
    private LinearLayout subtitleSceneLayout;
    private ViewPager cameraPager;
    public CameraPagerAdapter cameraAdapter;
    private MyViewPager sceneViewPager;
    private MyViewPager onTheSceneViewPager;
    private CirclePageIndicator cameraIndicator;
    private CirclePageIndicator sceneIndicator;
    private CirclePageIndicator onTheSceneIndicator;
    private ImageView camBackButton;
    private ImageView camNextButton;
    private GridView sceneGrid;
    private PagerAdapter sceneAdapter;
    private PagerAdapter onTheSceneAdapter;
    private TextView subtitleScene;
    private TextView subtitleOnTheScene;
    private Button cancelMoveButton;
    private Button confirmMoveButton;
    private SeekBar sceneSeekBar;
    private LinearLayout gridLayout;
    /**
     * Tiles per scene page, including the trailing add tile; both pager adapters divide by it, so
     * changing it without rebuilding or notifying sceneAdapter leaves page counts stale.
     */
    private int scenesPerPage;
    private int sensorsPerPage;
    private int sceneColumns;
    private int onTheSceneColumns;
    /**
     * Loaded once in setupPagers and shared by every tile that shakes while scenes are being
     * picked (mode 1).
     */
    private Animation shakeAnimation;
    /**
     * Starts false and is set true the first time the camera button is pressed with at least one
     * camera; while false, each grid tile also reports its computed height through
     * HomeUtils.applyUpdateHeight.
     */
    private Boolean cameraSelected = false;
    /**
     * True while the landscape preview fills the screen; the camera adapter reads it to decide
     * whether arrows or side previews are shown.
     */
    private Boolean previewExpanded = false;
    private ImageView previewLargeButton;
    /**
     * Destination tile index during mode 2, counted over visible tiles only; -1 means no
     * destination has been picked yet.
     */
    private int movingIndex = -1;
    /**
     * Scenes picked in mode 1, in the order they were tapped; that order is both the number shown
     * on each tile and the order in which saveScenes inserts them.
     */
    private ArrayList<SceneInfo> selectedScenes = new ArrayList<SceneInfo>();
    /**
     * Set on ACTION_MOVE of the scene pager and cleared on ACTION_UP; while set, refreshPagers
     * only records a pending refresh.
     */
    public Boolean scrolling = false;
    /**
     * Records that refreshPagers was called while it could not run; ACTION_UP on the scene pager
     * and exitMoveMode both check it and run the refresh then.
     */
    public Boolean pendingRefresh = false;
    /**
     * Passed as scenesPerPage / iconDivisor to the tile height calculation: 10 / 2 = 5 in portrait
     * and 9 / 3 = 3 in landscape.
     */
    private int iconDivisor = 2;


    /**
     * Portrait defaults; setupLayoutSizes overrides the page sizes and columns in landscape before
     * any adapter is built.
     */
    public SceneFragment() {
        cameraSelected = false;
        scenesPerPage = 10;
        sensorsPerPage = 4;
        sceneColumns = 2;
        onTheSceneColumns = 2;

    }

    /**
     * Reorders Global_Value.sceneInfos so scenes named in Global_Value.targetScenes come first, in
     * targetScenes order, followed by the remaining scenes in their previous order. Matching is by
     * title. Example: sceneInfos [A, B, C, D] with targetScenes [C, A] gives [C, A, B, D]. The new
     * list replaces the global one, and then an update with id 100 is broadcast so a resumed
     * fragment rebuilds its pagers.
     */
    public static void updateTargetScenes(Context context) {
        Log.e("devuser", "updateTargetScene started");
        ArrayList<SceneInfo> tempScenes = new ArrayList<>();
        // The outer loop runs over targetScenes so the result follows that order; a target title
        // with no matching scene adds nothing.
        for (int i = 0; i < Global_Value.targetScenes.size(); i++) {
            for (SceneInfo scene : Global_Value.sceneInfos) {
                if (scene.title.equals(Global_Value.targetScenes.get(i).title)) {
                    tempScenes.add(scene);
                    break;
                }
            }
        }
        // Each scene is added and then removed again if it was already placed, so only unplaced
        // scenes stay in has, still in sceneInfos order.
        ArrayList<SceneInfo> has = new ArrayList<>();
        for (SceneInfo scene : Global_Value.sceneInfos) {
            has.add(scene);
            for (SceneInfo temp : tempScenes) {
                if (scene.title.equals(temp.title)) {
                    has.remove(scene);
                    break;
                }
            }
        }
        // Appending rather than merging keeps scenes missing from targetScenes visible, at the
        // end.
        tempScenes.addAll(has);
        Global_Value.sceneInfos = tempScenes;

        Log.e("devuser", "updateTargetScene finished");

        // Id 100 matches the receiver case that calls refreshPagers and resets the scene
        // indicator.
        HomeUtils.sendUpdateBroadcast(context, 100, ACTION_SCENE);
    }

    /**
     * Dispatches on the integer "update" extra of ACTION_SCENE broadcasts; an id that is not
     * listed is ignored. It is registered in onResume and unregistered in onPause, so broadcasts
     * sent while the fragment is paused are lost.
     */
    private BroadcastReceiver updateReceiver = new BroadcastReceiver() {
        public void onReceive(Context context, Intent intent) {

            // getExtras is dereferenced directly, so every sender must attach an "update" int.
            Bundle extras = intent.getExtras();
            int id = extras.getInt("update");
            switch (id) {
                // Only notifies, so the existing pages are rebuilt from the scene list captured
                // when the adapter was built.
                case 1:
                    sceneAdapter.notifyDataSetChanged();
                    break;
                // Collapses the camera area back to title bar plus scene grid with the 6:3 weight
                // split and 10 tiles per page. The scene adapter is then rebuilt because its page
                // count depends on scenesPerPage.
                case 102:
                    try {
                        LinearLayout.LayoutParams topParams = (LinearLayout.LayoutParams) SceneFragment.this.topLayout.getLayoutParams();
                        LinearLayout.LayoutParams bottomParams = (LinearLayout.LayoutParams) SceneFragment.this.bottomLayout.getLayoutParams();
                        SceneFragment.this.titleBarLayout.setVisibility(android.view.View.VISIBLE);
                        SceneFragment.this.subtitleSceneLayout.setVisibility(android.view.View.VISIBLE);
                        SceneFragment.this.cameraPagerLayout.setVisibility(android.view.View.GONE);
                        cameraExpanded = false;
                        notifyMainActivity(cameraExpanded);
                        // Always 10 here, whatever the orientation, unlike the camera button path,
                        // which uses 9 in landscape.
                        SceneFragment.this.scenesPerPage = 10;
                        topParams.weight = 6.0f;
                        bottomParams.weight = 3.0f;
                        // The current page is kept so that, after the adapter swap, the user stays
                        // on the same page where it still exists; the catch retries one page
                        // lower.
                        int curItem = SceneFragment.this.sceneViewPager.getCurrentItem();
                        sceneAdapter = new ScenePagerAdapter();
                        SceneFragment.this.sceneViewPager.setAdapter(SceneFragment.this.sceneAdapter);
                        try {
                            SceneFragment.this.sceneViewPager.setCurrentItem(curItem);
                        } catch (Exception e) {
                            SceneFragment.this.sceneViewPager.setCurrentItem(curItem - 1);
                        }
                        SceneFragment.this.topLayout.setLayoutParams(topParams);
                        SceneFragment.this.bottomLayout.setLayoutParams(bottomParams);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;

                // Cases 103 and 104 switch every camera view the camera adapter has recorded
                // between live monitoring and snapshot mode.
                case 103:
                    SceneFragment.this.cameraAdapter.switchAllToMonitor();
                    break;

                case 104:
                    SceneFragment.this.cameraAdapter.switchAllToSnapshot();
                    break;

                // Shows the time text supplied by the sender.
                case 60:
                    String timeString = extras.getString("TimeString");
                    SceneFragment.this.timeText.setText(timeString);
                    break;

                // The extra is divided by 10 before it goes to the seek bar, whose max is 6000;
                // for example 12345 becomes progress 1234, and negative values are clamped to 0.
                case 257:
                    long value = extras.getLong("Scene_schedule_time");
                    int value1 = Integer.parseInt(String.valueOf((value/10)));
                    if (value1 < 0)
                        value1 = 0;
                    SceneFragment.this.sceneSeekBar.setProgress(value1);
                    break;

                // Reapplies the orientation-dependent sizes through refreshLayout, which also
                // leaves any move mode.
                case 78:
                    refreshLayout();
                    break;
                // Rebuilds both scene pagers (or defers that while scrolling or moving), then
                // resets the scene indicator to wrap its content so its dots are measured again
                // for the new page count.
                case 100:
                    refreshPagers();
                    LinearLayout.LayoutParams i = new LinearLayout.LayoutParams(
                            ViewGroup.LayoutParams.WRAP_CONTENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT
                    );
                    sceneIndicator.setLayoutParams(i);
                    sceneIndicator.notifyDataSetChanged();
                    break;
                // Rebuilds the camera pager from the current global camera lists, going back to
                // the first page.
                case 101:
                    cameraAdapter = new CameraPagerAdapter();
                    cameraPager.setAdapter(cameraAdapter);
                    break;
            }
        }
    };


    /**
     * Sends a "MainActivity" local broadcast; "cmd" 73 is set only when the cameras are showing,
     * so a collapse sends an empty bundle.
     */
    private void notifyMainActivity(Boolean cameraShowing) {
        Bundle bundle = new Bundle();
        if (cameraShowing)
            bundle.putInt("cmd", 73);
        Intent intent = new Intent("MainActivity");
        intent.putExtras(bundle);
        LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(intent);
    }

    /**
     * Enters mode 1 (picking scenes) from a long press. It does nothing when pro_scene is 1 or a
     * move is already under way. An expanded camera area is collapsed first so the full grid is
     * visible, and the cancel/confirm listeners are replaced for this step.
     */
    private void beginSceneMove() {

        // disable scene sorting for pro version
        if (Global_Value.checkBoxInfo.pro_scene == 1)
            return;

        // Modes 1 and 2 fall through with no change, so a second long press during a move is
        // ignored.
        if (Global_Value.SceneMovingMode == 0) {
            // Same collapse as the camera button's else branch, repeated here so selection starts
            // from the 9/10-tile layout.
            if (cameraExpanded) {
                //collapse camera view first
                LinearLayout.LayoutParams topParams = (LinearLayout.LayoutParams) topLayout.getLayoutParams();
                LinearLayout.LayoutParams bottomParams = (LinearLayout.LayoutParams) bottomLayout.getLayoutParams();
                titleBarLayout.setVisibility(View.VISIBLE);
                if (Global_Value.landScapeMode)
                    titleText.setTextSize(34 / HomeUtils.getFontScale(getActivity()));
                else
                    titleText.setTextSize(40 / HomeUtils.getFontScale(getActivity()));
                HomeUtils.scaleTextSize(getActivity(), titleText);
                subtitleSceneLayout.setVisibility(View.VISIBLE);
                cameraPagerLayout.setVisibility(android.view.View.GONE);
                previewLargeButton.setVisibility(View.GONE);
                cameraExpanded = false;

                // Landscape shows 9 tiles on a 3-column grid, portrait 10 on 2 columns; these
                // values must agree with scenesPerPage elsewhere or page counts drift.
                if (Global_Value.landScapeMode)
                    scenesPerPage = 9;
                else
                    scenesPerPage = 10;
                // Weights 6 and 3 give the scene grid a third of the shared height; the expanded
                // camera layout uses 4.32 and 4.68, which also sum to 9.
                topParams.weight = 6.0f;
                bottomParams.weight = 3.0f;
                MainFragment.lifelightIcon.setVisibility(View.VISIBLE);
                MainFragment.lockIcon.setVisibility(Global_Value.gEnableLock == 1 ? View.VISIBLE : View.INVISIBLE);
                notifyMainActivity(cameraExpanded);
                sceneAdapter = new ScenePagerAdapter();
                SceneFragment.this.sceneViewPager.setAdapter(sceneAdapter);
                SceneFragment.this.topLayout.setLayoutParams(topParams);
                SceneFragment.this.bottomLayout.setLayoutParams(bottomParams);

            }
            // Must be set before notifyDataSetChanged so the rebuilt tiles start shaking and tile
            // taps toggle selection instead of running scenes.
            Global_Value.SceneMovingMode = 1;

            selectedScenes.clear();
            sceneAdapter.notifyDataSetChanged();
            titleText.setText(getString(R.string.string_message_scene_move));
            // getTextSize returns pixels while setTextSize takes sp, so this converts back and
            // halves the size: 80 px at density 2 and font scale 1 gives 80 / 2 / 2 / 1 = 20 sp.
            // This makes room for the longer move prompt.
            titleText.setTextSize(titleText.getTextSize() / HomeUtils.getDensity(getActivity()) / 2 / HomeUtils.getFontScale(getActivity()));

            moveSceneButtonLayout.setVisibility(View.VISIBLE);

            timeText.setVisibility(View.GONE);
            cameraButton.setVisibility(View.INVISIBLE);

            // These listeners belong to the selection step; startDestinationSelect replaces them,
            // and the confirm listener there also calls saveScenes.
            cancelMoveButton.setOnClickListener(new Button.OnClickListener() {
                public void onClick(View v) {
                    flashButton(cancelMoveButton);
                    exitMoveMode();
                }
            });

            confirmMoveButton.setOnClickListener(new Button.OnClickListener() {
                public void onClick(View v) {
                    flashButton(confirmMoveButton);

                    // Moving needs at least one picked scene; with none, the title flashes and the
                    // mode stays 1.
                    if (selectedScenes.size() == 0) {
                        flashErrorText();
                        return;
                    }
                    startDestinationSelect();
                }
            });
        }
    }

    /**
     * Called once from onActivityCreated before the adapters exist. Only landscape changes the
     * counts, because the constructor already holds the portrait values. Both branches size the
     * camera button and its right margin.
     */
    private void setupLayoutSizes() {
        if (Global_Value.landScapeMode) {
            scenesPerPage = 9;

            iconDivisor = 3;
            sensorsPerPage = 3;
            sceneColumns = 3;
            onTheSceneColumns = 3;

            titleText.setTextSize(34 / HomeUtils.getFontScale(getActivity()));
            timeText.setTextSize(11 / HomeUtils.getFontScale(getActivity()));
            FrameLayout.LayoutParams p = (FrameLayout.LayoutParams) cameraButton.getLayoutParams();

            // The 60 (landscape) or 84 (portrait) base size is divided by the font scale so the
            // button keeps its size when the system font is enlarged; LayoutParams sizes are in
            // pixels.
            p.width = (int) (60 / HomeUtils.getFontScale(getActivity()));
            p.height = (int) (60 / HomeUtils.getFontScale(getActivity()));
            // Right margin = scaled 70 (50 in portrait) × density² / 3; for example scaled 70 at
            // density 3 gives 70 × 9 / 3 = 210 px.
            p.setMargins(0, 0, (int) (HomeUtils.scaleDimension(getActivity(), 70) * HomeUtils.getDensity(getActivity()) * HomeUtils.getDensity(getActivity()) / 3), 0);
        } else {
            FrameLayout.LayoutParams p = (FrameLayout.LayoutParams) cameraButton.getLayoutParams();
            p.width = (int) (84 / HomeUtils.getFontScale(getActivity()));
            p.height = (int) (84 / HomeUtils.getFontScale(getActivity()));
            p.setMargins(0, 0, (int) (HomeUtils.scaleDimension(getActivity(), 50) * HomeUtils.getDensity(getActivity()) * HomeUtils.getDensity(getActivity()) / 3), 0);

        }
    }

    /**
     * Scales the fixed views and text once after creation through the HomeUtils helpers. The move
     * buttons get a 12 sp base size before scaling, and the title's bottom margin uses the same
     * density² / 3 formula as the camera button margin.
     */
    private void applyTextSizes() {
        HomeUtils.scaleViewSize(getActivity(), previewLargeButton);
        HomeUtils.scaleViewSize(getActivity(), cancelMoveButton);
        HomeUtils.scaleViewSize(getActivity(), confirmMoveButton);
        HomeUtils.scaleTextSize(getActivity(), titleText);
        HomeUtils.scaleTextSize(getActivity(), timeText);
        cancelMoveButton.setTextSize(12 / HomeUtils.getFontScale(getActivity()));
        HomeUtils.scaleTextSize(getActivity(), cancelMoveButton);
        confirmMoveButton.setTextSize(12 / HomeUtils.getFontScale(getActivity()));
        HomeUtils.scaleTextSize(getActivity(), confirmMoveButton);
        HomeUtils.scaleTextSize(getActivity(), subtitleScene);
        HomeUtils.scaleTextSize(getActivity(), subtitleOnTheScene);
        HomeUtils.scaleLayoutMargins(getActivity(), titleBarLayout);
        FrameLayout.LayoutParams titleparams = (FrameLayout.LayoutParams) titleText.getLayoutParams();
        titleparams.setMargins(0, 0, 0, (int) (HomeUtils.scaleDimension(getActivity(), 24) * HomeUtils.getDensity(getActivity()) * HomeUtils.getDensity(getActivity()) / 3));
        HomeUtils.scaleViewWidth(getActivity(), camBackButton);
        HomeUtils.scaleViewWidth(getActivity(), camNextButton);

    }

    /**
     * Builds the three pagers and wires the two scene pagers and the camera pager to their
     * indicators. The devices pager starts with an empty scene until a scene is run. The camera
     * page listener is set on the indicator, which forwards page events once it owns the pager
     * through setViewPager.
     */
    @SuppressLint("SetTextI18n")
    private void setupPagers() {
        sceneAdapter = new ScenePagerAdapter();
        onTheSceneAdapter = new OnTheScenePagerAdapter(null);
        sceneViewPager.setAdapter(sceneAdapter);
        onTheSceneViewPager.setAdapter(onTheSceneAdapter);
        sceneIndicator.setViewPager(sceneViewPager);
        onTheSceneIndicator.setViewPager(onTheSceneViewPager);
        cameraAdapter = new CameraPagerAdapter();
        cameraPager.setAdapter(cameraAdapter);
        cameraIndicator.setViewPager(cameraPager);
        cameraIndicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int state) {
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // Records the camera page being scrolled through, in a global that code outside
                // this fragment can read.
                Global_Value.currentSceneCameraPosition = position;
            }

            @Override
            public void onPageSelected(int position) {
            }
        });
        // Loaded here rather than per tile so every shaking tile shares one Animation instance.
        shakeAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.shake);
        if (Global_Value.forGERiOTX)
            titleText.setText("NovaHub");
        if (Global_Value.forBluguard)
            sceneSeekBar.setVisibility(View.GONE);

    }

    /**
     * Wires the header and camera controls and the scene pager touch tracking; adapters must
     * already exist because the listeners use cameraAdapter and sceneAdapter.
     */
    @SuppressLint("ClickableViewAccessibility")
    private void setupClickListeners() {
        titleText.setOnClickListener(new LinearLayout.OnClickListener() {
            public void onClick(View v) {
            }
        });


        // Toggles the camera area. It does something only when at least one camera is known;
        // otherwise a message dialog is shown. Expanding hides the title bar and the status icons
        // of MainFragment and gives the cameras the larger weight. Collapsing restores them. Both
        // paths rebuild the scene adapter because scenesPerPage changes.
        cameraButton.setOnClickListener(new ImageView.OnClickListener() {
            public void onClick(View v) {
                // RTSP cameras count only when Global_Value.rtsp is set; local and ONVIF cameras
                // always count.
                int len = Global_Value.sCameraDevices.size() + Global_Value.sOnvifCameraDevices.size();
                if (Global_Value.rtsp)
                    len += Global_Value.sRTSPCameraDevices.size();
                if (len > 0) {
                    cameraSelected = true;
                    LinearLayout.LayoutParams topParams = (LinearLayout.LayoutParams) topLayout.getLayoutParams();
                    LinearLayout.LayoutParams bottomParams = (LinearLayout.LayoutParams) bottomLayout.getLayoutParams();
                    // The static flag decides the direction, so a state left by a previous
                    // instance is honoured here.
                    if (!cameraExpanded) {
                        Global_Value.sceneCameraShowing = true;
                        titleBarLayout.setVisibility(View.GONE);
                        subtitleSceneLayout.setVisibility(View.GONE);
                        cameraPagerLayout.setVisibility(android.view.View.VISIBLE);
                        cameraExpanded = true;
                        // 6 tiles fit in the smaller 4.68 share left below the expanded cameras.
                        scenesPerPage = 6;
                        // 4.32 + 4.68 = 9, the same total as the collapsed 6 + 3, so only the
                        // split changes.
                        topParams.weight = 4.32f;
                        bottomParams.weight = 4.68f;
                        MainFragment.lifelightIcon.setVisibility(View.GONE);
                        MainFragment.lockIcon.setVisibility(View.INVISIBLE);
                        MainFragment.cloudIcon.setVisibility(View.GONE);
                        if (Global_Value.landScapeMode)
                            previewLargeButton.setVisibility(View.VISIBLE);

                    } else {
                        Global_Value.sceneCameraShowing = false;
                        titleBarLayout.setVisibility(View.VISIBLE);
                        if (Global_Value.landScapeMode)
                            titleText.setTextSize(34 / HomeUtils.getFontScale(getActivity()));
                        else
                            titleText.setTextSize(40 / HomeUtils.getFontScale(getActivity()));
                        HomeUtils.scaleTextSize(getActivity(), titleText);
                        subtitleSceneLayout.setVisibility(View.VISIBLE);
                        cameraPagerLayout.setVisibility(android.view.View.GONE);

                        // The collapsed path sets iconDivisor 3 in landscape, to match the 9-tile,
                        // 3-column grid.
                        cameraExpanded = false;
                        if (Global_Value.landScapeMode) {
                            scenesPerPage = 9;
                            iconDivisor = 3;
                        } else
                            scenesPerPage = 10;
                        topParams.weight = 6.0f;
                        bottomParams.weight = 3.0f;
                        MainFragment.lifelightIcon.setVisibility(View.VISIBLE);
                        MainFragment.lockIcon.setVisibility(Global_Value.gEnableLock == 1 ? View.VISIBLE : View.INVISIBLE);
                        previewLargeButton.setVisibility(View.GONE);
                    }
                    // Needed because getCount and instantiateItem read landscape and
                    // previewExpanded to choose arrows or side previews; POSITION_NONE makes every
                    // camera page rebuild.
                    cameraAdapter.notifyDataSetChanged();
                    notifyMainActivity(cameraExpanded);
                    // A fresh adapter rather than notify, so the page count is recomputed from the
                    // new scenesPerPage.
                    sceneAdapter = new ScenePagerAdapter();
                    SceneFragment.this.sceneViewPager.setAdapter(sceneAdapter);
                    SceneFragment.this.topLayout.setLayoutParams(topParams);
                    SceneFragment.this.bottomLayout.setLayoutParams(bottomParams);
                } else {
                    DialogHelper.showMessageDialog(getActivity(), R.string.string_message_no_camera, "", -1, R.string.string_button_ok);
                }
            }
        });

        // Arrow navigation stops at either end instead of relying on ViewPager clamping.
        camBackButton.setOnClickListener(new ImageView.OnClickListener() {
            public void onClick(View v) {
                if (cameraAdapter.currentPosition() == 0)
                    return;
                cameraPager.setCurrentItem(cameraPager.getCurrentItem() - 1);

            }
        });
        camNextButton.setOnClickListener(new ImageView.OnClickListener() {
            public void onClick(View v) {
                if (cameraAdapter.isLastPage())
                    return;
                cameraPager.setCurrentItem(cameraPager.getCurrentItem() + 1);

            }
        });


        // Toggles the landscape full-screen preview by hiding or restoring the bottom layouts, the
        // camera button and the page bar of MainFragment. previewExpanded flips only after the
        // views are changed, so each branch reads the state it is leaving.
        previewLargeButton.setOnClickListener(new ImageView.OnClickListener() {
            public void onClick(View v) {
                if (!previewExpanded) {
                    previewLargeButton.setImageResource(R.drawable.preview_small);
                    bottomLayout.setVisibility(View.GONE);
                    bottomLayout2.setVisibility(View.GONE);
                    cameraButton.setVisibility(View.GONE);
                    MainFragment.pageBarLayout.setVisibility(View.GONE);
                    MainFragment.pageBarLandLayout.setVisibility(android.view.View.GONE);
                } else {
                    previewLargeButton.setImageResource(R.drawable.preview_large);
                    bottomLayout.setVisibility(View.VISIBLE);
                    bottomLayout2.setVisibility(View.VISIBLE);
                    cameraButton.setVisibility(View.VISIBLE);
                    if (!Global_Value.landScapeMode)
                        MainFragment.pageBarLayout.setVisibility(View.VISIBLE);
                    else
                        MainFragment.pageBarLandLayout.setVisibility(android.view.View.VISIBLE);
                }
                // The camera pages must be rebuilt after the flip, because their side previews and
                // arrows depend on previewExpanded.
                previewExpanded = !previewExpanded;
                cameraAdapter.notifyDataSetChanged();
            }

        });


        // Tracks dragging of the scene pager so refreshPagers does not replace the adapter
        // mid-swipe, and runs any refresh that was held back once the finger lifts.
        sceneViewPager.setOnTouchListener(
                new LinearLayout.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        if (event.getAction() == MotionEvent.ACTION_MOVE) {
                            scrolling = true;
                        }
                        if (event.getAction() == MotionEvent.ACTION_UP) {
                            scrolling = false;
                            if (pendingRefresh) {
                                refreshPagers();
                            }
                        }
                        // Returning false leaves the event to the pager, so swiping still works.
                        return false;
                    }
                }
        );


    }

    /**
     * The progress scale for update id 257, which divides the incoming value by 10 first.
     */
    private void setupSeekBar() {
        sceneSeekBar.setMax(6000);
    }


    /**
     * Reapplies every orientation-dependent size for the current Global_Value.landScapeMode and
     * notifies all adapters in place. Unlike setupLayoutSizes it also handles the camera-expanded
     * state and restores the portrait values.
     */
    public void refreshLayout() {
        // Leaves any move first, because scenesPerPage may change below and movingIndex counts
        // tiles on the old layout.
        exitMoveMode();
        if (Global_Value.landScapeMode) {

            if (cameraExpanded) {
                previewLargeButton.setVisibility(View.VISIBLE);
                previewLargeButton.setImageResource(R.drawable.preview_large);
                scenesPerPage = 6;
            } else {
                scenesPerPage = 9;
                iconDivisor = 3;
            }
            sensorsPerPage = 3;
            sceneColumns = 3;
            onTheSceneColumns = 3;

            sceneAdapter.notifyDataSetChanged();
            onTheSceneAdapter.notifyDataSetChanged();
            onTheSceneIndicator.notifyDataSetChanged();
            titleText.setTextSize(34 / HomeUtils.getFontScale(getActivity()));
            HomeUtils.scaleTextSize(getActivity(), titleText);
            timeText.setTextSize(12 / HomeUtils.getFontScale(getActivity()));
            HomeUtils.scaleTextSize(getActivity(), timeText);
            FrameLayout.LayoutParams p = (FrameLayout.LayoutParams) cameraButton.getLayoutParams();

            p.width = (int) (60 / HomeUtils.getFontScale(getActivity()));
            p.height = (int) (60 / HomeUtils.getFontScale(getActivity()));
            p.setMargins(0, 0, (int) (HomeUtils.scaleDimension(getActivity(), 70) * HomeUtils.getDensity(getActivity()) * HomeUtils.getDensity(getActivity()) / 3), 0);
        } else {
            previewLargeButton.setVisibility(View.GONE);
            previewLargeButton.setImageResource(R.drawable.preview_large);
            bottomLayout.setVisibility(View.VISIBLE);
            bottomLayout2.setVisibility(View.VISIBLE);
            cameraButton.setVisibility(View.VISIBLE);
            MainFragment.pageBarLayout.setVisibility(View.VISIBLE);

            // Portrait keeps the 6-tile layout while the camera area is expanded.
            if (!cameraExpanded)
                scenesPerPage = 10;
            else
                scenesPerPage = 6;
            sensorsPerPage = 4;
            sceneColumns = 2;
            onTheSceneColumns = 2;

            sceneAdapter.notifyDataSetChanged();
            onTheSceneAdapter.notifyDataSetChanged();
            onTheSceneIndicator.notifyDataSetChanged();
            titleText.setTextSize(40 / HomeUtils.getFontScale(getActivity()));
            HomeUtils.scaleTextSize(getActivity(), titleText);
            timeText.setTextSize(14 / HomeUtils.getFontScale(getActivity()));
            HomeUtils.scaleTextSize(getActivity(), timeText);
            FrameLayout.LayoutParams p = (FrameLayout.LayoutParams) cameraButton.getLayoutParams();
            p.width = (int) (84 / HomeUtils.getFontScale(getActivity()));
            p.height = (int) (84 / HomeUtils.getFontScale(getActivity()));
            p.setMargins(0, 0, (int) (HomeUtils.scaleDimension(getActivity(), 50) * HomeUtils.getDensity(getActivity()) * HomeUtils.getDensity(getActivity()) / 3), 0);
        }
        // Camera pages are rebuilt last so their arrow and side-preview choice follows the new
        // orientation.
        cameraAdapter.notifyDataSetChanged();

    }

    /**
     * Opens a dialog fragment with its "position" argument set; callers pass -1 for a new scene or
     * the index in Global_Value.sceneInfos for an existing one. A null fragment is ignored.
     */
    public void showDialogWithPosition(DialogFragment frame, int position) {
        if (frame != null) {
            Bundle bundle = new Bundle();
            bundle.putInt("position", position);
            frame.setArguments(bundle);
            frame.show(getFragmentManager(), "");
        }
    }


    /**
     * Briefly swaps the button background for feedback: the timer's 50 ms total is below its 100
     * ms interval, so only onFinish runs, about 50 ms later.
     */
    public void flashButton(final Button button) {
        button.setBackgroundResource(R.drawable.bg_item_w);

        new CountDownTimer(50, 100) {
            public void onTick(long millisUntilFinished) {
            }

            public void onFinish() {
                button.setBackgroundResource(R.drawable.bg_item);
            }
        }.start();

    }

    /**
     * Applies a confirmed move and uploads the result. The picked scenes are taken out, then
     * reinserted as one block, in the order they were picked, just before the chosen destination.
     * The new list is published and the mode reset, and finally the sensors' target data, scene
     * titles, target types (gateway version 2 and up) and target users are sent through
     * NetworkManager.setUserData. Any exception while building that JSON is printed and skips the
     * upload, but the local reorder has already been applied.
     */
    public void saveScenes() {
        ArrayList<SceneInfo> tmpInfos = new ArrayList<SceneInfo>();

        ArrayList<SceneInfo> otherInfos = new ArrayList<SceneInfo>();

        // otherInfos is sceneInfos with every picked scene removed, keeping the original order;
        // matching is by title.
        for (int i = 0; i < Global_Value.sceneInfos.size(); i++) {
            otherInfos.add(Global_Value.sceneInfos.get(i));
            for (SceneInfo scene : selectedScenes) {
                if (Global_Value.sceneInfos.get(i).title.equals(scene.title)) {
                    otherInfos.remove(Global_Value.sceneInfos.get(i));
                    break;
                }
            }
        }
        // movingIndex counts the tiles shown, which leave out hidden scenes; turn it into a
        // position in sceneInfos.
        int visibleCount = 0;
        // Starting at size means a destination past the last visible tile maps to the end of the
        // list.
        int fullIndex = Global_Value.sceneInfos.size();
        for (int i = 0; i < Global_Value.sceneInfos.size(); i++) {
            if (Global_Value.sceneInfos.get(i).invisible == 1 && Global_Value.checkBoxInfo.show_macro_scene != 1)
                continue;
            // Example with B hidden and show_macro_scene not 1: sceneInfos [A, B, C, D, E] show as
            // tiles [A, C, D, E]. movingIndex 2 (tile D) skips B and stops at i = 3, so fullIndex
            // is 3.
            if (visibleCount == movingIndex) {
                fullIndex = i;
                break;
            }
            visibleCount++;
        }
        // From here on movingIndex is a position in sceneInfos, no longer a tile index.
        movingIndex = fullIndex;
        // Counts picked scenes that sit before the destination, because they are missing from
        // otherInfos and would otherwise shift the insert point.
        int tmpindex = 0;
        for (int i = 0; i < movingIndex; i++) {
            for (SceneInfo scene : selectedScenes) {
                if (Global_Value.sceneInfos.get(i).title.equals(scene.title)) {
                    tmpindex++;
                    break;
                }
            }
        }
        // Example: sceneInfos [A, B, C, D, E], picked [A], destination D (index 3). One picked
        // scene lies before it, so the index becomes 2, and the result is [B, C] + [A] + [D, E].
        movingIndex -= tmpindex;

        // If the destination is itself a picked scene, the block lands where that scene's first
        // unpicked successor now sits.
        for (int i = 0; i < movingIndex; i++) {
            tmpInfos.add(otherInfos.get(i));
        }


        // Picked scenes go in as one block in tap order; for example picking D then B with
        // destination B in [A, B, C, D, E] gives [A, D, B, C, E].
        tmpInfos.addAll(selectedScenes);

        for (int i = movingIndex; i < otherInfos.size(); i++) {
            tmpInfos.add(otherInfos.get(i));
        }
        // Published before the upload, so the screen shows the new order even if the upload fails.
        Global_Value.sceneInfos = tmpInfos;
        Global_Value.SceneMovingMode = 0;
        movingIndex = -1;
        selectedScenes.clear();
        // A new adapter is needed because the old one holds the visible-scene list it copied at
        // construction.
        sceneAdapter = new ScenePagerAdapter();
        SceneFragment.this.sceneViewPager.setAdapter(sceneAdapter);
        //upload sorted scenes
        try {
            JSONObject data = new JSONObject();
            JSONArray array = new JSONArray();
            // Sensors whose channel functype is 1 are left out of targetDatas.
            for (int i = 0; i < Global_Value.sensors.size(); i++) {
                if (Global_Value.sensors.get(i).getChannel().functype == 1)
                    continue;
                JSONObject o = new JSONObject();
                o.put("key", Global_Value.sensors.get(i).getTargetData().key);

                Sensor sensor = Global_Value.sensors.get(i);
                String str0 = "";
                if (!sensor.getTargetData().icon_name.equals("")) {
                    // Keeps the first three underscore-separated parts of the icon name plus a
                    // trailing underscore, so "a_b_c_d" becomes "a_b_c_". A name with fewer than
                    // three parts throws, and the catch below then skips the upload.
                    String str = sensor.getTargetData().icon_name.split("_")[0] + "_" + sensor.getTargetData().icon_name.split("_")[1] + "_" + sensor.getTargetData().icon_name.split("_")[2] + "_";
                    str0 = str;
                }
                o.put("icon_name", str0);


                array.put(o);
            }
            data.put("targetDatas", array);
            JSONArray array1 = new JSONArray();
            for (int i = 0; i < Global_Value.sceneInfos.size(); i++) {
                JSONObject o = new JSONObject();
                o.put("title", Global_Value.sceneInfos.get(i).title);
                array1.put(o);
            }
            data.put("targetScenes", array1);
            // targetTypes is included only when GatewayVersionInt is 2 or more.
            if (Global_Value.GatewayVersionInt >= 2) {
                JSONArray array_type = new JSONArray();
                for (int i = 0; i < Global_Value.targetTypes.size(); i++) {
                    JSONObject o = new JSONObject();
                    o.put("key", Global_Value.targetTypes.get(i).key);
                    o.put("type", Global_Value.targetTypes.get(i).type);
                    array_type.put(o);
                }
                data.put("targetTypes", array_type);
            }
            JSONArray array2 = new JSONArray();
            // Each user is serialised with account, password and arrays of room, scene and macro
            // names, because the whole user data object is replaced by this upload.
            for (int i = 0; i < Global_Value.targetUsers.size(); i++) {
                TargetUser user = Global_Value.targetUsers.get(i);
                JSONObject o = new JSONObject();
                o.put("account", user.account);
                o.put("password", user.password);
                JSONArray room = new JSONArray();
                for (String str : user.rooms) {
                    room.put(str);
                }
                o.put("rooms", room);
                JSONArray scene_list = new JSONArray();
                for (String str : user.scenes) {
                    scene_list.put(str);
                }
                o.put("scenes", scene_list);

                JSONArray macro_list = new JSONArray();
                for (String str : user.macros) {
                    macro_list.put(str);
                }
                o.put("macros", macro_list);


                array2.put(o);
            }
            data.put("targetUsers", array2);

            // The send happens inside the try, so a JSON error earlier leaves the server
            // untouched.
            NetworkManager.setUserData(getActivity(), data);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Moves to mode 2 (picking the destination). The notify stops the shaking, which getView
     * applies only in mode 1, and the confirm listener now requires a destination before saving.
     */
    public void startDestinationSelect() {
        sceneAdapter.notifyDataSetChanged();
        // In mode 2 a tile tap falls into the grid adapter's default branch, which records
        // movingIndex.
        Global_Value.SceneMovingMode = 2;
        titleText.setText(getString(R.string.string_message_device_destination));

        cancelMoveButton.setOnClickListener(new Button.OnClickListener() {
            public void onClick(View v) {
                flashButton(cancelMoveButton);
                exitMoveMode();

            }
        });
        // Replaces the selection step's confirm listener, so confirm now saves instead of
        // advancing.
        confirmMoveButton.setOnClickListener(new Button.OnClickListener() {
            public void onClick(View v) {
                flashButton(confirmMoveButton);
                // movingIndex stays -1 until a tile is tapped in mode 2; confirming without one
                // only flashes the title.
                if (movingIndex < 0) {
                    flashErrorText();
                    return;
                }

                saveScenes();
                exitMoveMode();
            }
        });
    }

    /**
     * Resets every move state: mode 0, no destination, no picks. It restores the title text, its
     * size and the camera button, hides the move buttons, and shows the time text only when
     * GatewayVersionInt is below 2. A refresh deferred during the move runs last; refreshPagers
     * clears pendingRefresh before calling back into this method, so the two do not loop.
     */
    @SuppressLint("SetTextI18n")
    public void exitMoveMode() {
        Global_Value.SceneMovingMode = 0;
        movingIndex = -1;
        selectedScenes.clear();
        if (Global_Value.forGERiOTX)
            titleText.setText("NovaHub");
        else
            titleText.setText(getString(R.string.main_bottom_scene));
        if (Global_Value.landScapeMode)
            titleText.setTextSize(34 / HomeUtils.getFontScale(getActivity()));
        else
            titleText.setTextSize(40 / HomeUtils.getFontScale(getActivity()));
        HomeUtils.scaleTextSize(getActivity(), titleText);
        cameraButton.setVisibility(android.view.View.VISIBLE);
        sceneAdapter.notifyDataSetChanged();
        moveSceneButtonLayout.setVisibility(View.GONE);
        // With GatewayVersionInt 2 or more the time text keeps the GONE state set when the move
        // began.
        if (Global_Value.GatewayVersionInt < 2) {
            timeText.setVisibility(View.VISIBLE);
        }

        // Moves block refreshPagers, so a refresh requested during a move runs here, once the mode
        // is back to 0.
        if (pendingRefresh) {
            refreshPagers();
        }
    }

    /**
     * Turns the title red for one second, then sets it to white; the timer interval equals its
     * total, so only onFinish acts.
     */
    public void flashErrorText() {
        titleText.setTextColor(Color.parseColor("#ff0000"));
        new CountDownTimer(1000, 1000) {
            public void onTick(long millisUntilFinished) {
            }

            public void onFinish() {
                titleText.setTextColor(Color.parseColor("#ffffff"));
            }
        }.start();
    }

    /**
     * Rebuilds the scene pager, keeping the current page, and resets the devices pager to an empty
     * scene. While the pager is being dragged or a move is under way it only sets pendingRefresh,
     * to be run by the ACTION_UP handler or exitMoveMode. After a rebuild, scrolling is cleared
     * again after one second.
     */
    public void refreshPagers() {
        // Swapping the adapter mid-drag or mid-move would drop the touch state or the selection,
        // hence the deferral.
        if (scrolling || Global_Value.SceneMovingMode != 0) {
            pendingRefresh = true;
            return;
        }
        // Cleared before exitMoveMode, which checks this flag, so the nested call does not refresh
        // again.
        pendingRefresh = false;
        exitMoveMode();

        // The page index is read from the old adapter before the swap; an exception from
        // setCurrentItem is ignored, leaving the pager where the new adapter put it.
        int curItem = sceneViewPager.getCurrentItem();
        sceneAdapter = new ScenePagerAdapter();
        sceneViewPager.setAdapter(sceneAdapter);
        try {
            sceneViewPager.setCurrentItem(curItem);
        } catch (Exception e) {
        }
        // Passing null shows an empty SceneInfo, so the devices pager drops the last run scene on
        // every refresh.
        onTheSceneAdapter = new OnTheScenePagerAdapter(null);
        onTheSceneViewPager.setAdapter(onTheSceneAdapter);
        onTheSceneIndicator.notifyDataSetChanged();
        // A fallback that clears scrolling after one second in case the ACTION_UP that normally
        // clears it was not seen.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                scrolling = false;
            }
        }, 1000);


    }


    /**
     * Setup order matters: sizes first, so the adapters are built with landscape counts; then the
     * pagers, because the listeners use their adapters; then scaling and the seek bar range. All
     * views were found in onCreateView.
     */
    @Override
    public void onActivityCreated(Bundle icicle) {
        super.onActivityCreated(icicle);
        setupLayoutSizes();
        setupPagers();
        setupClickListeners();
        applyTextSizes();
        setupSeekBar();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_scene, container, false);
        titleText = (TextView) v.findViewById(com.zenvivio.libm2m.R.id.title);
        timeText = (TextView) v.findViewById(R.id.title2);
        cameraPager = (ViewPager) v.findViewById(R.id.cameraViewPager);
        cameraButton = (ImageView) v.findViewById(R.id.btn_camera);
        camBackButton = (ImageView) v.findViewById(R.id.cam_back);
        camNextButton = (ImageView) v.findViewById(R.id.cam_next);
        previewLargeButton = (ImageView) v.findViewById(R.id.preview_large);
        gridLayout = (LinearLayout) v.findViewById(R.id.grid_layout);
        topLayout = (FrameLayout) v.findViewById(R.id.layout_top);
        titleBarLayout = (FrameLayout) v.findViewById(R.id.title_bar_layout);
        cameraPagerLayout = (FrameLayout) v.findViewById(R.id.cameraViewPager_layout);
        bottomLayout = (LinearLayout) v.findViewById(R.id.layout_bottom);
        bottomLayout2 = (LinearLayout) v.findViewById(R.id.layout_bottom2);
        moveSceneButtonLayout = (LinearLayout) v.findViewById(R.id.move_scene_button_layout);
        subtitleSceneLayout = (LinearLayout) v.findViewById(R.id.subtitle_scene_layout);
        sceneViewPager = (MyViewPager) v.findViewById(R.id.scene_viewpager);
        onTheSceneViewPager = (MyViewPager) v.findViewById(R.id.onthescene_viewpager);
        subtitleScene = (TextView) v.findViewById(R.id.subtitle_scene);
        subtitleOnTheScene = (TextView) v.findViewById(R.id.subtitle_onthescene);
        cameraIndicator = (CirclePageIndicator) v.findViewById(R.id.indicator);
        cancelMoveButton = (Button) v.findViewById(R.id.move_scene_cancel);
        confirmMoveButton = (Button) v.findViewById(R.id.move_scene_ok);
        sceneIndicator = (CirclePageIndicator) v.findViewById(R.id.scene_indicator);
        onTheSceneIndicator = (CirclePageIndicator) v.findViewById(R.id.onthescene_indicator);
        sceneSeekBar = (SeekBar) v.findViewById(R.id.seek_scene);
        return v;
    }

    /**
     * Unregistered here and registered in onResume, so ACTION_SCENE broadcasts reach the fragment
     * only while it is resumed.
     */
    @Override
    public void onPause() {
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(updateReceiver);
        super.onPause();
    }

    /**
     * Besides registering the receiver, rebuilds the camera pager on each resume so it picks up
     * camera list changes, returning to the page that was showing. If that fails, a plain rebuild
     * on page 0 is used.
     */
    @Override
    public void onResume() {
        super.onResume();
        IntentFilter filter = new IntentFilter(ACTION_SCENE);
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(updateReceiver, filter);
        try {
            // The null checks matter only if onResume runs before onActivityCreated has built the
            // pager; normally both are set.
            if (cameraAdapter != null && cameraPager != null) {
                int position = cameraPager.getCurrentItem();
                cameraAdapter = new CameraPagerAdapter();
                cameraPager.setAdapter(cameraAdapter);
                cameraPager.setCurrentItem(position);
            }
        } catch (Exception e) {
            cameraAdapter = new CameraPagerAdapter();
            cameraPager.setAdapter(cameraAdapter);
            e.printStackTrace();
        }
    }

    /**
     * Pages the cameras in one sequence: local cameras first, then RTSP, then ONVIF. With 2 local,
     * 1 RTSP and 2 ONVIF cameras, positions 0–1 are local, 2 is RTSP and 3–4 are ONVIF. In
     * landscape with the preview collapsed, each page also shows its neighbours as tappable side
     * previews instead of using the arrow buttons.
     */
    private class CameraPagerAdapter extends PagerAdapter {
        private ArrayList<CameraDevice.CameraSensorView> cameraViews;
        private List<CameraDevice> cameras;
        private ArrayList<OnvifCameraModel> onvifCameras;
        private ArrayList<RTSPCameraDevice> rtspCameras;

        /**
         * The fields refer to the global list objects themselves, so later changes to those lists
         * show on the next getCount and instantiateItem.
         */
        CameraPagerAdapter() {
            cameraViews = new ArrayList<CameraDevice.CameraSensorView>();
            cameras = Global_Value.sCameraDevices;
            rtspCameras = Global_Value.sRTSPCameraDevices;
            onvifCameras = Global_Value.sOnvifCameraDevices;
        }

        private void switchAllToMonitor() {
            for (CameraDevice.CameraSensorView monitor : cameraViews) {
                monitor.changeToMonitor();
            }
        }

        private void switchAllToSnapshot() {
            for (CameraDevice.CameraSensorView monitor : cameraViews) {
                monitor.changeToSnapshot();
            }
        }

        /**
         * Also switches the arrow buttons as a side effect: arrows in portrait or in an expanded
         * preview, and hidden in collapsed landscape, where the side previews navigate.
         */
        @Override
        public int getCount() {
            if (!Global_Value.landScapeMode || previewExpanded) {
                camBackButton.setVisibility(View.VISIBLE);
                camNextButton.setVisibility(View.VISIBLE);
            } else {
                camBackButton.setVisibility(View.GONE);
                camNextButton.setVisibility(View.GONE);
            }

            // Sum of the three camera lists, matching the position ranges used in instantiateItem.
            return cameras.size() + rtspCameras.size() + onvifCameras.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        /**
         * POSITION_NONE makes ViewPager destroy and recreate every page on notifyDataSetChanged,
         * which is how orientation and preview changes reach built pages.
         */
        @Override
        public int getItemPosition(Object object) {
            return POSITION_NONE;
        }

        /**
         * Builds the page for one position by range. A local camera gets a live monitor view, and
         * neighbours are bound when they exist. An RTSP camera gets its stream view with no
         * neighbours. An ONVIF camera gets a snapshot image with a loading view, plus neighbours.
         * Side containers are hidden in portrait or an expanded preview.
         */
        @Override
        @SuppressLint("InflateParams")
        public Object instantiateItem(ViewGroup container, int position) {
            View view = null;
            // Starting the camera and switching to monitor mode makes this the live view;
            // neighbour previews use snapshot mode instead.
            if (position < cameras.size()) {
                CameraDevice camera = cameras.get(position);
                CameraDevice.CameraSensorView cameraSensor = camera.createCameraSensorView(getActivity());
                camera.start(null);
                cameraSensor.changeToMonitor();

                view = LayoutInflater.from(getActivity()).inflate(R.layout.view_muti_camera, null);
                LinearLayout layout = (LinearLayout) view.findViewById(R.id.camera_monitor);
                LinearLayout layout_pre = (LinearLayout) view.findViewById(R.id.camera_pre);
                LinearLayout layout_next = (LinearLayout) view.findViewById(R.id.camera_next);
                if (!Global_Value.landScapeMode || previewExpanded) {
                    layout_pre.setVisibility(View.GONE);
                    layout_next.setVisibility(View.GONE);
                }
                // cameraViews keeps one entry per camera: a rebuilt page replaces the older view
                // of the same camera, so switchAllToMonitor and switchAllToSnapshot act on the
                // current view.
                Boolean update = false;
                for (int i = 0; i < cameraViews.size(); i++) {
                    if (cameraSensor.IsSameCamera(cameraViews.get(i).getCameraDevice())) {
                        cameraViews.set(i, cameraSensor);
                        update = true;
                        break;
                    }
                }
                if (!update)
                    cameraViews.add(cameraSensor);

                layout.addView(cameraSensor);
                // Any left neighbour of a local page is also local; it is bound only in collapsed
                // landscape.
                final int left = position - 1;

                if (left >= 0 && Global_Value.landScapeMode && !previewExpanded)
                    bindLocalCamera(left, layout_pre, true);

                // The right neighbour may belong to any range; only the local case checks
                // orientation, and the others are bound into a container that was hidden above
                // when not needed.
                final int right = position + 1;
                if (right < cameras.size()) {
                    if (Global_Value.landScapeMode && !previewExpanded)
                        bindLocalCamera(right, layout_next, false);
                } else if (right < cameras.size() + rtspCameras.size()) {
                    bindRtspCamera(right - cameras.size(), layout_next, false);
                } else if (right < (cameras.size() + rtspCameras.size() + onvifCameras.size())) {
                    int pos = right - (cameras.size() + rtspCameras.size());
                    bindOnvifCamera(pos, layout_next, false);
                }
            } else if (position < (cameras.size() + rtspCameras.size())) {
                view = LayoutInflater.from(getActivity()).inflate(R.layout.view_muti_camera, null);
                LinearLayout layout = (LinearLayout) view.findViewById(R.id.camera_monitor);
                LinearLayout layout_pre = (LinearLayout) view.findViewById(R.id.camera_pre);
                LinearLayout layout_next = (LinearLayout) view.findViewById(R.id.camera_next);
                if (!Global_Value.landScapeMode || previewExpanded) {
                    layout_pre.setVisibility(View.GONE);
                    layout_next.setVisibility(View.GONE);
                }
                // RTSP pages get no side previews, so their side containers stay empty.
                layout.addView(rtspCameras.get(position - cameras.size()).createRTSPCameraView(getActivity(), null));
            } else {
                // Position relative to the ONVIF list; with 2 local and 1 RTSP camera, position 4
                // gives 4 − 3 = 1.
                int onvifPosition = position - (cameras.size() + rtspCameras.size());
                OnvifCameraModel oModel = onvifCameras.get(onvifPosition);
                oModel.setPosition(position);
                view = LayoutInflater.from(getActivity()).inflate(R.layout.view_muti_camera_onvif, null);
                MyLoadingView loadingView = (MyLoadingView) view.findViewById(R.id.loadingView);
                ImageView monitor_view = (ImageView) view.findViewById(R.id.monitor_img);
                LinearLayout layout_pre = (LinearLayout) view.findViewById(R.id.camera_pre);
                LinearLayout layout_next = (LinearLayout) view.findViewById(R.id.camera_next);
                loadingView.startLoading(false);
                if (!Global_Value.landScapeMode || previewExpanded) {
                    layout_pre.setVisibility(View.GONE);
                    layout_next.setVisibility(View.GONE);
                }
                oModel.monitor_view = monitor_view;
                oModel.onvifSnapshotStart(getActivity());

                // Picks the left neighbour's range from the top down. With 2 local and 1 RTSP
                // camera: position 4 gives left 3 > 2, so ONVIF index 0; position 3 gives left 2 >
                // 1, so RTSP index 0; and in general left ≥ 0 falls to a local camera.
                int left = position - 1;
                if (left > (cameras.size() + rtspCameras.size()) - 1) {
                    int preposition = left - (cameras.size() + rtspCameras.size());
                    bindOnvifCamera(preposition, layout_pre, true);
                } else if (left > cameras.size() - 1) {
                    int preposition = left - cameras.size();
                    bindRtspCamera(preposition, layout_pre, true);
                } else if (left >= 0) {
                    bindLocalCamera(left, layout_pre, true);
                }

                // ONVIF is the last range, so any right neighbour of an ONVIF page is ONVIF.
                int right = position + 1;
                if (right < (cameras.size() + rtspCameras.size() + onvifCameras.size())) {
                    int nextposition = right - (cameras.size() + rtspCameras.size());
                    bindOnvifCamera(nextposition, layout_next, false);
                }
            }

            container.addView(view);
            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        public int currentPosition() {
            return cameraPager.getCurrentItem();
        }


        /**
         * True on the final page; with zero cameras it is false, because 0 + 1 never equals 0.
         */
        public boolean isLastPage() {
            return cameraPager.getCurrentItem() + 1 == getCount();
        }

        /**
         * Adds a snapshot-mode view of a local camera into a side container. Tapping the container
         * moves the pager one page left or right, according to the flag.
         */
        @SuppressLint("ClickableViewAccessibility")
        void bindLocalCamera(int position, LinearLayout layout, Boolean left) {
            final CameraDevice camera = Global_Value.sCameraDevices.get(position);
            CameraDevice.CameraSensorView sensorView = camera.createCameraSensorView(getActivity());
            camera.start(null);
            sensorView.changeToSnapshot();
            layout.addView(sensorView);
            layout.setOnClickListener(new LinearLayout.OnClickListener() {
                public void onClick(View v) {
                    cameraPager.setCurrentItem(left == true ? (cameraPager.getCurrentItem() - 1) : (cameraPager.getCurrentItem() + 1));
                }
            });
        }


        /**
         * Loads an RTSP snapshot into the side container and makes it step the pager toward that
         * side when tapped.
         */
        void bindRtspCamera(int position, LinearLayout layout, Boolean left) {
            final RTSPCameraDevice camera = rtspCameras.get(position);
            camera.getSnapShot(getActivity(), layout);
            layout.setOnClickListener(new LinearLayout.OnClickListener() {
                public void onClick(View v) {
                    cameraPager.setCurrentItem(left == true ? (cameraPager.getCurrentItem() - 1) : (cameraPager.getCurrentItem() + 1));
                }
            });
        }


        /**
         * Adds an ImageView filling the side container and starts a snapshot download for the
         * ONVIF camera. Of the callback's methods only onJpgDownLoadSuccess acts, so a failed
         * download leaves the preview blank.
         */
        void bindOnvifCamera(int position, LinearLayout layout, Boolean left) {
            LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT
            );

            final ImageView imageView = new ImageView(getActivity());
            layout.addView(imageView);
            imageView.setLayoutParams(p);
            final OnvifCameraModel model = onvifCameras.get(position);


            fetchSnapshot(new OnvifFragment.Callback() {
                @Override
                public void onGetInfoSuccess(String message) {

                }

                @Override
                public void onLoadPathFail() {

                }

                @Override
                public void onUseSdCard() {

                }

                @Override
                public void onGetListSuccess(ArrayList<String> allfilePath) {

                }

                @Override
                public void onGetSSidListSuccess(ArrayList<WifiInfo> wifiList) {

                }

                @Override
                public void onJpgDownLoadSuccess(final Bitmap bitmap) {

                    // The bitmap is applied through post so the ImageView is updated on the UI
                    // thread whichever thread delivers the callback.
                    imageView.post(new Runnable() {
                        public void run() {
                            imageView.setImageBitmap(bitmap);
                        }
                    });
                }

                @Override
                public void onSceneNoSaveDone() {

                }

                @Override
                public void onSceneNoSaveFail() {

                }
            }, model.sensor);

            layout.setOnClickListener(new LinearLayout.OnClickListener() {
                public void onClick(View v) {
                    cameraPager.setCurrentItem(left == true ? (cameraPager.getCurrentItem() - 1) : (cameraPager.getCurrentItem() + 1));
                }
            });
        }

        /**
         * Builds an HTTP address on NetworkManager.host for the device's snapshot JPEG, named by
         * the sensor's device uid, and downloads it through the callback.
         */
        void fetchSnapshot(OnvifFragment.Callback parent, Sensor sensor) {

            String url = "http://" + NetworkManager.host + "/media/snapshot_" + sensor.getDevice().uid + ".jpg";
            NetworkManager.downloadBitmap(parent, url);
        }
    }

    /**
     * Splits the visible scenes into pages of scenesPerPage tiles, with one extra add tile after
     * the last scene unless pro_scene is 1 or there are 99 or more scenes. Each page is a GridView
     * backed by a SceneGridAdapter.
     */
    public class ScenePagerAdapter extends PagerAdapter {

        private List<SceneInfo> scenes;

        /**
         * Hidden scenes (invisible == 1) are skipped unless show_macro_scene is 1. This list is
         * copied once, so any change to sceneInfos needs a new adapter.
         */
        ScenePagerAdapter() {
            scenes = new ArrayList<SceneInfo>();
            for (int i = 0; i < Global_Value.sceneInfos.size(); i++) {
                if (Global_Value.sceneInfos.get(i).invisible == 1 && Global_Value.checkBoxInfo.show_macro_scene != 1)
                    continue;
                scenes.add(Global_Value.sceneInfos.get(i));
            }
        }

        @Override
        public int getCount() {
            int size;

            // The 99 limit is checked against the full sceneInfos list, hidden scenes included,
            // not against the visible list.
            if (Global_Value.checkBoxInfo.pro_scene == 1 || Global_Value.sceneInfos.size() >= 99) {
                size = scenes.size();
            } else
                size = scenes.size() + 1;

            // Rounds up: with 10 per page, 19 scenes plus the add tile make 20 slots and 2 pages,
            // while 20 scenes make 21 slots and 3 pages.
            int count = size / scenesPerPage;
            if ((size % scenesPerPage) != 0)
                count++;
            return count;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        /**
         * Forces every scene page to be rebuilt on notifyDataSetChanged, which is how selection
         * numbers, shaking and the destination highlight update.
         */
        @Override
        public int getItemPosition(Object object) {
            return POSITION_NONE;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View view = createScenePage(position);
            container.addView(view);
            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        /**
         * Each page assigns the shared sceneGrid field, so it refers to the most recently built
         * page, and height calculations use that grid.
         */
        private void bindSceneGrid(View view, int page) {
            sceneGrid = (GridView) view.findViewById(R.id.scene_grid);
            sceneGrid.setNumColumns(sceneColumns);
            HomeUtils.scaleGridSpacing(getActivity(), sceneGrid);
            SceneGridAdapter adapter = new SceneGridAdapter(getActivity(), page, scenes);
            sceneGrid.setAdapter(adapter);
        }

        /**
         * Inflates one scene page; the touch listener returns false, so touches still reach the
         * grid and pager.
         */
        @SuppressLint("InflateParams")
        View createScenePage(int page) {
            View pageView = LayoutInflater.from(getActivity()).inflate(R.layout.view_info_scene, null);
            pageView.setOnTouchListener(new LinearLayout.OnTouchListener() {
                @SuppressLint("ClickableViewAccessibility")
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    return false;
                }
            });
            bindSceneGrid(pageView, page);
            return pageView;
        }
    }

    /**
     * Supplies the tiles of one scene page: scene tiles from index page × scenesPerPage onward,
     * followed on the last page by the add tile. It also carries the tap and long-press handling
     * for every step of the move flow.
     */
    class SceneGridAdapter extends BaseAdapter {
        private Context context;
        private int page = 0;
        private List<SceneInfo> scenes;

        SceneGridAdapter(Context context, int page, List<SceneInfo> i) {
            this.page = page;
            this.context = context;
            scenes = i;
        }

        /**
         * The last page is page == size / scenesPerPage. With 23 scenes and 10 per page, page 2
         * holds 23 − 20 + 1 = 4 tiles, three scenes plus the add tile. With exactly 20 scenes,
         * page 2 holds only the add tile.
         */
        public int getCount() {
            // When the add tile is suppressed and the count is an exact multiple, this page index
            // is never built, because the pager count stops one page earlier.
            if (page == scenes.size() / scenesPerPage) {
                if (Global_Value.checkBoxInfo.pro_scene == 1 || Global_Value.sceneInfos.size() >= 99)
                    return scenes.size() - page * scenesPerPage;

                return scenes.size() - page * scenesPerPage + 1;
            } else
                return scenesPerPage;
        }

        public Object getItem(int position) {
            return null;
        }

        public long getItemId(int position) {
            return position;
        }

        /**
         * Builds either the add tile or a scene tile; convertView is not reused, so every call
         * inflates a fresh view.
         */
        @SuppressLint("InflateParams")
        public View getView(int position, View convertView, ViewGroup parent) {
            View view;

            // The add tile sits in the slot right after the last scene on the last page; it is
            // still chosen when pro_scene is 1 or there are 99+ scenes, but getCount then leaves
            // its slot out.
            if ((page == scenes.size() / scenesPerPage) && (position == scenes.size() - page * scenesPerPage)) {
                view = LayoutInflater.from(getActivity()).inflate(R.layout.item_sensor_add, parent, false);
                TextView title = (TextView) view.findViewById(R.id.plus);
                HomeUtils.scaleTextSize(getActivity(), title);
                int height = HomeUtils.cachedHeight;
                // A nonzero cached height is used as is; otherwise the height is computed from the
                // grid with scenesPerPage / iconDivisor, for example 10 / 2 = 5 or 9 / 3 = 3.
                HomeUtils.setViewHeight(view, height == 0 ? HomeUtils.calcGridItemHeight(getActivity(), gridLayout, sceneGrid, scenesPerPage / iconDivisor) : height);

                // Skipped once the camera button has been used, because the camera layout changes
                // the space available to the grid.
                if (cameraSelected == false)
                    HomeUtils.applyUpdateHeight(context, HomeUtils.calcGridItemHeight(getActivity(), gridLayout, sceneGrid, scenesPerPage / iconDivisor));

                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {


                        if (Global_Value.SceneMovingMode != 0)
                            return;

                        showDialogWithPosition(new SceneDetailFragment(), -1);
                    }
                });
            } else {
                // Maps page and slot to the visible scene list: with 10 per page, page 1 slot 3 is
                // scene 13.
                final SceneInfo sceneInfo = scenes.get(scenesPerPage * page + position);
                view = LayoutInflater.from(getActivity()).inflate(R.layout.item_scene, parent, false);
                LinearLayout background = (LinearLayout) view.findViewById(R.id.background);
                ImageView scene_icon = (ImageView) view.findViewById(R.id.scene_icon);
                TextView scene_name = (TextView) view.findViewById(R.id.scene_name);
                TextView num = (TextView) view.findViewById(R.id.num);

                HomeUtils.scaleImagePadding(getActivity(), scene_icon);
                // getTextSize returns pixels, so the size is scaled and divided by the font scale
                // before going back to setTextSize.
                num.setTextSize(HomeUtils.scaleDimension(getActivity(), ((int) num.getTextSize())) / HomeUtils.getFontScale(getActivity()));
                scene_name.setTextSize(HomeUtils.scaleDimension(context, ((int) scene_name.getTextSize())) / HomeUtils.getFontScale(getActivity()));
                int height = HomeUtils.cachedHeight;
                HomeUtils.setViewHeight(view, height == 0 ? HomeUtils.calcGridItemHeight(getActivity(), gridLayout, sceneGrid, scenesPerPage / iconDivisor) : height);
                if (cameraSelected == false)
                    HomeUtils.applyUpdateHeight(context, HomeUtils.calcGridItemHeight(getActivity(), gridLayout, sceneGrid, scenesPerPage / iconDivisor));
                scene_icon.setImageResource(HomeUtils.getDrawableId(context, sceneInfo.iconName, "scene"));
                scene_name.setText(sceneInfo.title);

                // The badge shows the scene's 1-based place in selectedScenes, the order in which
                // saveScenes will insert it.
                Boolean exist = false;
                int index = 0;
                for (int i = 0; i < selectedScenes.size(); i++) {
                    if (selectedScenes.get(i).title.equals(sceneInfo.title)) {
                        exist = true;
                        index = i + 1;
                    }
                }
                if (exist) {
                    num.setVisibility(View.VISIBLE);
                    num.setText(String.valueOf(index));
                } else
                    num.setVisibility(View.GONE);


                // movingIndex is a tile index in mode 2, so the comparison is against this tile's
                // index over visible scenes.
                if (page * scenesPerPage + position == movingIndex)
                    background.setBackgroundResource(R.drawable.bg_halfblue);
                else
                    background.setBackgroundResource(R.drawable.bg_item);

                // Captured when the view is built; each notify rebuilds the views, so the flag
                // stays in step with selectedScenes.
                final Boolean flag = exist;
                scene_icon.setOnClickListener(new ImageView.OnClickListener() {

                    public void onClick(View v) {
                        if (Global_Value.checkBoxInfo.pro_scene == 1)
                            return;
                        if (Global_Value.SceneMovingMode != 0)
                            return;
                        // The dialog takes the index in the full sceneInfos list, found by title;
                        // hidden scenes shift it away from the tile index, and -1 means no match.
                        int num = -1;
                        for (int i = 0; i < Global_Value.sceneInfos.size(); i++) {
                            if (Global_Value.sceneInfos.get(i).title.equals(sceneInfo.title)) {
                                num = i;
                                break;
                            }
                        }
                        showDialogWithPosition(new SceneDetailFragment(), num);
                    }
                });


                final View view1 = view;
                background.setOnClickListener(new LinearLayout.OnClickListener() {
                    public void onClick(View v) {
                        // Tap behaviour follows the move step: 0 runs the scene, 1 toggles its
                        // selection, and 2 (default) picks it as the destination.
                        switch (Global_Value.SceneMovingMode) {
                            case 0:

                                // A scene with no device components is not sent; a toast explains
                                // why.
                                if (sceneInfo.sensorComps.size() == 0) {
                                    Toast.makeText(context, R.string.string_message_no_device_in_scene, Toast.LENGTH_SHORT).show();
                                } else {
                                    NetworkManager networkManager = null;
                                    networkManager.doScene(context, sceneInfo.title);
                                    // The devices pager is rebuilt to show the sensors of the
                                    // scene just run.
                                    onTheSceneAdapter = new OnTheScenePagerAdapter(sceneInfo);
                                    onTheSceneViewPager.setAdapter(onTheSceneAdapter);
                                    onTheSceneAdapter.notifyDataSetChanged();
                                    LinearLayout.LayoutParams i = new LinearLayout.LayoutParams(
                                            ViewGroup.LayoutParams.WRAP_CONTENT,
                                            ViewGroup.LayoutParams.WRAP_CONTENT
                                    );
                                    onTheSceneIndicator.setLayoutParams(i);
                                    Global_Value.sSensorObservable.reFreshObserver();

                                }
                                // The 400 ms flash runs whether or not the scene was sent.
                                background.setBackgroundResource(R.drawable.bg_item_w);
                                new CountDownTimer(400, 1000) {
                                    public void onTick(long millisUntilFinished) {
                                    }

                                    public void onFinish() {
                                        background.setBackgroundResource(R.drawable.bg_item);
                                    }
                                }.start();

                                break;

                            // Removal matches by title and stops at the first hit, so a scene
                            // appears at most once in the selection.
                            case 1:
                                if (flag) {
                                    for (SceneInfo scene : selectedScenes) {
                                        if (scene.title.equals(sceneInfo.title)) {
                                            selectedScenes.remove(scene);
                                            break;
                                        }
                                    }
                                } else {
                                    selectedScenes.add(sceneInfo);

                                }
                                sceneAdapter.notifyDataSetChanged();


                                break;

                            // Records the destination as a visible-tile index, which saveScenes
                            // later converts to a list position.
                            default:
                                movingIndex = page * scenesPerPage + position;
                                sceneAdapter.notifyDataSetChanged();

                                break;
                        }
                    }
                });

                // When Global_Value.userFunc is set, the long press is consumed and nothing
                // happens; otherwise it starts scene picking, and returning false leaves the event
                // unconsumed.
                background.setOnLongClickListener(new LinearLayout.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        if (Global_Value.userFunc)
                            return true;

                        beginSceneMove();
                        return false;
                    }
                });

                // Only mode 1 shakes; any other mode clears a running animation.
                if (Global_Value.SceneMovingMode == 1)
                    view1.startAnimation(shakeAnimation);
                else
                    view1.clearAnimation();
            }
            return view;
        }
    }

    /**
     * Pages the sensors of the last run scene, sensorsPerPage per page, into grids backed by
     * SensorGridAdapter; with no scene it shows one empty page.
     */
    public class OnTheScenePagerAdapter extends PagerAdapter {

        /**
         * The empty default lets getCount and the grids run before any scene has been run.
         */
        private SceneInfo scene = new SceneInfo();

        OnTheScenePagerAdapter(SceneInfo s) {
            if (s != null)
                scene = s;
        }

        /**
         * Example with 4 per page: 9 sensors give 1 + 8 / 4 = 3 pages, 8 give 1 + 7 / 4 = 2, and 0
         * or 1 sensors give 1.
         */
        @Override
        public int getCount() {
            if (scene.getSensors().size() > 1)
                return 1 + (scene.getSensors().size() - 1) / sensorsPerPage;
            return 1;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public int getItemPosition(Object object) {
            return POSITION_NONE;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View view = createOnTheScenePage(position);
            container.addView(view);
            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        /**
         * Grid spacing comes straight from HomeUtils.gridSpacing rather than through
         * scaleGridSpacing, as the scene grid does.
         */
        private void bindOnTheSceneGrid(View view, int page) {
            GridView onTheSceneGrid = (GridView) view.findViewById(R.id.onthescene_grid);
            onTheSceneGrid.setNumColumns(onTheSceneColumns);
            onTheSceneGrid.setHorizontalSpacing(HomeUtils.gridSpacing);
            onTheSceneGrid.setVerticalSpacing(HomeUtils.gridSpacing);
            SensorGridAdapter adapter = new SensorGridAdapter(getActivity(), page, scene);
            onTheSceneGrid.setAdapter(adapter);
        }

        @SuppressLint("InflateParams")
        View createOnTheScenePage(int page) {
            View pageView = LayoutInflater.from(getActivity()).inflate(R.layout.view_info_onthescene, null);
            pageView.setOnTouchListener(new LinearLayout.OnTouchListener() {
                @SuppressLint("ClickableViewAccessibility")
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    return false;
                }
            });
            bindOnTheSceneGrid(pageView, page);
            return pageView;
        }
    }

    /**
     * Builds the device tiles for one page of a scene's sensors. Each tile is a copy of the
     * scene's sensor whose view is set up by channel functype, and its height is forced to
     * HomeUtils.cachedHeight.
     */
    class SensorGridAdapter extends BaseAdapter {
        private Context context;
        private int page = 0;
        private SceneInfo scene;

        SensorGridAdapter(Context context, int page, SceneInfo s) {
            this.context = context;
            this.page = page;
            scene = s;
        }

        /**
         * The last page is page == n / sensorsPerPage: 9 sensors at 4 per page give 4, 4 and 1
         * tiles. With 8 sensors that index is 2, beyond the 2 pages the pager builds, so both
         * pages hold 4. With 0 sensors the only page holds 0.
         */
        public int getCount() {
            return (page == (scene.getSensors().size()) / sensorsPerPage) ?
                    scene.getSensors().size() - sensorsPerPage * page : sensorsPerPage;
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @SuppressLint("SetTextI18n")
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            // The sensor index is also used to read scene.sensorComps, so the two lists are
            // expected to be in the same order.
            int pos = page * sensorsPerPage + position;
            Sensor sensor = new Sensor(context, (Sensor) scene.getSensors().get(pos));
            View sensorView = sensor.getSensorView();
            LinearLayout background = (LinearLayout) sensorView.findViewById(R.id.background);
            // An empty icon name means the sensor's default icon; otherwise a functype-specific
            // view is set up and a custom icon is shown.
            if (sensor.getTargetData().icon_name.equals("")) {

                ((ImageView) sensorView.findViewById(R.id.device_icon)).setImageResource(sensor.getSensorView().getIconResource());

                // Functype 46 also shows the stored component value divided by 10 with the unit
                // string, for example 25 becomes "2.5 " plus the unit.
                if (sensor.getChannel().functype == 46) {
                    String deviceTypeStr = getString(R.string.string_UI_sec);
                    final int value = scene.sensorComps.get(pos).getValue();
                    sensor.getSensorView().status.setVisibility(View.VISIBLE);
                    sensor.getSensorView().status.setText((float) value / 10 + " " + deviceTypeStr);
                }
            } else {
                if (sensor.getChannel().functype == 26)
                    sensor.setCurtainView(context);
                else {

                    switch (sensor.getChannel().functype) {
                        case 1:
                            sensor.setInnerSirenView(context);
                            break;
                        case 25:
                            sensor.setSirenView(context);
                            break;
                        case 22:
                            sensor.setMeterSwitchView(context);
                            break;
                        default:
                            if (sensor.getChannel().functype == 23)
                                sensor.setSwitchView(context);
                    }
                    ((ImageView) sensorView.findViewById(R.id.device_icon)).setImageResource(sensor.getSensorView().getCustomIcon("on", "icon_meter"));
                }
            }


            // All tiles use the cached height, so they match the scene tiles once a height has
            // been cached; while it is still 0 the tile gets height 0.
            background.getLayoutParams().height = HomeUtils.cachedHeight;
            return sensorView;
        }
    }


}
