/*
 * Hosts the app's main screen: a four-page ViewPager (devices, scenes, macros, settings) with
 * matching portrait and landscape tab bars, plus optional tabs that hand off to external apps.
 * Views are bound in onCreateView and styled in onActivityCreated, but the pager gets no adapter
 * until a local broadcast with cmd 10 arrives, when initUI builds the page fragments. Tab taps go
 * through selectTab, which recolors both bars, switches the page and sends numbered "update"
 * commands to the device and scene pages. Several views are published in static fields, and the
 * fragment reads and writes many Global_Value flags shared with other screens.
 */
package app.macro;

import android.support.v4.view.ViewPager;

import android.app.AlertDialog;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import android.support.v4.content.LocalBroadcastManager;
import app.network.NetworkManager;
import app.sensor.ui.CameraFragment;
import com.bluguard.smarthome.R;
import alnenix.com.Main.Defined.Global_Value;
import alnenix.com.Main.Defined.Sensor;
import alnenix.com.Main.MainProgram.MainActivity;
import alnenix.com.Main.Util.AppPrefs;
import alnenix.com.Main.Util.HomeUtils;
import alnenix.com.Main.view.ScrollingImageView;

import java.io.File;
import java.util.ArrayList;

import org.json.JSONObject;

public class MainFragment extends Fragment {

	/**
	 * Action string the command receiver listens on; other components send broadcasts with an int
	 * "cmd" extra to this action.
	 */
	public static String actionName = "MainFragment";
	/**
	 * Static so other classes can reach these views; onCreateView reassigns them, so they always
	 * point at the most recently inflated layout.
	 */
	public static ScrollingImageView weatherImageView;
	public static LinearLayout backgroundLayout, pageBarLayout, pageBarLandLayout, mainPageLayout;
	public static ImageView cloudIcon, lifelightIcon;
	public static ImageView lockIcon;

	private LinearLayout deviceTab, sceneTab, macroTab, settingTab, securityTab, cameraTab, deviceTabLand, sceneTabLand, macroTabLand, settingTabLand, securityTabLand, cameraTabLand;
	private ImageView deviceIcon, sceneIcon, macroIcon, macroLandIcon, settingIcon, settingLandIcon, securityIcon, securityLandIcon, cameraIcon, cameraLandIcon, deviceLandIcon, sceneLandIcon;
	private TextView deviceLabel, sceneLabel, macroLabel, settingLabel, securityLabel, cameraLabel, deviceLandLabel, sceneLandLabel, macroLandLabel, settingLandLabel, securityLandLabel, cameraLandLabel;
	private ProgressBar progressBar;
	private DeviceFragment deviceFragment;
	private SceneFragment sceneFragment;
	private MacroFragment macroFragment;
	private SettingFragment settingFragment;
	private ViewPager pager;
	// after enough taps on the device tab, a long press offers renaming all pan26 sensors
	private int tapCount = 0, tapThreshold = 100;
	/**
	 * Selected-state drawables indexed by pager position 0 to 3; resetTabColors installs the
	 * unselected ones.
	 */
	private final int[] tabIconIds = {R.drawable.b_decives, R.drawable.b_scene, R.drawable.b_macro, R.drawable.b_setting};

	public static boolean initialized = false;

	/**
	 * Resets every tab to unselected, highlights the chosen pair in both bars and moves the pager,
	 * then tells the device and scene pages about the change. The device page gets 101 on entry
	 * and 102 on exit, each sent only if its monitorMode does not already match. The scene page
	 * gets 103 or 102 when the scene tab opens with its camera area expanded, otherwise 104. A
	 * page still in a nonzero moving mode also gets 100 when the user leaves it.
	 */
	private void selectTab(int pos, ImageView icon, ImageView iconLand, TextView text, TextView textLand) {
		resetTabColors();
		icon.setImageResource(tabIconIds[pos]);
		iconLand.setImageResource(tabIconIds[pos]);
		text.setTextColor(getResources().getColor(Global_Value.forBluguard ? R.color.blu_blue : R.color.colorBlue));
		textLand.setTextColor(getResources().getColor(Global_Value.forBluguard ? R.color.blu_blue : R.color.colorBlue));
		pager.setCurrentItem(pos);

		if (pos == 0) {
			if (!DeviceFragment.monitorMode) {
				broadcastUpdate(DeviceFragment.actionName, 101);
			}
		} else {
			if (DeviceFragment.monitorMode) {
				broadcastUpdate(DeviceFragment.actionName, 102);
			}
		}
		if (pos == 1 && SceneFragment.cameraExpanded) {
			Global_Value.sceneCameraShowing = true;
			// Camera count, e.g. 2 plain plus 1 ONVIF plus 3 RTSP gives 6 with the rtsp flag set
			// and 3 without; any nonzero total hides the lifelight icon.
			int cameras = Global_Value.sCameraDevices.size() + Global_Value.sOnvifCameraDevices.size();
			if (Global_Value.rtsp) cameras += Global_Value.sRTSPCameraDevices.size();
			if (cameras > 0) {
				lifelightIcon.setVisibility(View.INVISIBLE);
				broadcastUpdate(SceneFragment.ACTION_SCENE, 103);
			} else {
				lifelightIcon.setVisibility(View.VISIBLE);
				broadcastUpdate(SceneFragment.ACTION_SCENE, 102);
			}
		} else {
			Global_Value.sceneCameraShowing = false;
			broadcastUpdate(SceneFragment.ACTION_SCENE, 104);
		}
		if (pos != 0 && Global_Value.DeviceMovingMode != 0) {
			broadcastUpdate(DeviceFragment.actionName, 100);
		}
		if (pos != 1 && Global_Value.SceneMovingMode != 0) {
			broadcastUpdate(SceneFragment.ACTION_SCENE, 100);
		}
	}

	/**
	 * Wraps the command in an "update" extra, not the "cmd" key this fragment's own receiver
	 * reads, and sends it through LocalBroadcastManager so only receivers in this app process see
	 * it.
	 */
	private void broadcastUpdate(String action, int command) {
		Bundle bundle = new Bundle();
		bundle.putInt("update", command);
		Intent intent = new Intent(action);
		intent.putExtras(bundle);
		LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(intent);
	}

	/**
	 * Puts all eight pager tab icons and labels, portrait and landscape, back to the unselected
	 * look; security and camera tabs are not touched here.
	 */
	private void resetTabColors() {
		deviceIcon.setImageResource(R.drawable.w_decives);
		deviceLabel.setTextColor(getResources().getColor(Global_Value.forBluguard ? R.color.blu_grey : R.color.colorWhite));
		sceneIcon.setImageResource(R.drawable.w_scene);
		sceneLabel.setTextColor(getResources().getColor(Global_Value.forBluguard ? R.color.blu_grey : R.color.colorWhite));
		macroIcon.setImageResource(R.drawable.w_macro);
		macroLabel.setTextColor(getResources().getColor(Global_Value.forBluguard ? R.color.blu_grey : R.color.colorWhite));
		settingIcon.setImageResource(R.drawable.w_setting);
		settingLabel.setTextColor(getResources().getColor(Global_Value.forBluguard ? R.color.blu_grey : R.color.colorWhite));
		deviceLandIcon.setImageResource(R.drawable.w_decives);
		deviceLandLabel.setTextColor(getResources().getColor(Global_Value.forBluguard ? R.color.blu_grey : R.color.colorWhite));
		sceneLandIcon.setImageResource(R.drawable.w_scene);
		sceneLandLabel.setTextColor(getResources().getColor(Global_Value.forBluguard ? R.color.blu_grey : R.color.colorWhite));
		macroLandIcon.setImageResource(R.drawable.w_macro);
		macroLandLabel.setTextColor(getResources().getColor(Global_Value.forBluguard ? R.color.blu_grey : R.color.colorWhite));
		settingLandIcon.setImageResource(R.drawable.w_setting);
		settingLandLabel.setTextColor(getResources().getColor(Global_Value.forBluguard ? R.color.blu_grey : R.color.colorWhite));
	}

	/**
	 * Highlights and shows the scene page without the broadcasts selectTab sends; initUI uses it
	 * to make scenes the first page shown.
	 */
	private void selectSceneTab() {
		resetTabColors();
		sceneIcon.setImageResource(R.drawable.b_scene);
		sceneLandIcon.setImageResource(R.drawable.b_scene);
		sceneLabel.setTextColor(getResources().getColor(R.color.colorBlue));
		sceneLandLabel.setTextColor(getResources().getColor(R.color.colorBlue));
		pager.setCurrentItem(1);
	}

	/**
	 * Handles commands sent to actionName while the fragment is resumed. A missing "cmd" extra
	 * reads as 0 and matches no case.
	 */
	private BroadcastReceiver commandReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			Bundle bundle = intent.getExtras();
			int command = bundle.getInt("cmd");
			boolean show;

			switch (command) {
				case 10:
					Log.e("alex", "INITIAL VIEW");
					// Passes the same cmd 10 on to the "MainActivity" action before building the
					// UI.
					sendInitialView();

					// The UI is built only when the user function is off or a user is logged in;
					// otherwise the pager stays without an adapter.
					if (!Global_Value.userFunc || Global_Value.userlogin) {
						if (Global_Value.forUrmet)
							AppPrefs.setInitialized(getActivity(), Boolean.TRUE);

						if (Global_Value.connectSpeedTest) {
							// Stamps the end times here so the dialog's total and data-load
							// durations run up to this moment.
							Global_Value.endTime = System.currentTimeMillis();
							Global_Value.getdataTime_end = System.currentTimeMillis();
							showConnectTimeTest();
						}

						initUI();
						showWizardCamera();
						showGatewayOfflineTip();
					}
					break;
				case 65:
					// Reads a file path stored under "IMG_URI" and uses the decoded image as the
					// background; if no file exists at that path the background stays as it is.
					File f = new File(AppPrefs.getStringValue(getActivity(), "IMG_URI"));
					if (f.exists()) {
						Bitmap bitmap = BitmapFactory.decodeFile(f.getAbsolutePath());
						BitmapDrawable drawable = new BitmapDrawable(getResources(), bitmap);
						backgroundLayout.setBackground(drawable);
					}
					break;
				case 69:
					show = bundle.getBoolean("show");
					if (show) {
						progressBar.setVisibility(View.VISIBLE);
					} else {
						progressBar.setVisibility(View.INVISIBLE);
					}
					break;
				case 78:
					refreshLandscapeBar();
					break;
				case 100:
					lifelightIcon.setImageResource(R.drawable.lifelight_off);
					break;
				case 101:
					lifelightIcon.setImageResource(R.drawable.lifelight_on);
					break;
				case 102:
					lifelightIcon.setImageResource(R.drawable.lifelight_booting);
					break;
				case 103:
					if (Global_Value.forBluguard)
						updateSecurityTabs();
					break;
				case 234:
					// Shown only when gEnableLock is exactly 1.
					lockIcon.setVisibility(Global_Value.gEnableLock == 1 ? View.VISIBLE : View.INVISIBLE);
					break;
			}
		}
	};

	/**
	 * Swaps the portrait and landscape bars to match Global_Value.landScapeMode, then repeats
	 * selectTab's scene-page camera decision for the current page, without touching the lifelight
	 * icon or sceneCameraShowing.
	 */
	public void refreshLandscapeBar() {
		if (Global_Value.landScapeMode) {
			pageBarLayout.setVisibility(View.GONE);
			pageBarLandLayout.setVisibility(View.VISIBLE);
		} else {
			pageBarLayout.setVisibility(View.VISIBLE);
			pageBarLandLayout.setVisibility(View.GONE);
		}
		if (pager.getCurrentItem() == 1 && SceneFragment.cameraExpanded) {
			int cameras = Global_Value.sCameraDevices.size() + Global_Value.sOnvifCameraDevices.size();
			if (Global_Value.rtsp) cameras += Global_Value.sRTSPCameraDevices.size();
			if (cameras > 0) {
				broadcastUpdate(SceneFragment.ACTION_SCENE, 103);
			} else {
				broadcastUpdate(SceneFragment.ACTION_SCENE, 102);
			}
		} else {
			broadcastUpdate(SceneFragment.ACTION_SCENE, 104);
		}
	}

	/**
	 * Maps pager positions to the four page fragments created in initUI; positions match the
	 * tabIconIds order. getCount is 4, so the null return for other indexes is not reached by the
	 * pager.
	 */
	private class MainPagerAdapter extends android.support.v13.app.FragmentPagerAdapter {
		MainPagerAdapter(FragmentManager fm) {
			super(fm);
		}
		@Override
		public Fragment getItem(int index) {
			switch (index) {
				case 0: return deviceFragment;
				case 1: return sceneFragment;
				case 2: return macroFragment;
				case 3: return settingFragment;
			}
			return null;
		}
		@Override
		public int getCount() {
			return 4;
		}
	}

	/**
	 * Records the fragment in DeviceFragment.openedFragment, passes the camera position and title
	 * as arguments, and shows it over the activity content with the main fragment hidden. The
	 * back-stack entry lets Back pop it and show the main fragment again. A null fragment does
	 * nothing.
	 */
	public void showFragment(CameraFragment fragment, int index, String name) {
		if (fragment != null) {
			DeviceFragment.openedFragment = fragment;
			Bundle bundle = new Bundle();
			bundle.putInt("position", index); // for camera
			bundle.putString("title", name); // for camera
			fragment.setArguments(bundle);
			getFragmentManager().beginTransaction()
					.addToBackStack("TAG")
					.hide(MainActivity.mainFragment)
					.add(android.R.id.content, fragment)
					.commit();
		}
	}

	/**
	 * Runs once per wizard login: the flag is cleared first, so a later cmd 10 does not reopen the
	 * camera. After a 1000 ms delay it looks up the wizard camera by uid in sCameraDevices and
	 * opens it at its list index; with no match nothing opens.
	 */
	private void showWizardCamera() {
		if (!Global_Value.loginFromWizard)
			return;
		Global_Value.loginFromWizard = false;
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				for (int i=0; i<Global_Value.sCameraDevices.size(); i++) {
					if (Global_Value.sCameraDevices.get(i).uid.equals(Global_Value.currentWizardCameraDevice.uid)) {
						final int pos = i;
						getActivity().runOnUiThread(new Runnable() {
							@Override
							public void run() {
								showFragment(new CameraFragment(), pos, Global_Value.currentWizardCameraDevice.name);
							}
						});
						break;
					}
				}
			}
		}, 1000);
	}

	/**
	 * Builds new instances of all four page fragments on every call and attaches them through a
	 * fresh adapter. The adapter must be set before selectSceneTab, since moving a pager with no
	 * adapter has no effect. An offscreen limit of 4 covers the three neighbours of any page, so
	 * every page stays alive.
	 */
	private void initUI() {
		getActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Log.e("alex", "initUI");

				sceneFragment = new SceneFragment();
				deviceFragment = new DeviceFragment();
				macroFragment = new MacroFragment();
				settingFragment = new SettingFragment();
				MainPagerAdapter adapter = new MainPagerAdapter(getFragmentManager());
				pager.setOffscreenPageLimit(4);
				pager.setAdapter(adapter);

				selectSceneTab();
				progressBar.setVisibility(View.INVISIBLE);
				lockIcon.setVisibility(Global_Value.gEnableLock == 1 ? View.VISIBLE : View.INVISIBLE);

				Log.e("alex", "initUI done");
			}
		});
	}

	/**
	 * Only acts when the global forBluguard flag is set. With both preferences on, only the camera
	 * tab shows; with only security on, only the security tab shows; with only camera on, the
	 * camera tab shows; with neither, both are hidden. At most one of the two is ever visible, in
	 * both bars.
	 */
	public void updateSecurityTabs() {
		if (!Global_Value.forBluguard)
			return;

		boolean showSecurity = AppPrefs.isSecurity(getActivity()), showCamera = AppPrefs.isBluCamera(getActivity());

		if (showCamera && showSecurity) {
			cameraTab.setVisibility(View.VISIBLE);
			cameraTabLand.setVisibility(View.VISIBLE);
			securityTab.setVisibility(View.GONE);
			securityTabLand.setVisibility(View.GONE);
		} else if (showSecurity) {
			cameraTab.setVisibility(View.GONE);
			cameraTabLand.setVisibility(View.GONE);
			securityTab.setVisibility(View.VISIBLE);
			securityTabLand.setVisibility(View.VISIBLE);
		} else {
			if (showCamera) {
				cameraTab.setVisibility(View.VISIBLE);
				cameraTabLand.setVisibility(View.VISIBLE);
			} else {
				cameraTab.setVisibility(View.GONE);
				cameraTabLand.setVisibility(View.GONE);
			}
			securityTab.setVisibility(View.GONE);
			securityTabLand.setVisibility(View.GONE);
		}

		pageBarLayout.setBackgroundResource(R.drawable.bg_bar_white);
		pageBarLandLayout.setBackgroundResource(R.drawable.bg_bar_white);
	}

	private int getOrientation() {
		return getResources().getConfiguration().orientation;
	}

	/**
	 * Only binds views. Styling, listeners and background come in onActivityCreated, and the pager
	 * adapter comes later from initUI.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_main, container, false);

		backgroundLayout = (LinearLayout) view.findViewById(R.id.background);
		deviceTab = (LinearLayout) view.findViewById(R.id.bottom_device);
		sceneTab = (LinearLayout) view.findViewById(R.id.bottom_scene);
		macroTab = (LinearLayout) view.findViewById(R.id.bottom_macro);
		settingTab = (LinearLayout) view.findViewById(R.id.bottom_setting);
		securityTab = (LinearLayout) view.findViewById(R.id.bottom_security);
		cameraTab = (LinearLayout) view.findViewById(R.id.bottom_blu_camera);
		deviceTabLand = (LinearLayout) view.findViewById(R.id.bottom_device_land);
		sceneTabLand = (LinearLayout) view.findViewById(R.id.bottom_scene_land);
		macroTabLand = (LinearLayout) view.findViewById(R.id.bottom_macro_land);
		settingTabLand = (LinearLayout) view.findViewById(R.id.bottom_setting_land);
		securityTabLand = (LinearLayout) view.findViewById(R.id.bottom_security_land);
		cameraTabLand = (LinearLayout) view.findViewById(R.id.bottom_blu_camera_land);
		pageBarLayout = (LinearLayout) view.findViewById(R.id.page_bar);
		pageBarLandLayout = (LinearLayout) view.findViewById(R.id.page_bar_land);
		mainPageLayout = (LinearLayout) view.findViewById(R.id.mainpage);
		deviceIcon = (ImageView) view.findViewById(R.id.img_device);
		sceneIcon = (ImageView) view.findViewById(R.id.img_scene);
		macroIcon = (ImageView) view.findViewById(R.id.img_macro);
		settingIcon = (ImageView) view.findViewById(R.id.img_setting);
		securityIcon = (ImageView) view.findViewById(R.id.img_security);
		cameraIcon = (ImageView) view.findViewById(R.id.img_blu_camera);
		deviceLandIcon = (ImageView) view.findViewById(R.id.img_device_land);
		sceneLandIcon = (ImageView) view.findViewById(R.id.img_scene_land);
		macroLandIcon = (ImageView) view.findViewById(R.id.img_macro_land);
		settingLandIcon = (ImageView) view.findViewById(R.id.img_setting_land);
		securityLandIcon = (ImageView) view.findViewById(R.id.img_security_land);
		cameraLandIcon = (ImageView) view.findViewById(R.id.img_blu_camera_land);
		lockIcon = (ImageView) view.findViewById(R.id.lock);
		cloudIcon = (ImageView) view.findViewById(R.id.cloud);
		lifelightIcon = (ImageView) view.findViewById(R.id.lifelight);
		deviceLabel = (TextView) view.findViewById(R.id.text_device);
		sceneLabel = (TextView) view.findViewById(R.id.text_scene);
		macroLabel = (TextView) view.findViewById(R.id.text_macro);
		settingLabel = (TextView) view.findViewById(R.id.text_setting);
		securityLabel = (TextView) view.findViewById(R.id.text_security);
		cameraLabel = (TextView) view.findViewById(R.id.text_blu_camera);
		deviceLandLabel = (TextView) view.findViewById(R.id.text_device_land);
		sceneLandLabel = (TextView) view.findViewById(R.id.text_scene_land);
		macroLandLabel = (TextView) view.findViewById(R.id.text_macro_land);
		settingLandLabel = (TextView) view.findViewById(R.id.text_setting_land);
		securityLandLabel = (TextView) view.findViewById(R.id.text_security_land);
		cameraLandLabel = (TextView) view.findViewById(R.id.text_blu_camera_land);
		pager = (ViewPager) view.findViewById(R.id.page);
		progressBar = (ProgressBar) view.findViewById(R.id.progressBar);
		weatherImageView = (ScrollingImageView) view.findViewById(R.id.scrollingImageView);
		return view;
	}

	/**
	 * Tears down the main activity and launches a fixed external package. Any exception in these
	 * steps opens the store page for that same package instead.
	 */
	private void openSecurityApp() {
		try {
			MainActivity.prepareExit();
			MainActivity.releaseResources();
			getActivity().finish();
			startActivity(getActivity().getPackageManager().getLaunchIntentForPackage("com.archtron.bluguardp2p"));
		} catch (Exception e) {
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setData(Uri.parse("market://details?id=com.archtron.bluguardp2p"));
			startActivity(intent);
		}
	}

	private void openCameraApp() {
		try {
			MainActivity.prepareExit();
			MainActivity.releaseResources();
			getActivity().finish();
			startActivity(getActivity().getPackageManager().getLaunchIntentForPackage("com.bluguard.luminos"));
		} catch (Exception e) {
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setData(Uri.parse("market://details?id=com.bluguard.luminos"));
			startActivity(intent);
		}
	}

	/**
	 * Views from onCreateView exist by now. Scaling comes first, then the unselected tab look,
	 * then the orientation and tab visibility, then listeners, and the background last.
	 */
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		applyTheme();
		resetTabColors();
		initLayout();
		setupClickListeners();
		applyBackground();
	}

	/**
	 * Shows a dialog of connection and loading timings. Each value is a difference of millisecond
	 * timestamps divided by 1000 as a float, with "s" appended; e.g. a start of 1000 and an end of
	 * 3500 show "2.5s".
	 */
	private void showConnectTimeTest() {
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		LayoutInflater inflater = LayoutInflater.from(getActivity());
		View dlgView = inflater.inflate(R.layout.dialog_connect_time_test, null);

		// t2 is looked up with the R class of an imported library, not the app's own.
		TextView t1 = (TextView) dlgView.findViewById(R.id.text1),
				t2 = (TextView) dlgView.findViewById(com.zenvivio.libm2m.R.id.text2),
				t3 = (TextView) dlgView.findViewById(R.id.text3),
				t4 = (TextView) dlgView.findViewById(R.id.text4),
				t5 = (TextView) dlgView.findViewById(R.id.text5),
				t6 = (TextView) dlgView.findViewById(R.id.text6),
				t7 = (TextView) dlgView.findViewById(R.id.text7),
				t8 = (TextView) dlgView.findViewById(R.id.text8),
				t9 = (TextView) dlgView.findViewById(R.id.text9),
				t10 =(TextView) dlgView.findViewById(R.id.text10),
				t11 = (TextView) dlgView.findViewById(R.id.text11),
				t12 = (TextView) dlgView.findViewById(R.id.text12),
				t13 = (TextView) dlgView.findViewById(R.id.text13),
				t14 = (TextView) dlgView.findViewById(R.id.text14),
				t15 = (TextView) dlgView.findViewById(R.id.text15);
		LinearLayout layout7 = (LinearLayout) dlgView.findViewById(R.id.layout7);

		t1.setText(String.format("%ss", String.valueOf((float)Global_Value.tutkTime / 1000)));
		t2.setText(String.format("%ss", String.valueOf((float)Global_Value.orbLanTime / 1000)));
		t3.setText(String.format("%ss", String.valueOf((float)Global_Value.orbOidTime / 1000)));
		t4.setText(String.format("%ss", String.valueOf((float)(Global_Value.getdataTime_end - Global_Value.getdataTime_start) / 1000)));
		t5.setText(String.format("%ss", String.valueOf((float)(Global_Value.endTime - Global_Value.startTime) / 1000)));

		// The seventh row only applies to gateway version 2 or higher; on older gateways the whole
		// row is hidden.
		if (Global_Value.GatewayVersionInt >= 2) {
			t7.setText(String.format("%ss", String.valueOf((float) (Global_Value.getsBuildinSirenRequestTime_end - Global_Value.getBuildinSirenRequestTime_start) / 1000)));
		} else {
			layout7.setVisibility(View.GONE);
		}
		t6.setText(String.format("%ss", String.valueOf((float)(Global_Value.getswversionRequestTime_end - Global_Value.getswversionRequestTime_start) / 1000)));

		t8.setText(String.format("%ss", String.valueOf((float)(Global_Value.getInterfaceRequestTime_end - Global_Value.getInterfaceRequestTime_start) / 1000)));
		t9.setText(String.format("%ss", String.valueOf((float)(Global_Value.getInterfaceSolveTime_end - Global_Value.getInterfaceSolveTime_start) / 1000)));

		t10.setText(String.format("%ss", String.valueOf((float)(Global_Value.getDeviceRequestTime_end - Global_Value.getDeviceRequestTime_start) / 1000)));
		t11.setText(String.format("%ss", String.valueOf((float)(Global_Value.getDeviceSolveTime_end - Global_Value.getDeviceSolveTime_start) / 1000)));

		t12.setText(String.format("%ss", String.valueOf((float)(Global_Value.jsongetallRequestTime_end - Global_Value.jsongetallRequestTime_start) / 1000)));
		t13.setText(String.format("%ss", String.valueOf((float)(Global_Value.jsongetallSolveTime_end - Global_Value.jsongetallSolveTime_start) / 1000)));

		t14.setText(String.format("%ss", String.valueOf((float)(Global_Value.eventRequestTime_end - Global_Value.eventRequestTime_start) / 1000)));
		t15.setText(String.format("%ss", String.valueOf((float)(Global_Value.eventSolveTime_end - Global_Value.eventSolveTime_start) / 1000)));

		// Marks in blue the first three rows according to p2pType 1, 2 or 3; any other value
		// leaves all rows uncolored.
		switch (Global_Value.p2pType) {
			case 1:
				t1.setTextColor(Color.BLUE);
				break;
			case 2:
				t2.setTextColor(Color.BLUE);
				break;
			case 3:
				t3.setTextColor(Color.BLUE);
				break;
		}

		builder.setView(dlgView);
		builder.setNegativeButton(R.string.string_button_cancel, null);
		AlertDialog dlg = builder.create();
		dlg.show();
	}

	/**
	 * Scales the progress bar, every tab label, the three status icons and the four pager-tab
	 * icons in both bars through HomeUtils.
	 */
	public void applyTheme() {
		HomeUtils.scaleViewSize(getActivity(), progressBar);

		HomeUtils.scaleTextSize(getActivity(), deviceLabel);
		HomeUtils.scaleTextSize(getActivity(), sceneLabel);
		HomeUtils.scaleTextSize(getActivity(), macroLabel);
		HomeUtils.scaleTextSize(getActivity(), settingLabel);
		HomeUtils.scaleTextSize(getActivity(), securityLabel);
		HomeUtils.scaleTextSize(getActivity(), cameraLabel);
		HomeUtils.scaleTextSize(getActivity(), deviceLandLabel);
		HomeUtils.scaleTextSize(getActivity(), sceneLandLabel);
		HomeUtils.scaleTextSize(getActivity(), macroLandLabel);
		HomeUtils.scaleTextSize(getActivity(), settingLandLabel);
		HomeUtils.scaleTextSize(getActivity(), securityLandLabel);
		HomeUtils.scaleTextSize(getActivity(), cameraLandLabel);

		HomeUtils.scaleViewSize(getActivity(), lifelightIcon);
		HomeUtils.scaleViewSize(getActivity(), lockIcon);
		HomeUtils.scaleViewSize(getActivity(), cloudIcon);
		HomeUtils.scaleImagePadding(getActivity(), lifelightIcon);
		HomeUtils.scaleImagePadding(getActivity(), lockIcon);
		HomeUtils.scaleImagePadding(getActivity(), cloudIcon);
		HomeUtils.scaleImagePadding(getActivity(), deviceIcon);
		HomeUtils.scaleImagePadding(getActivity(), sceneIcon);
		HomeUtils.scaleImagePadding(getActivity(), macroIcon);
		HomeUtils.scaleImagePadding(getActivity(), settingIcon);
		HomeUtils.scaleImagePadding(getActivity(), deviceLandIcon);
		HomeUtils.scaleImagePadding(getActivity(), sceneLandIcon);
		HomeUtils.scaleImagePadding(getActivity(), macroLandIcon);
		HomeUtils.scaleImagePadding(getActivity(), settingLandIcon);
	}

	/**
	 * Order matters: the saved background is applied first, the weather animation may then replace
	 * it, and turning animation off stops redraws and sets a static drawable. Any saved background
	 * name other than "bg_pic_0" is applied again at the end, so a chosen picture wins over that
	 * static drawable.
	 */
	public void applyBackground() {
		HomeUtils.applyBackground(getActivity(), backgroundLayout, true);
		if (Global_Value.UseWeather) {
			weatherImageView.cancelRedraw();
			weatherImageView.loadImage(getActivity(), "clear1");
		}
		if (!AppPrefs.isBackgroundAnimation(getActivity())) {
			weatherImageView.cancelRedraw();
			weatherImageView.loadImage(getActivity(), "");
			backgroundLayout.setBackgroundResource(R.drawable.clear1_stop);
		}
		String bg = AppPrefs.getBackgroundName(getActivity());
		if (!bg.equals("bg_pic_0")) {
			HomeUtils.applyBackground(getActivity(), backgroundLayout, true);
		}
	}

	/**
	 * In landscape it sets the global landScapeMode flag and swaps bars; nothing here sets the
	 * flag back to false. The lifelight starts "on" for gateways of version 2 or higher that use
	 * WebSocket. With the user function on, only the portrait macro tab is hidden.
	 */
	public void initLayout() {
		if (getOrientation() == Configuration.ORIENTATION_LANDSCAPE) {
			Global_Value.landScapeMode = true;
			pageBarLayout.setVisibility(View.GONE);
			pageBarLandLayout.setVisibility(View.VISIBLE);
		}
		if (Global_Value.GatewayVersionInt >= 2 && Global_Value.IsUsingWebSocket) {
			lifelightIcon.setImageResource(R.drawable.lifelight_on);
		}
		if (!Global_Value.forAirLive) {
			if (Global_Value.userFunc) {
			}
		}
		macroTab.setVisibility(Global_Value.userFunc ? View.GONE : View.VISIBLE);
		updateSecurityTabs();
	}

	/**
	 * Calls the update check only while updateFirmwareByClick is false, setting it first so later
	 * Settings taps skip the call.
	 */
	private void checkFirmwareUpdate() {
		if (!Global_Value.updateFirmwareByClick) {
			Global_Value.updateFirmwareByClick = true;
			NetworkManager.checkUpdateStatus(getActivity());
		}
	}

	/**
	 * Runs the network check only when the gatewayOfflineTip flag is set.
	 */
	private void showGatewayOfflineTip() {
		if (!Global_Value.gatewayOfflineTip)
			return;
		NetworkManager.checkInternetConnection(getActivity());
	}

	/**
	 * Wires every tab. Pager tabs go through selectTab, with the settings tabs also asking for a
	 * firmware check first. Security and camera tabs flash blue for 200 ms, then turn grey again
	 * and hand off to their external app without changing the page.
	 */
	public void setupClickListeners() {

		deviceTab.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				tapCount++;
				selectTab(0, deviceIcon, deviceLandIcon, deviceLabel, deviceLandLabel);
			}
		});

		deviceTab.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				// Returning false below the threshold leaves the long press unhandled.
				if (tapCount >= tapThreshold) {
					tapCount = 0;
					confirmRename();
					return true;
				}
				return false;
			}
		});

		deviceTabLand.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				tapCount = 0;
				selectTab(0, deviceIcon, deviceLandIcon, deviceLabel, deviceLandLabel);
			}
		});

		sceneTab.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				tapCount = 0;
				selectTab(1, sceneIcon, sceneLandIcon, sceneLabel, sceneLandLabel);
			}
		});

		sceneTabLand.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				tapCount = 0;
				selectTab(1, sceneIcon, sceneLandIcon, sceneLabel, sceneLandLabel);
			}
		});

		macroTab.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				tapCount = 0;
				selectTab(2, macroIcon, macroLandIcon, macroLabel, macroLandLabel);
			}
		});

		macroTabLand.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				tapCount = 0;
				selectTab(2, macroIcon, macroLandIcon, macroLabel, macroLandLabel);
			}
		});

		settingTab.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				tapCount = 0;
				checkFirmwareUpdate();
				selectTab(3, settingIcon, settingLandIcon, settingLabel, settingLandLabel);
			}
		});

		settingTabLand.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				tapCount = 0;
				checkFirmwareUpdate();
				selectTab(3, settingIcon, settingLandIcon, settingLabel, settingLandLabel);
			}
		});

		securityTab.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				resetTabColors();
				securityIcon.setColorFilter(getResources().getColor(R.color.colorBlue));
				securityLabel.setTextColor(getResources().getColor(R.color.colorBlue));
				// A 200 ms timer with 100 ms ticks; only onFinish does work, so this is a delay
				// long enough for the highlight to be seen.
				new CountDownTimer(200, 100) {
					@Override
					public void onTick(long l) {}
					@Override
					public void onFinish() {
						securityIcon.setColorFilter(getResources().getColor(R.color.blu_grey));
						securityLabel.setTextColor(getResources().getColor(R.color.blu_grey));
						openSecurityApp();
					}
				}.start();
			}
		});

		cameraTab.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				resetTabColors();
				cameraIcon.setColorFilter(getResources().getColor(R.color.colorBlue));
				cameraLabel.setTextColor(getResources().getColor(R.color.colorBlue));
				new CountDownTimer(200, 100) {
					@Override
					public void onTick(long l) {}
					@Override
					public void onFinish() {
						cameraIcon.setColorFilter(getResources().getColor(R.color.blu_grey));
						cameraLabel.setTextColor(getResources().getColor(R.color.blu_grey));
						openCameraApp();
					}
				}.start();
			}
		});

		securityTabLand.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				resetTabColors();
				securityLandIcon.setColorFilter(getResources().getColor(R.color.colorBlue));
				securityLandLabel.setTextColor(getResources().getColor(R.color.colorBlue));
				new CountDownTimer(200, 100) {
					@Override
					public void onTick(long l) {}
					@Override
					public void onFinish() {
						securityLandIcon.setColorFilter(getResources().getColor(R.color.blu_grey));
						securityLandLabel.setTextColor(getResources().getColor(R.color.blu_grey));
						openSecurityApp();
					}
				}.start();
			}
		});

		cameraTabLand.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				resetTabColors();
				cameraLandIcon.setColorFilter(getResources().getColor(R.color.colorBlue));
				cameraLandLabel.setTextColor(getResources().getColor(R.color.colorBlue));
				new CountDownTimer(200, 100) {
					@Override
					public void onTick(long l) {}
					@Override
					public void onFinish() {
						cameraLandIcon.setColorFilter(getResources().getColor(R.color.blu_grey));
						cameraLandLabel.setTextColor(getResources().getColor(R.color.blu_grey));
						openCameraApp();
					}
				}.start();
			}
		});

		cloudIcon.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			}
		});
	}

	/**
	 * Asks for confirmation with fixed, non-resource title and message texts; the positive button
	 * runs renameAllPan26 and cancel does nothing.
	 */
	private void confirmRename() {
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setTitle("Robin你看看你");
		builder.setMessage("確定重新命名全部的pan26嗎?");
		builder.setNegativeButton(R.string.string_button_cancel, null);
		builder.setPositiveButton("重新命名", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				renameAllPan26();
			}
		});
		builder.create().show();
	}

	/**
	 * Renames pan26 channels on the gateway, numbering devices in the order the sensors come.
	 * Failures are only printed, and the toast shows only when every step succeeds.
	 */
	private void renameAllPan26() {
		try {
			ArrayList<Sensor> sensors = new ArrayList<>();
			for (Sensor sensor : Global_Value.sensors) {
				// The else binds to the inner if, so sensors on non-pan26 devices are skipped as
				// well. Pan26 sensors are skipped when their functype is 44, 420 or 430 or their
				// device uid is 510; all others are kept.
				if (sensor.getDevice().isPan26)
					if ((sensor.getChannel().functype == 44)
							|| (sensor.getChannel().functype == 420)
							|| (sensor.getChannel().functype == 430)
							|| (sensor.getDevice().uid == 510))
						continue;
					else
						sensors.add(sensor);
			}
			int deviceUid = 0, index=0;
			JSONObject targetNames = new JSONObject();
			for (Sensor sensor : sensors) {
				// a new device number starts whenever the device uid changes
				if (deviceUid != 0 && sensor.getDevice().uid != deviceUid) {
					index++;
				}
				deviceUid = sensor.getDevice().uid;
				String sInterface = String.valueOf(sensor.getInterface().uid),
						device = String.valueOf(sensor.getDevice().uid),
						channel = String.valueOf(sensor.getChannel().chid);
				// Keys are interface uid, device uid and channel id joined with dots for gateways
				// below version 2; from version 2 the interface's home_id replaces the interface
				// uid.
				String sUid = Global_Value.GatewayVersionInt < 2 ? sInterface + "." + device + "." + channel
						: String.valueOf(sensor.getInterface().home_id) + "." + device + "." + channel;
				// E.g. channel 2 on the first device becomes "pan26-1(2)".
				targetNames.put(sUid, "pan26-" + String.valueOf(index + 1) + "(" + channel + ")");
				// Sends in batches of 10 names, starting a fresh object for each and pausing 100
				// ms on the calling thread between batches.
				if (targetNames.length() >= 10) {
					JSONObject body = new JSONObject();
					body.put("targetNames", targetNames);
					NetworkManager.setAllJsonUser(getActivity(), body);
					targetNames = new JSONObject();
					Thread.sleep(100);
				}
			}
			// Sends the last partial batch; e.g. 23 names go as 10, 10 and 3.
			if (targetNames.length() > 0) {
				JSONObject body = new JSONObject();
				body.put("targetNames", targetNames);
				NetworkManager.setAllJsonUser(getActivity(), body);
			}
			Toast.makeText(getActivity(), R.string.string_message_done, Toast.LENGTH_SHORT).show();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Forwards cmd 10 to receivers of the "MainActivity" action using the same "cmd" key this
	 * fragment reads.
	 */
	private void sendInitialView() {
		Bundle bundle = new Bundle();
		bundle.putInt("cmd", 10);
		final Intent intent = new Intent("MainActivity");
		intent.putExtras(bundle);
		LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(intent);
	}

	@Override
	public void onResume() {
		super.onResume();
		// The receiver is registered here and removed in onPause, so commands sent while the
		// fragment is paused are not seen.
		IntentFilter filter = new IntentFilter(actionName);
		LocalBroadcastManager.getInstance(getActivity()).registerReceiver(commandReceiver, filter);
	}

	@Override
	public void onPause() {
		LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(commandReceiver);
		super.onPause();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}
}
