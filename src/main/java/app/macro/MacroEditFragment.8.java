package app.macro;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import com.bluguard.smarthome.R;
import alnenix.com.Main.Defined.Global_Value;
import alnenix.com.Main.Defined.MacroInfo;
import alnenix.com.Main.Defined.ScheduleInfo;
import alnenix.com.Main.Defined.Sensor;
import alnenix.com.Main.Defined.SensorComps;
import alnenix.com.Main.Util.ColorUtil;
import alnenix.com.Main.Util.HomeUtils;
import alnenix.com.Main.view.DialogHelper;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

@SuppressLint("DefaultLocale")
public class MacroEditFragment extends BaseDialogFragment {
    /**
     * This map is static, so every instance shares it. Its key order fixes the option order shown
     * for functype 34.
     */
    private static Map<String, Integer> channelNames = new LinkedHashMap<>();
    private GridView gridView;
    private MacroDragAdapter adapter;
    private a.b.g.i.v addView;
    private SensorListListener alarmAdapter;
    public ScheduleInfo scheduleInfo;
    private LinearLayout deleteLandLayout;
    private LinearLayout emptyLayout;
    private LinearLayout titleLayout;
    private LinearLayout backgroundLayout;
    private LinearLayout triggerLayout;
    private LinearLayout clockLayout;
    private LinearLayout dateLayout;
    private TextView durationText;
    private int layoutHeight;
    private List<Sensor> availableComps = new ArrayList<>();
    private Boolean addPanelOpen;
    private Boolean editLocked;
    public ArrayList<Sensor> disabledSensors;

    /**
     * Builds one grid cell per scene component plus a trailing add tile. The cell's controls
     * depend on the channel functype, and each change is written straight back to the component.
     */
    class MacroDragAdapter extends BaseAdapter {

        private Context ct;
        private MacroInfo macroInfo;

        @SuppressLint("SetTextI18n")
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {

            View v = null;


            // The grid holds one more cell than there are components. The position equal to the
            // component count is the add tile, so every lower position maps to a component at the
            // same index.
            if (position == macroInfo.sceneInfo.sensorComps.size()) {
                v = LayoutInflater.from(getActivity()).inflate(R.layout.item_sensor_add, parent, false);
                TextView addPlus = (TextView) v.findViewById(R.id.plus);
                HomeUtils.applyTextStyle(getActivity(), addPlus);
                HomeUtils.setViewHeight(v, HomeUtils.cellHeight);
                v.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (addView != null) {
                            // The visibility is chosen from the old flag value, and the flag is
                            // flipped only afterwards. Closing the panel also refreshes the sensor
                            // observers. addPanelOpen is unboxed here, so it must be set before
                            // the tile can be tapped.
                            addView.setVisibility(addPanelOpen ? View.GONE : View.VISIBLE);
                            if (addPanelOpen) {
                                Global_Value.sSensorObservable.reFreshObserver();
                            }
                            // Scrolls the grid to the add tile, whose position equals the
                            // component count.
                            gridView.setSelection(macroInfo.sceneInfo.sensorComps.size());
                            addPanelOpen = !addPanelOpen;
                        }
                    }
                });
                return v;
            }
            final SensorComps comp = macroInfo.sceneInfo.sensorComps.get(position);
            v = comp.createSensorCompsView(getActivity());


            Sensor info = null;
            // Uses the matching entry from the global sensor list so that name, icon and status
            // come from there. When nothing matches, the component's own sensor is used instead.
            for (Sensor tmp : Global_Value.sensors) {
                if (tmp.isTheSameSensor(comp.getSensor())) {
                    info = tmp;
                    break;
                }
            }

            if (info == null) info = comp.getSensor();
            final Sensor finalInfo = info;

            // A one-element array lets the listeners below change the value. A plain captured
            // local int would have to be effectively final.
            final int[] values = {comp.getValue()};
            ((FrameLayout) v.findViewById(R.id.background)).getLayoutParams().height = HomeUtils.cellHeight;

            LinearLayout deleteLayout = (LinearLayout) v.findViewById(R.id.delete_img_layout);
            ImageView icon = (ImageView) v.findViewById(R.id.device_icon);
            TextView name = (TextView) v.findViewById(com.zenvivio.libm2m.R.id.title);
            name.setText(info.getChannel().name);
            icon.setImageResource(info.getIconResId());

            // Functype -3 components get no delete handler, so tapping their delete area does
            // nothing.
            if (info.getChannel().functype != -3)
                deleteLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        AlertDialog.Builder dialog = new AlertDialog.Builder(getActivity());
                        dialog.setMessage(getActivity().getString(R.string.string_builder_title_confirm_delete));
                        dialog.setPositiveButton(R.string.string_button_ok, new DialogInterface.OnClickListener() {
                            @SuppressLint("SetTextI18n")
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                macroInfo.sceneInfo.sensorComps.remove(comp);
                                // Removing the functype 1 component also clears the scene's
                                // built-in siren.
                                if (comp.sensor.getChannel().functype == 1) {
                                    macroInfo.sceneInfo.buildinSiren = null;
                                }
                                // Functypes 46 and 0 never return to the available list. When
                                // Global_Value.multiComps is set, only functype -5 goes back.
                                if (comp.sensor.getChannel().functype != 46
                                        && comp.sensor.getChannel().functype != 0
                                        && (!Global_Value.multiComps || comp.sensor.getChannel().functype == -5)
                                ) {
                                    availableComps.add(finalInfo);
                                }


                                // For the channel 0 entry of an isPan26 device, the whole adapter
                                // is replaced and the sensor list refreshed. Every other removal
                                // only notifies the existing adapter.
                                if (finalInfo.getDevice().isPan26 && (finalInfo.getChannel().chid == 0)) {
                                    adapter = new MacroDragAdapter(ct, macroInfo);
                                    gridView.setAdapter(adapter);
                                    refreshSensorList();

                                } else
                                    adapter.notifyDataSetChanged();
                                if (alarmAdapter != null) {
                                    alarmAdapter.onSensorListChanged(getActivity(), availableComps);
                                }

                                // Once the last component is gone, the summary is rebuilt with the
                                // tone shown as 0. The trigger duration comes from the first
                                // trigger, or is 0 with no triggers. For example, a first trigger
                                // of 5 and a macro duration of 30 give "<trigger label>5S/<tone
                                // label>0/<duration label>30S".
                                if (macroInfo.sceneInfo.sensorComps.size() == 0) {
                                    int duration;
                                    if (macroInfo.triggers.size() > 0) {
                                        duration = macroInfo.triggers.get(0).duration;
                                    } else
                                        duration = 0;


                                    int d_ = macroInfo.duration;
                                    if (durationText != null) {
                                        durationText.setText(MacroEditFragment.this.getString(R.string.string_UI_home_security_trigger_duration) +
                                                duration
                                                + "S"
                                                + "/"
                                                + MacroEditFragment.this.getString(R.string.string_UI_home_security_siren_tone) + "0"
                                                + "/"
                                                + MacroEditFragment.this.getString(R.string.string_UI_home_security_duration) + d_
                                                + "S"
                                        );
                                    }

                                    adapter.notifyDataSetChanged();

                                }
                                dialog.dismiss();
                            }
                        });
                        dialog.setNegativeButton(R.string.string_button_cancel, null);
                        dialog.create().show();

                    }
                });
            if (info.getChannel().functype == 41) {
                final TextView value = (TextView) v.findViewById(R.id.value);
                SeekBar bar = (SeekBar) v.findViewById(R.id.Bar);
                final ImageView colorFilter = (ImageView) v.findViewById(R.id.color_filter);
                int[] rgb = ColorUtil.toRgb(comp.getZigbee_switch_color());
                colorFilter.setColorFilter(Color.rgb(rgb[0], rgb[1], rgb[2]));
                colorFilter.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        DialogHelper.showColorDialog(getActivity(), comp, colorFilter);
                    }
                });
                // The bar runs from 0 to 99. A stored value above 99 is shown as 99 % but is left
                // unchanged until the user releases the bar.
                bar.setMax(99);
                if (values[0] > 99) {
                    bar.setProgress(99);
                    value.setText("99" + " %");
                } else {
                    bar.setProgress(values[0]);
                    value.setText(String.valueOf(values[0]) + " %");
                }


                bar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

                    @Override
                    public void onStopTrackingTouch(SeekBar arg0) {
                        value.setText(String.valueOf(arg0.getProgress()) + " %");
                        // The value is written only when the touch is released. onProgressChanged
                        // only updates the label, so intermediate positions are never stored.
                        values[0] = arg0.getProgress();
                        comp.setValue(getActivity(), values[0]);
                        adapter.notifyDataSetChanged();
                    }

                    @Override
                    public void onStartTrackingTouch(SeekBar arg0) {

                    }

                    @Override
                    public void onProgressChanged(SeekBar arg0, int arg1, boolean arg2) {
                        value.setText(String.valueOf(arg0.getProgress()) + " %");
                    }
                });

            } else if (info.getChannel().functype == 24) {
                final TextView value = (TextView) v.findViewById(R.id.value);
                SeekBar bar = (SeekBar) v.findViewById(R.id.Bar);
                TextView status = (TextView) v.findViewById(R.id.status);
                status.setText(info.getSensorView().getStatus());
                bar.setMax(99);
                if (values[0] > 99) {
                    bar.setProgress(99);
                    value.setText("99" + " %");
                } else {
                    bar.setProgress(values[0]);
                    value.setText(String.valueOf(values[0]) + " %");
                }


                bar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

                    @Override
                    public void onStopTrackingTouch(SeekBar arg0) {
                        value.setText(String.valueOf(arg0.getProgress()) + " %");
                        values[0] = arg0.getProgress();
                        comp.setValue(getActivity(), values[0]);
                        adapter.notifyDataSetChanged();
                    }

                    @Override
                    public void onStartTrackingTouch(SeekBar arg0) {

                    }

                    @Override
                    public void onProgressChanged(SeekBar arg0, int arg1, boolean arg2) {
                        value.setText(String.valueOf(arg0.getProgress()) + " %");
                    }
                });

            } else if (info.getChannel().functype == 26) {
                final TextView value = (TextView) v.findViewById(R.id.value);
                final SeekBar bar = (SeekBar) v.findViewById(R.id.Bar);
                TextView status = (TextView) v.findViewById(R.id.status);
                final ImageView imageView = (ImageView) v.findViewById(R.id.btn_stop);
                status.setText(info.getSensorView().getStatus());
                bar.setMax(99);
                // value that marks the curtain as stopped for this kind of device
                final int stopValue = info.getDevice().isPan26 || info.getInterface().home_id.equals("PAN27") ? 255 : 103;
                // A stored stop value is shown as 0 % with the stop icon. Any other value is shown
                // as its level with the play icon.
                bar.setProgress(values[0] == stopValue ? 0 : values[0]);
                value.setText((values[0] == stopValue ? "0" : String.valueOf(values[0])) + " %");
                imageView.setImageResource((values[0] == stopValue ? R.drawable.ic_curtain_stop : R.drawable.ic_curtain_play));
                imageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The stop button toggles between the stop value and 0, and it resets the
                        // bar to 0 either way. On a PAN27 interface, 40 becomes 255 and 255
                        // becomes 0.
                        values[0] = values[0] == stopValue ? 0 : stopValue;

                        bar.setProgress(0);
                        imageView.setImageResource((values[0] == stopValue ? R.drawable.ic_curtain_stop : R.drawable.ic_curtain_play));
                        comp.setValue(getActivity(), values[0]);
                        adapter.notifyDataSetChanged();
                    }
                });


                bar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

                    @Override
                    public void onStopTrackingTouch(SeekBar arg0) {
                        // The bar tops out at 99, below both stop values. Any dragged level
                        // therefore means playing, and the icon goes back to play.
                        imageView.setImageResource(R.drawable.ic_curtain_play);
                        value.setText(String.valueOf(arg0.getProgress()) + " %");
                        values[0] = arg0.getProgress();
                        comp.setValue(getActivity(), values[0]);
                        adapter.notifyDataSetChanged();
                    }

                    @Override
                    public void onStartTrackingTouch(SeekBar arg0) {

                    }

                    @Override
                    public void onProgressChanged(SeekBar arg0, int arg1, boolean arg2) {
                        value.setText(String.valueOf(arg0.getProgress()) + " %");
                    }
                });

            } else if (info.getChannel().functype == 25 || info.getChannel().functype == 1) {
                ImageView siren1 = (ImageView) v.findViewById(R.id.siren1);
                ImageView siren2 = (ImageView) v.findViewById(R.id.siren2);
                ImageView siren3 = (ImageView) v.findViewById(R.id.siren3);
                ImageView siren4 = (ImageView) v.findViewById(R.id.siren4);
                ImageView siren5 = (ImageView) v.findViewById(R.id.siren5);
                ImageView siren6 = (ImageView) v.findViewById(R.id.siren6);
                ImageView sirenMute = (ImageView) v.findViewById(R.id.siren_mute);
                // When editLocked is set, the mute option is hidden and no click handlers are
                // attached, so the tones can only be viewed. editLocked is unboxed and must be
                // set.
                if (editLocked) {
                    sirenMute.setVisibility(View.GONE);
                }
                // sirenList, names and _names share one index: 0 is mute and 1 to 6 are tones. The
                // stored value is used directly as that index, so it must lie between 0 and 6.
                final ArrayList<ImageView> sirenList = new ArrayList<>();
                sirenList.add(sirenMute);
                sirenList.add(siren1);
                sirenList.add(siren2);
                sirenList.add(siren3);
                sirenList.add(siren4);
                sirenList.add(siren5);
                sirenList.add(siren6);

                final ArrayList<String> names = new ArrayList<>();
                names.add("ic_siren_mute_white");
                names.add("ic_siren_1_white");
                names.add("ic_siren_2_white");
                names.add("ic_siren_3_white");
                names.add("ic_siren_4_white");
                names.add("ic_siren_5_white");
                names.add("ic_siren_6_white");

                final ArrayList<String> _names = new ArrayList<>();
                _names.add("ic_siren_mute_red");
                _names.add("ic_siren_1_red");
                _names.add("ic_siren_2_red");
                _names.add("ic_siren_3_red");
                _names.add("ic_siren_4_red");
                _names.add("ic_siren_5_red");
                _names.add("ic_siren_6_red");
                for (int sirenActionIndex = 0; sirenActionIndex < sirenList.size(); sirenActionIndex++) {
                    sirenList.get(sirenActionIndex).setImageResource(HomeUtils.getResId(getActivity(), names.get(sirenActionIndex), "siren"));
                }
                // The stored tone's icon switches to its red variant, and every other icon stays
                // white.
                sirenList.get(values[0]).setImageResource(HomeUtils.getResId(getActivity(), _names.get(values[0]), "siren"));
                if (!editLocked)
                    for (final ImageView imageView : sirenList) {
                        // The view's position in sirenList becomes the value stored when it is
                        // tapped.
                        final int i = sirenList.indexOf(imageView);
                        imageView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // All icons reset to white first, so only the tapped one ends up
                                // red.
                                for (int j = 0; j < sirenList.size(); j++) {
                                    sirenList.get(j).setImageResource(HomeUtils.getResId(getActivity(), names.get(j), "siren"));
                                }
                                imageView.setImageResource(HomeUtils.getResId(getActivity(), _names.get(i), "siren"));
                                values[0] = i;
                                comp.setValue(getActivity(), values[0]);
                                // For functype 1 the chosen tone is mirrored into the scene's
                                // buildinSiren, which must be non-null at this point.
                                if (finalInfo.getChannel().functype == 1) {
                                    macroInfo.sceneInfo.buildinSiren.siren_type = values[0];
                                }
                                adapter.notifyDataSetChanged();
                            }
                        });
                    }


            } else if (info.getChannel().functype == 32 || info.getChannel().functype == 33 || info.getChannel().functype == 34) {
                final TextView value = (TextView) v.findViewById(R.id.status);
                final String[] items;

                // For functypes 32 and 33 the stored value indexes the labels directly, so it must
                // be between 0 and 3.
                if (info.getChannel().functype == 32) {

                    items = new String[]{"Auto/Auto Low", "Low", "Auto High", "High"};
                    value.setText(items[comp.getValue()]);

                } else if (info.getChannel().functype == 33) {

                    items = new String[]{"OFF", "Heat", "Cool", "Auto"};
                    value.setText(items[comp.getValue()]);

                } else {

                    // For functype 34 the labels are the channelNames keys in insertion order. The
                    // stored value is indexed as value / 10 - 15 with integer division. For
                    // example, 150 gives index 0, 170 gives index 2, and 175 also gives 2.
                    Set s = channelNames.keySet();
                    items = (String[]) s.toArray(new String[s.size()]);
                    value.setText(items[comp.getValue() / 10 - 15]);
                }

                final Sensor sensorCopy = info;
                value.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        DialogHelper.showOptionsDialog(getActivity(), sensorCopy.getChannel().functype, items, comp, value);
                        adapter.notifyDataSetChanged();
                    }
                });
            } else if (info.getChannel().functype == 28 && info.getChannel().chid == 0) {
                TextView value = (TextView) v.findViewById(R.id.status);
                String txt = "";
                // Only 251 to 254 have labels. Any other value leaves the status empty.
                switch (comp.getValue()) {
                    case 252:
                        txt = getString(R.string.string_UI_pan26_relay_off);
                        break;
                    case 251:
                        txt = getString(R.string.string_UI_pan26_relay_on);
                        break;
                    case 254:
                        txt = getString(R.string.string_UI_pan26_dimmer_off2);
                        break;
                    case 253:
                        txt = getString(R.string.string_UI_pan26_dimmer_on2);
                        break;
                }
                value.setText(txt);

                final TextView statusRef = value;
                value.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        DialogHelper.showPan26ActionDialog(getActivity(), comp, statusRef);
                        adapter.notifyDataSetChanged();
                    }
                });


            } else if (info.getChannel().functype == -3) {
                // Functype -3 shows a fixed title instead of the channel name. Tapping the whole
                // cell opens the quick settings for this scene.
                name.setText(getString(R.string.string_UI_pan26_quick_setting));

                v.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        DialogHelper.showQuickSettingDialog(getActivity(), macroInfo.sceneInfo, disabledSensors, false);
                    }
                });


            } else if (info.getChannel().functype == 28) {
                TextView value = (TextView) v.findViewById(R.id.status);
                setStatusText(value, values[0]);
                final TextView statusRef = value;
                value.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        DialogHelper.showStatusDialog(getActivity(), comp, statusRef);
                        adapter.notifyDataSetChanged();
                    }
                });

            } else if (info.getChannel().functype == 46) {
                TextView value = (TextView) v.findViewById(R.id.status);
                setSecondsText(value, values[0]);

                value.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        DialogHelper.showSecondsDialog(getActivity(), comp);
                        adapter.notifyDataSetChanged();
                    }
                });

            } else if (info.getChannel().functype == -5) {
                TextView value = (TextView) v.findViewById(R.id.status);
                // The value is counted in steps of 100 ms, so 5 shows as "500 ms".
                value.setText(values[0] * 100 + " ms");

                value.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        DialogHelper.showIntervalDialog(getActivity(), comp);
                        adapter.notifyDataSetChanged();
                    }
                });

            } else if (info.getChannel().functype == 47) {
                ((TextView) v.findViewById(R.id.status)).setText(String.valueOf(values[0]));

            } else if (info.getChannel().functype == -4) {
                final TextView value = (TextView) v.findViewById(R.id.status);
                setTimerText(value, values[0]);
                value.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        DialogHelper.showTimerDialog(getActivity(), comp);
                        adapter.notifyDataSetChanged();
                    }
                });

            } else if (info.getChannel().functype == 35) {
                TextView value = (TextView) v.findViewById(R.id.status);
                setKeyCodeText(value, values[0]);

                final TextView statusRef = value;
                value.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        DialogHelper.showKeyCodeDialog(getActivity(), comp, statusRef);
                        adapter.notifyDataSetChanged();
                    }
                });

            } else if (info.getChannel().functype == -6) {
                final TextView value = (TextView) v.findViewById(R.id.status);
                value.setText("Info");
                value.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        DialogHelper.showInfoDialog(getActivity(), comp);
                    }
                });
            } else {
                final ImageView imageView = (ImageView) v.findViewById(R.id.switch1);
                final TextView status = (TextView) v.findViewById(R.id.status);
                CheckBox get_stat_chb = (CheckBox) v.findViewById(R.id.get_switch_chb);
                status.setText(info.getSensorView().getStatus());
                // Only 255 shows the enabled icon. 0, 110 and every other value show disabled.
                imageView.setImageResource(values[0] == 255 ? R.drawable.g_enable01 : R.drawable.g_disable01);
                // Not every cell layout has this checkbox. When it is present, checked means 110
                // and unchecked stores 0.
                if (get_stat_chb != null) {
                    get_stat_chb.setChecked(values[0] == 110);
                    get_stat_chb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

                        @Override
                        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                            values[0] = isChecked ? 110 : 0;
                            comp.setValue(getActivity(), values[0]);
                            // 110 and 0 both differ from 255, so the switch icon always shows
                            // disabled after the checkbox changes.
                            imageView.setImageResource(R.drawable.g_disable01);
                            adapter.notifyDataSetChanged();
                        }
                    });
                }

                imageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // The switch toggles between 255 and 0. A stored 110 counts as off, so the
                        // next tap stores 255.
                        values[0] = values[0] == 255 ? 0 : 255;
                        comp.setValue(getActivity(), values[0]);

                        imageView.setImageResource(values[0] == 255 ? R.drawable.g_enable01 : R.drawable.g_disable01);
                        adapter.notifyDataSetChanged();
                    }
                });

            }
            return v;
        }

    }
}
