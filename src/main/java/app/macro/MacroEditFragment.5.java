package app.macro;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import com.bluguard.smarthome.R;
import alnenix.com.Main.Defined.Global_Value;
import alnenix.com.Main.Defined.MacroInfo;
import alnenix.com.Main.Defined.ScheduleInfo;
import alnenix.com.Main.Defined.Sensor;
import alnenix.com.Main.Util.HomeUtils;

import java.util.ArrayList;
import java.util.List;
import org.json.JSONObject;

@SuppressLint("DefaultLocale")
public class MacroEditFragment extends BaseDialogFragment {
	public static String TAG = "MacroDetailFragment";

	private LinearLayout backgroundLayout, buttonLayout, contentLayout2,
			contentLayout3, barLayout, actionLayout,
			titleBarLayout, titleLayout, detailLayout, iconLayout1,
			contentLayout2Land, contentLayout3Land;

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		// onCreateView has already bound the view fields by now, so the steps below can use them.
		super.onActivityCreated(savedInstanceState);
		applyLandscapeLayout();
		applyViewStyles();
		loadArguments();
		setupContent();
		setupListeners();
		applyTheme();
	}

	@Override
	public View onCreateView(LayoutInflater inflater , ViewGroup container , Bundle savedInstanceState)
	{
		View view = inflater.inflate(R.layout.fragment_macro_detail , container, false);

		backgroundLayout = (LinearLayout) view.findViewById(R.id.background);
		barLayout = (LinearLayout) view.findViewById(R.id.bar);
		actionLayout = (LinearLayout) view.findViewById(R.id.bar_land);
		buttonLayout = (LinearLayout) view.findViewById(R.id.detail_layout);

		contentLayout2 = (LinearLayout) view.findViewById(R.id.bottom_previous);
		contentLayout2Land = (LinearLayout) view.findViewById(R.id.bottom_previous_land);
		contentLayout3 = (LinearLayout) view.findViewById(R.id.bottom_delete);

		contentLayout3Land = (LinearLayout) view
				.findViewById(R.id.bottom_delete_land);
		titleBarLayout = (LinearLayout) view
				.findViewById(R.id.title_bar_layout);
		titleLayout = (LinearLayout) view.findViewById(R.id.title_layout);
		iconLayout1 = (LinearLayout) view.findViewById(R.id.icon_layout1);
		detailLayout = (LinearLayout) view.findViewById(R.id.top_layout);

		previousText = (TextView) view.findViewById(R.id.text_previous);
		deleteText = (TextView) view.findViewById(R.id.text_delete);

		title = (EditText) view.findViewById(com.zenvivio.libm2m.R.id.title);
		icon = (ImageView) view.findViewById(com.zenvivio.libm2m.R.id.icon);
		previousImage = (ImageView) view.findViewById(R.id.img_previous_land);
		deleteImage1 = (ImageView) view.findViewById(R.id.img_delete_land);
		deleteImage2 = (ImageView) view.findViewById(R.id.img_delete);
		addView = (a.b.g.i.v) view.findViewById(R.id.viewpager);

		return view;
	}

	@Override
	public void onDestroy() {
		System.gc();
		super.onDestroy();
	}

	@Override
	public void onPause() {
		// refreshReceiver is passed here and, with the TAG filter, in onResume, so these two calls
		// run once in each resume and pause cycle.
		a.b.g.a.c_2.a(getActivity()).a(refreshReceiver);
        Global_Value.sSensorObservable.reFreshObserver();
		// The saving dialog is cancelled here so it is not left on screen once the fragment
		// pauses.
		if (progressDialog != null)
			progressDialog.cancel();
		
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
		// The filter matches only the action string TAG, so a refresh broadcast must use
		// "MacroDetailFragment" as its action.
		IntentFilter filter = new IntentFilter(TAG);
		a.b.g.a.c_2.a(getActivity()).a(refreshReceiver, filter);
	}

	private EditText title;
	private ImageView icon;
	private BroadcastReceiver refreshReceiver;

	private MacroInfo macroInfo;
	private MacroInfo m_foradd;
	private TextView previousText, deleteText;
	private ImageView previousImage, deleteImage1, deleteImage2;
	public ProgressDialog progressDialog;
	private AlertDialog alertDialog;
	private a.b.g.i.v addView;

	private a.b.g.i.v vp_addThen;
	public ScheduleInfo scheduleInfo;
	private SensorGridAdapter alarmAdapter;
	private int selectedIndex;
	private int columnCount;

	private Boolean changed;

	private class ActionPagerAdapter extends a.b.g.i.q {
		private Context context;
		private List<Sensor> sensors;

		ActionPagerAdapter(Context context, List<Sensor> sensors) {
			this.context = context;
			this.sensors = sensors;
		}

		@Override
		public int a() {
			// There are always two pages: position 0 is the device grid and position 1 is the
			// scene grid.
			return 2;
		}

		@Override
		public int a(Object object) {
			return -2;
		}

		@Override
		public Object a(ViewGroup container, int position) {
			View view = createPageView(position);
			container.addView(view);
			return view;
		}

		@Override
		public void a(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}

		@Override
		public boolean a(View view, Object object) {
			return view == object;
		}

		@SuppressLint("InflateParams")
		View createPageView(int position) {
			// For any position other than 0 or 1 no layout is inflated, configurePage leaves it
			// alone, and null is returned.
			View view = null;
			if (position == 0) {
				LayoutInflater infl = LayoutInflater.from(context);
				view = infl.inflate(R.layout.view_info_then_device, null);
			} else if (position == 1) {
				LayoutInflater infl = LayoutInflater.from(context);
				view = infl.inflate(R.layout.view_info_then_scene, null);
			}
			if (view != null) {
				view.setOnTouchListener(new View.OnTouchListener() {
					@SuppressLint("ClickableViewAccessibility")
					@Override
					public boolean onTouch(View v, MotionEvent event) {
						// Returning false leaves the touch unconsumed, so it still reaches the
						// views below and the pager.
						return false;
					}
				});
			}
			configurePage(view, position);
			return view;
		}

		private void configurePage(View view, int position) {
			if (position == 0) {
				GridView gridView = (GridView) view.findViewById(R.id.grid);
				FrameLayout deviceFrame = (FrameLayout) view
						.findViewById(R.id.then_device_frame);
				TextView deviceText = (TextView) view
						.findViewById(R.id.text_device);
				TextView sceneText = (TextView) view
						.findViewById(R.id.text_scene);
				ImageView imageView = (ImageView) view
						.findViewById(com.zenvivio.libm2m.R.id.image);

				HomeUtils.resizeView(context, gridView);
				HomeUtils.adjustImage(context, imageView);
				HomeUtils.resizeView(context, imageView);
				HomeUtils.resizeView(context, deviceText);
				HomeUtils.resizeView(context, sceneText);

				FrameLayout.LayoutParams deviceMarginParams = (FrameLayout.LayoutParams) deviceText
						.getLayoutParams();
				// The scale is cut to an int before use, so a scale of 1.5 gives w = 1 and leaves
				// the margins unmultiplied before scaleSize.
				int w = (int) HomeUtils.getScale(getActivity());

				deviceMarginParams
						.setMargins(
								HomeUtils.scaleSize(getActivity(),
										(deviceMarginParams.leftMargin * w)),
								HomeUtils
										.scaleSize(getActivity(), deviceMarginParams.topMargin
												* w),
								HomeUtils
										.scaleSize(getActivity(),
												deviceMarginParams.rightMargin
														* w),
								HomeUtils.scaleSize(getActivity(),
										deviceMarginParams.bottomMargin * w));

				// Tapping the scene label on the device page moves the pager to page 1.
				bindPageSwitch(sceneText, 1);

				// Each time page 0 is built, this replaces the alarmAdapter field, so the field
				// always points at the newest device grid.
				alarmAdapter = new SensorGridAdapter(context,
						sensors);
				// The grid has one more column than columnCount, so columnCount 3 gives 4 columns.
				gridView.setNumColumns(columnCount + 1);
				gridView.setAdapter(alarmAdapter);
				// third argument is the layout weight
				LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.MATCH_PARENT,
						LinearLayout.LayoutParams.MATCH_PARENT,
						!Global_Value.landScapeMode ? 5
								: 3);
				deviceFrame.setLayoutParams(layoutParams);
			} else if (position == 1) {
				GridView gridView = (GridView) view.findViewById(R.id.grid);
				FrameLayout sceneFrame = (FrameLayout) view
						.findViewById(R.id.then_scene_frame);
				TextView sceneText = (TextView) view
						.findViewById(R.id.text_scene);
				TextView deviceText = (TextView) view
						.findViewById(R.id.text_device);
				ImageView imageView = (ImageView) view
						.findViewById(com.zenvivio.libm2m.R.id.image);

				HomeUtils.resizeView(context, gridView);
				HomeUtils.adjustImage(context, imageView);
				HomeUtils.resizeView(context, imageView);
				HomeUtils.resizeView(context, sceneText);
				HomeUtils.resizeView(context, deviceText);

				FrameLayout.LayoutParams sceneParams = (FrameLayout.LayoutParams) sceneText
						.getLayoutParams();
				int w = (int) HomeUtils.getScale(getActivity());

				sceneParams
						.setMargins(
								HomeUtils.scaleSize(getActivity(),
										(sceneParams.leftMargin) * w),
								HomeUtils.scaleSize(getActivity(),
										(sceneParams.topMargin) * w),
								HomeUtils.scaleSize(getActivity(),
										(sceneParams.rightMargin) * w),
								HomeUtils.scaleSize(getActivity(),
										(sceneParams.bottomMargin) * w));
				// Tapping the device label on the scene page moves the pager back to page 0.
				bindPageSwitch(deviceText, 0);

				SceneGridAdapter SceneGridAdapter = new SceneGridAdapter(
						context,
						Global_Value.sceneInfos);
				gridView.setNumColumns(columnCount + 1);
				gridView.setAdapter(SceneGridAdapter);

				LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.MATCH_PARENT,
						LinearLayout.LayoutParams.MATCH_PARENT,
						!Global_Value.landScapeMode ? 5
								: 3);
				sceneFrame.setLayoutParams(layoutParams);
			}

		}

		private void bindPageSwitch(View view, final int position) {
			view.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					vp_addThen.setCurrentItem(position);
				}
			});
		}
	}

	class SceneIconAdapter extends BaseAdapter {

		private Context context;
		private ArrayList<String> m_iconlist;

		public SceneIconAdapter(Context context, ArrayList<String> m_iconlist) {
			this.context = context;
			this.m_iconlist = m_iconlist;
		}

		@Override
		public int getCount() {

			return m_iconlist.size();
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
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			IconHolder holder;

			if (convertView == null) {
				holder = new IconHolder();

				LayoutInflater mInflater = LayoutInflater.from(getActivity());
				convertView = mInflater.inflate(R.layout.item_room_icon, parent, false);

				holder.icon = (ImageView) convertView.findViewById(R.id.Image);

				// The icon is resized only when the view is first inflated, so a recycled view is
				// not scaled again.
				if (holder.icon.getLayoutParams() != null) {

					HomeUtils.resizeView(context, (View) holder.icon);
				}

				convertView.setTag(holder);
			} else {
				holder = (IconHolder) convertView.getTag();
			}


			Bitmap bm = HomeUtils.decodeBitmap(getActivity(),
					HomeUtils.getResourceId(getActivity(), m_iconlist.get(position), "scene"));
			
			
			holder.icon.setImageBitmap(bm);

			holder.icon.setOnClickListener(new View.OnClickListener() {

				public void onClick(View arg0) {

					// alertDialog must be set before the grid is clicked, since the click
					// dismisses it.
					alertDialog.dismiss();
					icon.setImageResource(HomeUtils.getResourceId(
							context, m_iconlist.get(position), "room"));
					// The tag keeps the chosen icon's name so it can be read back from the icon
					// view later.
					icon.setTag(m_iconlist.get(position));

				}
			});

			return convertView;
		}

		private class IconHolder {
			public ImageView icon;
		}
	}

	// Returns the lowest channel id not yet taken by a functype 46 sensor
	public int nextFreeChannelId () {
		Boolean needRelease = true;
		Boolean release = false;
		int chid = 0;
		int funtype = 46;
		while (needRelease) {
			release = false;

			for(int index = 0 ; index < macroInfo.sceneInfo.sensorComps.size() ; index++) {
				try {
					Sensor dinfo = (Sensor) macroInfo.sceneInfo.sensorComps.get(index).sensor.clone();

					if (dinfo.getChannel().functype == funtype && dinfo.getChannel().chid == chid) {
						release = true;
						break;
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			// m_foradd's sensors are only checked when selectedIndex is not -1, so with no
			// selection only this macro's own sensors count as taken.
			if(!release && selectedIndex!=-1)
			{
				for(int index = 0 ; index < m_foradd.sceneInfo.sensorComps.size() ; index++) {
					try {
						Sensor dinfo = (Sensor) m_foradd.sceneInfo.sensorComps.get(index).sensor.clone();
						if (dinfo.getChannel().functype == funtype && dinfo.getChannel().chid == chid) {
							release = true;
							break;
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
			if(!release)
				needRelease = false;
			else
				chid++;
		}
		return chid;
	}

	public void saveInvisible(JSONObject editJson) {
		int value = macroInfo.invisible;
		// "invisible" is only written, and changed only set, when the value differs from m_foradd;
		// if the put throws, changed keeps its old value.
		if (value != m_foradd.invisible) {
			try {
				editJson.put("invisible", value);
				changed = true;

			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	public void showSavingDialog() {
		try {
			progressDialog = ProgressDialog.show(getActivity(), "",
					getString(R.string.string_UI_saving));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
