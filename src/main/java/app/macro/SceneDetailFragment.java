/*
 * Edits one scene in a dialog fragment. The scene chosen by the "position" argument, or a blank
 * one when position is -1, is cloned into scene and originalScene. It is shown as a grid of
 * components with an add tile at the end, and a second grid offers the sensors that can still be
 * added. Picking a sensor appends a SensorComps to scene and usually drops the sensor from
 * sensorList; deleting a component can put it back. On back, saveScene either sends a whole new
 * scene, or deletes the original components, sends the changed fields and renames, spacing each
 * send by pendingSaves × saveDelayMs.
 */
package app.macro;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import app.network.NetworkManager;
import com.bluguard.smarthome.R;
import alnenix.com.Main.Util.ColorUtil;
import alnenix.com.Main.Util.HomeUtils;
import alnenix.com.Main.view.DialogHelper;

import alnenix.com.Main.Defined.BuildinSiren;
import alnenix.com.Main.Defined.Channel;
import alnenix.com.Main.Defined.Device;
import alnenix.com.Main.Defined.Global_Value;
import alnenix.com.Main.Defined.Interface;
import alnenix.com.Main.Defined.SceneInfo;
import alnenix.com.Main.Defined.Sensor;
import alnenix.com.Main.Defined.SensorComps;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * State is built in onActivityCreated in a fixed order, and the inner adapters share it directly:
 * they read and replace scene.sensorComps, sensorList, componentAdapter and addDeviceAdapter, and
 * they read the scrolling flag.
 */
@SuppressLint({ "DefaultLocale", "SetTextI18n", "InflateParams" })
public class SceneDetailFragment extends BaseDialogFragment {
	//==============================================================================================
	//
	//Constant
	//
	//==============================================================================================
	public static String TAG = "SceneDetailFragment";
	// Labels for 15 to 30 °C in insertion order, each mapped to its Celsius value. The Fahrenheit
	// part uses integer division, so 15 gives 135/5+32 = 59 and 16 gives 144/5 = 28, +32 = 60. The
	// component grid indexes the key array with value/10 - 15, so a stored 220 picks index 7,
	// "22℃/71°F".
	private static Map<String, Integer> TEMP_OPTIONS = new LinkedHashMap<String, Integer>();
	static {
		for (int i=15;i<=30 ;i++){
			int fahrenheit =  i * 9 / 5 + 32;
			TEMP_OPTIONS.put(String.format("%d℃/%d°F", i, fahrenheit), i);
		}
	}

	//==============================================================================================
	//
	//Object
	//
	//==============================================================================================
	
	private SceneInfo scene;
	// Second clone, left as loaded so save can compare against it and delete its components; the
	// channel finders also check it. It stays null for a new scene, and the code shown reads it
	// only when position is not -1.
	private SceneInfo originalScene;
	// Recreated rather than just notified whenever the component list is replaced, so the
	// quick-setting row rule in its constructor runs again.
	private SceneComponentAdapter componentAdapter;
	// Shows sensorList. It is replaced by refreshAddDeviceList when pan26_all is set, and
	// otherwise updated in place through updateSensors.
	private SensorPickerAdapter addDeviceAdapter;

	//==============================================================================================
	//
	//Components
	//
	//==============================================================================================
	private LinearLayout backgroundLayout;
	private LinearLayout barLayout;
	private LinearLayout barLandLayout;
	private LinearLayout idLayout;
	private LinearLayout invisibleLayout;
	private LinearLayout detailLayout;
	private LinearLayout previousButton;
	private LinearLayout previousLandButton;
	private LinearLayout deleteButton;
	private LinearLayout deleteLandButton;
	private LinearLayout titleBarLayout;
	private LinearLayout titleLayout;
	private LinearLayout iconLayout;
	private LinearLayout addDeviceLayout;
	private TextView previousText;
	private TextView deleteText;
	private TextView idText;
	private EditText titleEdit;
	private ImageView iconImage;
	private ImageView previousLandImage;
	private ImageView deleteLandImage;
	private ImageView deleteImage;
	private ImageView invisibleButton;
	private GridView sensorGrid;
	private GridView addDeviceGrid;
	private AlertDialog iconDialog;


	//==============================================================================================
	//
	//Variables
	//
	//==============================================================================================
	private int position;
	// Set by the put*Json helpers when a field is to be sent. saveScene queues the update only
	// while it is true, then clears it.
	private boolean changed = false;
	// Whether the add-device grid is showing; toggled by the trailing add tile.
	private Boolean addMode = false;
	// Set true on any scroll-state change of the component grid and false when a seek bar drag
	// starts. If it is true when the drag ends, the bar reverts to the progress it had at the
	// start of the drag.
	private Boolean scrolling = false;
	// Component grid columns: 1 in portrait, 2 in landscape. The add grid always uses columns + 1.
	private int columns=1;
	// True when a PAN27 interface exists and the title is one of Button 1 to Button 4; it blocks
	// renaming and deleting.
	private Boolean hasPan27Button = false;
	// Shown while saving; cancelled in onPause if set.
	public ProgressDialog progressDialog;
	//==============================================================================================
	//
	//Item List
	//
	//==============================================================================================
	private List<Sensor> sensorList = new ArrayList<Sensor>();
	// Qualifying channel-0 devices not yet in the scene, filled by refreshAddDeviceList. The
	// quick-setting tile appears only while this list is non-empty, and it is passed to the add
	// dialog.
	public ArrayList<Sensor> pan26Sensors = new ArrayList<Sensor>();
	// The same candidates that already have a component, matched by device uid and channel id; the
	// quick-setting row's dialog works on these.
	public ArrayList<Sensor> pan26MatchedSensors = new ArrayList<Sensor>();

	//封包相關
	private Long saveDelayMs = 500L;
	// Count of network sends queued by this fragment. Each delayed step waits pendingSaves ×
	// saveDelayMs, e.g. 2 × 500 = 1000 ms, so the sends and the final dismiss happen in sequence.
	private int pendingSaves = 0;

	//==============================================================================================
	//
	//System Override Method
	//
	//==============================================================================================
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
	    // Only looks up views here. The title and icon views use ids from a different R class than
	    // the rest. Everything that depends on arguments or global state waits for
	    // onActivityCreated.
	    View view = inflater.inflate(R.layout.fragment_scene_detail, container, false);
	    backgroundLayout = (LinearLayout)view.findViewById(R.id.background);
		barLayout = (LinearLayout)view.findViewById(R.id.bar);
		barLandLayout = (LinearLayout)view.findViewById(R.id.bar_land);
		idLayout = (LinearLayout)view.findViewById(R.id.id_layout);
		invisibleLayout = (LinearLayout)view.findViewById(R.id.invisible_layout);
		detailLayout = (LinearLayout)view.findViewById(R.id.detail_layout);
	    previousButton = (LinearLayout)view.findViewById(R.id.bottom_previous);
		previousLandButton = (LinearLayout)view.findViewById(R.id.bottom_previous_land);
	    deleteButton = (LinearLayout)view.findViewById(R.id.bottom_delete);
		deleteLandButton = (LinearLayout)view.findViewById(R.id.bottom_delete_land);
		titleBarLayout = (LinearLayout)view.findViewById(R.id.title_bar_layout);
		titleLayout = (LinearLayout)view.findViewById(R.id.title_layout);
		iconLayout = (LinearLayout)view.findViewById(R.id.icon_layout);
		addDeviceLayout = (LinearLayout)view.findViewById(R.id.add_device_layout);

		previousLandImage = (ImageView)view.findViewById(R.id.img_previous_land);
		deleteLandImage = (ImageView)view.findViewById(R.id.img_delete_land);
	    deleteImage = (ImageView)view.findViewById(R.id.img_delete);
		invisibleButton = (ImageView)view.findViewById(R.id.btn_invisible);
	    previousText = (TextView)view.findViewById(R.id.text_previous);
		deleteText = (TextView)view.findViewById(R.id.text_delete);
		idText = (TextView)view.findViewById(R.id.id_text);
		titleEdit = (EditText)view.findViewById(com.zenvivio.libm2m.R.id.title);
	    iconImage = (ImageView)view.findViewById(com.zenvivio.libm2m.R.id.icon);
		sensorGrid = (GridView)view.findViewById(R.id.grid);
		addDeviceGrid = (GridView)view.findViewById(R.id.add_device_grid);

		LinearLayout detailView = (LinearLayout)view.findViewById(R.id.detail_view);

		return view;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		// Order matters. applyLandscapeLayout sets columns before bindSceneData uses it, and
		// loadSceneInfo must fill scene before applyPan27Restrictions and bindSceneData read it.
		// bindListeners comes once the scene and the adapters exist.
		super.onActivityCreated(savedInstanceState);
		applyLandscapeLayout();
		applyViewSizes();
		loadSceneInfo();
		applyPan27Restrictions();
		bindSceneData();
		bindListeners();
		applyBrandStyle();
	}
	
	@Override
	public void onDestroy() {
		
		// Requests a collection before teardown; the runtime treats the call only as a hint.
		System.gc();
		super.onDestroy();
	}
	
	@Override
	public void onPause() {
	    // Unregisters the receiver added in onResume, so TAG broadcasts reach the fragment only
	    // while it is resumed, and cancels any saving dialog.
	    LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(updateReceiver);
		Global_Value.sSensorObservable.reFreshObserver();
		if(progressDialog!=null)
			progressDialog.cancel();
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();

		// Listens for local broadcasts whose action is TAG; updateReceiver handles the update
		// codes.
		IntentFilter localIntentFilter = new IntentFilter(TAG);
	    LocalBroadcastManager.getInstance(getActivity()).registerReceiver(updateReceiver, localIntentFilter);
	}

	//==============================================================================================
	//
	//View Initialization Helpers
	//
	//==============================================================================================

	/** Switch to landscape layout when screen is landscape */
	private void applyLandscapeLayout(){
		// Only switches to landscape, since portrait is the layout default; later changes in both
		// directions go through refreshLayoutForOrientation.
		if(Global_Value.landScapeMode){
			columns = 2;
			barLayout.setVisibility(View.GONE);
			barLandLayout.setVisibility(View.VISIBLE);
		}
	}

	/** Scale all views to fit current screen DPI and dimensions */
	private void applyViewSizes(){
		// Row heights use the shared HomeUtils.cachedHeight, which the adapters also apply to grid
		// items, so bars and tiles match.
		HomeUtils.scaleTextSize(getActivity(), previousText);
		HomeUtils.scaleTextSize(getActivity(), deleteText);
		HomeUtils.scaleTextSize(getActivity(), idText);

		HomeUtils.setViewHeight(titleBarLayout, HomeUtils.cachedHeight);
		HomeUtils.setViewHeight(idLayout, HomeUtils.cachedHeight);

		HomeUtils.scaleViewMargins(getActivity(), titleBarLayout);
		HomeUtils.scaleViewMargins(getActivity(), detailLayout);
		HomeUtils.scaleViewMargins(getActivity(), idLayout);

		HomeUtils.scaleLayoutPadding(getActivity(), titleLayout);
		HomeUtils.scaleLayoutPadding(getActivity(), iconLayout);

		sensorGrid.setHorizontalSpacing(HomeUtils.gridSpacing);
		sensorGrid.setVerticalSpacing(HomeUtils.gridSpacing);

		HomeUtils.scaleTextSize(getActivity(), titleEdit);
		HomeUtils.scaleLayoutMargins(getActivity(), previousLandImage);
		HomeUtils.scaleLayoutMargins(getActivity(), deleteLandImage);
		HomeUtils.scaleImagePadding(getActivity(), invisibleButton);
	}

	/** Load scene data from arguments and build the sensor list */
	private void loadSceneInfo(){
		// A position of -1 means a new scene. A blank SceneInfo is used, originalScene stays null,
		// and the delete controls are dimmed (images to alpha 100 of 255, text to 0.39 ≈ 100/255),
		// because the delete handlers refuse this case.
		position = getArguments().getInt("position");
		if(position==-1){
			scene = new SceneInfo();
			deleteImage.setImageAlpha(100);
			deleteLandImage.setImageAlpha(100);
			deleteText.setAlpha((float) 0.39);
		}else{
			List<SceneInfo> sceneInfos = Global_Value.sceneInfos;
			try {
				// scene is what the UI edits, and originalScene is kept for comparison. The entry
				// in Global_Value.sceneInfos is replaced only by saveScene.
				scene = (SceneInfo) sceneInfos.get(position).clone();
				originalScene = (SceneInfo) scene.clone();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		// Runs after scene is set because it filters against scene.sensorComps.
		buildSensorList();
	}

	/** Check if scene is a PAN27 button scene and disable title editing and deletion */
	private void applyPan27Restrictions(){
		// Any interface with home_id PAN27 plus a title from Button 1 to Button 4 sets the flag;
		// the loop stops at the first match.
		for(Interface itf : Global_Value.interfaces){
			if(itf.home_id.equals("PAN27") && (scene.title.equals("Button 1") || scene.title.equals("Button 2") || scene.title.equals("Button 3") || scene.title.equals("Button 4"))) {
				hasPan27Button = true;
				break;
			}
		}
		// Uses the same dimming as a new scene. The title and delete click handlers check
		// hasPan27Button to refuse the action.
		if(hasPan27Button){
			titleEdit.setBackgroundResource(R.drawable.bg_item_w);
			deleteImage.setImageAlpha(100);
			deleteLandImage.setImageAlpha(100);
			deleteText.setAlpha((float) 0.39);
		}
	}

	/** Set up adapters, icons, and initial values from scene data */
	private void bindSceneData(){
		HomeUtils.applyDefaultBackground(getActivity(), backgroundLayout);

		// ID 0 hides the label, but its text is still set, e.g. "ID:0".
		if(scene.ID==0) idText.setVisibility(View.INVISIBLE);
		idText.setText("ID:" + scene.ID);

		titleEdit.setText(scene.title);

		iconImage.setImageResource(HomeUtils.getDrawableId(getActivity(), scene.iconName, "scene"));
		// The tag carries the chosen icon name. The icon chooser rewrites it and saving reads it
		// back as a String.
		iconImage.setTag(scene.iconName);

		// The title is never typed into directly; its click handler opens a rename dialog instead.
		titleEdit.clearFocus();
		titleEdit.setFocusable(false);
		titleEdit.setCursorVisible(false);

		invisibleButton.setImageResource((scene.invisible == 1) ? R.drawable.g_enable01 : R.drawable.g_disable01);

		// The component grid shows scene.sensorComps plus an add tile. The add-device grid gets
		// one more column and stays hidden until that tile is tapped.
		componentAdapter = new SceneComponentAdapter(scene);
		sensorGrid.setNumColumns(columns);
		sensorGrid.setAdapter(componentAdapter);

		addDeviceAdapter = new SensorPickerAdapter(getActivity(), sensorList);
		addDeviceGrid.setNumColumns(columns + 1);
		addDeviceGrid.setAdapter(addDeviceAdapter);

		addDeviceLayout.setVisibility(View.GONE);
	}

	/** Set up all click listeners for UI controls */
	private void bindListeners(){
		titleEdit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Fixed button titles cannot be renamed.
				if(hasPan27Button) return;
				titleEdit.setCursorVisible(true);
				DialogHelper.showRenameDialog(getActivity(), titleEdit, TAG);
			}
		});

		invisibleButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Toggles between 1 and 0 on scene only; saving compares the result with
				// originalScene.invisible.
				scene.invisible = (scene.invisible==1 ? 0: 1);
				invisibleButton.setImageResource((scene.invisible == 1) ? R.drawable.g_enable01 : R.drawable.g_disable01);
			}
		});

		previousButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Checks run in this order: empty title, then duplicate title (which broadcasts
				// its own message), then gateway lock. Only after all three pass is the scene
				// saved.
				if(titleEdit.getText().toString().equals("")){
					Toast.makeText(getActivity(), getString(R.string.string_message_title_empty), Toast.LENGTH_SHORT).show();
					return;
				}
				if(checkTitleDuplicate(titleEdit.getText().toString())) return;

				if(Global_Value.gEnableLock==1){
					DialogHelper.showGatewayLockedDialog(getActivity());
					return;
				}
				// The dismiss delay is read after saveScene returns, so it covers the sends queued
				// so far; with pendingSaves at 2 the fragment closes after 1000 ms.
				showSavingDialog();
				saveScene();
				//點完返回後，需等待資料送出才返回上一頁
				Handler postdelay = new Handler();
				postdelay.postDelayed(new Runnable()
				{
					public void run(){
						SceneDetailFragment.this.dismiss();
					}
				}, (pendingSaves * saveDelayMs));
			}
		});

		// Landscape twin of the back button, with identical steps.
		previousLandButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if(titleEdit.getText().toString().equals("")){
					Toast.makeText(getActivity(), getString(R.string.string_message_title_empty), Toast.LENGTH_SHORT).show();
					return;
				}
				if(checkTitleDuplicate(titleEdit.getText().toString())) return;

				if(Global_Value.gEnableLock==1){
					DialogHelper.showGatewayLockedDialog(getActivity());
					return;
				}
				showSavingDialog();
				saveScene();
				//點完返回後，需等待資料送出才返回上一頁
				Handler postdelay = new Handler();
				postdelay.postDelayed(new Runnable()
				{
					public void run(){
						SceneDetailFragment.this.dismiss();
					}
				}, (pendingSaves * saveDelayMs));
			}
		});

		deleteButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Delete is refused for fixed buttons and for a new scene that was never stored.
				if(hasPan27Button) return;

				if(position==-1) return;

				if(Global_Value.gEnableLock==1){
					DialogHelper.showGatewayLockedDialog(getActivity());
					return;
				}

				try {
					// The request body is {"scenes":[{"title":<title>}]}. The scene is then
					// removed from the global list by title, and the scene list is told to refresh
					// with code 100.
					JSONObject titleJSON = new JSONObject();
					titleJSON.put("title", scene.title);
					JSONArray scenes = new JSONArray();
					scenes.put(titleJSON);
					JSONObject jsonobject = new JSONObject();
					jsonobject.put("scenes", scenes);

					NetworkManager.deleteJson(getActivity(), jsonobject);

					List<SceneInfo> sceneInfos = Global_Value.sceneInfos;
					for(SceneInfo sceneInfo : sceneInfos){
						if(sceneInfo.title.equals(scene.title)){
							sceneInfos.remove(sceneInfo);
							break;
						}
					}

					HomeUtils.sendUpdateBroadcast(getActivity(), 100, SceneFragment.ACTION_SCENE);
				} catch (Exception e) {
					e.printStackTrace();
					Log.e("deleteImg", "Error: " + e.getMessage());
					NetworkManager.requestJsonAllRefresh(getActivity());
				}
				SceneDetailFragment.this.dismiss();
			}
		});

		// Landscape twin of the delete button.
		deleteLandButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if(hasPan27Button) return;

				if(position==-1) return;

				if(Global_Value.gEnableLock==1){
					DialogHelper.showGatewayLockedDialog(getActivity());
					return;
				}

				try {
					JSONObject titleJSON = new JSONObject();
					titleJSON.put("title", scene.title);
					JSONArray scenes = new JSONArray();
					scenes.put(titleJSON);
					JSONObject jsonobject = new JSONObject();
					jsonobject.put("scenes", scenes);

					NetworkManager.deleteJson(getActivity(), jsonobject);

					List<SceneInfo> sceneInfos = Global_Value.sceneInfos;
					for(SceneInfo sceneInfo : sceneInfos){
						if(sceneInfo.title.equals(scene.title)){
							sceneInfos.remove(sceneInfo);
							break;
						}
					}

					HomeUtils.sendUpdateBroadcast(getActivity(), 100, SceneFragment.ACTION_SCENE);
				} catch (Exception e) {
					e.printStackTrace();
					Log.e("deleteImg", "Error: " + e.getMessage());
					NetworkManager.requestJsonAllRefresh(getActivity());
				}
				SceneDetailFragment.this.dismiss();
			}
		});

		iconImage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showIconChooser();
			}
		});

		// Any scroll-state change marks scrolling, so a seek bar drag that ends afterwards reverts
		// to its start value.
		sensorGrid.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				scrolling = true;
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

			}
		});
	}

	/** Apply brand-specific styling when the build flag is enabled */
	private void applyBrandStyle(){
		// Applies only when the brand flag is set. It also hides the invisible toggle and the ID
		// row, so those cannot be edited there.
		if(!Global_Value.forBluguard) return;

		iconImage.setBackgroundResource(R.drawable.bg_item_blue);
		titleEdit.setBackgroundResource(R.drawable.bg_item_blue);
		titleEdit.setTextColor(getActivity().getResources().getColor(R.color.colorWhite));
		invisibleLayout.setVisibility(View.GONE);
		idLayout.setVisibility(View.GONE);
	}

	//==============================================================================================
	//
	//Sensor List Builder
	//
	//==============================================================================================

	/** Build the list of available sensors when entering scene detail */
	private void buildSensorList(){
		// Order of the add list: timer tile, interval tile, TCP tile, the addable sensors, then
		// one switch-all tile for each protocol-1 interface.
		if(Global_Value.showTimer)
			sensorList.add(new Sensor(getActivity(), 46));
		// The interval tile is dropped when the scene already has one, so it is offered only while
		// the scene lacks one.
		if(Global_Value.interval) {
			Sensor interval = new Sensor(getActivity(), -5, new Device(505));
			sensorList.add(interval);

			for (int i = 0; i< scene.sensorComps.size(); i++) {
				if (scene.sensorComps.get(i).sensor.isTheSameSensor(interval)) {
					sensorList.remove(interval);
					break;
				}
			}
		}
		// The TCP tile is offered even when the scene already has one.
		if(Global_Value.tcp) {
			Sensor tcp = new Sensor(getActivity(), -6, new Device(507));
			sensorList.add(tcp);
		}
		for(Sensor sensor: Global_Value.sensors_can_add_to_scene){
			sensorList.add(sensor);

			// Without multiComps, a sensor already in the scene is hidden, except functypes 35 and
			// 47, which stay available for repeated adding. With multiComps every addable sensor
			// stays.
			if(!Global_Value.multiComps){
				for (int i = 0; i< scene.sensorComps.size(); i++) {
					if (scene.sensorComps.get(i).sensor.isTheSameSensor(sensor) && sensor.getChannel().functype != 35 && sensor.getChannel().functype != 47) {
						sensorList.remove(sensor);
						break;
					}
				}
			}
		}
		// Switch-all tiles need switchallV2 and gateway version 2 or above. Each tile carries its
		// interface's home_id and protocol and is hidden if the scene already has it.
		if(Global_Value.switchallV2 && Global_Value.GatewayVersionInt >= 2){
			for(Interface itf : Global_Value.interfaces) {
				if (itf.protocol == 1) {
					Sensor switch_all = new Sensor(getActivity(), 23, new Device(510), new Interface(itf.home_id, itf.protocol));
					sensorList.add(switch_all);

					for (int i = 0; i < scene.sensorComps.size(); i++) {
						if (scene.sensorComps.get(i).sensor.isTheSameSensor(switch_all)) {
							sensorList.remove(switch_all);
							break;
						}
					}
				}
			}

		}
		// When pan26_all is set, this call discards the list built above and rebuilds it with the
		// quick-setting tile.
		refreshAddDeviceList();
	}

	/** Refresh the 'Add Devices' grid after scene changes */
	private void refreshAddDeviceList(){
		// Does nothing unless pan26_all is set; in that case sensorList keeps the edits made by
		// the picker and delete handlers.
		if(Global_Value.pan26_all) {
			pan26Sensors = new ArrayList<Sensor>();
			pan26MatchedSensors = new ArrayList<Sensor>();

			for (Sensor sensor : Global_Value.sensors) {
				// Candidates are channel-0 isPan26 devices with security 0, excluding functypes
				// 44, 420 and 430 and device uid 510 (the uid the switch-all tiles use). A
				// candidate goes to pan26MatchedSensors if a component has the same device uid and
				// channel id, and otherwise stays in pan26Sensors.
				if (sensor.getDevice().isPan26 && sensor.getChannel().chid == 0 && sensor.getChannel().functype != 44 && sensor.getDevice().uid != 510 && sensor.getChannel().functype != 420 && sensor.getChannel().functype != 430 && sensor.getDevice().security == 0) {
					pan26Sensors.add(sensor);
					for (int i = 0; i < scene.sensorComps.size(); i++) {
						if (scene.sensorComps.get(i).sensor.getDevice().uid == sensor.getDevice().uid && scene.sensorComps.get(i).sensor.getChannel().chid == sensor.getChannel().chid) {
							pan26Sensors.remove(sensor);
							pan26MatchedSensors.add(sensor);
							break;
						}
					}
				}
			}

			// Rebuilds in the same order as buildSensorList, inserting the quick-setting tile
			// (functype -3) after the TCP tile when there are unmatched candidates.
			List<Sensor> newSensorList =  new ArrayList<Sensor>();
			if(Global_Value.showTimer)
				newSensorList.add(new Sensor(getActivity(), 46));
			if(Global_Value.interval) {
				Sensor interval = new Sensor(getActivity(), -5, new Device(505));
				newSensorList.add(interval);

				for (int i = 0; i< scene.sensorComps.size(); i++) {
					if (scene.sensorComps.get(i).sensor.isTheSameSensor(interval)) {
						newSensorList.remove(interval);
						break;
					}
				}
			}
			if(Global_Value.tcp) {
				Sensor tcp = new Sensor(getActivity(), -6, new Device(507));
				newSensorList.add(tcp);
			}
			if(pan26Sensors.size()>0){
				Sensor pan26Quick = new Sensor(getActivity(), new Channel(-3));
				newSensorList.add(pan26Quick);
			}
			for(Sensor sensor: Global_Value.sensors_can_add_to_scene){
				newSensorList.add(sensor);

				if(!Global_Value.multiComps){
					for (int i = 0; i< scene.sensorComps.size(); i++) {
						if (scene.sensorComps.get(i).sensor.isTheSameSensor(sensor) && sensor.getChannel().functype != 35 && sensor.getChannel().functype != 47) {
							newSensorList.remove(sensor);
							break;
						}
					}
				}
			}
			if(Global_Value.switchallV2 && Global_Value.GatewayVersionInt >= 2){
				for(Interface itf : Global_Value.interfaces) {
					if (itf.protocol == 1) {
						Sensor switch_all = new Sensor(getActivity(), 23, new Device(510), new Interface(itf.home_id, itf.protocol));
						newSensorList.add(switch_all);

						for (int i = 0; i < scene.sensorComps.size(); i++) {
							if (scene.sensorComps.get(i).sensor.isTheSameSensor(switch_all)) {
								newSensorList.remove(switch_all);
								break;
							}
						}
					}
				}

			}
			// A fresh list and a fresh adapter replace the old ones, so later picker and delete
			// edits work on this new list.
			sensorList = newSensorList;
			addDeviceAdapter = new SensorPickerAdapter(getActivity(), sensorList);
			addDeviceGrid.setNumColumns(columns + 1);
			addDeviceGrid.setAdapter(addDeviceAdapter);

		}
	}

	//==============================================================================================
	//
	//Channel Finder
	//
	//==============================================================================================

	public int findFreeChannel(int homeid){
		// Returns the smallest chid not used by a functype-47 component of device homeid, checking
		// the current scene and, for a stored scene, originalScene. With chids 0 and 2 taken it
		// returns 1; with 0 and 1 taken it returns 2. Checking originalScene also keeps channels
		// of components removed during this edit out of reuse.
		int i = 0;
		Boolean isExisted = true;
		while (isExisted) {
			isExisted = false;

			for (int j = 0; j < scene.sensorComps.size(); j++) {
				try {
					// The sensor is cloned only to read it. A failed clone is logged and that
					// component does not count.
					Sensor sensor = (Sensor) scene.sensorComps.get(j).sensor.clone();
					if (sensor.getChannel().functype == 47 && sensor.getDevice().uid == homeid && sensor.getChannel().chid == i) {
						isExisted = true;
						break;
					}
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}
			if (!isExisted && position != -1) {
				for (int j = 0; j < originalScene.sensorComps.size(); j++) {
					try {
						Sensor sensor = (Sensor) originalScene.sensorComps.get(j).sensor.clone();
						if (sensor.getChannel().functype == 47 && sensor.getDevice().uid == homeid && sensor.getChannel().chid == i) {
							isExisted = true;
							break;
						}
					} catch (Exception ex) {
						ex.printStackTrace();
					}
				}
			}
			if(isExisted)
				i++;
		}
		return i;
	}

	// Same search for functype 46 but across all devices: with timers at chids 0 and 1 the next
	// timer gets 2.
	public int findFreeTimerChannel(){
		int i = 0;
		Boolean isExisted = true;
		while(isExisted){
			isExisted = false;

			for(int j=0;j<scene.sensorComps.size();j++){
				try {
					Sensor sensor = (Sensor)scene.sensorComps.get(j).sensor.clone();
					if(sensor.getChannel().functype == 46  && sensor.getChannel().chid == i){
						isExisted = true;
						break;
					}
				}catch ( Exception ex ) {
					ex.printStackTrace();
				}
			}
			if(!isExisted && position != -1){
				for(int j=0;j<originalScene.sensorComps.size();j++){
					try {
						Sensor sensor = (Sensor)originalScene.sensorComps.get(j).sensor.clone();
						if(sensor.getChannel().functype == 46  && sensor.getChannel().chid == i){
							isExisted = true;
							break;
						}
					}catch ( Exception ex ) {
						ex.printStackTrace();
					}
				}
			}
			if(isExisted)
				i++;
		}
		return i;
	}

	// Compares title with every scene, skipping those whose title equals scene.title, i.e. the
	// scene being edited. Each match sends a cmd-27 broadcast to the "MainActivity" action, and
	// any match returns true, which stops the save.
	public Boolean checkTitleDuplicate(String title){
		Boolean isDuplicate = false;
		for(SceneInfo eachSceneInfo : Global_Value.sceneInfos){
			if(!eachSceneInfo.title.equals(scene.title) && eachSceneInfo.title.equals(title)){
				Bundle bundle = new Bundle();
				bundle.putInt("cmd", 27);
				bundle.putString("msg", getActivity().getResources().getString(R.string.string_message_same_title));
				bundle.putInt("length", 0);
				Intent intent = new Intent("MainActivity");
				intent.putExtras(bundle);
				LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(intent);
				isDuplicate = true;
			}
		}
		return isDuplicate;
	}

	// Keeps the first of each group of equal components (by isTheSameSensorComps) and preserves
	// their order. Without multiComps every type is deduplicated; with multiComps only functype 35
	// is. A nonzero functype-35 value is first copied into the interface uid, and fixInterfaces
	// skips functype 35, so that uid is what gets sent.
	public void dedupeSensorComps(){
		ArrayList<SensorComps> etcComponents = new ArrayList<SensorComps>();
		for(SensorComps comp:scene.sensorComps){
			if(comp.sensor.getChannel().functype == 35 && comp.getValue() != 0)
				comp.sensor.getInterface().uid = comp.getValue();

			if(!Global_Value.multiComps){
				boolean isExisted = false;
				for (SensorComps etcComp:etcComponents){
					if(comp.isTheSameSensorComps(etcComp)){
						isExisted = true;
						break;
					}
				}
				if (isExisted)
					continue;
			}else{
				// With multiple components allowed, only functype 35 components are deduplicated
				boolean isExisted = false;
				if(comp.sensor.getChannel().functype == 35)
					for (SensorComps etcComp:etcComponents){
						if(comp.isTheSameSensorComps(etcComp)){
							isExisted = true;
							break;
						}
					}
				if (isExisted)
					continue;
			}
			etcComponents.add(comp);
		}
		scene.sensorComps = etcComponents;
	}

	//==============================================================================================
	//
	//JSON Builder
	//
	//==============================================================================================
	public void putSirenJson(JSONObject makeSceneJason){
		try {
			if (scene.buildinSiren != null) {
				final JSONObject target = new JSONObject();
				target.put("siren_type", scene.buildinSiren.siren_type);
				makeSceneJason.put("buildinSiren", target);
				changed = true;
			}
		}catch (Exception e) {
			e.printStackTrace();
		}
	}
	// Deletes the original components (all except functype 1) and the original built-in siren, so
	// the update that follows carries the full current set. Targets use "if" below gateway version
	// 2 and "home_id" otherwise. Nothing is sent when the original had neither components nor a
	// siren; otherwise pendingSaves is bumped, so later sends wait 500 ms more.
	public void saveSceneChanges(){
		List<SensorComps> etcComps = new ArrayList<SensorComps>();
		for(SensorComps comp: originalScene.sensorComps){
			if(comp.sensor.getChannel().functype != 1)
				etcComps.add(comp);
		}
		BuildinSiren etcBuildinSiren=null;
		if(originalScene.buildinSiren != null)
			etcBuildinSiren = originalScene.buildinSiren;
		if(etcComps.size()>0||etcBuildinSiren != null) try {
			JSONArray comps = new JSONArray();
			for (int i =0;i<etcComps.size();i++) {
				final JSONObject targetDatail = new JSONObject();
				targetDatail.put("dev", etcComps.get(i).sensor.getDevice().uid);
				targetDatail.put("ch", etcComps.get(i).sensor.getChannel().chid);
				if(Global_Value.GatewayVersionInt<2)
					targetDatail.put("if", etcComps.get(i).sensor.getInterface().uid);
				else
					targetDatail.put("home_id", etcComps.get(i).sensor.getInterface().home_id);
				targetDatail.put("target_id", etcComps.get(i).sensor.target_id);
				final JSONObject target = new JSONObject();
				target.put("target", targetDatail);
				comps.put(target);
			}

			JSONObject makeSceneJason = new JSONObject();
			makeSceneJason.put("comps", comps);

			if(etcBuildinSiren != null) {
				JSONObject tempBuilderSiren = new JSONObject();
				tempBuilderSiren.put("siren_type", originalScene.buildinSiren.siren_type);
				makeSceneJason.put("buildinSiren", tempBuilderSiren);
			}

			makeSceneJason.put("title", originalScene.title);
			JSONArray scenes = new JSONArray();
			scenes.put(makeSceneJason);
			JSONObject oldJSON = new JSONObject();
			oldJSON.put("scenes", scenes);

			pendingSaves++;
			NetworkManager.deleteJson(getActivity(), oldJSON);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	// Sends each component except functype 1 with its target and value, giving it a target_id
	// first through assignTargetId. Below gateway version 2, both "if" and "home_id" are written.
	// Functype 41 values come from calculateZigBeeColorDimmerValue instead of getValue. Any
	// component at all marks changed, so an existing scene that has components is always resent.
	public void putComponentsJson(JSONObject makeSceneJason) {

		ArrayList<SensorComps> etcComps = new ArrayList<SensorComps>();
		for(SensorComps comp: scene.sensorComps){
			if(comp.sensor.getChannel().functype != 1)
				etcComps.add(comp);
		}
		if(etcComps.size()>0) {
			changed = true;
			try {
				JSONArray comps = new JSONArray();
				for (int i = 0; i < etcComps.size(); i++) {
					JSONObject targetDatail = new JSONObject();
					targetDatail.put("dev", etcComps.get(i).sensor.getDevice().uid);
					targetDatail.put("ch", etcComps.get(i).sensor.getChannel().chid);
					if(Global_Value.GatewayVersionInt<2)
						targetDatail.put("if", etcComps.get(i).sensor.getInterface().uid);
					targetDatail.put("home_id", etcComps.get(i).sensor.getInterface().home_id);
					assignTargetId(etcComps.get(i));
					targetDatail.put("target_id", etcComps.get(i).sensor.target_id);
					JSONObject target = new JSONObject();
					target.put("target", targetDatail);
					if(etcComps.get(i).sensor.getChannel().functype == 41){
						target.put("value", SensorComps.calculateZigBeeColorDimmerValue(etcComps.get(i)));
					}else
						target.put("value", etcComps.get(i).getValue());

					comps.put(target);
				}
				if(comps.length() > 0)
					makeSceneJason.put("comps", comps);

			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	// The icon tag is the source; it differs from originalScene.iconName only after the chooser
	// has picked another name.
	public void putIconJson(JSONObject makeSceneJason) {
		String iconName = (String) iconImage.getTag();
		if (!iconName.equals(originalScene.iconName)){
			changed = true;
			try {
				scene.iconName = iconName;
				makeSceneJason.put("icon_name", scene.iconName);
			} catch (Exception e) {
				Log.e("SetIcon", "Error: " + e.getMessage());
			}
		 }
	}

	// Sends invisible only when the toggle has left it different from the original.
	public void putInvisibleJson(JSONObject makeSceneJason){
		int invisible = scene.invisible;
		if(invisible != originalScene.invisible) {
			changed = true;

			try {
				makeSceneJason.put("invisible", invisible);
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
	}

	// Returns the lowest ID from 1 to 99 not used in Global_Value.sceneInfos; e.g. IDs 1, 2 and 4
	// give 3. When all 99 are taken it falls back to 1.
	public int nextSceneId(){
		int i;
		for (i = 1; i < 100; i++) {
			Boolean found = false;
			for (SceneInfo eachSceneInfo : Global_Value.sceneInfos) {
				if (i == eachSceneInfo.ID) {
					found = true;
					break;
				}
			}
			if (!found) return i;
		}
		return 1;
	}

	//==============================================================================================
	//
	//Helper Methods
	//
	//==============================================================================================

	/** Show a progress dialog while scene is being saved */
	private void showSavingDialog(){
		// A failure to show the dialog is only logged, and saving goes ahead without it.
		try {
			progressDialog = ProgressDialog.show(getActivity(), "", getString(R.string.string_UI_saving));
		}catch ( Exception ex ) {
			ex.printStackTrace();
		}
	}

	/** Assign a target_id to a component without one in multi-component scenes */
	public void assignTargetId(SensorComps adding_comp){
		// Does nothing without multiComps, and nothing for functype -6 unless its home_id is
		// "system". Only the first equal component still without an id (target_id below 0)
		// changes: its Sensor is replaced by a copy carrying the new id.
		if(!Global_Value.multiComps) return;
		if( adding_comp.getSensor().getChannel().functype==-6 && !adding_comp.getSensor().getInterface().home_id.equals("system") )
			return;
		ArrayList<Integer> existed_target_id = new ArrayList<Integer>();
		for(SensorComps sensorComps:scene.sensorComps) {
			Log.e("mira", "sensorComps.getSensor().target_id: "+sensorComps.getSensor().target_id);
			if (sensorComps.getSensor().target_id >= 0)
				existed_target_id.add(sensorComps.getSensor().target_id);
		}
		int i = 0;
		// the new target_id is the lowest one not already in use
		while(existed_target_id.contains(i)){
			i++;
		}
		// Because callers assign before reading target_id, each call sees the ids given by earlier
		// calls. Three new components in an empty scene get 0, 1 and 2. Existing ids 0 and 5 plus
		// one new component give 1.
		for(SensorComps sensorComps:scene.sensorComps) {
			if (sensorComps.isTheSameSensorComps(adding_comp) && sensorComps.getSensor().target_id < 0) {
				sensorComps.setSensor(new Sensor(getActivity(), sensorComps.getSensor().getInterface(), sensorComps.getSensor().getChannel(), sensorComps.getSensor().getDevice(), false, false, i));
				break;
			}
		}
	}

	/** Save the scene and send the changes */
	public void saveScene(){
		//去除重複的component
		dedupeSensorComps();
		// The quick-setting row exists only for display, added by SceneComponentAdapter, so it is
		// taken out before anything is sent.
		removeQuickSettingComp();

		//永遠使用unit idx
		fixInterfaces();

		// A new scene is sent whole in one setAllJsonUser request with a fresh ID and added to the
		// global list. An existing scene has its old components deleted, then its changed fields
		// sent, then a rename, each step delayed by pendingSaves × saveDelayMs.
		if(position==-1){

			// Title and icon are read from the views here. For an existing scene the title changes
			// only through renameScene.
			scene.title = titleEdit.getText().toString();
			scene.iconName = (String) iconImage.getTag();

			try {
				List<SensorComps> etcComps = scene.sensorComps;
				JSONArray comps = new JSONArray();
				for (int i = 0; i < etcComps.size(); i++) {
					//built-in siren is sent separately
					if (etcComps.get(i).sensor.getChannel().functype == 1)
						continue;

					JSONObject targetDatail = new JSONObject();
					targetDatail.put("dev", etcComps.get(i).sensor.getDevice().uid);
					targetDatail.put("ch", etcComps.get(i).sensor.getChannel().chid);
					if(Global_Value.GatewayVersionInt<2)
						targetDatail.put("if", etcComps.get(i).sensor.getInterface().uid);
					targetDatail.put("home_id", etcComps.get(i).sensor.getInterface().home_id);
					// Called just before target_id is read, so each new component is numbered in
					// turn.
					assignTargetId(etcComps.get(i));
					targetDatail.put("target_id", etcComps.get(i).sensor.target_id);
					JSONObject target = new JSONObject();
					target.put("target", targetDatail);
					if(etcComps.get(i).sensor.getChannel().functype == 41){
						target.put("value", SensorComps.calculateZigBeeColorDimmerValue(etcComps.get(i)));
					}else
						target.put("value", etcComps.get(i).getValue());
					comps.put(target);
				}
				JSONObject makeSceneJason = new JSONObject();
				if (comps.length() > 0)
					makeSceneJason.put("comps", comps);

				if (scene.buildinSiren != null) {
					//Buildin Siren stuff
					JSONObject tempBuilderSiren = new JSONObject();
					tempBuilderSiren.put("siren_type", scene.buildinSiren.siren_type);
					makeSceneJason.put("buildinSiren", tempBuilderSiren);
				}
				makeSceneJason.put("icon_name", scene.iconName);

				makeSceneJason.put("title", scene.title);
				makeSceneJason.put("invisible", scene.invisible);
				// Chosen right before sending, so it reflects the current global list.
				scene.ID = nextSceneId();
				makeSceneJason.put("ID", scene.ID);

				//JSON finished
				JSONArray scenes = new JSONArray();
				scenes.put(makeSceneJason);
				JSONObject oldJSON = new JSONObject();
				oldJSON.put("scenes", scenes);

				NetworkManager.setAllJsonUser(getActivity(), oldJSON);

				// Added only after the send call; if building the JSON throws, the scene is not
				// listed.
				Global_Value.sceneInfos.add(scene);
			} catch (Exception e) {
				Log.e("AddNewSceneInfo", "Error: " + e.getMessage());
			}
		}else{
			try {
				//儲存component
				saveSceneChanges();

				//建立JSON
				JSONObject makeSceneJason = new JSONObject();
				// Each helper adds only its own key and may set changed. The title key is the
				// original title because the rename is a separate, later step.
				putIconJson(makeSceneJason);
				putComponentsJson(makeSceneJason);
				putSirenJson(makeSceneJason);
				putInvisibleJson(makeSceneJason);
				makeSceneJason.put("title", originalScene.title);
				JSONArray scenes = new JSONArray();
				scenes.put(makeSceneJason);
				final JSONObject newJSON = new JSONObject();
				newJSON.put("scenes", scenes);
				// Example: after saveSceneChanges has raised pendingSaves to 1, the update is
				// posted 500 ms out and pendingSaves becomes 2, so the rename below is scheduled
				// at 1000 ms.
				if (changed) {
					changed = false;
					Handler postdelay = new Handler();
					postdelay.postDelayed(new Runnable() {
						public void run() {
							NetworkManager.setAllJsonUser(getActivity(), newJSON);
						}
					}, (pendingSaves * saveDelayMs));

					pendingSaves++;
				}
			} catch (Exception e) {
				e.printStackTrace();
				Log.e("SaveAndSendNewInfo", "Error: " + e.getMessage());
			}

			// Replaces every list entry that has the original title with the edited scene, or
			// appends the scene if none matches.
			Boolean isExisted = false;
			for (int i = 0; i < Global_Value.sceneInfos.size(); i++) {
				if (Global_Value.sceneInfos.get(i).title.equals(originalScene.title)) {
					isExisted = true;
					Global_Value.sceneInfos.set(i, scene);
				}
			}
			if (!isExisted) Global_Value.sceneInfos.add(scene);

			Handler postdelay = new Handler();
			postdelay.postDelayed(new Runnable() {
				public void run() {
					renameScene();
				}
			}, (pendingSaves * saveDelayMs));
		}
		// Code 100 tells the scene list to refresh. It goes out for both new and existing scenes,
		// before the delayed sends run.
		HomeUtils.sendUpdateBroadcast(getActivity(), 100, SceneFragment.ACTION_SCENE);
	}

	//修改Title
	public void renameScene(){
		// Sends ["scenes", old title, new title] only when the title text differs from
		// originalScene.title. It then sets scene.title (the same object saveScene put in the
		// global list), broadcasts code 1 and bumps pendingSaves.
		try {
			String newTitle = titleEdit.getText().toString();
			if (!newTitle.equals(originalScene.title)) {
				final JSONArray reName = new JSONArray();
				reName.put("scenes");
				reName.put(originalScene.title);
				reName.put(newTitle);

				scene.title = newTitle;

				NetworkManager.renameJson(getActivity(), reName);
				HomeUtils.sendUpdateBroadcast(getActivity(), 1, SceneFragment.ACTION_SCENE);
				pendingSaves++;

			}
		}catch ( Exception ex ) {
			ex.printStackTrace();
	    }
	}

	// Removes only the first functype -3 component; SceneComponentAdapter's constructor inserts
	// one only when none is present.
	public void removeQuickSettingComp(){
		for(SensorComps sensorComps:scene.sensorComps) {
			if (sensorComps.sensor.getChannel().functype == -3) {
				scene.sensorComps.remove(sensorComps);
				break;
			}
		}
	}

	// Runs only below gateway version 2. Each component's interface is replaced by one with the
	// same home_id and protocol and a uid equal to its list index, so three components get 0, 1
	// and 2. Functype 35 keeps the uid that dedupeSensorComps copied from its value.
	public void fixInterfaces(){
		if(Global_Value.GatewayVersionInt>=2) return;

		for(int i=0;i< scene.sensorComps.size();i++){
			Sensor beChanged_sensor = scene.sensorComps.get(i).getSensor();
			if(scene.sensorComps.get(i).getSensor().getChannel().functype!=35) {
				scene.sensorComps.get(i).getSensor().setInterface(new Interface(beChanged_sensor.getInterface().home_id, beChanged_sensor.getInterface().protocol, i));
			}
		}
	}

	/** Handle update broadcasts and refresh the UI */
	private BroadcastReceiver updateReceiver = new BroadcastReceiver () {

		@Override
		public void onReceive(Context context, Intent intent) {
			// Each broadcast needs extras with an "update" int. Code 100 refreshes the component
			// grid and the add list in place; 101 rebuilds the component adapter so its
			// quick-setting rule runs again; 59 hides the keyboard when the view exists; 78 relays
			// out for orientation. Other codes are ignored.
			final int update = intent.getExtras().getInt("update");
			switch (update){
				case 100: {
					componentAdapter.notifyDataSetChanged();
					refreshAddDeviceList();
				}
				break;
				case 101:{
					componentAdapter = new SceneComponentAdapter(scene);
					sensorGrid.setAdapter(componentAdapter);
					refreshAddDeviceList();
				}
				break;
				case 59: {
					View view = getView();
					if (null != view) {
						HomeUtils.hideKeyboard(getActivity(), view.getWindowToken());
					}
				}
				break;
				case 78:{
					refreshLayoutForOrientation();
				}
				break;
			}
		}
	};

	/** Update grid columns and layout when device orientation changes */
	public void refreshLayoutForOrientation(){
		// Unlike applyLandscapeLayout, handles both directions and keeps the add grid one column
		// wider than the component grid.
		if(Global_Value.landScapeMode) {
			columns = 2;
			sensorGrid.setNumColumns(columns);
			barLayout.setVisibility(View.GONE);
			barLandLayout.setVisibility(View.VISIBLE);
		}else {
			columns = 1;
			sensorGrid.setNumColumns(columns);
			barLayout.setVisibility(View.VISIBLE);
			barLandLayout.setVisibility(View.GONE);
		}
		if(addDeviceGrid!=null)
			addDeviceGrid.setNumColumns(columns + 1);
		componentAdapter.notifyDataSetChanged();
	}

	/** Open the icon picker dialog to select a scene icon */
	public void showIconChooser(){
		// Offers ic_room_33 through ic_room_99: the loop runs from 0x21 (33) to below 0x64 (100),
		// 67 names in decimal. The dialog is kept in iconDialog so that tapping an icon can
		// dismiss it.
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		View dialogView = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_icon_choose, null);
		GridView iconGrid = (GridView) dialogView.findViewById(R.id.icon_grid);

		ArrayList<String> iconNames = new ArrayList<String>();
		for(int i = 0x21; i < 0x64; i++){
			iconNames.add("ic_room_" + String.valueOf(i));
		}

		IconPickerAdapter iconAdapter = new IconPickerAdapter(iconNames);
		iconGrid.setAdapter(iconAdapter);

		builder.setView(dialogView);
		iconDialog = builder.create();
		iconDialog.show();
	}

	/** Format a delay value given in tenths of a second into a display string */
	public void setDelayText(TextView textView, int value){
		// The value is in tenths of a second, so 25 shows "2.5" followed by the seconds label.
		textView.setText((float)value/10+" "+getString(R.string.string_UI_sec));
	}

	/** Apply sensor state text to a status TextView */
	public  void setSensorStatusText(TextView textView, int value){
		// 0 and 100 map to the off and on text and 107 to the blink text. Any other value returns
		// early and leaves the view's current text.
		int resId = R.string.sensor_status_off;
		switch (value){
			case 0:{
				resId = R.string.sensor_status_off;
				break;
			}
			case 100:{
				resId = R.string.sensor_status_on;
				break;
			}
			case 107:{
				resId = R.string.sensor_status_smart_button_blink;
				break;
			}
			default:{
				return;
			}
		}
		textView.setText(resId);
	}

	/** Decode a remote key code to human-readable text for display */
	public  void setRemoteKeyText(TextView textView, int value){
		// Maps key codes to fixed labels, and case order does not matter. A code with no case,
		// such as 18, shows "Not Used".
		String keyString = "";
		switch (value){
			case 1:{
				keyString = "mute";
				break;
			}
			case 2:{
				keyString = "vol_down";
				break;
			}
			case 3:{
				keyString = "vol_up";
				break;
			}
			case 4:{
				keyString = "ch_up";
				break;
			}
			case 5:{
				keyString = "ch_down";
				break;
			}
			case 6:{
				keyString = "0";
				break;
			}
			case 7:{
				keyString = "1";
				break;
			}
			case 8:{
				keyString = "2";
				break;
			}
			case 9:{
				keyString = "3";
				break;
			}
			case 10:{
				keyString = "4";
				break;
			}
			case 11:{
				keyString = "5";
				break;
			}
			case 12:{
				keyString = "6";
				break;
			}
			case 13:{
				keyString = "7";
				break;
			}
			case 14:{
				keyString = "8";
				break;
			}
			case 15:{
				keyString = "9";
				break;
			}
			case 16:{
				keyString = "prev chan";
				break;
			}

			case 17:{
				keyString = "info";
				break;
			}
			case 19:{
				keyString = "play";
				break;
			}
			case 20:{
				keyString = "stop";
				break;
			}
			case 21:{
				keyString = "pause";
				break;
			}
			case 22:{
				keyString = "fast forward";
				break;
			}
			case 23:{
				keyString = "rewind";
				break;
			}

			case 28:{
				keyString = "guide";
				break;
			}
			case 29:{
				keyString = "menu";
				break;
			}
			case 30:{
				keyString = "arrow up";
				break;
			}
			case 35:{
				keyString = "arrow down";
				break;
			}

			case 36:{
				keyString = "menu ok";
				break;
			}
			case 37:{
				keyString = "quit";
				break;
			}
			case 38:{
				keyString = "TV VCR";
				break;
			}
			case 39:{
				keyString = "power";
				break;
			}
			case 40:{
				keyString = "enter";
				break;
			}
			case 25:{
				keyString = "record";
				break;
			}

			case 103:{
				keyString = "subtitle";
				break;
			}
			case 244:{
				keyString = "toggle";
				break;
			}
			case 241:{
				keyString = "pip";
				break;
			}
			case 32:{
				keyString = "arrow left";
				break;
			}
			case 33:{
				keyString = "arrow right";
				break;
			}
			case 404:{
				keyString = "standby";
				break;
			}

				case 283:{
				keyString = "chap up";
				break;
			}
				case 284:{
				keyString = "chap down";
				break;
			}
				case 285:{
				keyString = "sleep";
				break;
			}
				case 407:{
					keyString = "HDMI1";
				break;
			}
				case 408:{
					keyString = "HDMI2";
					break;
				}
				case 409:{
					keyString = "HDMI3";
					break;
				}
				case 410:{
					keyString = "HDMI4";
					break;
				}
			default:{
				keyString = "Not Used";
				break;
			}
		}

		textView.setText(keyString);
	}

	/** Decode timer value to human-readable format */
	public void setTimerText(TextView statusText, int value){
		// Pads the binary form to eight digits and splits it into two nibbles: the high one × 10
		// is the reset time in minutes, and the low one is the state (0 off, otherwise on). E.g.
		// 49 is 00110001 and shows "30 <minute> / <on>"; 1 shows only the on text because the
		// reset part is 0.
		StringBuilder timerString = new StringBuilder(Integer.toBinaryString(value));
		while (timerString.length() < 8) {
			timerString.insert(0, "0");
		}

		String status1 = timerString.substring(0, 4);
		int auto_reset = Integer.parseInt(status1, 2);

		String status2 = timerString.substring(4, 8);
		int status = Integer.parseInt(status2, 2);

		String text = getString(R.string.string_UI_minute);
		//重置時間有設定顯示重置時間跟狀態，沒有就只顯示狀態
		statusText.setText((auto_reset > 0 ? auto_reset * 10 + " " + text + " / " : "") + ((status == 0) ? getString(R.string.sensor_status_off) : getString(R.string.sensor_status_on)));
	}

	//==============================================================================================
	//
	//Adapters
	//
	//==============================================================================================
	//-----
	private class SensorPickerAdapter extends BaseAdapter {

		private Context context;
		private List<Sensor> sensors;

		/**
		 * Shows sensors as tiles; tapping one turns it into a scene component. It holds the list
		 * it is given, which is the fragment's sensorList when built by the fragment.
		 */
		SensorPickerAdapter(Context _context, List<Sensor> _sensors) {
			context = _context;
			this.sensors = _sensors;
		}
		@Override
		public int getCount() {
			return sensors.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		/**
		 * Swaps in the given list, refreshes the shared sensor observer and redraws.
		 */
		public void updateSensors(Context _context, List<Sensor> _sensors){

			context = _context;
			this.sensors = _sensors;

			Global_Value.sSensorObservable.reFreshObserver();
			notifyDataSetChanged();
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Each tile wraps the listed sensor in a new Sensor for its view. The click handler
			// builds its component from that wrapper but removes the listed object at the same
			// position.
			Sensor sensor = new Sensor(context, sensors.get(position));
			View view = sensor.getSensorView();

			LinearLayout layout = (LinearLayout) view.findViewById(R.id.background);
			layout.getLayoutParams().height = HomeUtils.cachedHeight;

			layout.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View p1) {
					// A scene holds at most 40 components; a tap at that size shows the limit
					// message instead.
					if(scene.sensorComps.size() >= 40){
						getActivity().runOnUiThread(new Runnable() {
							@Override
							public void run(){
								DialogHelper.showMessageDialog(getActivity(), R.string.string_message_limited, "", -1, R.string.string_button_ok);
							}
						});
						return;
					}




					// Initial values by functype: 34 starts at 150, the first temperature option
					// (150/10 - 15 = 0); -5 and 25 start at 1; 1 uses the gateway siren with value
					// 1 and sets the scene's built-in siren type to 1. Types 46 and 47 clone the
					// sensor with a free chid and value 1, and 35 is cloned at 0. All other types
					// start at 0, and -3 opens the quick-setting dialog without adding anything.
					SensorComps sensorcomps = new SensorComps(context, sensor, 0);
					switch (sensor.getChannel().functype){
						case 34:{
							sensorcomps = new SensorComps(context, sensor, 150);
							break;
						}
						case -5:
						case 25:{
							sensorcomps = new SensorComps(context, sensor, 1);
							break;
						}
						case 1:{
							sensorcomps = new SensorComps(context, Global_Value.GatewaySiren, 1);
							BuildinSiren buildinSiren = new BuildinSiren();
							buildinSiren.siren_type = 1;
							scene.buildinSiren = buildinSiren;
							break;
						}
						case -3:{
							DialogHelper.showPan26QuickSettingDialog(getActivity(), scene, pan26Sensors, true);
							return ;
						}


						case 46:{
							Sensor timersensor = null;
							try {
								timersensor = new Sensor(context, (Sensor)sensor.clone(), false);
							} catch (CloneNotSupportedException e) {
								e.printStackTrace();
							}
							timersensor.getChannel().chid = findFreeTimerChannel();
							sensorcomps = new SensorComps(context, timersensor, 1);
							break;
						}
						case 47:{
							Sensor exist_Scene_sensor = null;
							try {
								exist_Scene_sensor = new Sensor(context, (Sensor)sensor.clone(), false);
								exist_Scene_sensor.getChannel().name = sensor.getChannel().name;
							} catch (CloneNotSupportedException e) {
								e.printStackTrace();
							}
							exist_Scene_sensor.getChannel().chid = findFreeChannel(exist_Scene_sensor.getDevice().uid);

							sensorcomps = new SensorComps(context, exist_Scene_sensor, 1);
							break;
						}
						case 35:{
							Sensor cecsensor = sensor;
							try {
								cecsensor = (Sensor)sensor.clone();
							} catch (Exception e) {
								e.printStackTrace();
							}
							sensorcomps = new SensorComps(context, cecsensor, 0);
							break;
						}
					}

					//模擬特殊狀況
					if(sensor.getChannel().functype == 41){
						// Functype 41 replaces whatever was built above with a component that also
						// takes a fixed long argument.
						sensorcomps = new SensorComps(context, sensor, 0, 1713797908L);
					}

					if(sensor.getChannel().functype == -3)
						return;
					// The interval component (-5) goes first in the list; all others are appended.
					if(sensor.getChannel().functype == -5) {
						ArrayList<SensorComps> etcComps = new ArrayList<SensorComps>();
						etcComps.add(sensorcomps);
						etcComps.addAll(scene.sensorComps);
						scene.sensorComps = etcComps;
					}else
						scene.sensorComps.add(sensorcomps);
					// Functypes 47, 46 and 35 stay offered. Otherwise the tile is removed when
					// multiComps is off; when it is on, only -5 and 1 are removed.
					if(sensors.get(position).getChannel().functype!=47&&sensors.get(position).getChannel().functype!=46&&sensors.get(position).getChannel().functype!=35)
						if(!Global_Value.multiComps)
							sensorList.remove(sensors.get(position));
						else if(sensors.get(position).getChannel().functype==-5||sensors.get(position).getChannel().functype==1)
							sensorList.remove(sensors.get(position));
					// The adapter is rebuilt rather than notified so its constructor can add or
					// drop the quick-setting row. The grid then scrolls to the end, where the new
					// item and the add tile are.
					componentAdapter = new SceneComponentAdapter(scene);
					sensorGrid.setAdapter(componentAdapter);
					if(addDeviceAdapter!=null)
						addDeviceAdapter.updateSensors(getActivity(), sensorList);
					sensorGrid.setSelection(scene.sensorComps.size());
				}
			});

			return view;
		}
	}
	//-----
	class SceneComponentAdapter extends BaseAdapter {
		/**
		 * The same SceneInfo the fragment edits; the constructor changes its component list in
		 * place.
		 */
		private SceneInfo scene;
		/**
		 * Seek bar progress when the current drag started; restored if the grid scrolled during
		 * the drag.
		 */
		int pendingProgress=0;
		SceneComponentAdapter(SceneInfo _scene) {
			// With pan26_all set and a channel-0 isPan26 component present, one quick-setting row
			// (functype -3) is put first unless it is already there. Otherwise any such row is
			// removed. saveScene strips the row before sending.
			if(Global_Value.pan26_all && hasPan26Channel(_scene)){

				Boolean exist = false;
				for(SensorComps comp:_scene.sensorComps){
					if(comp.sensor.getChannel().functype == -3){
						exist = true;
						break;
					}
				}

				if(!exist){
					ArrayList<SensorComps> sensorcomps = new ArrayList<SensorComps>();
					sensorcomps.add(new SensorComps(getActivity(), new Sensor(getActivity(), new Channel(-3)), 0));
					sensorcomps.addAll(_scene.sensorComps);
					_scene.sensorComps = sensorcomps;
				}

			}else{
				for(SensorComps comp:_scene.sensorComps) {
					if (comp.sensor.getChannel().functype == -3) {
						_scene.sensorComps.remove(comp);
						break;
					}
				}
			}
			this.scene = _scene;
		}

		private Boolean hasPan26Channel(SceneInfo sceneInfo){
			Boolean has = false;
			for(SensorComps sensorComps : sceneInfo.sensorComps){
				Sensor sensor =sensorComps.sensor;
				if(sensor.getDevice().isPan26 && sensor.getChannel().chid == 0) {
					has = true;
					break;
				}
			}
			return has;
		}

		@Override
		public int getCount() {
			// One extra slot for the add tile at the end.
			return scene.sensorComps.size()+1;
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
			// The add tile toggles the add-device grid; closing the grid also refreshes the shared
			// sensor observer.
			if(position == scene.sensorComps.size()) {
				View view = LayoutInflater.from(getActivity())
						.inflate(R.layout.item_sensor_add, parent, false);
				TextView plusText = (TextView) view.findViewById(R.id.plus);
				HomeUtils.scaleTextSize(getActivity(), plusText);
				HomeUtils.setViewHeight(view, HomeUtils.cachedHeight);
				view.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View p1) {
						if (!addMode) {
							addMode = true;
							addDeviceLayout.setVisibility(View.VISIBLE);
						} else {
							addMode = false;
							addDeviceLayout.setVisibility(View.GONE);
							Global_Value.sSensorObservable.reFreshObserver();
						}
					}
				});
				return view;
			} else {
				SensorComps comps = scene.sensorComps.get(position);
				View view = comps.createSensorCompsView(getActivity());
				final SensorComps final_comps = comps;
				// The matching entry from Global_Value.sensors, when found, supplies the name,
				// icon and type shown; otherwise the component's own sensor is used.
				Sensor real_sensor = comps.getSensor();
				for (Sensor sensor1 : Global_Value.sensors) {
					if (sensor1.isTheSameSensor(comps.getSensor())) {
						real_sensor = sensor1;
						break;
					}
				}

				final Sensor final_sensor = real_sensor;
				// A one-element array, so the listeners below can update the value they share.
				final int[] values = {comps.getValue()};

				FrameLayout layout = (FrameLayout) view.findViewById(R.id.background);
				layout.getLayoutParams().height = HomeUtils.cachedHeight;
				

				LinearLayout deleteImg = (LinearLayout) view.findViewById(R.id.delete_img_layout);
				ImageView img = (ImageView) view.findViewById(R.id.device_icon);
				TextView titleText = (TextView) view.findViewById(com.zenvivio.libm2m.R.id.title);
				titleText.setText(final_sensor.getChannel().name);
				img.setImageResource(final_sensor.getIconResId());

				// The quick-setting row has no delete action.
				if (!(real_sensor.getChannel().functype == -3))
					deleteImg.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							Log.e("mira", "finalSensor2: "+final_sensor.getInterface().uid);
							AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
							String message = (getActivity()).getString( R.string.string_builder_title_confirm_delete);
							builder.setMessage(message);
							builder.setPositiveButton(R.string.string_button_ok,
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(DialogInterface dialog, int which) {
											// After confirmation the component is removed.
											// Functype 1 also clears the built-in siren and puts
											// the sensor back in the add list. Other types except
											// 46 and 0 return to the list when multiComps is off,
											// or when the type is -5.
											scene.sensorComps.remove(final_comps);
											if(final_comps.sensor.getChannel().functype == 1) {
												scene.buildinSiren = null;
												sensorList.add(final_comps.sensor);
											}
											if(final_comps.sensor.getChannel().functype != 46&&final_comps.sensor.getChannel().functype != 0)
												if(!Global_Value.multiComps||final_comps.sensor.getChannel().functype==-5)
													sensorList.add(final_comps.sensor);
											// Removing a channel-0 isPan26 component rebuilds the
											// adapter and the add list, so the quick-setting row
											// and tile follow the change.
											if(final_sensor.getDevice().isPan26 && final_sensor.getChannel().chid == 0){
												componentAdapter = new SceneComponentAdapter(scene);
												sensorGrid.setAdapter(componentAdapter);
												refreshAddDeviceList();
											}else
												componentAdapter.notifyDataSetChanged();
											if(addDeviceAdapter!=null)
												addDeviceAdapter.updateSensors(getActivity(), sensorList);
											dialog.dismiss();
										}
									});
							builder.setNegativeButton(R.string.string_button_cancel, null);
							builder.create().show();
						}
					});

				//總類別，不過這邊只有兩種label跟textfiled，這裡忽略在function內處理
				if (final_sensor.getChannel().functype == 41) {
					final TextView lvText = (TextView) view.findViewById(R.id.value);
					final SeekBar seekbar = (SeekBar) view.findViewById(R.id.Bar);
					final ImageView colorImage = (ImageView) view.findViewById(R.id.color_filter);

					// The color swatch shows the component's stored color, and the picker dialog
					// edits that same component.
					int rgb[] = ColorUtil.toRgb(comps.getZigbee_switch_color());
					colorImage.setColorFilter(Color.rgb(rgb[0], rgb[1], rgb[2]));
					colorImage.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							DialogHelper.showColorPickerDialog(getActivity(), comps, colorImage);
						}
					});

					// Values above 99 display as 99 %; a stored 150 shows 99 but stays 150 until
					// the bar is moved.
					seekbar.setMax(99);
					if (values[0] > 99) {
						seekbar.setProgress(99);
						lvText.setText("99 %");
					} else {
						seekbar.setProgress(values[0]);
						lvText.setText(String.valueOf(values[0]) + " %");
					}

					final SeekBar finalSeekbar = seekbar;
					seekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
						@Override
						public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
							lvText.setText(String.valueOf(seekBar.getProgress()) + " %");
						}

						@Override
						public void onStartTrackingTouch(SeekBar seekBar) {
							scrolling = false;
							pendingProgress = seekBar.getProgress();
						}

						@Override
						public void onStopTrackingTouch(SeekBar seekBar) {
							// If the grid scrolled during the drag, the bar snaps back to its
							// start value and that value is stored; otherwise the dropped position
							// is stored.
							if (!scrolling) {
								lvText.setText(String.valueOf(seekBar.getProgress()) + " %");
								values[0] = finalSeekbar.getProgress();
								comps.setValue(getActivity(), values[0]);
							} else {
								seekBar.setProgress(pendingProgress);
								lvText.setText(String.valueOf(pendingProgress) + " %");
								values[0] = pendingProgress;
								comps.setValue(getActivity(), values[0]);
							}
							componentAdapter.notifyDataSetChanged();
						}
					});
				} else if (final_sensor.getChannel().functype == 24) {
					// Same dimmer handling as above, with a status line instead of a color swatch.
					final TextView lvText = (TextView) view.findViewById(R.id.value);
					final SeekBar seekbar = (SeekBar) view.findViewById(R.id.Bar);
					final TextView statusText = (TextView) view.findViewById(R.id.status);
					statusText.setText(final_sensor.getSensorView().getStatus());

					seekbar.setMax(99);
					if (values[0] > 99) {
						seekbar.setProgress(99);
						lvText.setText("99 %");
					} else {
						seekbar.setProgress(values[0]);
						lvText.setText(String.valueOf(values[0]) + " %");
					}

					final SeekBar finalSeekbar = seekbar;
					seekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
						@Override
						public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
							lvText.setText(String.valueOf(seekBar.getProgress()) + " %");
						}

						@Override
						public void onStartTrackingTouch(SeekBar seekBar) {
							scrolling = false;
							pendingProgress = seekBar.getProgress();
						}

						@Override
						public void onStopTrackingTouch(SeekBar seekBar) {
							if (!scrolling) {
								lvText.setText(String.valueOf(seekBar.getProgress()) + " %");
								values[0] = finalSeekbar.getProgress();
								comps.setValue(getActivity(), values[0]);
							} else {
								seekBar.setProgress(pendingProgress);
								lvText.setText(String.valueOf(pendingProgress) + " %");
								values[0] = pendingProgress;
								comps.setValue(getActivity(), values[0]);
							}
							componentAdapter.notifyDataSetChanged();
						}
					});
				} else if (final_sensor.getChannel().functype == 26) {
					final TextView lvText = (TextView) view.findViewById(R.id.value);
					final SeekBar seekbar = (SeekBar) view.findViewById(R.id.Bar);
					final ImageView statusIcon = (ImageView) view.findViewById(R.id.btn_stop);
					//icon
					final TextView statusText = (TextView) view.findViewById(R.id.status);
					statusText.setText(final_sensor.getSensorView().getStatus());

					seekbar.setMax(99);

					// The stop value is 0xFF for isPan26 or PAN27 devices and 0x67 (103) for all
					// others. A stored stop value displays as 0 % with the stop icon.
					int stopValue =0xFF;
					if(!final_sensor.getDevice().isPan26 && !final_sensor.getInterface().home_id.equals("PAN27"))
						stopValue =0x67;
					seekbar.setProgress((values[0] == stopValue) ? 0 : values[0]);
					lvText.setText((values[0] == stopValue) ? "0 %" : String.valueOf(values[0]) + " %");
					statusIcon.setImageResource((values[0] == stopValue) ? R.drawable.ic_curtain_stop : R.drawable.ic_curtain_play);

					final int finalStopValue = stopValue;
					statusIcon.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View view) {
							// Tapping the icon toggles the value between the stop value and 0 and
							// resets the bar to 0.
							if (values[0] == finalStopValue)
								values[0] = 0;
							else
								values[0] = finalStopValue;
							seekbar.setProgress(0);
							statusIcon.setImageResource((values[0] == finalStopValue) ? R.drawable.ic_curtain_stop : R.drawable.ic_curtain_play);
							comps.setValue(getActivity(), values[0]);
							componentAdapter.notifyDataSetChanged();
						}
					});

					seekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
						@Override
						public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
							lvText.setText(String.valueOf(seekBar.getProgress()) + " %");
						}

						@Override
						public void onStartTrackingTouch(SeekBar seekBar) {
							scrolling = false;
							pendingProgress = seekBar.getProgress();
						}

						@Override
						public void onStopTrackingTouch(SeekBar seekBar) {
							// Storing any dragged position switches the icon back to play.
							if (!scrolling) {
								lvText.setText(String.valueOf(seekBar.getProgress()) + " %");
								values[0] = seekbar.getProgress();
								comps.setValue(getActivity(), values[0]);
								statusIcon.setImageResource(R.drawable.ic_curtain_play);
							} else {
								seekBar.setProgress(pendingProgress);
								lvText.setText(String.valueOf(pendingProgress) + " %");
								values[0] = pendingProgress;
								comps.setValue(getActivity(), values[0]);
							}
							componentAdapter.notifyDataSetChanged();
						}
					});
				} else if (final_sensor.getChannel().functype == -3) {
					// The quick-setting row opens its dialog on the components already matched to
					// candidates.
					titleText.setText(getString(R.string.string_UI_pan26_quick_setting));
					view.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View p1) {
							DialogHelper.showPan26QuickSettingDialog(getActivity(), scene, pan26MatchedSensors, false);
						}
					});
				} else if (final_sensor.getChannel().functype == 32 ||
						final_sensor.getChannel().functype == 33 ||
						final_sensor.getChannel().functype == 34) {

					final TextView statusText = (TextView) view.findViewById(R.id.status);
					statusText.setText(String.valueOf(final_sensor.getSensorView().getStatus()));

					// Types 32 and 33 use the value directly as an index into four options (0 to
					// 3). Type 34 maps tenths of a degree onto TEMP_OPTIONS, e.g. 250 gives index
					// 25 - 15 = 10, "25℃/77°F".
					String[] options;
					String value = "";
					if (final_sensor.getChannel().functype == 32) {
						options = new String[]{"Auto/Auto Low", "Low", "Auto High", "High"};
						value = options[values[0]];
					} else if (final_sensor.getChannel().functype == 33) {
						options = new String[]{"OFF", "Heat", "Cool", "Auto"};
						value = options[values[0]];
					} else {
						options = TEMP_OPTIONS.keySet().toArray(new String[TEMP_OPTIONS.size()]);
						value = options[values[0] / 10 -15];
					}

					statusText.setText(value);

					final String[] finalOptions = options;
					final Sensor finalSensor1 = final_sensor;
					statusText.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View p1) {
							DialogHelper.showOptionDialog(getActivity(), finalSensor1.getChannel().functype, finalOptions, comps, statusText);
							componentAdapter.notifyDataSetChanged();
						}
					});
				} else if (final_sensor.getChannel().functype == 28
						&& final_sensor.getChannel().chid == 0) {

					// Channel 0 of type 28 uses codes 251 to 254 for four relay and dimmer states;
					// any other value leaves the text empty.
					String value = "";
					final int relay_status = comps.getValue();
					TextView statusText = (TextView) view.findViewById(R.id.status);
					switch (relay_status) {
						case 251:
							value = getString(R.string.string_UI_pan26_relay_on);
							break;
						case 252:
							value = getString(R.string.string_UI_pan26_relay_off);
							break;
						case 253:
							value = getString(R.string.string_UI_pan26_dimmer_on2);
							break;
						case 254:
							value = getString(R.string.string_UI_pan26_dimmer_off2);
							break;
						default:
							break;
					}
					statusText.setText(value);
					final TextView finalStatusText = statusText;
					statusText.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View p1) {
							DialogHelper.showRelayDialog(getActivity(), comps, finalStatusText);
							componentAdapter.notifyDataSetChanged();
						}
					});
				} else if (final_sensor.getChannel().functype == 28) {
					// Other type-28 channels show off, on or blink through setSensorStatusText.
					TextView statusText = (TextView) view.findViewById(R.id.status);
					setSensorStatusText(statusText, values[0]);

					final TextView finalStatusText = statusText;
					statusText.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View p1) {
							DialogHelper.showOnOffDialog(getActivity(), comps, finalStatusText);
							componentAdapter.notifyDataSetChanged();
						}
					});
				} else if (final_sensor.getChannel().functype == -6) {
					TextView statusText = (TextView) view.findViewById(R.id.status);
					statusText.setText("Info");
					statusText.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View p1) {
							DialogHelper.showTcpInfoDialog(getActivity(), comps);
						}
					});
				} else if (final_sensor.getChannel().functype == -5) {
					TextView statusText = (TextView) view.findViewById(R.id.status);
					// The value counts 100 ms steps, so 5 shows "500 ms".
					int iinterval=values[0]*100;
					statusText.setText(iinterval+" ms");
					statusText.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View p1) {
							DialogHelper.showIntervalDialog(getActivity(), comps);
							componentAdapter.notifyDataSetChanged();
						}
					});
				} else if (final_sensor.getChannel().functype == -4) {
					TextView statusText = (TextView) view.findViewById(R.id.status);
					setTimerText(statusText, values[0]);

					statusText.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View p1) {
							DialogHelper.showTimerDialog(getActivity(), comps);
							componentAdapter.notifyDataSetChanged();
						}
					});
				} else if (final_sensor.getChannel().functype == 47) {
					// Shows the raw value; tapping it does nothing.
					TextView statusText = (TextView) view.findViewById(R.id.status);
					statusText.setText(String.valueOf(values[0]));
					statusText.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
						}
					});
				} else if (final_sensor.getChannel().functype == 46) {
					TextView statusText = (TextView) view.findViewById(R.id.status);
					setDelayText(statusText, values[0]);
					statusText.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View p1) {
							DialogHelper.showDelayDialog(getActivity(), comps);
							componentAdapter.notifyDataSetChanged();
						}
					});
				} else if (final_sensor.getChannel().functype == 35) {
					TextView statusText = (TextView) view.findViewById(R.id.status);
					setRemoteKeyText(statusText, values[0]);

					final TextView finalStatusText = statusText;
					statusText.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View p1) {
							DialogHelper.showRemoteKeyDialog(getActivity(), comps, finalStatusText);

							componentAdapter.notifyDataSetChanged();
						}
					});

				} else if (final_sensor.getChannel().functype == 25 || final_sensor.getChannel().functype == 1) {

					ImageView siren1 = (ImageView) view.findViewById(R.id.siren1);
					ImageView siren2 = (ImageView) view.findViewById(R.id.siren2);
					ImageView siren3 = (ImageView) view.findViewById(R.id.siren3);
					ImageView siren4 = (ImageView) view.findViewById(R.id.siren4);
					ImageView siren5 = (ImageView) view.findViewById(R.id.siren5);
					ImageView siren6 = (ImageView) view.findViewById(R.id.siren6);
					ImageView siren_mute = (ImageView) view.findViewById(R.id.siren_mute);

					// Index 0 is mute and 1 to 6 are the sirens. The stored value is that index
					// and also selects the red icon, so it has to stay within 0 to 6.
					ArrayList<ImageView> siren_views = new ArrayList<ImageView>();
					siren_views.add(siren_mute);
					siren_views.add(siren1);
					siren_views.add(siren2);
					siren_views.add(siren3);
					siren_views.add(siren4);
					siren_views.add(siren5);
					siren_views.add(siren6);
					//發怒警報器的白色與紅色 icon
					ArrayList<String> onFireSirenIconsWhite = new ArrayList<String>();
					onFireSirenIconsWhite.add("ic_siren_mute_white");
					onFireSirenIconsWhite.add("ic_siren_1_white");
					onFireSirenIconsWhite.add("ic_siren_2_white");
					onFireSirenIconsWhite.add("ic_siren_3_white");
					onFireSirenIconsWhite.add("ic_siren_4_white");
					onFireSirenIconsWhite.add("ic_siren_5_white");
					onFireSirenIconsWhite.add("ic_siren_6_white");
					ArrayList<String> onFireSirenIconsRed = new ArrayList<String>();
					onFireSirenIconsRed.add("ic_siren_mute_red");
					onFireSirenIconsRed.add("ic_siren_1_red");
					onFireSirenIconsRed.add("ic_siren_2_red");
					onFireSirenIconsRed.add("ic_siren_3_red");
					onFireSirenIconsRed.add("ic_siren_4_red");
					onFireSirenIconsRed.add("ic_siren_5_red");
					onFireSirenIconsRed.add("ic_siren_6_red");
					//將所有警報器都變成白色
					for (int i = 0; i < siren_views.size(); i++) {
						siren_views.get(i).setImageResource(HomeUtils.getDrawableId(getActivity(), onFireSirenIconsWhite.get(i), "siren"));
					}
					//再將目前發怒號變成紅色
					siren_views.get(values[0]).setImageResource(HomeUtils.getDrawableId(getActivity(), onFireSirenIconsRed.get(values[0]), "siren"));


					for (int i = 0; i < siren_views.size(); i++) {
						final int index = i;
						final Sensor finalSensor = final_sensor;
						siren_views.get(i).setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								//將所有警報器都變成白色
								for (int i = 0; i < siren_views.size(); i++) {
									siren_views.get(i).setImageResource(HomeUtils.getDrawableId(getActivity(), onFireSirenIconsWhite.get(i), "siren"));
								}
								//將目前按下的警報器變成紅色
								siren_views.get(index).setImageResource(HomeUtils.getDrawableId(getActivity(), onFireSirenIconsRed.get(index), "siren"));
								values[0] = index;
								comps.setValue(getActivity(), values[0]);
								// For the built-in siren the choice is also copied to
								// scene.buildinSiren, which is what saving sends.
								if (finalSensor.getChannel().functype == 1) {
									scene.buildinSiren.siren_type = values[0];
								}
								componentAdapter.notifyDataSetChanged();
							}
						});
					}
				} else {
					// Any other type is an on/off switch: 0xFF is on and anything else shows off,
					// and a tap stores 255 or 0.
					ImageView swith = (ImageView) view.findViewById(R.id.switch1);
					TextView statusText = (TextView) view.findViewById(R.id.status);
					statusText.setText(final_sensor.getSensorView().getStatus());
					swith.setImageResource((values[0] == 0xFF) ? R.drawable.g_enable01 : R.drawable.g_disable01);
					swith.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							//換圖示
							values[0] = (values[0] == 0xFF) ? 0 : 255;
							comps.setValue(getActivity(), values[0]);
							swith.setImageResource((values[0] == 0xFF) ? R.drawable.g_enable01 : R.drawable.g_disable01);
							componentAdapter.notifyDataSetChanged();
						}
					});
				}


				return view;
			}
		}
	}


	class IconPickerAdapter extends BaseAdapter {

		private ArrayList<String> iconNames;

		public IconPickerAdapter(ArrayList<String> names) {
			iconNames = names;
		}

		@Override
		public int getCount() {
			return iconNames.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		private class IconHolder {
			public ImageView image;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			// Recycled rows are reused through IconHolder, but the bitmap is decoded again each
			// time a row is bound.
			IconHolder holder;
			if (convertView == null) {
				holder = new IconHolder();
				convertView = LayoutInflater.from(getActivity()).inflate(R.layout.item_room_icon, parent, false);
				holder.image = (ImageView) convertView.findViewById(R.id.Image);
				if (holder.image.getLayoutParams() != null) {
					HomeUtils.scaleViewHeight(getActivity(), holder.image);
				}
				convertView.setTag(holder);
			} else {
				holder = (IconHolder) convertView.getTag();
			}

			Bitmap pictureBitmap = HomeUtils.decodeRawBitmap(getActivity(), HomeUtils.getDrawableId(getActivity(), iconNames.get(position), "scene"));
			holder.image.setImageBitmap(pictureBitmap);
			holder.image.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Choosing an icon only updates the preview and its tag; nothing is sent until
					// the scene is saved.
					iconDialog.dismiss();
					iconImage.setImageResource(HomeUtils.getDrawableId(getActivity(), iconNames.get(position), "scene"));
					iconImage.setTag(iconNames.get(position));
				}
			});
			return convertView;
		}
	}


}
