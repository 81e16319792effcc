package app.macro;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bluguard.smarthome.R;

import alnenix.com.Main.Defined.BuildinSiren;
import alnenix.com.Main.Defined.Channel;
import alnenix.com.Main.Defined.Global_Value;
import alnenix.com.Main.Defined.MacroInfo;
import alnenix.com.Main.Defined.SceneInfo;
import alnenix.com.Main.Defined.ScheduleInfo;
import alnenix.com.Main.Defined.Sensor;
import alnenix.com.Main.Defined.SensorComps;
import alnenix.com.Main.Util.HomeUtils;
import alnenix.com.Main.view.DialogHelper;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("DefaultLocale")
public class MacroEditFragment extends BaseDialogFragment {
    private GridView gridView;
    private LinearLayout contentLayout2;
    private LinearLayout headerLayout;
    private LinearLayout gridLayout;
    private LinearLayout mainLayout;
    private LinearLayout buttonLayout;
    private TextView durationText;

    private MacroInfo macroInfo;
    private Boolean editLocked;
    public ScheduleInfo schedule;
    private MacroAdapter adapter;
    private SensorGridAdapter alarmAdapter;

    // Available sensors (not yet added to the macro)
    private List<Sensor> availableComps = new ArrayList<Sensor>();
    public ArrayList<Sensor> enabledSensors;

    /**
     * Grid of scenes; tapping one merges its components into the macro's scene.
     */
    class SceneAdapter extends BaseAdapter {
        private Context context;
        private List<SceneInfo> scenes;

        SceneAdapter(Context context, List<SceneInfo> scenes) {
            this.context = context;
            this.scenes = scenes;
        }

        @Override
        public int getCount() {
            return (scenes.size());
        }

        @Override
        public Object getItem(int pos) {
            return (null);
        }

        @Override
        public long getItemId(int pos) {
            return (pos);
        }

        @Override
        @SuppressLint("ViewHolder")
        public View getView(int pos, View convertView, ViewGroup parent) {
            try {
                SceneInfo scene = (SceneInfo) scenes.get(pos).clone();
                // convertView is not reused; a fresh cell is inflated on every call.
                convertView = LayoutInflater.from(getActivity()).inflate(R.layout.item_scene, parent, false);
                LinearLayout back = (LinearLayout) convertView.findViewById(R.id.background);
                ImageView icon = (ImageView) convertView.findViewById(R.id.scene_icon);
                TextView name = (TextView) convertView.findViewById(R.id.scene_name);
                ((TextView) convertView.findViewById(R.id.num)).setVisibility(View.INVISIBLE);
                HomeUtils.scaleIcon(getActivity(), icon);
                // setTextSize takes sp, which Android multiplies by the font scale, so dividing by
                // it keeps the size fixed. At scale 1.25, 20sp is set as 16 and draws at the
                // former 20sp size.
                name.setTextSize(HomeUtils.pxToSp(context, (int) name.getTextSize())
                        / HomeUtils.getFontScale(getActivity()));
                // Cells take the cached height so every grid matches.
                HomeUtils.setHeight(back, HomeUtils.cachedHeight);
                icon.setImageResource(HomeUtils.getResourceId(context, scene.iconName, "scene"));
                name.setText(scene.title);

                back.setOnClickListener(new View.OnClickListener() {
                    @Override
                    @SuppressLint("SetTextI18n")
                    public void onClick(View arg0) {
                        // Add the scene's components that the macro does not hold yet
                        for (SensorComps comps : scene.sensorComps) {
                            int duration = 0;
                            Boolean alreadyAdded = false;
                            for (SensorComps added : macroInfo.sceneInfo.sensorComps) {
                                if (comps.sensor.isTheSameSensor(added.sensor)) {
                                    alreadyAdded = true;
                                    break;
                                }
                            }
                            if (!alreadyAdded) {
                                // When locked, only functype 25 and 1 components are taken; the
                                // rest are skipped.
                                if (editLocked) {
                                    if (comps.sensor.getChannel().functype != 25
                                            && comps.sensor.getChannel().functype != 1) {
                                        continue;
                                    }
                                    // Matches the first component's value. With none present, the
                                    // duration summary shows the component's own value instead.
                                    if (macroInfo.sceneInfo.sensorComps.size() > 0) {
                                        comps.setValue(getActivity(), macroInfo.sceneInfo.sensorComps.get(0).getValue());
                                    } else {
                                        int value = comps.getValue();
                                        if (macroInfo.triggers.size() > 0)
                                            duration = macroInfo.triggers.get(0).duration;
                                        int secDuration = macroInfo.duration;
                                        if (durationText != null) {
                                            durationText.setText(getString(R.string.string_UI_home_security_trigger_duration)+duration+"S/"+getString(R.string.string_UI_home_security_siren_tone)+value+"/"+getString(R.string.string_UI_home_security_duration)+secDuration+"S");
                                        }
                                    }
                                    // Functype 1 becomes the gateway siren component, and its
                                    // value is stored as the scene's built-in siren type.
                                    if (comps.sensor.getChannel().functype == 1) {
                                        comps = new SensorComps(context, Global_Value.GatewaySiren, comps.getValue());
                                        BuildinSiren siren = new BuildinSiren();
                                        siren.siren_type = comps.getValue();
                                        macroInfo.sceneInfo.buildinSiren = siren;
                                    }
                                }
                                macroInfo.sceneInfo.sensorComps.add(comps);
                            }
                        }

                        adapter = new MacroAdapter(context, macroInfo);
                        gridView.setAdapter(adapter);
                        if (alarmAdapter != null) {
                            alarmAdapter.setData(getActivity(), availableComps);
                        }
                        // Scrolls to the cell after the last component.
                        gridView.setSelection(macroInfo.sceneInfo.sensorComps.size());
                    }
                });
            } catch (CloneNotSupportedException e) {
                e.printStackTrace();
            }
            return (convertView);
        }
    }

    /**
     * Grid of sensors that can still be added; tapping one appends a component to the macro's
     * scene.
     */
    class SensorGridAdapter extends BaseAdapter {
        private Context context;
        private List<Sensor> sensors;

        SensorGridAdapter(Context context, List<Sensor> sensors) {
            this.context = context;
            this.sensors = sensors;
        }

        /**
         * Replaces the list and context, then redraws the grid.
         */
        public void setData(Context context, List<Sensor> sensors) {
            this.context = context;
            this.sensors = sensors;
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return (sensors.size());
        }

        @Override
        public Object getItem(int pos) {
            return (null);
        }

        @Override
        public long getItemId(int pos) {
            return (pos);
        }

		@Override
		public View getView(int pos, View convertView, ViewGroup parent) {
            // The cell view comes from a new Sensor built from the list entry.
            Sensor sensor = new Sensor(context, sensors.get(pos));
            View v = new Sensor(context, sensor).getSensorView();

            LinearLayout back = (LinearLayout) v.findViewById(R.id.background);
            back.getLayoutParams().height = HomeUtils.cachedHeight;

            back.setOnClickListener(new View.OnClickListener() {
				@Override
				@SuppressLint("SetTextI18n")
				public void onClick(View arg0) {
                    // A scene holds at most 40 components; at 40 the tap only shows the limit
                    // message and adds nothing.
                    if (macroInfo.sceneInfo.sensorComps.size() >= 40) {
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                DialogHelper.showMessageDialog(getActivity(), R.string.string_message_limited, "", -1, R.string.string_button_ok);
                            }
                        });
                        return;
                    }
                    SensorComps comps = new SensorComps(context, sensor, 0);
                        // The starting value depends on functype: 25 and -5 start at 1, 34 at 150,
                        // and the rest at 0. Functype 1 is swapped for the gateway siren with
                        // siren type 1.
                        switch (sensor.getChannel().functype) {
                            case 25:
                                comps = new SensorComps(context, sensor, 1);
                                break;

                            case 34:
                                comps = new SensorComps(context, sensor, 150);
                                break;

							case 1:
								comps = new SensorComps(context, Global_Value.GatewaySiren, 1);
								macroInfo.sceneInfo.buildinSiren = new BuildinSiren();
                                macroInfo.sceneInfo.buildinSiren.siren_type = 1;
								break;

							// Functype -3 builds no component here; the switch-all dialog edits
							// the scene, and the check further down skips the add.
							case -3:
								DialogHelper.showSwitchAllDialog(getActivity(), macroInfo.sceneInfo, enabledSensors, true);
								break;

							case -5:
								comps = new SensorComps(context, sensor, 1);
								break;

							case 35:
								Sensor ecotilt = sensor;
								try {
									ecotilt = (Sensor) sensor.clone();
								} catch (Exception e) {
									e.printStackTrace();
								}
								comps = new SensorComps(context, ecotilt, 0);
								break;

							case 46:
								Sensor thermostat;
								try {
									thermostat = new Sensor(context, (Sensor) sensor.clone(), false);
								} catch (CloneNotSupportedException e) {
									e.printStackTrace();
									thermostat = null;
								}
								/* 2 pan26 widget must have differrent chid  */
								thermostat.getChannel().chid = nextFreeChannelId();
								comps = new SensorComps(context, thermostat, 1/* action */);

								break;
							
							case 47:{
								Sensor wallpad = null;
								try {
									wallpad = new Sensor(context, (Sensor) sensor.clone(), false);
									wallpad.getChannel().name = sensor.getChannel().name;
								} catch (CloneNotSupportedException e) {
									e.printStackTrace();
								}
								// The free channel is looked up per device uid, so each wallpad
								// copy gets its own chid.
								wallpad.getChannel().chid = nextFreeChannel(wallpad.getDevice().uid);
								comps = new SensorComps(context, wallpad, 1/* action */);

								break;
							}

                            default:
                                comps = new SensorComps(context, sensor, 0);
                                break;

                        }
						
                        // This runs after the switch and replaces whatever it built for functype
                        // 41.
                        if (sensor.getChannel().functype == 41) {
                            comps = new SensorComps(context, sensor, 0, 1713797908L);
                        }

                    // When locked, functype 25 and 1 entries take the first component's value so
                    // they all share one value. An empty scene starts at 1 and refreshes the
                    // summary, using the first trigger's duration or 0 if there are no triggers.
                    if (editLocked) {
                        if (sensor.getChannel().functype == 25 || sensor.getChannel().functype == 1) {
                            if (macroInfo.sceneInfo.sensorComps.size() > 0)
                                comps.setValue(getActivity(), macroInfo.sceneInfo.sensorComps.get(0).getValue());
                            else {
                                int value = 1;
                                comps.setValue(getActivity(), value);
                                int duration = 0;
                                if (macroInfo.triggers.size() > 0)
                                    duration = macroInfo.triggers.get(0).duration;
                                int secDuration = macroInfo.duration;
                                if(durationText != null){
                                    durationText.setText(getString(R.string.string_UI_home_security_trigger_duration)+duration+"S/"+getString(R.string.string_UI_home_security_siren_tone)+value+"/"+getString(R.string.string_UI_home_security_duration)+secDuration+"S");

                                }
                            }
                        }
                    }


					if(sensor.getChannel().functype != -3){
						// Functype -5 entries are put at the front; all others are appended.
						if(sensor.getChannel().functype == -5){
							List<SensorComps> list = new ArrayList<SensorComps>();
							list.add(comps);
							list.addAll(macroInfo.sceneInfo.sensorComps);
							macroInfo.sceneInfo.sensorComps = list;
						}else{
							macroInfo.sceneInfo.sensorComps.add(comps);
						}

                        // Sensors that cannot be added more than once leave the available list
                        if (sensor.getChannel().functype != 35
                                && sensors.get(pos).getChannel().functype != 46
                                && sensors.get(pos).getChannel().functype != 47 && (!Global_Value.multiComps || sensors.get(pos).getChannel().functype == -5 || sensors.get(pos).getChannel().functype == 1)) {
							availableComps.remove(sensor);
						}

						// A new MacroAdapter runs the -3 head-entry rule again on the edited list.
						adapter = new MacroAdapter(context, macroInfo);
						gridView.setAdapter(adapter);
						if (alarmAdapter != null) {
							alarmAdapter.setData(getActivity(), availableComps);
						}
						// With getCount() at size+1, position size is the extra cell after the
						// last component, so the grid scrolls to the end.
						gridView.setSelection(macroInfo.sceneInfo.sensorComps.size());
					}

				}
			});

            return (v);
        }
    }

    /**
     * Shows the macro's components. The constructor fixes the -3 head entry before the list is
     * shown.
     */
    class MacroAdapter extends BaseAdapter {
        private Context context;
        private MacroInfo macroInfo;

        MacroAdapter(Context context, MacroInfo macroInfo) {
            this.context = context;
			// When pan26_all is set and the scene holds a pan26 channel 0, exactly one functype -3
			// entry is kept at the head of the list; otherwise only the first -3 entry found is
			// removed.
			if(Global_Value.pan26_all && containsPan26Sensor(macroInfo.sceneInfo)){
				Boolean hasPan26 = false;
				for(SensorComps comp : macroInfo.sceneInfo.sensorComps){
					if(comp.sensor.getChannel().functype == -3){
						hasPan26 = true;
						break;
					
					}
				}


				if(!hasPan26){
					Channel ch = new Channel(-3);
					Sensor sensor = new Sensor(getActivity(),ch);
					SensorComps comp = new SensorComps(getActivity(),sensor,0);
					List<SensorComps> list = new ArrayList<SensorComps>();
					list.add(comp);
					list.addAll(macroInfo.sceneInfo.sensorComps);
					macroInfo.sceneInfo.sensorComps = list;
				}
			}else{
				for(SensorComps comp:macroInfo.sceneInfo.sensorComps){
					if(comp.sensor.getChannel().functype == -3){
						macroInfo.sceneInfo.sensorComps.remove(comp);
						break;
					}
				}
			}
            this.macroInfo = macroInfo;
        }

		/**
		 * True when any component's device is pan26 on channel 0.
		 */
		private Boolean containsPan26Sensor(SceneInfo sceneInfo){
			Sensor sensor;
			Boolean have_pan26 = false;
			for(SensorComps comp : sceneInfo.sensorComps){
				sensor = comp.sensor;
				if(sensor.getDevice().isPan26 && sensor.getChannel().chid == 0){
					have_pan26 = true;
					break;
				}
			}
			return have_pan26;
		}

		@Override
        public int getCount() {
            // One cell more than there are components, so the grid always has a cell past the last
            // component.
            return (macroInfo.sceneInfo.sensorComps.size() + 1);
        }

        @Override
        public Object getItem(int pos) {
            return (null);
        }

        @Override
        public long getItemId(int pos) {
            return (pos);
        }

    }
}
