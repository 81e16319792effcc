package app.macro;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bluguard.smarthome.R;

import alnenix.com.Main.Defined.BuildinSiren;
import alnenix.com.Main.Defined.Global_Value;
import alnenix.com.Main.Defined.MacroInfo;
import alnenix.com.Main.Defined.ScheduleInfo;
import alnenix.com.Main.Defined.Sensor;
import alnenix.com.Main.Defined.SensorComps;
import alnenix.com.Main.Util.HomeUtils;
import alnenix.com.Main.view.DialogHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Dialog fragment for editing a macro: its triggers, its actions, its alarm settings and its date
 * schedule. Most state lives in the macroInfo and ScheduleInfo objects, which the views and
 * listeners change in place.
 */
@SuppressLint("DefaultLocale")
public class MacroEditFragment extends BaseDialogFragment {

    public static String TAG = "MacroDetailFragment";

    /**
     * 静态参数表，用于分别显示摄氏度和华氏度
     */
    private static Map<String, Integer> channelNames = new LinkedHashMap<>();

    private a.b.g.i.v pager;
    private a.b.g.i.q pagerAdapter;
    private GridView ifGrid;
    private GridView gridView;
    private TriggerListAdapter ifAdapter;
    private MacroAdapter adapter;
    private a.b.g.i.v subPager;
    private a.b.g.i.q subPagerAdapter;
    private GridView ifSubGrid;
    private SubTriggerAdapter ifSubAdapter;
    private SensorListAdapter secondaryAdapter;
    private TextView infoText;

    public ScheduleInfo mixSchedule;
    public ScheduleInfo dateSchedule;
    public ScheduleInfo originalMixSchedule;
    public ScheduleInfo originalDateSchedule;

    public LinearLayout contentLayout;
    public LinearLayout dateLayout;
    private BuildinSiren siren;
    private ImageView notificationSwitch;
    private LinearLayout backgroundLayout;
    private ImageView durationSwitch;
    private LinearLayout headerLayout;
    private ImageView invisibleSwitch;
    private LinearLayout modeLayout;
    private LinearLayout triggerLayout;
    private LinearLayout emptyLayout;
    private LinearLayout titleLayout;
    private LinearLayout iconLayout;
    private LinearLayout contentLayout2;
    public ProgressDialog progressDialog;
    private LinearLayout buttonLayout;
    private LinearLayout deleteLandLayout;
    private LinearLayout emptyLayout2;
    private LinearLayout barLayout;
    private LinearLayout actionLayout;

    private TextView previousText;
    private TextView deleteText;
    private TextView durationText;
    private AlertDialog confirmDialog;
    private EditText titleEdit;
    private ImageView iconView;
    private ImageView enableIcon, deleteLandIcon;
    private ImageView dateIconView;
    private MacroInfo macroInfo;
    private MacroInfo originalMacro;
    private int selectedIndex;
    private List<Sensor> availableComps = new ArrayList<>();
    private List<Sensor> availableSensors = new ArrayList<>();

    private Boolean addMode = false;
    private Boolean addPanelOpen = false;
    private List<SensorComps> filteredComps = new ArrayList<>();

    private Boolean editLocked = false;
    private Boolean changed = false;
    private int columnCount = 1;
    private int pagerPosition = 0;
    public Map<String, Boolean> sensorEnabled = new HashMap<>();
    public ArrayList<Sensor> enabledSensors = new ArrayList<>(), disabledSensors = new ArrayList<>();

    static {
        for (int i = 15; i <= 30; i++) {
            // Integer division truncates the Fahrenheit value: 15 gives 135 / 5 + 32 = 59, and 16
            // gives 144 / 5 + 32 = 60, not 60.8.
            int h = i * 9 / 5 + 32;
            channelNames.put(String.format("%d℃/%d°F", i, h), i);
        }
    }

    /**
     * 初始化报警设备（chid为0）的启用状态
     */
    private void initSensorStates(List<Sensor> availableSensors) {
        // Only channel 0 of devices with isPan26 set is tracked. Other sensors never get an entry.
        for (Sensor sen : availableSensors) {
            if (sen.getDevice().isPan26 && sen.getChannel().chid == 0) {
                String uid = String.valueOf(sen.getDevice().uid);
                String rchid = String.valueOf(sen.getChannel().chid);
                // The key has the form "home_id.uid.chid", for example "3.1205.0". Other readers
                // of sensorEnabled must build it the same way.
                String pair = String.format("%s.%s.%s", sen.getInterface().home_id, uid, rchid);
                sensorEnabled.put(pair, true); //init value
                // The put just above this line means every matching key ends up mapped to true.
                boolean state = sensorEnabled.get(pair) == null || sensorEnabled.get(pair);
                sensorEnabled.put(pair, state);
            }
        }
    }

    // 处理其他界面发来的刷新广播
    private BroadcastReceiver refreshReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Bundle extras = intent.getExtras();
            String duration;
            // A missing extras bundle or "update" key yields 0, which matches no case. Any case
            // below can therefore rely on extras being non-null.
            int update = extras != null ? extras.getInt("update") : 0;
            switch (update) {
                case 59:
                    // The window token is only reachable while the fragment's view exists.
                    if (getView() != null)
                        HomeUtils.hideKeyboard(getActivity(), getView().getWindowToken());
                    break;
                case 78:
                    updateLayoutMode();
                    break;
                case 100:
                    duration = extras.getString("duration");
                    parseDuration(duration);
                    break;
                case 101:
                    ifAdapter.notifyDataSetChanged();
                    break;
                case 102:
                    // A new adapter is built instead of calling notify, so the grid binds to
                    // whatever object macroInfo refers to now.
                    adapter = new MacroAdapter(context, macroInfo);
                    gridView.setAdapter(adapter);
                    refreshSensorList();
                    break;
                case 103:
                    // Both grids get new adapters before the duration is parsed.
                    ifAdapter = new TriggerListAdapter(context, macroInfo);
                    ifGrid.setAdapter(ifAdapter);
                    adapter = new MacroAdapter(context, macroInfo);
                    gridView.setAdapter(adapter);
                    duration = extras.getString("duration");
                    parseDuration(duration);
                    break;
                case 104:
                    try {
                        // Bundle.getInt returns 0 when "AndDuration" is absent, so a missing key
                        // clears trigger_timeout.
                        int duration1 = extras.getInt("AndDuration");
                        macroInfo.trigger_timeout = duration1;
                        ifAdapter.notifyDataSetChanged();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
            }
        }
    };

    /**
     * Also resets the Daily entry if it is in the array. Text colour changes only for forBluguard.
     */
    private void markDaysOff(TextView[] textViews) {
        for (TextView textView : textViews) {
            textView.setBackgroundResource(R.drawable.bg_edittext_gray);
            if (Global_Value.forBluguard) {
                textView.setTextColor(getResources().getColor(R.color.text_grey));
            }
        }
    }

    private void markDaysOn(TextView[] textViews) {
        for (TextView textView : textViews) {
            textView.setBackgroundResource(Global_Value.forBluguard ? R.drawable.bg_item_blue : R.drawable.bg_yellow);
            if (Global_Value.forBluguard) {
                textView.setTextColor(getResources().getColor(R.color.colorWhite));
            }
        }
    }

    /**
     * The data resets below run only when emptyLayout2 exists, not merely when the schedule has no
     * triggers.
     */
    private void refreshTriggerVisibility() {
        if (dateSchedule != null && macroInfo.triggers.size() == 0) {
            if (emptyLayout2 != null) {
                emptyLayout2.setVisibility(LinearLayout.INVISIBLE);
                macroInfo.duration = 0;
                // A single notification entry is replaced by "" so the list keeps a size of 1.
                if (macroInfo.enabled_notifications != null && macroInfo.enabled_notifications.size() == 1) {
                    macroInfo.enabled_notifications.clear();
                    macroInfo.enabled_notifications.add("");
                }
                if (notificationSwitch != null) {
                    notificationSwitch.setImageResource(R.drawable.g_disable01);
                }
            }
        } else {
            if (emptyLayout2 != null) {
                emptyLayout2.setVisibility(LinearLayout.VISIBLE);
            }
        }
    }

    /**
     * 创建当前报警设备的配置显示状态
     */
    @SuppressLint({"InflateParams", "SetTextI18n"})
    private View createAlarmView() {
        // With a null parent, the layout params from the root of item_home_security_alarm are not
        // applied.
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.item_home_security_alarm, null);
        TextView name = (TextView) view.findViewById(R.id.alarm_title);
        durationText = (TextView) view.findViewById(R.id.alarm_status);
        ImageView lockImg = (ImageView) view.findViewById(R.id.lock_img);
        LinearLayout layout = (LinearLayout) view.findViewById(R.id.item_background);
        // The scaled 10 is multiplied by screen density and then truncated to whole pixels.
        int padding = (int) (HomeUtils.scaleDimension(getActivity(), 10) * HomeUtils.getDensity(getActivity()));
        view.setPadding(padding, 0, padding, 0);
        HomeUtils.scaleTextSize(getActivity(), name);
        HomeUtils.scaleTextSize(getActivity(), durationText);
        HomeUtils.setViewHeight(layout, HomeUtils.cachedHeight);
        lockImg.setImageResource(macroInfo.enabled == 1 ? R.drawable.w_lock : R.drawable.w_lockun);
        // Shows the first trigger's duration and the first sensorComps value as the tone. An empty
        // list shows 0.
        int duration = macroInfo.triggers.size() > 0 ? macroInfo.triggers.get(0).duration : 0;
        int tone = macroInfo.sceneInfo.sensorComps.size() > 0 ? macroInfo.sceneInfo.sensorComps.get(0).getValue() : 0;
        final int rduration = macroInfo.duration;
        // The result looks like "<trigger duration>3S/<siren tone>2/<duration>10S".
        String strDur = getString(R.string.string_UI_home_security_trigger_duration) + duration + "S/" + getString(R.string.string_UI_home_security_siren_tone) + tone + "/" + getString(R.string.string_UI_home_security_duration) + rduration + "S";
        durationText.setText(strDur);
        durationText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DialogHelper.showAlarmDialog(getActivity(), durationText, macroInfo, false);
            }
        });
        lockImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Toggles between 0 and 1. Any value other than 1 becomes 1.
                macroInfo.enabled = macroInfo.enabled == 1 ? 0 : 1;
                lockImg.setImageResource(macroInfo.enabled == 1 ? R.drawable.w_lock : R.drawable.w_lockun);
            }
        });
        return view;
    }

    /**
     * 根据厂商类型更新生成
     */
    private void applyBluguardStyle() {
        if (!Global_Value.forBluguard) return;
        iconView.setBackgroundResource(R.drawable.bg_item_blue);
        titleEdit.setBackgroundResource(R.drawable.bg_item_blue);
        titleEdit.setTextColor(getResources().getColor(R.color.colorWhite));
    }

    /**
     * 根据横竖屏显示状态更新布局
     */
    private void applyLandscapeLayout() {
        // Outside landscape, columnCount and the bar visibility are left as they are, not reset.
        if (Global_Value.landScapeMode) {
            columnCount = 2;
            barLayout.setVisibility(LinearLayout.GONE);
            actionLayout.setVisibility(LinearLayout.VISIBLE);
        }
    }

    /**
     * 根据屏幕密度应用元素布局
     */
    private void applyViewStyles() {
        HomeUtils.scaleTextSize(getActivity(), previousText);
        HomeUtils.scaleTextSize(getActivity(), deleteText);
        HomeUtils.setViewHeight(emptyLayout, HomeUtils.cachedHeight);
        HomeUtils.scaleViewMargins(getActivity(), emptyLayout);

        HomeUtils.scaleViewMargins(getActivity(), buttonLayout);

        HomeUtils.scaleLayoutPadding(getActivity(), titleLayout);
        HomeUtils.scaleLayoutPadding(getActivity(), iconLayout);

        HomeUtils.scaleTextSize(getActivity(), titleEdit);
        HomeUtils.scaleLayoutMargins(getActivity(), enableIcon);
        HomeUtils.scaleLayoutMargins(getActivity(), deleteLandIcon);
    }

    /**
     * 创建时间计划详情 日期为Week; 时间为Start和End; 没有时间为Daily
     */
    @SuppressLint("InflateParams")
    private View createDateDetailView() {
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.view_date_detail, null);
        LinearLayout detail1 = (LinearLayout) view.findViewById(R.id.detail_1);
        LinearLayout detail2 = (LinearLayout) view.findViewById(R.id.detail_2);
        LinearLayout detail3 = (LinearLayout) view.findViewById(R.id.detail_3);
        LinearLayout detail4 = (LinearLayout) view.findViewById(R.id.detail_4);
        LinearLayout mSunday = (LinearLayout) view.findViewById(R.id.layout_sunday);
        LinearLayout mMonday = (LinearLayout) view.findViewById(R.id.layout_monday);
        LinearLayout mTuesday = (LinearLayout) view.findViewById(R.id.layout_tuesday);
        LinearLayout mWednsday = (LinearLayout) view.findViewById(R.id.layout_wednsday);
        LinearLayout mThursday = (LinearLayout) view.findViewById(R.id.layout_thursday);
        LinearLayout mFriday = (LinearLayout) view.findViewById(R.id.layout_friday);
        LinearLayout mSaturday = (LinearLayout) view.findViewById(R.id.layout_saturday);
        LinearLayout mDaily = (LinearLayout) view.findViewById(R.id.layout_daily);
        LinearLayout mStartDate = (LinearLayout) view.findViewById(R.id.layout_start);
        LinearLayout mEndDate = (LinearLayout) view.findViewById(R.id.layout_end);
        TextView mSundayText = (TextView) view.findViewById(R.id.text_sunday);
        TextView mMondayText = (TextView) view.findViewById(R.id.text_monday);
        TextView mTuesdayText = (TextView) view.findViewById(R.id.text_tuesday);
        TextView mWednsdayText = (TextView) view.findViewById(R.id.text_wednsday);
        TextView mThursdayText = (TextView) view.findViewById(R.id.text_thursday);
        TextView mFridayText = (TextView) view.findViewById(R.id.text_friday);
        TextView mSaturdayText = (TextView) view.findViewById(R.id.text_saturday);
        TextView mDailyText = (TextView) view.findViewById(R.id.text_daily);
        TextView mStartDateText = (TextView) view.findViewById(R.id.text_start);
        TextView mStartTimeText = (TextView) view.findViewById(R.id.text_start_time);
        TextView mEndDateText = (TextView) view.findViewById(R.id.text_end);
        TextView mEndTimeText = (TextView) view.findViewById(R.id.text_end_time);
        ImageView mDelete = (ImageView) view.findViewById(R.id.img_end_delete);

        // Indices 0 to 6 are Sunday to Saturday and index 7 is Daily. This order must match
        // weekDays and the arrays passed to calculateWeekDays.
        TextView[] textViews = new TextView[]{mSundayText, mMondayText, mTuesdayText, mWednsdayText, mThursdayText,
                mFridayText, mSaturdayText, mDailyText};

        Boolean[] weekDays = new Boolean[]{false, false, false, false, false, false, false, false};

        // mixSchedule takes precedence. If both schedules are null, every day starts unselected
        // and the time texts keep their layout defaults.
        if (mixSchedule != null) {
            mixSchedule.WeekDaysToBoolean(weekDays);
            mStartTimeText.setText(mixSchedule.getStartDate());
            mEndTimeText.setText(mixSchedule.getEndDate());
        } else if (dateSchedule != null) {
            dateSchedule.WeekDaysToBoolean(weekDays);
            mStartTimeText.setText(dateSchedule.getStartDate());
            mEndTimeText.setText(dateSchedule.getEndDate());
        }

        for (int i = 0; i < weekDays.length; i++) {
            if (weekDays[i]) {
                textViews[i].setBackgroundResource(Global_Value.forBluguard ? R.drawable.bg_item_blue : R.drawable.bg_yellow);
                if (Global_Value.forBluguard) {
                    textViews[i].setTextColor(getResources().getColor(R.color.colorWhite));
                }
            }
        }

        for (int i = 0; i < textViews.length; i++) {
            final TextView textView = textViews[i];
            // These are aliases, not copies. Every listener changes the same weekDays array, so a
            // tap on one day is seen by all the others.
            final TextView[] widedays = textViews;
            final int index = i;
            final Boolean[] darray = weekDays;
            textView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Tapping Daily sets all eight flags to the opposite of the current Daily
                    // flag.
                    if (widedays[index] == mDailyText) {  //如果选到Daily
                        //判断前一个操作结果
                        if (darray[7]) { //如果当前选的是Daily
                            for (int i = 0; i < darray.length; i++) {
                               darray[i] = false;
                            }
                            markDaysOff(widedays);
                        } else {
                            for (int i = 0; i < darray.length; i++) {
                                darray[i] = true;
                            }
                            markDaysOn(widedays);
                        }
                    } else {
                        if (darray[index]) {
                            darray[index] = false;
                            if (Global_Value.forBluguard)
                                widedays[index].setTextColor(getResources().getColor(R.color.text_grey));
                            widedays[index].setBackgroundResource(R.drawable.bg_edittext_gray);
                        } else {
                            darray[index] = true;
                            if (Global_Value.forBluguard)
                                widedays[index].setTextColor(getResources().getColor(R.color.colorWhite));
                            widedays[index].setBackgroundResource(Global_Value.forBluguard ? R.drawable.bg_item_blue : R.drawable.bg_yellow);
                        }
                        //所有单天都标记，Daily也标记
                        if (darray[0] && darray[1] && darray[2] && darray[3] && darray[4] && darray[5] && darray[6]) {
                            darray[7] = true;
                            if (Global_Value.forBluguard)
                                widedays[7].setTextColor(getResources().getColor(R.color.colorWhite));
                            widedays[7].setBackgroundResource(Global_Value.forBluguard ? R.drawable.bg_item_blue : R.drawable.bg_yellow);
                        } else {
                            darray[7] = false;
                            if (Global_Value.forBluguard)
                                widedays[7].setTextColor(getResources().getColor(R.color.text_grey));
                            widedays[7].setBackgroundResource(R.drawable.bg_edittext_gray);
                        }
                    }
                    // Both schedules are written with the same flags, so both must be non-null
                    // before any day is tapped.
                    mixSchedule.calculateWeekDays(darray);
                    dateSchedule.calculateWeekDays(darray);
                }
            });
        }
        mDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A cleared end time is shown as "--:--" and stored as -1 in both schedules.
                mEndTimeText.setText("--:--");
                dateSchedule.end_hour = -1;
                dateSchedule.end_minute = -1;
                mixSchedule.end_hour = -1;
                mixSchedule.end_minute = -1;
            }
        });
        mStartTimeText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The picker gets both schedules and the label to update. The "start" and "end"
                // strings select which time is edited.
                DialogHelper.showTimePickerDialog(getActivity(), mixSchedule, dateSchedule, mStartTimeText, "start");
            }
        });

        mEndTimeText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DialogHelper.showTimePickerDialog(getActivity(), mixSchedule, dateSchedule, mEndTimeText, "end");
            }
        });

        mStartDateText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });

        // Scaling runs after the listeners are attached. It changes only sizes, margins and
        // heights, not the selection state.
        HomeUtils.scaleTextSize(getActivity(), mSundayText);
        HomeUtils.scaleTextSize(getActivity(), mMondayText);
        HomeUtils.scaleTextSize(getActivity(), mTuesdayText);
        HomeUtils.scaleTextSize(getActivity(), mWednsdayText);
        HomeUtils.scaleTextSize(getActivity(), mThursdayText);
        HomeUtils.scaleTextSize(getActivity(), mFridayText);
        HomeUtils.scaleTextSize(getActivity(), mSaturdayText);
        HomeUtils.scaleTextSize(getActivity(), mDailyText);
        HomeUtils.scaleTextSize(getActivity(), mStartDateText);
        HomeUtils.scaleTextSize(getActivity(), mStartTimeText);
        HomeUtils.scaleTextSize(getActivity(), mEndDateText);
        HomeUtils.scaleTextSize(getActivity(), mEndTimeText);

        HomeUtils.scaleTextMargins(getActivity(), mSundayText);
        HomeUtils.scaleTextMargins(getActivity(), mMondayText);
        HomeUtils.scaleTextMargins(getActivity(), mTuesdayText);
        HomeUtils.scaleTextMargins(getActivity(), mWednsdayText);
        HomeUtils.scaleTextMargins(getActivity(), mThursdayText);
        HomeUtils.scaleTextMargins(getActivity(), mFridayText);
        HomeUtils.scaleTextMargins(getActivity(), mSaturdayText);
        HomeUtils.scaleTextMargins(getActivity(), mDailyText);
        HomeUtils.scaleTextMargins(getActivity(), mStartDateText);
        HomeUtils.scaleTextMargins(getActivity(), mStartTimeText);
        HomeUtils.scaleTextMargins(getActivity(), mEndDateText);
        HomeUtils.scaleTextMargins(getActivity(), mEndTimeText);

        HomeUtils.scaleLayoutMargins(getActivity(), detail1);
        HomeUtils.scaleLayoutMargins(getActivity(), detail2);
        HomeUtils.scaleLayoutMargins(getActivity(), detail3);
        HomeUtils.scaleLayoutMargins(getActivity(), detail4);
        HomeUtils.scaleLayoutMargins(getActivity(), mSunday);
        HomeUtils.scaleLayoutMargins(getActivity(), mMonday);
        HomeUtils.scaleLayoutMargins(getActivity(), mTuesday);
        HomeUtils.scaleLayoutMargins(getActivity(), mWednsday);
        HomeUtils.scaleLayoutMargins(getActivity(), mThursday);
        HomeUtils.scaleLayoutMargins(getActivity(), mFriday);
        HomeUtils.scaleLayoutMargins(getActivity(), mSaturday);
        HomeUtils.scaleLayoutMargins(getActivity(), mDaily);
        HomeUtils.scaleLayoutMargins(getActivity(), mStartDate);
        HomeUtils.scaleLayoutMargins(getActivity(), mEndDate);
        HomeUtils.scaleLayoutMargins(getActivity(), mDelete);

        HomeUtils.scaleViewHeight(getActivity(), mSunday);
        HomeUtils.scaleViewHeight(getActivity(), mMonday);
        HomeUtils.scaleViewHeight(getActivity(), mTuesday);
        HomeUtils.scaleViewHeight(getActivity(), mWednsday);
        HomeUtils.scaleViewHeight(getActivity(), mThursday);
        HomeUtils.scaleViewHeight(getActivity(), mFriday);
        HomeUtils.scaleViewHeight(getActivity(), mSaturday);
        HomeUtils.scaleViewHeight(getActivity(), mDaily);
        HomeUtils.scaleViewHeight(getActivity(), mStartDate);
        HomeUtils.scaleViewHeight(getActivity(), mEndDate);
        HomeUtils.scaleViewHeight(getActivity(), mDelete);

        return view;
    }
}
