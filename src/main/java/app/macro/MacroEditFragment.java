/*
 * Edits one gateway macro in a dialog: its triggers, its scene components, a few option flags and
 * an optional pair of date schedules, and turns the result into JSON requests sent through
 * NetworkManager. onCreateView only binds views; onActivityCreated then runs loadMacro,
 * setupContent and setupListeners in that order, because each step reads fields the step before it
 * filled. The inner adapters change macroInfo and the shared candidate lists availableSensors and
 * availableComps in place, then rebuild or notify one another. save() posts everything for a new
 * macro, while for an existing one it first sends deletions and then only what differs from
 * originalMacro, keeping Global_Value's macro and schedule lists in step. A local broadcast
 * receiver, live between onResume and onPause, lets other screens push durations and refresh
 * requests by numeric code.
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
import android.os.CountDownTimer;
import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.bluguard.smarthome.R;

import alnenix.com.Main.Defined.BuildinSiren;
import alnenix.com.Main.Defined.Channel;
import alnenix.com.Main.Defined.Device;
import alnenix.com.Main.Defined.Global_Value;
import alnenix.com.Main.Defined.Interface;
import alnenix.com.Main.Defined.MacroInfo;
import alnenix.com.Main.Defined.SceneInfo;
import alnenix.com.Main.Defined.ScheduleInfo;
import alnenix.com.Main.Defined.Sensor;
import alnenix.com.Main.Defined.SensorComps;
import alnenix.com.Main.Defined.Trigger;
import alnenix.com.Main.Util.ColorUtil;
import alnenix.com.Main.Util.HomeUtils;

import alnenix.com.Main.view.DialogHelper;

import app.network.NetworkManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Dialog fragment for editing a macro: its triggers, its actions, its alarm settings and its date
 * schedule. Most state lives in the macroInfo and ScheduleInfo objects, which the views and
 * listeners change in place.
 * <p>
 * Dialog for editing one macro across three pages: conditions (0), actions (1) and options (2).
 * The pages are rebuilt on demand, so state that must outlast a rebuild lives in fields, not in
 * the page views.
 */
@SuppressLint("DefaultLocale")
public class MacroEditFragment extends BaseDialogFragment {
    /**
     * Also the action string of the IntentFilter registered in onResume, so any local broadcast
     * meant for this dialog's receiver must use exactly this value. The rename dialog receives it
     * as well, which ties the rename result back to the same action.
     */
    public static String TAG = "MacroDetailFragment";

    /**
     * 静态参数表，用于分别显示摄氏度和华氏度
     * This map is static, so every instance shares it. Its key order fixes the option order shown
     * for functype 34.
     */
    private static Map<String, Integer> channelNames = new LinkedHashMap<>();

    /**
     * Adapter of compRecycler, the three-page pager. It is created at the end of setupContent, so
     * the page-level fields below (ifGrid, gridView, addView, emptyLayout2, the option switches)
     * stay null until the pager first instantiates the page that assigns them.
     */
    private android.support.v4.view.PagerAdapter compAdapter;
    private android.support.v4.view.ViewPager compRecycler;
    /**
     * Grid of current triggers on page 0, reassigned every time that page is built; receiver codes
     * 101 and 103 and the trigger adapters use it, so they assume page 0 has been built at least
     * once.
     */
    private GridView ifGrid;
    /**
     * Grid of the macro's scene components on page 1. After every add, delete or scene import the
     * code sets a new MacroAdapter on it rather than only notifying, because the MacroAdapter
     * constructor is what inserts or removes the functype -3 placeholder.
     */
    private GridView gridView;
    private TriggerListAdapter ifAdapter;
    private MacroAdapter adapter;
    /**
     * Two-page pager on page 1 that holds the action candidates (devices, then scenes). Its
     * visibility follows addPanelOpen, and the tabs inside each of its pages switch it with
     * bindPageSwitch.
     */
    private android.support.v4.view.ViewPager addView;
    private GridView ifSubGrid;
    private SensorListAdapter ifSubAdapter;
    /**
     * ActionPagerAdapter behind addView. refreshSensorList only replaces it when it already
     * exists, which is the case once page 1 has been built; before that the new availableComps
     * list is simply kept for the first build.
     */
    private android.support.v4.view.PagerAdapter secondaryAdapter;
    private TextView infoText;
    /**
     * Duration label on the options page. parseDuration writes the raw string here only when the
     * label exists, so a duration pushed by broadcast before page 2 is built still updates
     * macroInfo.duration.
     */
    private TextView durationView;
    /**
     * Device grid adapter of the action picker. Its data is reset to availableComps after each
     * component add, delete or scene import so the picker drops or regains the matching entry.
     */
    private SensorGridAdapter alarmAdapter;

    public ScheduleInfo mixSchedule;
    public ScheduleInfo dateSchedule;
    /**
     * Clones taken right after loading. save diffs the working copies against these through
     * putScheduleChanges, and a null clone means the schedule did not exist before, which makes
     * save send every field plus repeat_type 2.
     */
    public ScheduleInfo originalMixSchedule;
    public ScheduleInfo originalDateSchedule;

    /**
     * Container on page 0 for the weekday and time editor; both the date item and each rebuild of
     * page 0 add a fresh createDateDetailView into it.
     */
    public LinearLayout contentLayout;
    public LinearLayout dateLayout;
    /**
     * Filled by addSceneToJson from originalMacro and read later by sendSchedule, together with
     * filteredComps. In save, sendMacro always calls addSceneToJson before sendSchedule runs, and
     * that order is what gives sendSchedule its data.
     */
    private BuildinSiren siren;
    /**
     * Option-page switch for phone notifications; refreshTriggerVisibility also resets its image
     * when a date schedule has no trigger, so it can change without a tap.
     */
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
    /**
     * Saving spinner opened by showSavingDialog just before a delayed save; onPause cancels it if
     * it is still showing.
     */
    public ProgressDialog progressDialog;
    private LinearLayout buttonLayout;
    private LinearLayout deleteLandLayout;
    private LinearLayout emptyLayout2;
    private LinearLayout barLayout;
    private LinearLayout actionLayout;
    private LinearLayout headerLayoutBar;
    private LinearLayout rootLayout;
    private LinearLayout ifLayout;
    private LinearLayout thenLayout;
    private LinearLayout optionLayout;
    private LinearLayout tabLayout;
    private LinearLayout gridLayout;
    private LinearLayout mainLayout;
    private LinearLayout clockLayout;
    private int layoutHeight;

    private TextView previousText;
    private TextView deleteText;
    private TextView durationText;
    private AlertDialog confirmDialog;
    private EditText titleEdit;
    private ImageView iconView;
    private ImageView enableIcon, deleteLandIcon;
    private ImageView dateIconView;
    /**
     * The copy every adapter and listener mutates. On save it replaces the entry with the original
     * title in Global_Value.macroInfos, or is appended to that list for a new macro.
     */
    private MacroInfo macroInfo;
    /**
     * Unmodified clone of the stored macro and the base for every diff in save. It stays null when
     * selectedIndex is -1, which is why only the existing-macro path of save and the channel
     * helpers behind a selectedIndex check read it.
     */
    private MacroInfo originalMacro;
    private MacroInfo editMacro;
    /**
     * Index into Global_Value.macroInfos taken from the "position" argument. -1 means a new macro:
     * save takes its create path, both delete buttons do nothing and their icons are dimmed.
     */
    private int selectedIndex;
    /**
     * Both lists start empty rather than null, because the page adapters receive them directly.
     */
    // Available sensors (not yet added to the macro)
    private List<Sensor> availableComps = new ArrayList<>();
    private List<Sensor> availableSensors = new ArrayList<>();

    /**
     * True while the trigger candidate grid (ifSubGrid) is open. Kept in a field because page 0 is
     * rebuilt from scratch, and the rebuild reads it to restore the grid's visibility.
     */
    private Boolean addMode = false;
    /**
     * Same as addMode for the action picker pager on page 1; page switches and the add cell flip
     * it.
     */
    private Boolean addPanelOpen = false;
    /**
     * Components of originalMacro other than functype 1, gathered by addSceneToJson for the
     * schedule delete request in sendSchedule.
     */
    private List<SensorComps> filteredComps = new ArrayList<>();

    /**
     * Set in setupContent when the gateway version is 2 or more and the title is exactly "Home
     * Security". It narrows the candidate lists, blocks delete, duration and trigger editing,
     * hides the siren mute option and changes how new alarm components get their value.
     */
    private Boolean editLocked = false;
    /**
     * Shared flag the put* helpers raise when they add a field. save sends the update only when it
     * is true, clears it right after, and reuses it for the macro part of the date schedule.
     */
    private Boolean changed = false;
    /**
     * 1 in portrait and 2 in landscape. The component grid uses it directly and both action picker
     * grids use one more column.
     */
    private int columnCount = 1;
    /**
     * Last page index reported by addView's scroll listener; rebuilding page 1 restores the picker
     * to this page.
     */
    private int pagerPosition = 0;
    /**
     * Lock flag for each channel-0 pan26 device, keyed "home_id.uid.0"; a missing key reads as
     * true. While the flag is true, SensorListAdapter hides that device's functype 0x1c channels
     * other than 0 from the trigger candidates.
     */
    public Map<String, Boolean> sensorEnabled = new HashMap<>();
    /**
     * Filled by refreshSensorList from Global_Value.sensors: channel-0 pan26 devices not yet in
     * the scene, and those already in it. The -3 candidate opens the quick-setting dialog with the
     * first list, the -3 placeholder component with the second.
     */
    public ArrayList<Sensor> enabledSensors = new ArrayList<>(), disabledSensors = new ArrayList<>();
    public ScheduleInfo schedule;

    static {
        // Builds 16 entries for 15 through 30 Celsius, each labelled with a Fahrenheit value from
        // integer maths: 15 gives 15*9/5+32 = 27+32 = 59, and 22 gives 198/5 = 39 (truncated) + 32
        // = 71.
        for (int i = 15; i <= 30; i++) {
            int h = i * 9 / 5 + 32;
            channelNames.put(String.format("%d℃/%d°F", i, h), i);
        }
    }

    /**
     * 初始化报警设备（chid为0）的启用状态
     */
    private void initSensorStates(List<Sensor> availableSensors) {
        // Called each time page 0 is built, before the candidate adapter is created, so the
        // adapter reads the flags set here.
        for (Sensor sen : availableSensors) {
            if (sen.getDevice().isPan26 && sen.getChannel().chid == 0) {
                String uid = String.valueOf(sen.getDevice().uid);
                String rchid = String.valueOf(sen.getChannel().chid);
                String pair = String.format("%s.%s.%s", sen.getInterface().home_id, uid, rchid);
                // The put of true comes before the read, so the read always finds true and every
                // matching key ends up true, including keys the lock toggle had set to false
                // before the page was rebuilt.
                sensorEnabled.put(pair, true); //init value
                boolean state = sensorEnabled.get(pair) == null || sensorEnabled.get(pair);
                sensorEnabled.put(pair, state);
            }
        }
    }

    // 处理其他界面发来的刷新广播
    private BroadcastReceiver refreshReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Extras carry the code under "update"; a missing bundle gives 0, which matches no
            // case. Codes 100, 101, 103 and 104 use adapters or fields that only exist once the
            // pages have been built.
            Bundle extras = intent.getExtras();
            String duration;
            int update = extras != null ? extras.getInt("update") : 0;
            switch (update) {
                // Hides the soft keyboard, only while the fragment still has a view to take the
                // window token from.
                case 59:
                    if (getView() != null)
                        HomeUtils.hideKeyboard(getActivity(), getView().getWindowToken());
                    break;
                // Reapplies portrait or landscape layout and refreshes the pages through
                // updateLayoutMode.
                case 78:
                    updateLayoutMode();
                    break;
                // The "duration" extra is a "<number> <unit label>" string handed to
                // parseDuration, which sets macroInfo.duration and shows the text.
                case 100:
                    duration = extras.getString("duration");
                    parseDuration(duration);
                    break;
                // Only redraws the trigger grid; the data in macroInfo is already changed by
                // whoever sent the broadcast.
                case 101:
                    ifAdapter.notifyDataSetChanged();
                    break;
                // Builds a new MacroAdapter so the -3 placeholder is checked again, then rebuilds
                // the candidate lists.
                case 102:
                    adapter = new MacroAdapter(context, macroInfo);
                    gridView.setAdapter(adapter);
                    refreshSensorList();
                    break;
                // Rebuilds both the trigger grid and the component grid, then applies the duration
                // string carried with it.
                case 103:
                    ifAdapter = new TriggerListAdapter(context, macroInfo);
                    ifGrid.setAdapter(ifAdapter);
                    adapter = new MacroAdapter(context, macroInfo);
                    gridView.setAdapter(adapter);
                    duration = extras.getString("duration");
                    parseDuration(duration);
                    break;
                // Copies "AndDuration" into trigger_timeout; TriggerListAdapter uses a non-zero
                // value to highlight AND and zero to highlight OR, so the grid is redrawn.
                case 104:
                    try {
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
     * Greys every given label and, when Global_Value.forBluguard is set, greys its text too; only
     * the look changes, the caller updates the selection array itself.
     */
    private void markDaysOff(TextView[] textViews) {
        for (TextView textView : textViews) {
            textView.setBackgroundResource(R.drawable.bg_edittext_gray);
            if (Global_Value.forBluguard) {
                textView.setTextColor(getResources().getColor(R.color.text_grey));
            }
        }
    }

    /**
     * Counterpart of markDaysOff: selected background, plus white text when
     * Global_Value.forBluguard is set.
     */
    private void markDaysOn(TextView[] textViews) {
        for (TextView textView : textViews) {
            textView.setBackgroundResource(Global_Value.forBluguard ? R.drawable.bg_item_blue : R.drawable.bg_yellow);
            if (Global_Value.forBluguard) {
                textView.setTextColor(getResources().getColor(R.color.colorWhite));
            }
        }
    }

    /**
     * With a date schedule and no trigger, the actions page's then_layout is hidden,
     * macroInfo.duration is set to 0 and a single notification entry becomes "", which turns phone
     * notifications off. Any other case shows the layout again. Both branches only act once page 1
     * has assigned emptyLayout2.
     */
    private void refreshTriggerVisibility() {
        if (dateSchedule != null && macroInfo.triggers.size() == 0) {
            if (emptyLayout2 != null) {
                emptyLayout2.setVisibility(LinearLayout.INVISIBLE);
                macroInfo.duration = 0;
                // Only a one-element list is rewritten; that single element is what the
                // notification switch and putNotifications read.
                if (macroInfo.enabled_notifications != null && macroInfo.enabled_notifications.size() == 1) {
                    macroInfo.enabled_notifications.clear();
                    macroInfo.enabled_notifications.add("");
                }
                // The switch exists only after page 2 has been built; the data change above
                // happens either way.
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
        // Builds the status row a locked macro shows in place of the title bar: one tappable line
        // with trigger duration, siren tone and macro duration, and a lock icon bound to
        // macroInfo.enabled.
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.item_home_security_alarm, null);
        TextView name = (TextView) view.findViewById(R.id.alarm_title);
        durationText = (TextView) view.findViewById(R.id.alarm_status);
        ImageView lockImg = (ImageView) view.findViewById(R.id.lock_img);
        LinearLayout layout = (LinearLayout) view.findViewById(R.id.item_background);
        // Side padding is 10 scaled by scaleDimension and then multiplied by the density.
        int padding = (int) (HomeUtils.scaleDimension(getActivity(), 10) * HomeUtils.getDensity(getActivity()));
        view.setPadding(padding, 0, padding, 0);
        HomeUtils.scaleTextSize(getActivity(), name);
        HomeUtils.scaleTextSize(getActivity(), durationText);
        HomeUtils.setViewHeight(layout, HomeUtils.cachedHeight);
        lockImg.setImageResource(macroInfo.enabled == 1 ? R.drawable.w_lock : R.drawable.w_lockun);
        // Trigger duration comes from the first trigger and tone from the first component, 0 when
        // the list is empty; e.g. duration 5, tone 3 and macro duration 60 read "<trigger
        // label>5S/<tone label>3/<duration label>60S".
        int duration = macroInfo.triggers.size() > 0 ? macroInfo.triggers.get(0).duration : 0;
        int tone = macroInfo.sceneInfo.sensorComps.size() > 0 ? macroInfo.sceneInfo.sensorComps.get(0).getValue() : 0;
        final int rduration = macroInfo.duration;
        String strDur = getString(R.string.string_UI_home_security_trigger_duration) + duration + "S/" + getString(R.string.string_UI_home_security_siren_tone) + tone + "/" + getString(R.string.string_UI_home_security_duration) + rduration + "S";
        durationText.setText(strDur);
        // The alarm settings dialog receives this label and the macro, so whatever it shows or
        // edits is tied to this same MacroInfo.
        durationText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DialogHelper.showAlarmSettings(getActivity(), durationText, macroInfo, false);
            }
        });
        // Flips macroInfo.enabled between 1 and 0 and swaps the icon to match; the value is used
        // by save.
        lockImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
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
        // Returns at once unless Global_Value.forBluguard is set; it reads iconView and titleEdit,
        // so it must run after onCreateView.
        if (!Global_Value.forBluguard) return;
        iconView.setBackgroundResource(R.drawable.bg_item_blue);
        titleEdit.setBackgroundResource(R.drawable.bg_item_blue);
        titleEdit.setTextColor(getResources().getColor(R.color.colorWhite));
    }

    /**
     * 根据横竖屏显示状态更新布局
     */
    private void applyLandscapeLayout() {
        // Only the landscape case is handled; in portrait the XML visibility and columnCount 1
        // stay. It runs before the pager exists, so the first pages already use two columns.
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
        // Density scaling for the bottom buttons, title bar and icon area; purely visual and needs
        // the views bound in onCreateView.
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
        // Builds the weekday and time editor shared by both schedules. Every tap updates one local
        // eight-slot Boolean array (Sunday to Saturday, then Daily) and writes it into both
        // schedules through calculateWeekDays, so the two schedules always get the same days from
        // this view.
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

        // Order matters: index i of this array must match slot i of weekDays, with Daily last at
        // index 7.
        TextView[] textViews = new TextView[]{mSundayText, mMondayText, mTuesdayText, mWednsdayText, mThursdayText,
                mFridayText, mSaturdayText, mDailyText};

        // Slot 7 is Daily. Every slot starts false, so without a schedule nothing is shown as
        // selected.
        Boolean[] weekDays = new Boolean[]{false, false, false, false, false, false, false, false};

        // mixSchedule is preferred when both exist; the start and end labels come from the same
        // schedule as the days.
        if (mixSchedule != null) {
            mixSchedule.WeekDaysToBoolean(weekDays);
            mStartTimeText.setText(mixSchedule.getStartDate());
            mEndTimeText.setText(mixSchedule.getEndDate());
        } else if (dateSchedule != null) {
            dateSchedule.WeekDaysToBoolean(weekDays);
            mStartTimeText.setText(dateSchedule.getStartDate());
            mEndTimeText.setText(dateSchedule.getEndDate());
        }

        // Only selected slots get restyled; unselected ones keep the layout's default look.
        for (int i = 0; i < weekDays.length; i++) {
            if (weekDays[i]) {
                textViews[i].setBackgroundResource(Global_Value.forBluguard ? R.drawable.bg_item_blue : R.drawable.bg_yellow);
                if (Global_Value.forBluguard) {
                    textViews[i].setTextColor(getResources().getColor(R.color.colorWhite));
                }
            }
        }

        // Every listener captures the same array and the same label array, so all eight share one
        // selection state for this view.
        for (int i = 0; i < textViews.length; i++) {
            final TextView textView = textViews[i];
            final TextView[] widedays = textViews;
            final int index = i;
            final Boolean[] darray = weekDays;
            textView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Daily works as select-all or clear-all depending on slot 7: with Daily set,
                    // a tap clears all eight slots; otherwise it sets all eight.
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
                        // A single day flips its own slot and style, and the check below keeps
                        // Daily in step: all seven days set turns Daily on, any one off turns it
                        // off.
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
                    // Both schedules receive the same day set after every tap, whether Daily or a
                    // single day was pressed.
                    mixSchedule.calculateWeekDays(darray);
                    dateSchedule.calculateWeekDays(darray);
                }
            });
        }
        // Clears only the end time: hour and minute -1 in both schedules, shown as "--:--".
        mDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mEndTimeText.setText("--:--");
                dateSchedule.end_hour = -1;
                dateSchedule.end_minute = -1;
                mixSchedule.end_hour = -1;
                mixSchedule.end_minute = -1;
            }
        });
        // The picker receives both schedules, the tapped label and the key "start" or "end"
        // telling it which time field this is.
        mStartTimeText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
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

        // Scales text, margins and heights for the screen density; no data changes below this
        // point.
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

    /**
     * Decides editLocked, fills title and icon, builds the trigger and action candidate lists, and
     * attaches the page adapter last so that each page finds those lists complete when it is first
     * built.
     */
    private void setupContent() {
        HomeUtils.applyDefaultBackground(getActivity(), backgroundLayout);
        // Only gateways of version 2 or above lock, and only a macro whose title is exactly "Home
        // Security".
        if(Global_Value.GatewayVersionInt >= 2) {
            if(this.macroInfo.title.equals("Home Security")) {
                this.editLocked = true;
            }
        }

        // A locked macro replaces the title bar with the alarm status row from createAlarmView.
        if(this.editLocked) {
            emptyLayout.setVisibility(View.GONE);
            View v = createAlarmView();
            modeLayout.addView(v);
        }

        this.titleEdit.setText(this.macroInfo.title);
        // The icon name is kept as the view's tag; putIcon and the create path of save read it
        // back, and the icon picker overwrites it.
        this.iconView.setImageResource(HomeUtils.getDrawableId(this.getActivity(), this.macroInfo.iconName, "scene"));
        this.iconView.setTag(this.macroInfo.iconName);

        // Locked macros dim the delete controls, and their candidates are restricted to sensors of
        // functype 13 or 14 as triggers and 25 or 1 as actions, each skipped if already used.
        if(this.editLocked) {
            this.dateIconView.setImageAlpha(100);
            this.deleteLandIcon.setImageAlpha(100);
            this.deleteText.setAlpha((float) 0.39);

            // Each candidate is added and then removed again if any trigger already uses the same
            // sensor; triggers without a sensor are ignored.
            for(Sensor sensor : Global_Value.sensors_can_add_to_trigger) {
                if(sensor.getChannel().functype == 13 || sensor.getChannel().functype == 14) {
                    this.availableSensors.add(sensor);

                    for(Trigger trigger : this.macroInfo.triggers) {
                        if(trigger.getSensor() == null) {
                            continue;
                        }
                        if(trigger.getSensor().isTheSameSensor(sensor)) {
                            this.availableSensors.remove(sensor);
                        }
                    }
                }
            }

            for(Sensor sensor : Global_Value.sensors_can_add_to_scene) {
                if(sensor.getChannel().functype == 25 || sensor.getChannel().functype == 1) {
                    this.availableComps.add(sensor);

                    for(int i = 0; i < this.macroInfo.sceneInfo.sensorComps.size(); i++) {
                        if(this.macroInfo.sceneInfo.sensorComps.get(i).sensor.isTheSameSensor(sensor)) {
                            this.availableComps.remove(sensor);
                            break;
                        }
                    }
                }
            }
        } else {

            // Unlocked action candidates are built in a fixed order: functype 46 when showTimer,
            // the -5 entry on device 505 when interval, the -6 entry on device 507 when tcp, every
            // scene-capable sensor, then one functype 23 entry per protocol-1 interface.
            this.buildTriggerCandidates();
            if (Global_Value.showTimer) {
                this.availableComps.add(new Sensor(getActivity(), 46));
            }

            if(Global_Value.interval) {
                Sensor sensor = new Sensor(getActivity(), -5, new Device(505));
                this.availableComps.add(sensor);

                // The -5 entry is offered at most once: it leaves the list again if the scene
                // already has it.
                for(int i = 0; i < this.macroInfo.sceneInfo.sensorComps.size(); i++) {
                    if(this.macroInfo.sceneInfo.sensorComps.get(i).sensor.isTheSameSensor(sensor)) {
                        this.availableComps.remove(sensor);
                        break;
                    }
                }
            }

            if(Global_Value.tcp) {
                Sensor sensor = new Sensor(getActivity(), -6, new Device(507));
                this.availableComps.add(sensor);
            }

            // Without multiComps, a sensor already in the scene leaves the list, except functypes
            // 35 and 47, which stay available for repeated use.
            for(Sensor sensor : Global_Value.sensors_can_add_to_scene) {
                this.availableComps.add(sensor);
                if(Global_Value.multiComps == false) {
                    for (int i = 0; i < this.macroInfo.sceneInfo.sensorComps.size(); i++) {
                        if (this.macroInfo.sceneInfo.sensorComps.get(i).sensor.isTheSameSensor(sensor)) {
                            if(sensor.getChannel().functype != 35 && sensor.getChannel().functype != 47) {
                                this.availableComps.remove(sensor);
                                break;
                            }
                        }
                    }
                }
            }


            // Needs switchallV2 and gateway version 2 or more; each protocol-1 interface gives one
            // functype 23 entry on device 510 bound to that interface's home_id, dropped if
            // already in the scene.
            if(Global_Value.switchallV2 && Global_Value.GatewayVersionInt >= 2) {
                for(Interface interf : Global_Value.interfaces) {
                    if(interf.protocol == 1) {
                        Sensor sensor = new Sensor(getActivity(), 23, new Device(510), new Interface(interf.home_id, interf.protocol));
                        this.availableComps.add(sensor);
                        for (int i = 0; i < this.macroInfo.sceneInfo.sensorComps.size(); i++) {
                            if (this.macroInfo.sceneInfo.sensorComps.get(i).sensor.isTheSameSensor(sensor)) {
                                this.availableComps.remove(sensor);
                                break;
                            }
                        }
                    }
                }
            }


            // When Global_Value.pan26_all is set, refreshSensorList replaces the whole list built
            // above; otherwise it changes nothing.
            this.refreshSensorList();
        }


        // The title cannot be typed into directly; the click listener in setupListeners opens the
        // rename dialog instead.
        this.titleEdit.clearFocus();
        this.titleEdit.setFocusable(false);
        this.titleEdit.setCursorVisible(false);

        // Created last, after every candidate list above exists, because the pages read those
        // lists when instantiated.
        this.compAdapter = new MacroPagerAdapter(this.getActivity(), this.macroInfo);
        this.compRecycler.setAdapter(this.compAdapter);
    }

    private void setupListeners() {
        // Shows the cursor and opens the rename dialog for titleEdit; the new text is only used by
        // save.
        this.titleEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                titleEdit.setCursorVisible(true);
                DialogHelper.showRenameDialog(getActivity(), titleEdit, TAG);
            }
        });

        // Landscape save button. It refuses an empty title, a title another macro already uses, or
        // a locked gateway; otherwise it shows the spinner and saves 100 ms later, then closes the
        // dialog.
        this.headerLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(titleEdit.getText().toString().equals("")) {
                    Toast.makeText(getActivity(), getString(R.string.string_message_title_empty), Toast.LENGTH_SHORT).show();
                    return;
                }


                if(isTitleTaken(titleEdit.getText().toString()) == true) {
                    return;
                }

                if(Global_Value.gEnableLock == 1) {
                    DialogHelper.showGatewayLockedDialog(getActivity());
                    return;
                }

                showSavingDialog();
                // Posting with a delay returns control to the main looper first, so the spinner
                // can appear before save blocks the main thread with network calls and sleeps.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        save();
                        dismiss();
                    }
                }, 100);
            }
        });

        // Portrait save button with the same checks and the same delayed save and dismiss as the
        // landscape one.
        this.contentLayout2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(titleEdit.getText().toString().equals("")) {
                    Toast.makeText(getActivity(), getString(R.string.string_message_title_empty), Toast.LENGTH_SHORT).show();
                    return;
                }

                if(isTitleTaken(titleEdit.getText().toString()) == true) {
                    return;
                }

                if(Global_Value.gEnableLock == 1) {
                    DialogHelper.showGatewayLockedDialog(getActivity());
                    return;
                }
                showSavingDialog();

                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        save();
                        dismiss();
                    }
                }, 100);
            }
        });

        // Portrait delete button; it does nothing for a locked or new macro. It deletes the macro
        // by title, then its date and mix schedules, each request followed by a 500 ms sleep,
        // drops them from the global lists, broadcasts update 100 to MacroFragment and closes the
        // dialog.
        this.triggerLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(editLocked == false && selectedIndex != -1) {

                    if(Global_Value.gEnableLock == 1) {
                        DialogHelper.showGatewayLockedDialog(getActivity());
                        return;
                    }

                    try {
                        JSONObject macro = new JSONObject();
                        macro.put("title", macroInfo.title);
                        JSONArray array = new JSONArray();
                        array.put(macro);
                        JSONObject json_del = new JSONObject();
                        json_del.put("macros", array);

                        NetworkManager.deleteJson(getActivity(), json_del);
                        Thread.sleep(500);

                        // The break right after remove ends the for-each loop before it steps over
                        // the modified list.
                        for (MacroInfo info : Global_Value.macroInfos) {
                            if (macroInfo.title.equals(info.title)) {
                                Global_Value.macroInfos.remove(info);
                                break;
                            }
                        }

                        // Schedules are found by title prefix plus macro title; the local entry is
                        // dropped even if the delete request throws.
                        for (ScheduleInfo schedule : Global_Value.scheduleInfos) {
                            if (schedule.title.equals("!@_date_" + macroInfo.title)) {
                                try {
                                    JSONObject scheduleJson = new JSONObject();
                                    scheduleJson.put("title", schedule.title);
                                    JSONArray scheduleArray = new JSONArray();
                                    scheduleArray.put(scheduleJson);
                                    JSONObject scheduleIdJsonObj = new JSONObject();
                                    scheduleIdJsonObj.put("schedules", scheduleArray);

                                    NetworkManager.deleteJson(getActivity(), scheduleIdJsonObj);
                                    Thread.sleep(500);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                Global_Value.scheduleInfos.remove(schedule);
                                break;
                            }
                        }

                        for (ScheduleInfo schedule : Global_Value.scheduleInfos) {
                            if (schedule.title.equals("!@_mix_" + macroInfo.title)) {
                                try {
                                    JSONObject scheduleJson = new JSONObject();
                                    scheduleJson.put("title", schedule.title);
                                    JSONArray scheduleArray = new JSONArray();
                                    scheduleArray.put(scheduleJson);
                                    JSONObject scheduleIdJsonObj = new JSONObject();
                                    scheduleIdJsonObj.put("schedules", scheduleArray);

                                    NetworkManager.deleteJson(getActivity(), scheduleIdJsonObj);
                                    Thread.sleep(500);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                Global_Value.scheduleInfos.remove(schedule);
                                break;
                            }
                        }


                        HomeUtils.sendUpdateBroadcast(getActivity(), 100, MacroFragment.updateAction);

                    } catch (Exception e) {
                        NetworkManager.requestJsonAllRefresh(getActivity());
                        Log.e("deleteImg", "Error: " + e.getMessage());
                        e.printStackTrace();
                    }

                    dismiss();
                }
            }
        });

        // Landscape delete button running the same sequence as the portrait one.
        this.deleteLandLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(editLocked == false && selectedIndex != -1) {

                    if(Global_Value.gEnableLock == 1) {
                        DialogHelper.showGatewayLockedDialog(getActivity());
                        return;
                    }

                    try {
                        JSONObject macro = new JSONObject();
                        macro.put("title", macroInfo.title);
                        JSONArray array = new JSONArray();
                        array.put(macro);
                        JSONObject json_del = new JSONObject();
                        json_del.put("macros", array);

                        NetworkManager.deleteJson(getActivity(), json_del);
                        Thread.sleep(500);

                        for (MacroInfo info : Global_Value.macroInfos) {
                            if (macroInfo.title.equals(info.title)) {
                                Global_Value.macroInfos.remove(info);
                                break;
                            }
                        }

                        for (ScheduleInfo schedule : Global_Value.scheduleInfos) {
                            if (schedule.title.equals("!@_date_" + macroInfo.title)) {
                                try {
                                    JSONObject scheduleJson = new JSONObject();
                                    scheduleJson.put("title", schedule.title);
                                    JSONArray scheduleArray = new JSONArray();
                                    scheduleArray.put(scheduleJson);
                                    JSONObject scheduleIdJsonObj = new JSONObject();
                                    scheduleIdJsonObj.put("schedules", scheduleArray);

                                    NetworkManager.deleteJson(getActivity(), scheduleIdJsonObj);
                                    Thread.sleep(500);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                Global_Value.scheduleInfos.remove(schedule);
                                break;
                            }
                        }

                        for (ScheduleInfo schedule : Global_Value.scheduleInfos) {
                            if (schedule.title.equals("!@_mix_" + macroInfo.title)) {
                                try {
                                    JSONObject scheduleJson = new JSONObject();
                                    scheduleJson.put("title", schedule.title);
                                    JSONArray scheduleArray = new JSONArray();
                                    scheduleArray.put(scheduleJson);
                                    JSONObject scheduleIdJsonObj = new JSONObject();
                                    scheduleIdJsonObj.put("schedules", scheduleArray);

                                    NetworkManager.deleteJson(getActivity(), scheduleIdJsonObj);
                                    Thread.sleep(500);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                Global_Value.scheduleInfos.remove(schedule);
                                break;
                            }
                        }


                        HomeUtils.sendUpdateBroadcast(getActivity(), 100, MacroFragment.updateAction);

                    } catch (Exception e) {
                        NetworkManager.requestJsonAllRefresh(getActivity());
                        Log.e("deleteImg", "Error: " + e.getMessage());
                        e.printStackTrace();
                    }

                    dismiss();
                }
            }
        });

        this.iconView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showIconDialog();
            }
        });
    }

    private void loadMacro() {
        // -1 creates an empty MacroInfo and dims the delete controls, leaving originalMacro null.
        // Any other position clones the stored macro twice: one copy to edit, one as the base for
        // diffs.
        this.selectedIndex = this.getArguments().getInt("position");
        if(this.selectedIndex == -1) {
            this.macroInfo = new MacroInfo();

            this.dateIconView.setImageAlpha(100);
            this.deleteLandIcon.setImageAlpha(100);
            this.deleteText.setAlpha((float) 0.39);
        } else {
            List<MacroInfo> infos = Global_Value.macroInfos;

            try {
                this.macroInfo = (MacroInfo) infos.get(this.selectedIndex).clone();
                this.originalMacro = (MacroInfo) this.macroInfo.clone();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // Schedules are matched by macro title, so they can only be loaded once macroInfo is set.
        this.loadSchedules();
    }

    private void loadSchedules() {
        // Both schedules are cloned, along with a second clone each as the diff base, so edits
        // never touch the entries in Global_Value.scheduleInfos until save.
        for (ScheduleInfo schedule : Global_Value.scheduleInfos) {
            if (schedule.title.equals("!@_mix_" + this.macroInfo.title)) {
                try {
                    this.mixSchedule = (ScheduleInfo) schedule.clone();
                    this.originalMixSchedule = (ScheduleInfo) this.mixSchedule.clone();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            if (schedule.title.equals("!@_date_" + this.macroInfo.title)) {
                try {
                    this.dateSchedule = (ScheduleInfo) schedule.clone();
                    this.originalDateSchedule = (ScheduleInfo) this.dateSchedule.clone();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        // Split into at most three parts so a macro title containing "_" stays whole.
        if(this.mixSchedule != null && this.dateSchedule == null) {
            // Builds the missing date schedule from the mix one with the same times and weekdays;
            // e.g. "!@_mix_Night_On" splits into "!@", "mix" and "Night_On", giving
            // "!@_date_Night_On". It has no diff base, so save sends it in full.
            this.dateSchedule = new ScheduleInfo();
            this.dateSchedule.title = mixSchedule.title.split("_", 3)[0] + "_date_" + mixSchedule.title.split("_", 3)[2];
            this.dateSchedule.start_hour = this.mixSchedule.start_hour;
            this.dateSchedule.start_minute = this.mixSchedule.start_minute;
            this.dateSchedule.end_hour = this.mixSchedule.end_hour;
            this.dateSchedule.end_minute = this.mixSchedule.end_minute;
            this.dateSchedule.weekdays = this.mixSchedule.weekdays;
        }

        // Mirror case: a lone date schedule gets a mix partner with copied times and weekdays.
        if(this.dateSchedule != null && this.mixSchedule == null) {
            this.mixSchedule = new ScheduleInfo();
            this.mixSchedule.title = dateSchedule.title.split("_", 3)[0] + "_mix_" + dateSchedule.title.split("_", 3)[2];
            this.mixSchedule.start_hour = this.dateSchedule.start_hour;
            this.mixSchedule.start_minute = this.dateSchedule.start_minute;
            this.mixSchedule.end_hour = this.dateSchedule.end_hour;
            this.mixSchedule.end_minute = this.dateSchedule.end_minute;
            this.mixSchedule.weekdays = this.dateSchedule.weekdays;
        }

        // Applies the no-trigger rule at once; it only acts if page 1 already exists.
        this.refreshTriggerVisibility();

    }

    private void refreshSensorList() {
        // Does nothing unless Global_Value.pan26_all is set; then it rebuilds enabledSensors,
        // disabledSensors and availableComps together.
        if(Global_Value.pan26_all) {
            this.enabledSensors = new ArrayList<>();
            this.disabledSensors = new ArrayList<>();

            // Extract the list with pan26.
            for(Sensor sensor : Global_Value.sensors) {
                // Channel-0 pan26 devices with security 0, excluding functypes 44, 420 and 430 and
                // device uid 510.
                if(sensor.getDevice().isPan26
                        && sensor.getChannel().chid == 0
                        && sensor.getChannel().functype != 44
                        && sensor.getDevice().uid != 510
                        && sensor.getChannel().functype != 420
                        && sensor.getChannel().functype != 430
                        && sensor.getDevice().security == 0) {
                    this.enabledSensors.add(sensor);

                    // A device already in the scene, matched by uid and channel id, moves from
                    // enabledSensors to disabledSensors.
                    for(int i = 0; i < this.macroInfo.sceneInfo.sensorComps.size(); i++) {
                        if(this.macroInfo.sceneInfo.sensorComps.get(i).sensor.getDevice().uid == sensor.getDevice().uid
                        && this.macroInfo.sceneInfo.sensorComps.get(i).sensor.getChannel().chid == sensor.getChannel().chid) {
                            this.enabledSensors.remove(sensor);
                            this.disabledSensors.add(sensor);
                            break;
                        }
                    }
                }
            }


            // Same order as setupContent, plus one functype -3 entry after the tcp one when some
            // channel-0 device is still free; tapping that entry opens the quick-setting dialog
            // instead of adding a component.
            List<Sensor> list = new ArrayList<>();
            if (Global_Value.showTimer) {
                list.add(new Sensor(getActivity(), 46));
            }

            if(Global_Value.interval) {
                Sensor sensor = new Sensor(getActivity(), -5, new Device(505));
                list.add(sensor);

                for(int i = 0; i < this.macroInfo.sceneInfo.sensorComps.size(); i++) {
                    if(this.macroInfo.sceneInfo.sensorComps.get(i).sensor.isTheSameSensor(sensor)) {
                        list.remove(sensor);
                        break;
                    }
                }
            }

            if(Global_Value.tcp) {
                list.add(new Sensor(getActivity(), -6, new Device(507)));
            }


            if(this.enabledSensors.size() > 0) {
                list.add(new Sensor(getActivity(), new Channel(-3)));
            }

            for(Sensor sensor : Global_Value.sensors_can_add_to_scene) {
                list.add(sensor);
                if(Global_Value.multiComps == false) {
                    for (int i = 0; i < this.macroInfo.sceneInfo.sensorComps.size(); i++) {
                        if (this.macroInfo.sceneInfo.sensorComps.get(i).sensor.isTheSameSensor(sensor)) {
                            if(sensor.getChannel().functype != 35 && sensor.getChannel().functype != 47) {
                                list.remove(sensor);
                                break;
                            }
                        }
                    }
                }
            }



            if(Global_Value.switchallV2 && Global_Value.GatewayVersionInt >= 2) {
                for(Interface interf : Global_Value.interfaces) {
                    if(interf.protocol == 1) {
                        Sensor sensor = new Sensor(getActivity(), 23, new Device(510), new Interface(interf.home_id, interf.protocol));
                        list.add(sensor);
                        for (int i = 0; i < this.macroInfo.sceneInfo.sensorComps.size(); i++) {
                            if (this.macroInfo.sceneInfo.sensorComps.get(i).sensor.isTheSameSensor(sensor)) {
                                list.remove(sensor);
                                break;
                            }
                        }
                    }
                }
            }


            // The field now points to a new list, so adapters built with the old list keep it
            // until they are given this one.
            this.availableComps = list;

            // The pager adapter is only replaced once page 1 has created one; addView then gets
            // it, the new one if it was replaced.
            if (this.secondaryAdapter != null) {
                this.secondaryAdapter = new ActionPagerAdapter(this.getActivity(), this.availableComps);
            }
            if(addView != null) {
                this.addView.setAdapter(this.secondaryAdapter);
            }
        }

    }

    private void buildTriggerCandidates() {
        // Rebuilds availableSensors from scratch. Sunrise (420, device 509) and sunset (430,
        // device 508) are offered on version 2+ with sunrinesunsetV2 unless already used; any
        // other trigger removes both, and an existing sunrise or sunset trigger on version 2+
        // keeps regular sensors out.
        availableSensors.clear();

        if(Global_Value.sunrinesunsetV2 && Global_Value.GatewayVersionInt >= 2) {
            Sensor sunriseSensor = new Sensor(getActivity(), 420, new Device(509));
            Sensor sunsetSensor = new Sensor(getActivity(), 430, new Device(508));

            availableSensors.add(sunriseSensor);
            availableSensors.add(sunsetSensor);

            for (Trigger trigger : this.macroInfo.triggers) {
                if(trigger.getSensor() != null) {
                    if (trigger.getSensor().isTheSameSensor(sunriseSensor)) {
                        availableSensors.remove(sunriseSensor);
                    }

                    if (trigger.getSensor().isTheSameSensor(sunsetSensor)) {
                        availableSensors.remove(sunsetSensor);
                    }
                }
            }
        }

        // Looks for any trigger that is neither sunrise nor sunset; triggers without a sensor are
        // skipped.
        boolean hasOtherTrigger = false;
        for (Trigger trigger : this.macroInfo.triggers) {
            Sensor sensor = trigger.getSensor();
            if (sensor == null) {
                continue;
            }
            if (sensor.getChannel().functype != 430
                    && sensor.getChannel().functype != 420) {
                hasOtherTrigger = true;
                break;
            }
        }
        // E.g. with one functype 13 trigger present, both sun entries go here and the regular
        // sensors are added below.
        if (hasOtherTrigger) {
            availableSensors.clear();
        }

        boolean hasSunrineSunset = false;
        for (Trigger trigger : macroInfo.triggers) {
            Sensor sensor = trigger.getSensor();
            if (sensor == null) {
                continue;
            }
            if (sensor.getChannel().functype == 430
                || sensor.getChannel().functype == 420) {
                hasSunrineSunset = true;
                break;
            }
        }

        // Below version 2 regular sensors are always offered; on version 2+ only while no sunrise
        // or sunset trigger exists.
        if(Global_Value.GatewayVersionInt < 2 || hasSunrineSunset == false) {
            for (Sensor sensor : Global_Value.sensors_can_add_to_trigger) {
                this.availableSensors.add(sensor);

                // Sensors already used by a trigger are dropped again right after being added.
                for (Trigger trigger : this.macroInfo.triggers) {
                    if (trigger.getSensor() == null) {
                        continue;
                    }
                    if (trigger.getSensor().isTheSameSensor(sensor)) {
                        this.availableSensors.remove(sensor);
                    }
                }
            }
        }

        Log.e("dean", "Global_Value.sensors_can_add_to_trigger: " + Global_Value.sensors_can_add_to_trigger.size());
        Log.e("dean", " this.sensor_not_in_if.size(): " + this.availableSensors.size());
    }

    // Lowest channel of the given device that no functype-47 comp uses, in the edited or the saved macro.
    public int nextFreeChannel(int uid) {
        // Starts at channel 0 and moves to the next channel whenever a functype-47 component of
        // this uid uses it, rescanning from scratch: with channels 0 and 1 taken it returns 2. It
        // stops because the lists are finite.
        Boolean try_device = true;
        int device_channel = 0;

        while(try_device) {
            try_device = false;

            for(int i = 0; i < this.macroInfo.sceneInfo.sensorComps.size(); i++) {
                try {
                    // A clone of each sensor is inspected; a failed clone is printed and that
                    // component skipped.
                    Sensor sensor = (Sensor) this.macroInfo.sceneInfo.sensorComps.get(i).sensor.clone();
                    if(sensor.getChannel().functype == 47 && sensor.getDevice().uid == uid && sensor.getChannel().chid == device_channel) {
                        try_device = true;
                        break;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // The stored macro is only consulted for an existing macro, where originalMacro is
            // set; a channel it uses counts as taken even if removed in this edit.
            if(!try_device && this.selectedIndex != -1) {
                for(int i = 0; i < this.originalMacro.sceneInfo.sensorComps.size(); i++) {
                    try {
                        Sensor sensor = (Sensor) this.originalMacro.sceneInfo.sensorComps.get(i).sensor.clone();
                        if(sensor.getChannel().functype == 47 && sensor.getDevice().uid == uid && sensor.getChannel().chid == device_channel) {
                            try_device = true;
                            break;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            if(try_device) {
                device_channel = device_channel + 1;
                continue;
            }
        }

        return device_channel;
    }

    public Boolean isTitleTaken(String title) {
        // Every other macro (title differs from the one being edited) is compared by exact title;
        // keeping the current title never counts as taken.
        Boolean isTaken = false;

        for(MacroInfo macro : Global_Value.macroInfos) {
            if(macro.title.equals(this.macroInfo.title) == false) {
                if(macro.title.equals(title) == true) {
                    // Each hit sends command 27 with the same-title message to the "MainActivity"
                    // local action, so the caller only needs to return when this yields true.
                    Bundle bundle = new Bundle();
                    bundle.putInt("cmd", 27);
                    String msg = getActivity().getResources().getString(R.string.string_message_same_title);
                    bundle.putString("msg", msg);
                    bundle.putInt("length", 0);
                    Intent intent = new Intent("MainActivity");
                    intent.putExtras(bundle);
                    LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(intent);

                    isTaken = true;
                }
            }
        }
        return isTaken;
    }

    public Boolean addSceneToJson(JSONObject object) {
        // Lists each original component except functype 1, plus the original built-in siren, under
        // "scene" for sendMacro's delete request, and returns true only if something was put. It
        // also leaves filteredComps and siren set for sendSchedule.
        filteredComps = new ArrayList<>();
        for (SensorComps c : originalMacro.sceneInfo.sensorComps) {
            if (c.sensor.getChannel().functype != 1) {
                filteredComps.add(c);
            }
        }

        siren = null;
        if (originalMacro.sceneInfo.buildinSiren != null) {
            siren = originalMacro.sceneInfo.buildinSiren;
        }

        if (filteredComps.size() > 0 || siren != null) {
            try {
                JSONArray array = new JSONArray();
                for (int i = 0; i < filteredComps.size(); i++) {
                    JSONObject tar = new JSONObject();
                    tar.put("dev", filteredComps.get(i).sensor.getDevice().uid);
                    tar.put("ch", filteredComps.get(i).sensor.getChannel().chid);
                    // Gateways below version 2 address a target by interface uid ("if"), newer
                    // ones by home_id.
                    if (Global_Value.GatewayVersionInt < 2) {
                        tar.put("if", filteredComps.get(i).sensor.getInterface().uid);
                    } else {
                        tar.put("home_id", filteredComps.get(i).sensor.getInterface().home_id);
                    }
                    tar.put("target_id", filteredComps.get(i).sensor.target_id);

                    JSONObject t = new JSONObject();
                    t.put("target", tar);

                    array.put(t);
                }

                JSONObject scene = new JSONObject();
                // This local flag shadows the field, so this method never marks the edit as
                // changed.
                Boolean changed = false;
                if (siren != null) {
                    JSONObject sirenjson = new JSONObject();
                    sirenjson.put("siren_type", originalMacro.sceneInfo.buildinSiren.siren_type);

                    scene.put("buildinSiren", sirenjson);
                    changed = true;
                }
                if (array.length() > 0) {
                    changed = true;
                    scene.put("comps", array);
                }

                if (changed) {
                    object.put("scene", scene);

                    return true;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }


        return false;
    }

    public void removeDuplicateComps() {
        // Rebuilds the list keeping first occurrences. With multiComps only functype 35 duplicates
        // are dropped; without it any duplicate by isTheSameSensorComps is. save runs this first
        // so every later step sees the cleaned list.
        List<SensorComps> rm = new ArrayList<>();
        for (SensorComps c : macroInfo.sceneInfo.sensorComps) {
            // A functype 35 component with a non-zero value copies that value into its interface
            // uid before the duplicate check in the same pass.
            if (c.sensor.getChannel().functype == 35) {
                if (c.getValue() != 0) {
                    c.sensor.getInterface().uid = c.getValue();
                }
            }

            if (Global_Value.multiComps) {
                Boolean exist = false;
                if (c.sensor.getChannel().functype == 35) {
                    for (SensorComps cp : rm) {
                        if (c.isTheSameSensorComps(cp)) {
                            exist = true;
                            break;
                        }
                    }
                }
                if (exist) continue;
            } else {
                Boolean exist = false;
                for (SensorComps cp : rm) {
                    if (c.isTheSameSensorComps(cp)) {
                        exist = true;
                    }
                }
                if (exist) continue;
            }

            rm.add(c);
        }

        macroInfo.sceneInfo.sensorComps = rm;
    }

    public void setTimerText(TextView view, int data) {
        // Reads the value as 8 bits: the high four are tens of minutes, the low four are 0 for off
        // and anything else for on. E.g. 49 is "00110001": high 3 gives "30 <min> / ", low 1 gives
        // on.
        StringBuilder bin = new StringBuilder(Integer.toBinaryString(data));

        // Left-pads so the nibble split works for small values, e.g. 5 becomes "00000101".
        while (bin.length() < 8) {
            bin.insert(0, "0");
        }
        // High nibble: tens of minutes, low nibble: on/off state
        String s = bin.substring(0, 4);
        String r = bin.substring(4, 8);

        int sum = Integer.parseInt(s, 2);
        int rep = Integer.parseInt(r, 2);

        String min = getString(R.string.string_UI_minute);
        String on = getString(R.string.sensor_status_on);
        String off = getString(R.string.sensor_status_off);
        String big, small;
        // A zero high part drops the minutes, so 1 shows only the on label.
        if (sum > 0) {
            big = sum * 10 + " " + min + " / ";
        } else {
            big = "";
        }
        if (rep == 0) {
            small = off;
        } else {
            small = on;
        }
        String text = big + small;

        view.setText(text);
    }

    /**
     * Gives c a target id only in multiComps mode, and skips functype -6 unless its home_id is
     * "system". The id is the lowest non-negative target id not in the list, e.g. ids {0, 1, 2}
     * give 3 and ids {0, 2} give 1.
     */
    public void assignTargetId(SensorComps c) {
        // Only in multiComps mode does a component get an id, and a functype -6 one only when its
        // home_id is "system".
        if (!Global_Value.multiComps) return;
        if (c.getSensor().getChannel().functype == -6 && !c.getSensor().getInterface().home_id.equals("system"))
            return;

        List<Integer> ids = new ArrayList<>();
        for (SensorComps comps : macroInfo.sceneInfo.sensorComps) {
            if (comps.getSensor().target_id >= 0)
                ids.add(comps.getSensor().target_id);
        }

        // k ends up as the lowest target id not yet in use
        int k;
        // k stops at the first id missing from the list, e.g. ids {0, 2} stop at 1.
        for (k = 0; ids.contains(k); k++) {
        }


        // Only the first matching component without an id gets one; its sensor is replaced by a
        // new Sensor built from the same interface, channel and device with target id k.
        for (SensorComps comps : macroInfo.sceneInfo.sensorComps) {
            if (comps.isTheSameSensorComps(c)) {
                if (comps.getSensor().target_id >= 0)
                    continue;

                comps.setSensor(new Sensor(getActivity(), comps.getSensor().getInterface(), comps.getSensor().getChannel(), comps.getSensor().getDevice(), false, false, k));
                break;
            }
        }
    }

    /**
     * Writes into jsonObject either the fields that differ from oSc or, for a new schedule, every
     * field plus repeat_type 2. Nothing is added when nothing differs, and save uses the resulting
     * object length to decide whether to send.
     */
    public void putScheduleChanges(JSONObject jsonObject, ScheduleInfo sc, ScheduleInfo oSc) {
        try {
            if (oSc != null) {
                // Existing schedule, only the changed fields
                if (sc.start_month != oSc.start_month) {
                    // Each field is compared on its own, so e.g. moving only the start hour from 7
                    // to 8 sends just start_hour 8.
                    jsonObject.put("start_month", sc.start_month);
                }
                if (sc.start_day != oSc.start_day) {
                    jsonObject.put("start_day", sc.start_day);
                }
                if (sc.start_hour != oSc.start_hour) {
                    jsonObject.put("start_hour", sc.start_hour);
                }
                if (sc.start_minute != oSc.start_minute) {
                    jsonObject.put("start_minute", sc.start_minute);
                }
                if (sc.end_month != oSc.end_month) {
                    jsonObject.put("end_month", sc.end_month);
                }
                if (sc.end_day != oSc.end_day) {
                    jsonObject.put("end_day", sc.end_day);
                }
                if (sc.end_hour != oSc.end_hour) {
                    jsonObject.put("end_hour", sc.end_hour);
                }
                if (sc.end_minute != oSc.end_minute) {
                    jsonObject.put("end_minute", sc.end_minute);
                }
                if (sc.weekdays != oSc.weekdays) {
                    jsonObject.put("weekdays", sc.weekdays);
                }
            } else {
                // New Schedule
                jsonObject.put("start_month", sc.start_month);
                // A new schedule always carries every field and repeat_type 2, the same set the
                // create path of save sends.
                jsonObject.put("start_day", sc.start_day);
                jsonObject.put("start_hour", sc.start_hour);
                jsonObject.put("start_minute", sc.start_minute);

                jsonObject.put("end_month", sc.end_month);
                jsonObject.put("end_day", sc.end_day);
                jsonObject.put("end_hour", sc.end_hour);
                jsonObject.put("end_minute", sc.end_minute);

                jsonObject.put("weekdays", sc.weekdays);

                jsonObject.put("repeat_type", 2);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void putMacroJson(JSONObject object, JSONObject ma) {
        // Used for a date schedule with no diff base: nests every current component except
        // functype 1 as scene.comps inside ma and stores ma under "macro" in object. Each
        // component gets a target id first.
        try {
            List<SensorComps> macroComps = macroInfo.sceneInfo.sensorComps;
            JSONArray mcompsArray = new JSONArray();

            for (int i = 0; i < macroComps.size(); i++) {
                if (macroComps.get(i).sensor.getChannel().functype == 1)
                    continue;

                JSONObject ctarget = new JSONObject();
                ctarget.put("dev", macroComps.get(i).sensor.getDevice().uid);
                ctarget.put("ch", macroComps.get(i).sensor.getChannel().chid);

                if (Global_Value.GatewayVersionInt < 2) {
                    ctarget.put("if", macroComps.get(i).sensor.getInterface().uid);
                }
                ctarget.put("home_id", macroComps.get(i).sensor.getInterface().home_id);
                // Target ids are assigned before the id is read so that the value written is the
                // new one.
                assignTargetId(macroComps.get(i));

                ctarget.put("target_id", macroComps.get(i).sensor.target_id);

                JSONObject json = new JSONObject();
                json.put("target", ctarget);
                // Functype 41 values come from calculateZigBeeColorDimmerValue, which combines the
                // component's data, instead of the raw value.
                if (macroComps.get(i).sensor.getChannel().functype == 41) {
                    json.put("value", SensorComps.calculateZigBeeColorDimmerValue(macroComps.get(i)));
                } else {
                    json.put("value", macroComps.get(i).getValue());
                }

                mcompsArray.put(json);
            }

            JSONObject scene = new JSONObject();
            scene.put("comps", mcompsArray);
            ma.put("scene", scene);

            // trigger_timeout is written only for version 2+ gateways or when macroV1And is set.
            if (Global_Value.GatewayVersionInt >= 2 || Global_Value.macroV1And) {
                ma.put("trigger_timeout", macroInfo.trigger_timeout);
            }

            object.put("macro", ma);


        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public Boolean putTriggersJson(JSONObject object) {
        // Collects original triggers whose sensor no edited trigger still uses and puts them under
        // "triggers" for sendMacro's delete request; returns whether any was added.
        List<Trigger> triggers = new ArrayList<>();
        for (Trigger t : originalMacro.triggers) {
            triggers.add(t);
            for (Trigger ct : macroInfo.triggers) {
                if (ct.getSensor().isTheSameSensor(t.getSensor())) {
                    triggers.remove(t);
                }
            }
        }

        if (triggers.size() > 0) {
            try {
                JSONArray array = new JSONArray();
                for (int i = 0; i < triggers.size(); i++) {
                    Trigger trigger = triggers.get(i);
                    // Triggers without a sensor are skipped, so a list of only such triggers still
                    // returns false.
                    if (trigger.getSensor() != null) {
                        JSONObject target = new JSONObject();

                        target.put("ch", trigger.getSensor().getChannel().chid);
                        target.put("dev", trigger.getSensor().getDevice().uid);
                        if (Global_Value.GatewayVersionInt < 2) {
                            target.put("if", trigger.getSensor().getInterface().uid);
                        } else {
                            target.put("home_id", trigger.getSensor().getInterface().home_id);
                        }

                        JSONObject t = new JSONObject();
                        t.put("target", target);

                        array.put(t);
                    }
                }

                if (array.length() > 0) {
                    object.put("triggers", array);
                    return true;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return false;
    }

    public void sendSchedule() {
        // Sends a delete request for the date schedule's embedded macro: the original components
        // other than functype 1 and the original siren gathered by addSceneToJson, under the
        // schedule's title, then waits 500 ms. Runs only when there is something to remove.
        if (filteredComps.size() > 0 || siren != null) {
            try {
                JSONArray array = new JSONArray();
                for (int i = 0; i < filteredComps.size(); i++) {
                    if (filteredComps.get(i).sensor.getChannel().functype != 1) {

                        JSONObject tar = new JSONObject();
                        tar.put("dev", filteredComps.get(i).sensor.getDevice().uid);
                        tar.put("ch", filteredComps.get(i).sensor.getChannel().chid);
                        if (Global_Value.GatewayVersionInt < 2) {
                            tar.put("if", filteredComps.get(i).sensor.getInterface().uid);
                        } else {
                            tar.put("home_id", filteredComps.get(i).sensor.getInterface().home_id);
                        }
                        tar.put("target_id", filteredComps.get(i).sensor.target_id);

                        JSONObject t = new JSONObject();
                        t.put("target", tar);

                        array.put(t);
                    }
                }

                JSONObject scene = new JSONObject();
                if (siren != null) {
                    JSONObject sirenjson = new JSONObject();
                    sirenjson.put("siren_type", originalMacro.sceneInfo.buildinSiren.siren_type);

                    scene.put("buildinSiren", sirenjson);
                }
                if (array.length() > 0) {
                    scene.put("comps", array);
                }

                JSONObject macro = new JSONObject();
                macro.put("scene", scene);
                macro.put("title", dateSchedule.macroInfo.title);

                JSONObject sch = new JSONObject();
                sch.put("title", dateSchedule.title);
                sch.put("macro", macro);

                JSONArray schArray = new JSONArray();
                schArray.put(sch);

                JSONObject info = new JSONObject();
                info.put("schedules", schArray);

                NetworkManager.deleteJson(getActivity(), info);
                Thread.sleep(500);

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @SuppressLint("SetTextI18n")
    public void setKeyCodeText(TextView keytxt, int keycode) {
        // Maps a remote key code to a fixed label; codes not listed, such as 18 or 24, show "Not
        // Used".
        String txt = "";
        switch (keycode) {
            case 1:
                txt += "mute";
                break;
            case 2:
                txt += "vol_down";
                break;
            case 3:
                txt += "vol_up";
                break;
            case 4:
                txt += "ch_up";
                break;
            case 5:
                txt += "ch_down";
                break;

            // Number
            case 6:
                txt += "0";
                break;
            case 7:
                txt += "1";
                break;
            case 8:
                txt += "2";
                break;
            case 9:
                txt += "3";
                break;
            case 10:
                txt += "4";
                break;
            case 11:
                txt += "5";
                break;
            case 12:
                txt += "6";
                break;
            case 13:
                txt += "7";
                break;
            case 14:
                txt += "8";
                break;
            case 15:
                txt += "9";
                break;

            // Different Keys
            case 16:
                txt += "prev chan";
                break;
            case 17:
                txt += "info";
                break;
            case 19:
                txt += "play";
                break;
            case 20:
                txt += "stop";
                break;
            case 21:
                txt += "pause";
                break;
            case 22:
                txt += "fast forward";
                break;
            case 23:
                txt += "rewind";
                break;
            case 25:
                txt += "record";
                break;
            case 28:
                txt += "guide";
                break;
            case 29:
                txt += "menu";
                break;
            case 30:
                txt += "arrow up";
                break;
            case 32:
                txt += "arrow left";
                break;
            case 33:
                txt += "arrow right";
                break;
            case 35:
                txt += "arrow down";
                break;
            case 36:
                txt += "menu ok";
                break;
            case 37:
                txt += "quit";
                break;
            case 38:
                txt += "TV VCR";
                break;
            case 39:
                txt += "power";
                break;
            case 40:
                txt += "enter";
                break;
            case 103:
                txt += "subtitle";
                break;
            case 241:
                txt += "pip";
                break;
            case 244:
                txt += "toggle";
                break;
            case 283:
                txt += "chap up";
                break;
            case 284:
                txt += "chap down";
                break;
            case 285:
                txt += "sleep";
                break;
            case 404:
                txt += "standby";
                break;

            case 407:
                txt += "HDMI1";
                break;
            case 408:
                txt += "HDMI2";
                break;
            case 409:
                txt += "HDMI3";
                break;
            case 410:
                txt += "HDMI4";
                break;


            default:
                txt += "Not Used";
                break;
        }

        keytxt.setText(txt);
    }

    public void parseDuration(String s) {
        // Parses "<number> <unit>", the unit matched against the hour, minute and second labels:
        // "2 <hour>" gives 7200 and "5 <minute>" gives 300. An unknown unit leaves the duration as
        // it was, a malformed string is only logged, and the raw text is shown either way.
        try {
            String number = s.split(" ")[0];
            String time = s.split(" ")[1];
            if (time.equals(getResources().getString(R.string.string_UI_hour))) {
                macroInfo.duration = 3600 * Integer.parseInt(number);
            } else if (time.equals(getResources().getString(R.string.string_UI_minute))) {
                macroInfo.duration = 60 * Integer.parseInt(number);
            } else if (time.equals(getResources().getString(R.string.string_UI_sec))) {
                macroInfo.duration = 1 * Integer.parseInt(number);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (durationView != null) {
            durationView.setText(s);
        }
    }

    public void sendMacro() {
        // Deletion step for an existing macro: removed triggers and every original component go
        // into one "macros" delete request, followed by a 500 ms wait. Nothing is sent when both
        // lists are empty; addSceneChanges later sends the current components again.
        try {
            JSONObject object = new JSONObject();

            Boolean trigger = putTriggersJson(object);
            Boolean scene = addSceneToJson(object);
            if (!trigger && !scene) return;

            object.put("title", macroInfo.title);

            JSONArray macroArray = new JSONArray();
            macroArray.put(object);

            JSONObject export = new JSONObject();
            export.put("macros", macroArray);

            NetworkManager.deleteJson(getActivity(), export);
            Thread.sleep(500);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setStatusText(TextView view, int status) {
        // Only 0, 100 and 107 have labels; any other value leaves the text as it was.
        switch (status) {
            case 0:
                view.setText(R.string.sensor_status_off);
                break;
            case 100:
                view.setText(R.string.sensor_status_on);
                break;
            case 107:
                view.setText(R.string.sensor_status_smart_button_blink);
                break;
            default:
                break;

        }
    }

    public void addSceneChanges(JSONObject object) {
        // The copy holds the same component objects, so the target ids assigned below are visible
        // through it. Used both for the macro update and for the date schedule's embedded macro.
        List<SensorComps> scomps = new ArrayList<>(macroInfo.sceneInfo.sensorComps);


        // An empty component list sends nothing here, not even the siren.
        if (scomps.size() > 0) {
            JSONArray scompsArray = new JSONArray();

            try {
                for (int i = 0; i < scomps.size(); i++) {
                    if (scomps.get(i).sensor.getChannel().functype == 1) {
                        continue;
                    }

                    JSONObject ctarget = new JSONObject();
                    ctarget.put("dev", scomps.get(i).sensor.getDevice().uid);
                    ctarget.put("ch", scomps.get(i).sensor.getChannel().chid);

                    if (Global_Value.GatewayVersionInt < 2) {
                        ctarget.put("if", scomps.get(i).sensor.getInterface().uid);
                    }
                    ctarget.put("home_id", scomps.get(i).sensor.getInterface().home_id);
                    assignTargetId(scomps.get(i));

                    ctarget.put("target_id", scomps.get(i).sensor.target_id);

                    JSONObject json = new JSONObject();
                    json.put("target", ctarget);


                    if (scomps.get(i).sensor.getChannel().functype == 41) {
                        json.put("value", SensorComps.calculateZigBeeColorDimmerValue(scomps.get(i)));
                    } else {
                        json.put("value", scomps.get(i).getValue());
                    }

                    scompsArray.put(json);
                }

                Boolean changed = false;

                JSONObject scene = new JSONObject();
                if (putSirenJson(scene)) {
                    changed = true;
                }

                if (scompsArray.length() > 0) {
                    changed = true;
                    scene.put("comps", scompsArray);
                }

                // Raises both the local flag and the field, so a non-empty scene always makes save
                // send the update.
                if (changed) {
                    object.put("scene", scene);
                    this.changed = true;
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public Boolean putSirenJson(JSONObject object) {
        // Writes the edited siren type, unlike addSceneToJson, which reads originalMacro's.
        try {
            if (macroInfo.sceneInfo.buildinSiren != null) {
                JSONObject sirenjson = new JSONObject();
                sirenjson.put("siren_type", macroInfo.sceneInfo.buildinSiren.siren_type);

                object.put("buildinSiren", sirenjson);

                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return false;
    }

    @SuppressLint("InflateParams")
    public void showIconDialog() {
        // Offers "ic_room_33" to "ic_room_99", 67 names; confirmDialog keeps the shown dialog so a
        // tapped icon can close it.
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_icon_choose, null);
        GridView gridView = (GridView) view.findViewById(R.id.icon_grid);

        ArrayList<String> icons = new ArrayList<>();
        for (int i = 33; i < 100; i++) {
            icons.add("ic_room_" + String.valueOf(i));
        }

        SceneIconAdapter adapter = new SceneIconAdapter(getActivity(), icons);
        gridView.setAdapter(adapter);

        builder.setView(view);
        confirmDialog = builder.show();
    }

    public void setSecondsText(TextView v, int seconds) {
        // The value is in tenths of a second: 15 shows "1.5 <sec>".
        String text = (float) seconds / 10 + " " + getString(R.string.string_UI_sec);
        v.setText(text);
    }

    public void updateLayoutMode() {
        // Applies the current orientation to columnCount and the two button bars; pages only use
        // the new column count once compAdapter recreates them.
        if (Global_Value.landScapeMode) {
            columnCount = 2;
            barLayout.setVisibility(View.GONE);
            actionLayout.setVisibility(View.VISIBLE);
        } else {
            columnCount = 1;
            barLayout.setVisibility(View.VISIBLE);
            actionLayout.setVisibility(View.GONE);

        }

        // Calls compAdapter.notifyDataSetChanged() once about 100 ms later, not right after the visibility change.
        CountDownTimer cTimer = new CountDownTimer(100, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
            }

            @Override
            public void onFinish() {
                compAdapter.notifyDataSetChanged();
            }
        };
        cTimer.start();
    }

    public void putDurationType(JSONObject jsonObject) {
        // Sent only when it differs from the stored macro; the put also marks the edit as changed.
        int d = macroInfo.duration_type;
        if (d != originalMacro.duration_type) {
            try {
                jsonObject.put("duration_type", d);
                changed = true;
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    public void removeSensorComp() {
        // Drops the first functype -3 placeholder that MacroAdapter inserts for display, so save
        // does not send it.
        for (SensorComps sc : macroInfo.sceneInfo.sensorComps) {
            if (sc.sensor.getChannel().functype == -3) {
                macroInfo.sceneInfo.sensorComps.remove(sc);
                break;
            }
        }
    }

    public void putNotifications(JSONObject json) {
        // Sends ["pns"] or [""] when the edited single entry differs from the stored single entry,
        // or whenever the stored list does not have exactly one entry. Any value other than "pns"
        // goes out as "", and an edited list whose size is not 1 sends nothing.
        try {
            JSONArray enabled = new JSONArray();
            if (macroInfo.enabled_notifications.size() == 1) {
                if (originalMacro.enabled_notifications.size() == 1) {
                    if (!macroInfo.enabled_notifications.get(0).equals(originalMacro.enabled_notifications.get(0))) {
                        if (!macroInfo.enabled_notifications.get(0).equals("pns")) {
                            enabled.put("");
                        } else {
                            enabled.put("pns");
                        }
                    }

                } else {
                    if (!macroInfo.enabled_notifications.get(0).equals("pns")) {
                        enabled.put("");
                    } else {
                        enabled.put("pns");
                    }
                }

            }

            if (enabled.length() > 0) {
                json.put("enabled_notifications", enabled);
                changed = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void renameMacro(){
        // Acts only when the title field differs from the stored title. After 500 ms it renames
        // the macro and whichever schedules exist, updates the local titles and broadcasts update
        // 100; another 500 ms later it links the mix schedule to the new macro title.
        final String newTitle = titleEdit.getText().toString();
        final Context context = getActivity();
        if(!newTitle.equals(originalMacro.title)) {
            new CountDownTimer(500, 500) {
                @Override
                public void onTick(long millisUntilFinished) {
                }

                @Override
                public void onFinish() {
                    // A rename is a flat array: collection name, old title, new title.
                    JSONArray jsonArray = new JSONArray();
                    jsonArray.put("macros");
                    jsonArray.put(originalMacro.title);
                    jsonArray.put(newTitle);
                    macroInfo.title = newTitle;
                    NetworkManager.renameJson(context, jsonArray);

                    if (mixSchedule != null) {

                        JSONArray ja = new JSONArray();
                            ja.put("schedules");
                            ja.put("!@_mix_" + originalMacro.title);
                            ja.put("!@_mix_" + newTitle);
                             mixSchedule.title = "!@_mix_" + newTitle;
                        NetworkManager.renameJson(context, ja);
                    }
                    if (dateSchedule != null) {
                        JSONArray ja = new JSONArray();
                            ja.put("schedules");
                            ja.put("!@_date_" + originalMacro.title);
                            ja.put("!@_date_" + newTitle);
                             dateSchedule.title = "!@_date_" + newTitle;
                        NetworkManager.renameJson(context, ja);
                    }

                    new CountDownTimer(500, 500) {
                        @Override
                        public void onTick(long millisUntilFinished) {
                        }

                        @Override
                        public void onFinish() {
                            if (mixSchedule != null) {
                                try {
                                    JSONObject scheduleO = new JSONObject();
                                    scheduleO.put("macro", newTitle);
                                    scheduleO.put("title", "!@_mix_" + newTitle);

                                    JSONArray sA = new JSONArray();
                                    sA.put(scheduleO);

                                    JSONObject jO = new JSONObject();
                                    jO.put("schedules", sA);
                                    NetworkManager.setAllJsonUser(context, jO);
                                }catch (Exception e){
                                    e.printStackTrace();
                                }
                            }
                        }
                    }.start();

                    HomeUtils.sendUpdateBroadcast(context, 100, MacroFragment.updateAction);
                }
            }.start();

        }
    }

    public void putIcon(JSONObject jsonObject){
        // Compares the tag set by setupContent or the icon picker with the stored icon name; a new
        // name is copied into macroInfo and sent as icon_name.
        String s = (String) iconView.getTag();
        if(!s.equals(originalMacro.iconName)){
            try{
                macroInfo.iconName = s;
                jsonObject.put("icon_name", macroInfo.iconName);
                changed = true;
            }catch (Exception e){
                Log.e("SetIcon", "Error: " + e.getMessage());
            }
        }
    }

    public void save(){
        // Normalises the component list first (dedupe, drop the -3 placeholder, renumber
        // interfaces on old gateways), then either creates everything or sends only differences,
        // and finally broadcasts update 100.
        removeDuplicateComps();
        removeSensorComp();
        syncInterfaces();
        if(selectedIndex == -1){
            macroInfo.title = titleEdit.getText().toString();
            macroInfo.iconName = (String) iconView.getTag();
            //Save as new
            try {
                // A new macro takes its title and icon from the views here, because nothing else
                // copies them before this point.
                List<SensorComps> sensorComps = macroInfo.sceneInfo.sensorComps;
                    //create sensorComps jsonArray
                    JSONArray sceneArray = new JSONArray();
                        for(int i = 0; i < sensorComps.size(); i++){
                            // Functype 1 components are left out of comps; the built-in siren goes
                            // out as buildinSiren instead.
                            if(sensorComps.get(i).sensor.getChannel().functype != 1) {
                                JSONObject sensO = new JSONObject();
                                    sensO.put("dev", sensorComps.get(i).sensor.getDevice().uid);
                                    sensO.put("ch", sensorComps.get(i).sensor.getChannel().chid);
                                    if(Global_Value.GatewayVersionInt < 2){
                                        sensO.put("if", sensorComps.get(i).sensor.getInterface().uid);
                                    }
                                    sensO.put("home_id", sensorComps.get(i).sensor.getInterface().home_id);
                                    assignTargetId(sensorComps.get(i));
                                        sensO.put("target_id", sensorComps.get(i).sensor.target_id);
                                JSONObject strO = new JSONObject();
                                    strO.put("target", sensO);
                                if(sensorComps.get(i).sensor.getChannel().functype == 41){
                                    strO.put("value", SensorComps.calculateZigBeeColorDimmerValue(sensorComps.get(i)));
                                }else {
                                    strO.put("value", sensorComps.get(i).getValue());
                                }
                                sceneArray.put(strO);
                            }
                        }
                    JSONObject scheme = new JSONObject();
                        JSONObject jo = new JSONObject();
                        if(macroInfo.sceneInfo.buildinSiren != null ){
                            JSONObject JBuildinSiren = new JSONObject();
                                JBuildinSiren.put("siren_type", macroInfo.sceneInfo.buildinSiren.siren_type);
                            jo.put("buildinSiren", JBuildinSiren);
                        }
                        jo.put("comps", sceneArray);
                        scheme.put("scene", jo);

                    // A macro with any schedule is created disabled; otherwise it keeps the value
                    // set by the lock toggle.
                    int enabled = 0;
                    if(mixSchedule != null || dateSchedule != null){
                        enabled = 0;
                    }else{
                        enabled = macroInfo.enabled;
                    }

                    scheme.put("enabled", enabled);
                    scheme.put("title", macroInfo.title);
                    scheme.put("duration", macroInfo.duration);
                    scheme.put("invisible", macroInfo.invisible);
                    scheme.put("duration_type", macroInfo.duration_type);
                    if(Global_Value.GatewayVersionInt >= 2 || Global_Value.macroV1And) {
                        scheme.put("trigger_timeout", macroInfo.trigger_timeout);
                    }
                    scheme.put("icon_name", macroInfo.iconName);
                    //add enabled_notifications to new macro
                    JSONArray enableArray = new JSONArray();
                    // Only a one-element list is sent, as ["pns"] or [""].
                    if(macroInfo.enabled_notifications.size() == 1){
                        if(macroInfo.enabled_notifications.get(0).equals("pns")){
                            enableArray.put("pns");
                        }else{
                            enableArray.put("");
                        }
                        scheme.put("enabled_notifications", enableArray);
                    }
                    //add triggers to macro
                    JSONArray array2 = new JSONArray();
                    // Each trigger carries its full condition: dataunit, duration, field, op and
                    // threshold; triggers without a sensor are left out.
                    for (Trigger t : macroInfo.triggers) {
                        JSONObject target_obj = new JSONObject();
                        if(t.getSensor()!=null){
                            target_obj.put("ch", t.getSensor().getChannel().chid);
                            target_obj.put("dev", t.getSensor().getDevice().uid);
                            if(Global_Value.GatewayVersionInt < 2){
                                target_obj.put("if", t.getSensor().getInterface().uid);
                            }else{
                                target_obj.put("home_id", t.getSensor().getInterface().home_id);
                            }
                            JSONObject jot = new JSONObject();
                            jot.put("target", target_obj);
                            jot.put("dataunit", t.dataunit);
                            jot.put("duration", t.duration);
                            jot.put("field", t.field);
                            jot.put("op", t.op);
                            jot.put("threshold", t.threshold);
                            array2.put(jot);
                        }
                    }
                if(array2.length() > 0){
                    scheme.put("triggers", array2);
                }
                JSONArray ultimate = new JSONArray();
                ultimate.put(scheme);
                JSONObject aa = new JSONObject();
                    aa.put("macros", ultimate);
                NetworkManager.setAllJsonUser(getActivity(), aa);
                // Added to the global list straight after the request, without waiting for any
                // reply.
                Global_Value.macroInfos.add(macroInfo);
                Thread.sleep(500);
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Mix schedule: refers to the macro by title and is sent with enabled 0 when the macro
            // has no trigger.
            if(mixSchedule != null) {
                mixSchedule.title = "!@_mix_" + macroInfo.title;
                mixSchedule.macroInfo.title = macroInfo.title;
                //Save scheduleInfos
                try {
                    JSONObject scheduleO = new JSONObject();
                        scheduleO.put("start_month", mixSchedule.start_month);
                        scheduleO.put("start_day", mixSchedule.start_day);
                        scheduleO.put("start_hour", mixSchedule.start_hour);
                        scheduleO.put("start_minute", mixSchedule.start_minute);
                        scheduleO.put("end_month", mixSchedule.end_month);
                        scheduleO.put("end_day", mixSchedule.end_day);
                        scheduleO.put("end_hour", mixSchedule.end_hour);
                        scheduleO.put("end_minute", mixSchedule.end_minute);
                        scheduleO.put("repeat_type", 2);
                        scheduleO.put("weekdays", mixSchedule.weekdays);
                        scheduleO.put("macro", macroInfo.title);
                        scheduleO.put("title", mixSchedule.title);
                        if(macroInfo.triggers.size() == 0){
                            scheduleO.put("enabled", 0);
                        }

                    JSONArray jA = new JSONArray();
                        jA.put(scheduleO);
                    JSONObject jO = new JSONObject();
                        jO.put("schedules", jA);
                    NetworkManager.setAllJsonUser(getActivity(), jO);
                    Global_Value.scheduleInfos.add(mixSchedule);
                    Thread.sleep(500);
                }catch (Exception e){
                    e.printStackTrace();
                }
            }

            // The date schedule carries its own copy of the scene with an empty macro title and
            // trigger_timeout when supported.
            if(dateSchedule != null) {
                dateSchedule.title = "!@_date_" + macroInfo.title;
                String oldMacroName = dateSchedule.macroInfo.title;
                dateSchedule.setMacroInfo(macroInfo);
                dateSchedule.macroInfo.title = "";
                //Save scheduleInfos
                try {
                    JSONObject scheduleO = new JSONObject();
                        scheduleO.put("start_month", dateSchedule.start_month);
                        scheduleO.put("start_day", dateSchedule.start_day);
                        scheduleO.put("start_hour", dateSchedule.start_hour);
                        scheduleO.put("start_minute", dateSchedule.start_minute);
                        scheduleO.put("end_month", dateSchedule.end_month);
                        scheduleO.put("end_day", dateSchedule.end_day);
                        scheduleO.put("end_hour", dateSchedule.end_hour);
                        scheduleO.put("end_minute", dateSchedule.end_minute);
                        scheduleO.put("repeat_type", 2);
                        scheduleO.put("weekdays", dateSchedule.weekdays);
                        // Opposite rule to the mix schedule: with triggers the date schedule gets
                        // enabled 0, without them the mix one does, so exactly one of the pair is
                        // sent disabled.
                        if(macroInfo.triggers.size() > 0) {
                            scheduleO.put("enabled", 0);
                        }
                    List<SensorComps> sensorComps = macroInfo.sceneInfo.sensorComps;
                    //create sensorComps jsonArray
                    JSONArray sceneArray = new JSONArray();
                    for(int i = 0; i < sensorComps.size(); i++){
                        if(sensorComps.get(i).sensor.getChannel().functype != 1) {
                            JSONObject sensO = new JSONObject();
                            sensO.put("dev", sensorComps.get(i).sensor.getDevice().uid);
                            sensO.put("ch", sensorComps.get(i).sensor.getChannel().chid);
                            if(Global_Value.GatewayVersionInt < 2){
                                sensO.put("if", sensorComps.get(i).sensor.getInterface().uid);
                            }
                            sensO.put("home_id", sensorComps.get(i).sensor.getInterface().home_id);
                            assignTargetId(sensorComps.get(i));
                            sensO.put("target_id", sensorComps.get(i).sensor.target_id);
                            JSONObject strO = new JSONObject();
                            strO.put("target", sensO);
                            if(sensorComps.get(i).sensor.getChannel().functype == 41){
                                strO.put("value", SensorComps.calculateZigBeeColorDimmerValue(sensorComps.get(i)));
                            }else {
                                strO.put("value", sensorComps.get(i).getValue());
                            }

                            sceneArray.put(strO);
                        }
                    }
                    JSONObject jo = new JSONObject();
                    JSONObject scheme = new JSONObject();
                    scheme.put("comps", sceneArray);
                    jo.put("scene", scheme);
                    if(macroInfo.sceneInfo.buildinSiren != null ){
                        JSONObject JBuildinSiren = new JSONObject();
                        JBuildinSiren.put("siren_type", macroInfo.sceneInfo.buildinSiren.siren_type);
                        scheme.put("buildinSiren", JBuildinSiren);
                    }
                    jo.put("title", "");
                    if(Global_Value.GatewayVersionInt >= 2 || Global_Value.macroV1And) {
                        jo.put("trigger_timeout", macroInfo.trigger_timeout);
                    }
                    scheduleO.put("macro", jo);
                    scheduleO.put("title", dateSchedule.title);

                    JSONArray jA = new JSONArray();
                    jA.put(scheduleO);

                    JSONObject jO = new JSONObject();
                    jO.put("schedules", jA);
                    NetworkManager.setAllJsonUser(getActivity(), jO);
                    Global_Value.scheduleInfos.add(dateSchedule);
                    Thread.sleep(500);
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        }else {
            {
                // Order matters: sendMacro deletes removed triggers and every original component
                // first, then the put* helpers fill a single update with changed fields and the
                // full current scene.
                try {
                    sendMacro();
                    JSONObject jsonObject = new JSONObject();
                    saveInvisible(jsonObject);
                    putDurationType(jsonObject);
                    putIcon(jsonObject);
                    putTriggers(jsonObject);
                    addSceneChanges(jsonObject);
                    putNotifications(jsonObject);
                    putChangedFields(jsonObject);
                    // Nothing is sent when no helper added a field; the flag is cleared so the
                    // date schedule step starts from false.
                    if (changed) {
                        changed = false;
                        // The update is keyed by the stored title; renameMacro changes the title
                        // afterwards.
                        jsonObject.put("title", originalMacro.title);
                        JSONArray jsonArray = new JSONArray();
                            jsonArray.put(jsonObject);
                        JSONObject jO = new JSONObject();
                            jO.put("macros", jsonArray);
                        NetworkManager.setAllJsonUser(getActivity(), jO);
                        Thread.sleep(500);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            boolean changeMacro = false;
            // Every entry with the stored title is replaced, with no break; the macro is appended
            // only if none was found.
            for(int i = 0; i < Global_Value.macroInfos.size(); i++){
                if(Global_Value.macroInfos.get(i).title.equals(originalMacro.title)){
                    Global_Value.macroInfos.set(i, macroInfo); changeMacro = true;
                }
            }
            if(!changeMacro){
                Global_Value.macroInfos.add(macroInfo);
            }

            if(mixSchedule != null) {
                // Uses the stored title because renameMacro renames the schedule only later.
                mixSchedule.title = "!@_mix_" + originalMacro.title;
                mixSchedule.macroInfo.title = originalMacro.title;
                //Save mixSchedule
                try {
                    JSONObject scheduleO = new JSONObject();
                    putScheduleChanges(scheduleO, mixSchedule, originalMixSchedule);
                    // Disabled only if it has no trigger and is not already disabled, so an
                    // unchanged state adds nothing.
                    if (macroInfo.triggers.size() == 0 && mixSchedule.enabled != 0) {
                        scheduleO.put("enabled", 0);
                    }
                    // Sent only when a field changed or enabled was forced; macro and title are
                    // added only then.
                    if(scheduleO.length() > 0) {
                        scheduleO.put("macro", macroInfo.title);
                        scheduleO.put("title", mixSchedule.title);

                        JSONArray jA = new JSONArray();
                            jA.put(scheduleO);
                        JSONObject jO = new JSONObject();
                            jO.put("schedules", jA);
                        NetworkManager.setAllJsonUser(getActivity(), jO);
                        Thread.sleep(500);
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }

                // The local list is updated whether or not a request was sent.
                boolean changeSchedule = false;
                for(int i = 0; i < Global_Value.scheduleInfos.size(); i++){
                    if(Global_Value.scheduleInfos.get(i).title.equals(mixSchedule.title)){
                        Global_Value.scheduleInfos.set(i, mixSchedule); changeSchedule = true; break;
                    }
                }
                if(!changeSchedule){
                    Global_Value.scheduleInfos.add(mixSchedule);
                }
            }else{
                // No mix schedule any more: a stored one with this macro's title is deleted and
                // dropped from the list.
                for(ScheduleInfo scheduleInfo: Global_Value.scheduleInfos){
                    if(scheduleInfo.title.equals("!@_mix_" + originalMacro.title)){
                        try {
                            JSONObject o = new JSONObject();
                            o.put("title", scheduleInfo.title);
                            JSONArray jA = new JSONArray();
                            jA.put(o);
                            JSONObject oO = new JSONObject();
                            oO.put("schedules", jA);
                            NetworkManager.deleteJson(getActivity(), oO);
                            Thread.sleep(500);
                        }catch (Exception e){e.printStackTrace();}
                        Global_Value.scheduleInfos.remove(scheduleInfo); break;
                    }
                }
            }
            if(dateSchedule != null) {
                // Same title rule as the mix schedule; the embedded macro is linked to the edited
                // macro and given an empty title.
                dateSchedule.title = "!@_date_" + originalMacro.title;
                String oldMacroName = dateSchedule.macroInfo.title;
                dateSchedule.setMacroInfo(macroInfo);
                dateSchedule.macroInfo.title = "";
                try {
                    // Deletes the old embedded scene first, then sends a full embedded macro for a
                    // new schedule or only scene and trigger_timeout changes for an existing one.
                    sendSchedule();
                    JSONObject ja = new JSONObject();
                    putScheduleChanges(ja, dateSchedule, originalDateSchedule);
                    JSONObject jo = new JSONObject();
                    if (originalDateSchedule == null) {
                        changed = true;
                        putMacroJson(ja, jo);
                    }else{
                        addSceneChanges(jo);
                        if(Global_Value.GatewayVersionInt >= 2 || Global_Value.macroV1And) {
                            if(macroInfo.trigger_timeout != originalMacro.trigger_timeout) {
                                changed = true;
                                jo.put("trigger_timeout", macroInfo.trigger_timeout);
                            }
                        }
                    }
                    // Only when something changed is the embedded macro added, titled from the
                    // schedule's macro info.
                    if (changed) {
                        changed = false;
                        jo.put("title", dateSchedule.macroInfo.title);
                        ja.put("macro", jo);
                    }
                    // With triggers the date schedule is disabled unless it already is.
                    if (macroInfo.triggers.size() > 0 && dateSchedule.enabled != 0) {
                        ja.put("enabled", 0);
                    }

                    if(ja.length() > 0) {
                        ja.put("title", dateSchedule.title);
                        JSONArray jA = new JSONArray();
                            jA.put(ja);
                        JSONObject jO = new JSONObject();
                            jO.put("schedules", jA);

                        NetworkManager.setAllJsonUser(getActivity(), jO);
                        Thread.sleep(500);
                    }

                }catch (Exception e){e.printStackTrace();}

                boolean changeSchedule = false;
                for(int i = 0; i < Global_Value.scheduleInfos.size(); i++){
                    if(Global_Value.scheduleInfos.get(i).title.equals(dateSchedule.title)){
                        Global_Value.scheduleInfos.set(i, dateSchedule); changeSchedule = true; break;
                    }
                }
                if(!changeSchedule){
                    Global_Value.scheduleInfos.add(dateSchedule);
                }
            }else{
                // No date schedule any more: a stored one for this macro is deleted and dropped
                // from the list.
                for(ScheduleInfo scheduleInfo: Global_Value.scheduleInfos){
                    if(scheduleInfo.title.equals("!@_date_" + originalMacro.title)){
                        try {
                            JSONObject o = new JSONObject();
                            o.put("title", scheduleInfo.title);
                            JSONArray jA = new JSONArray();
                                jA.put(o);
                            JSONObject oO = new JSONObject();
                                oO.put("schedules", jA);
                            NetworkManager.deleteJson(getActivity(), oO);
                            Thread.sleep(500);
                        }catch (Exception e){e.printStackTrace();}
                        Global_Value.scheduleInfos.remove(scheduleInfo); break;
                    }
                }
            }
            // Runs last, after every request above used the old title; its own requests run on
            // timers.
            renameMacro();
        }
        HomeUtils.sendUpdateBroadcast(getActivity(), 100, MacroFragment.updateAction);
    }

    public void putChangedFields(JSONObject ja){
        // Forces enabled 0 while a mix schedule exists and the macro is enabled, and sends
        // trigger_timeout (version 2+ or macroV1And) and duration when they differ from the stored
        // macro.
        try {
            if(mixSchedule != null && macroInfo.enabled != 0) {
                ja.put("enabled", 0);
                changed = true;
            }
            if((Global_Value.GatewayVersionInt >= 2 || Global_Value.macroV1And)) {
                if (macroInfo.trigger_timeout != originalMacro.trigger_timeout) {
                    ja.put("trigger_timeout", macroInfo.trigger_timeout);
                    changed = true;
                }
            }
            if (macroInfo.duration != originalMacro.duration) {
                ja.put("duration", macroInfo.duration);
                changed = true;
            }
        }catch (Exception e){e.printStackTrace();}
    }

    public void syncInterfaces(){
        //only gateways before version 2 need the comps' interfaces rebuilt
        if(Global_Value.GatewayVersionInt >= 2){
            return;
        }
        // Each component except functype 35 gets a new Interface whose third argument is its list
        // index, the first 0, the second 1; functype 35 keeps the uid removeDuplicateComps gave
        // it.
        for(int i = 0; i < macroInfo.sceneInfo.sensorComps.size(); i++){
            Sensor sensor = macroInfo.sceneInfo.sensorComps.get(i).getSensor();
            if(macroInfo.sceneInfo.sensorComps.get(i).getSensor().getChannel().functype != 35){
                macroInfo.sceneInfo.sensorComps.get(i).getSensor().setInterface(new Interface(sensor.getInterface().home_id,sensor.getInterface().protocol, i));
            }
        }
    }

    public void putTriggers(JSONObject jsonObject){
        // Sends triggers that are new or differ from every stored one in sensor, duration,
        // threshold, op, dataunit or field; unchanged triggers are left out, and removed ones were
        // already deleted by sendMacro.
        ArrayList<Trigger> removeTrigger = new ArrayList<>();
        for(Trigger newTrigger : macroInfo.triggers){
            boolean remove = false;
            for(Trigger originalTrigger : originalMacro.triggers){
                if(newTrigger.getSensor().isTheSameSensor(originalTrigger.getSensor())
                        && newTrigger.duration == originalTrigger.duration
                        && newTrigger.threshold == originalTrigger.threshold
                        && newTrigger.op.equals(originalTrigger.op)
                        && newTrigger.dataunit == originalTrigger.dataunit
                        && newTrigger.field.equals(originalTrigger.field)){
                    remove = true;
                    break;
                }
            }
            if(!remove){
                removeTrigger.add(newTrigger);
            }
        }
        if(removeTrigger.size() > 0){
            try{
                JSONArray array2 = new JSONArray();
                for (Trigger t : removeTrigger) {
                    JSONObject target_obj = new JSONObject();
                        JSONObject jot = new JSONObject();
                        if(t.getSensor()!=null){
                            target_obj.put("ch", t.getSensor().getChannel().chid);
                            target_obj.put("dev", t.getSensor().getDevice().uid);
                            if(Global_Value.GatewayVersionInt < 2){
                                target_obj.put("if", t.getSensor().getInterface().uid);
                            }else{
                                target_obj.put("home_id", t.getSensor().getInterface().home_id);
                            }

                            jot.put("target", target_obj);
                            jot.put("duration", t.duration);
                            jot.put("op", t.op);
                            jot.put("threshold", t.threshold);
                            jot.put("dataunit", t.dataunit);
                            jot.put("field", t.field);
                            array2.put(jot);
                        }
                }
                if(array2.length() > 0) {
                    jsonObject.put("triggers", array2);
                    changed = true;
                }

            }catch(JSONException j){j.printStackTrace();}
        }
    }

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		// Order matters: layout mode and scaling, loadMacro, setupContent, listeners, styling.
		// setupContent needs the macro and schedules from loadMacro, and the pager it attaches
		// reads the candidate lists it fills.
		super.onActivityCreated(savedInstanceState);
		applyLandscapeLayout();
		applyViewStyles();
		loadMacro();
		setupContent();
		setupListeners();
		applyBluguardStyle();
	}

	@Override
	public View onCreateView(LayoutInflater inflater , ViewGroup container , Bundle savedInstanceState)
	{
		// Only binds views; nothing is filled until onActivityCreated.
		View view = inflater.inflate(R.layout.fragment_macro_detail , container, false);

		backgroundLayout = (LinearLayout) view.findViewById(R.id.background);
		barLayout = (LinearLayout) view.findViewById(R.id.bar);
		actionLayout = (LinearLayout) view.findViewById(R.id.bar_land);
		buttonLayout = (LinearLayout) view.findViewById(R.id.detail_layout);

		// bottom_previous and bottom_previous_land are the save buttons, bottom_delete and
		// bottom_delete_land the delete buttons, as the listeners in setupListeners show.
		contentLayout2 = (LinearLayout) view.findViewById(R.id.bottom_previous);
		headerLayout = (LinearLayout) view.findViewById(R.id.bottom_previous_land);
		triggerLayout = (LinearLayout) view.findViewById(R.id.bottom_delete);

		deleteLandLayout = (LinearLayout) view
				.findViewById(R.id.bottom_delete_land);
		emptyLayout = (LinearLayout) view
				.findViewById(R.id.title_bar_layout);
		titleLayout = (LinearLayout) view.findViewById(R.id.title_layout);
		iconLayout = (LinearLayout) view.findViewById(R.id.icon_layout1);
		modeLayout = (LinearLayout) view.findViewById(R.id.top_layout);

		previousText = (TextView) view.findViewById(R.id.text_previous);
		deleteText = (TextView) view.findViewById(R.id.text_delete);

		titleEdit = (EditText) view.findViewById(com.zenvivio.libm2m.R.id.title);
		iconView = (ImageView) view.findViewById(com.zenvivio.libm2m.R.id.icon);
		enableIcon = (ImageView) view.findViewById(R.id.img_previous_land);
		deleteLandIcon = (ImageView) view.findViewById(R.id.img_delete_land);
		dateIconView = (ImageView) view.findViewById(R.id.img_delete);
		compRecycler = (android.support.v4.view.ViewPager) view.findViewById(R.id.viewpager);

		return view;
	}

	@Override
	public void onDestroy() {
		System.gc();
		super.onDestroy();
	}

	@Override
	public void onPause() {
		// Unregisters the receiver registered in onResume and cancels the spinner if still open.
		android.support.v4.content.LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(refreshReceiver);
        Global_Value.sSensorObservable.reFreshObserver();
		if (progressDialog != null)
			progressDialog.cancel();
		
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
		// The filter action is TAG, so senders must use that exact string.
		IntentFilter filter = new IntentFilter(TAG);
		android.support.v4.content.LocalBroadcastManager.getInstance(getActivity()).registerReceiver(refreshReceiver, filter);
	}

	/**
	 * Two pages for picking actions: page 0 lists candidate devices through SensorGridAdapter,
	 * page 1 lists saved scenes through SceneAdapter; tabs on each page switch addView.
	 */
	private class ActionPagerAdapter extends android.support.v4.view.PagerAdapter {
		private Context context;
		private List<Sensor> sensors;

		ActionPagerAdapter(Context context, List<Sensor> sensors) {
			this.context = context;
			// Keeps the list passed in, not a copy, so it sees later edits of that same list.
			this.sensors = sensors;
		}

		@Override
		public int getCount() {
			return 2;
		}

		@Override
		public int getItemPosition(Object object) {
			// POSITION_NONE, so every notifyDataSetChanged rebuilds both pages.
			return -2;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			View view = createPageView(position);
			container.addView(view);
			return view;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@SuppressLint("InflateParams")
		View createPageView(int position) {
			// Positions other than 0 and 1 give a null view.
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

				HomeUtils.scaleGridSpacing(context, gridView);
				HomeUtils.scaleViewSize(context, imageView);
				HomeUtils.scaleImagePadding(context, imageView);
				HomeUtils.scaleTextSize(context, deviceText);
				HomeUtils.scaleTextSize(context, sceneText);

				FrameLayout.LayoutParams deviceMarginParams = (FrameLayout.LayoutParams) deviceText
						.getLayoutParams();
				// Density is cast to an int before use, e.g. 2.75 becomes 2, and each margin is
				// multiplied by it and then scaled.
				int w = (int) HomeUtils.getDensity(getActivity());

				deviceMarginParams
						.setMargins(
								HomeUtils.scaleDimension(getActivity(),
										(deviceMarginParams.leftMargin * w)),
								HomeUtils
										.scaleDimension(getActivity(), deviceMarginParams.topMargin
												* w),
								HomeUtils
										.scaleDimension(getActivity(),
												deviceMarginParams.rightMargin
														* w),
								HomeUtils.scaleDimension(getActivity(),
										deviceMarginParams.bottomMargin * w));

				bindPageSwitch(sceneText, 1);

				// alarmAdapter is a fragment field, so component adds and deletes can reset its
				// data later.
				alarmAdapter = new SensorGridAdapter(context,
						sensors);
				// Picker grids use one more column than the component grid.
				gridView.setNumColumns(columnCount + 1);
				gridView.setAdapter(alarmAdapter);
				// third argument is the layout weight
				LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.MATCH_PARENT,
						LinearLayout.LayoutParams.MATCH_PARENT,
						!Global_Value.landScapeMode ? 5
								: 3);
				// Weight 5 in portrait and 3 in landscape.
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

				HomeUtils.scaleGridSpacing(context, gridView);
				HomeUtils.scaleViewSize(context, imageView);
				HomeUtils.scaleImagePadding(context, imageView);
				HomeUtils.scaleTextSize(context, sceneText);
				HomeUtils.scaleTextSize(context, deviceText);

				FrameLayout.LayoutParams sceneParams = (FrameLayout.LayoutParams) sceneText
						.getLayoutParams();
				int w = (int) HomeUtils.getDensity(getActivity());

				sceneParams
						.setMargins(
								HomeUtils.scaleDimension(getActivity(),
										(sceneParams.leftMargin) * w),
								HomeUtils.scaleDimension(getActivity(),
										(sceneParams.topMargin) * w),
								HomeUtils.scaleDimension(getActivity(),
										(sceneParams.rightMargin) * w),
								HomeUtils.scaleDimension(getActivity(),
										(sceneParams.bottomMargin) * w));
				bindPageSwitch(deviceText, 0);

				// Shows every stored scene; tapping one imports its components.
				SceneAdapter SceneGridAdapter = new SceneAdapter(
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
					addView.setCurrentItem(position);
				}
			});
		}
	}

	/**
	 * Grid of icon names for showIconDialog; each cell decodes its bitmap each time it is bound.
	 */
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
			// Views are reused through the holder; only the bitmap and the click listener change
			// per position.
			IconHolder holder;

			if (convertView == null) {
				holder = new IconHolder();

				LayoutInflater mInflater = LayoutInflater.from(getActivity());
				convertView = mInflater.inflate(R.layout.item_room_icon, parent, false);

				holder.icon = (ImageView) convertView.findViewById(R.id.Image);

				if (holder.icon.getLayoutParams() != null) {

					HomeUtils.scaleViewSize(context, (View) holder.icon);
				}

				convertView.setTag(holder);
			} else {
				holder = (IconHolder) convertView.getTag();
			}


			Bitmap bm = HomeUtils.decodeRawBitmap(getActivity(),
					HomeUtils.getDrawableId(getActivity(), m_iconlist.get(position), "scene"));
			
			
			holder.icon.setImageBitmap(bm);

			holder.icon.setOnClickListener(new View.OnClickListener() {

				public void onClick(View arg0) {

					// confirmDialog must be set before the grid is clicked, since the click
					// dismisses it.
					confirmDialog.dismiss();
					// Stores the picked name as iconView's tag, which putIcon and the create path
					// of save read.
					iconView.setImageResource(HomeUtils.getDrawableId(
							context, m_iconlist.get(position), "room"));
					iconView.setTag(m_iconlist.get(position));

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
		// E.g. with functype 46 components on channels 0 and 2: 0 is taken, 1 is free, so it
		// returns 1.
		Boolean needRelease = true;
		Boolean release = false;
		int chid = 0;
		int funtype = 46;
		while (needRelease) {
			release = false;

			// A clone of each sensor is inspected; a failed clone is printed and that component
			// skipped.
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
			// originalMacro's sensors are only checked when selectedIndex is not -1, so with no
			// selection only this macro's own sensors count as taken.
			if(!release && selectedIndex!=-1)
			{
				for(int index = 0 ; index < originalMacro.sceneInfo.sensorComps.size() ; index++) {
					try {
						Sensor dinfo = (Sensor) originalMacro.sceneInfo.sensorComps.get(index).sensor.clone();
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
		// "invisible" is only written, and changed only set, when the value differs from originalMacro;
		// if the put throws, changed keeps its old value.
		if (value != originalMacro.invisible) {
			try {
				editJson.put("invisible", value);
				changed = true;

			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	public void showSavingDialog() {
		// Failures while opening the dialog are only printed, and save still runs.
		try {
			progressDialog = ProgressDialog.show(getActivity(), "",
					getString(R.string.string_UI_saving));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

    /**
     * Three pages built from scratch whenever the pager asks. bindPageViews assigns the fragment's
     * view fields, so those stay null until the page that sets them is first built.
     */
    private class MacroPagerAdapter extends android.support.v4.view.PagerAdapter {

        private Context context;
        /**
         * Same MacroInfo instance as the fragment's field, so edits from either side are shared.
         */
        private MacroInfo macroInfo;

        MacroPagerAdapter(Context context, MacroInfo macroInfo) {
            this.context = context;
            this.macroInfo = macroInfo;
        }

        @Override
        public int getCount() {
            // Conditions, actions and options.
            return 3;
        }

        // -2: the page is always recreated
        @Override
        public int getItemPosition(Object object) {
            return -2;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View layout = createPageView(position);
            container.addView(layout);
            return layout;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            return arg0 == arg1;
        }

        @SuppressLint("InflateParams")
        View createPageView(int position) {
            // Positions other than 0, 1 and 2 give a null view.
            View view = null;
            if (position == 0) {
                view = LayoutInflater.from(context).inflate(R.layout.view_info_macro_if, null);
            } else if (position == 1) {
                view = LayoutInflater.from(context).inflate(R.layout.view_info_macro_then, null);
            } else if (position == 2) {
                view = LayoutInflater.from(context).inflate(R.layout.view_info_macro_option, null);
            }
            if (view != null) {
                view.setOnTouchListener(new View.OnTouchListener() {

                    @SuppressLint("ClickableViewAccessibility")
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        return false;
                    }
                });
            }
            bindPageViews(view, position);
            return view;
        }

        @SuppressLint("SetTextI18n")
        private void bindPageViews(View view, final int position) {
            // Page 0: trigger grid, candidate grid and the date panel.
            if (position == 0) {

                ifGrid = (GridView) view.findViewById(R.id.grid);
                ifSubGrid = (GridView) view.findViewById(R.id.grid1);
                TextView textIf = (TextView) view.findViewById(R.id.text_if);
                TextView textThen = (TextView) view.findViewById(R.id.text_then);
                ImageView image = (ImageView) view.findViewById(com.zenvivio.libm2m.R.id.image);
                LinearLayout layoutCenterBackground = (LinearLayout) view.findViewById(R.id.layout_center_background);
                if (Global_Value.landScapeMode) {
                    // Dividing by the font scale cancels the system font scaling that setTextSize
                    // would apply, so the header keeps 29 or 40 units.
                    textIf.setTextSize(29.0f / HomeUtils.getFontScale(getActivity()));
                    // Header height 35 dp in landscape, 46 dp in portrait; at density 3.0 that is
                    // 105 or 138 px.
                    layoutCenterBackground.getLayoutParams().height = (int) ((int) (35 * HomeUtils.getDensity(getActivity())));
                } else {
                    textIf.setTextSize(40.0f / HomeUtils.getFontScale(getActivity()));
                    layoutCenterBackground.getLayoutParams().height = (int) ((int) (46 * HomeUtils.getDensity(getActivity())));
                }

                HomeUtils.scaleTextSize(context, textIf);
                HomeUtils.scaleTextSize(context, textThen);
                HomeUtils.scaleGridSpacing(context, ifGrid);
                HomeUtils.scaleGridSpacing(context, ifSubGrid);
                HomeUtils.scaleViewSize(context, image);
                HomeUtils.scaleImagePadding(context, image);
                setPageOnClick(textThen, 1);

                HomeUtils.scaleViewSize(context, (View) layoutCenterBackground);


                ifAdapter = new TriggerListAdapter(context, macroInfo);
                ifGrid.setAdapter(ifAdapter);

                // Resets lock flags before the candidate adapter reads them.
                initSensorStates(availableSensors);
                ifSubAdapter = new SensorListAdapter(context, availableSensors);
                ifSubGrid.setAdapter(ifSubAdapter);
                // Reopens the candidate grid if it was open before the rebuild.
                ifSubGrid.setVisibility(addMode ? View.VISIBLE : View.GONE);


                // One-element array so the inner listeners can flip whether the date detail is
                // expanded.
                final int[] open = {0};
                final Animation animationOpen = AnimationUtils.loadAnimation(getActivity(), R.anim.scale2);
                final Animation animationClose = AnimationUtils.loadAnimation(getActivity(), R.anim.scale);

                dateLayout = (LinearLayout) view.findViewById(R.id.layout_date);

                final LinearLayout layoutBackground = (LinearLayout) view.findViewById(R.id.background);
                LinearLayout layoutBackground2 = (LinearLayout) view.findViewById(R.id.background2);
                LinearLayout layoutBackground3 = (LinearLayout) view.findViewById(R.id.delete_img_layout);

                contentLayout = (LinearLayout) view.findViewById(R.id.layout_date_detail);

                ImageView imageLeft = (ImageView) view.findViewById(R.id.date_icon);
                final ImageView imageRight = (ImageView) view.findViewById(R.id.btn1);
                ImageView image1 = (ImageView) view.findViewById(R.id.delete_img);
                TextView dateText = (TextView) view.findViewById(R.id.date_text);
                HomeUtils.setViewHeight(layoutBackground2, HomeUtils.cachedHeight);
                HomeUtils.setViewHeight(contentLayout, HomeUtils.cachedHeight * 3);
                HomeUtils.scaleViewMargins(context, dateLayout);

                HomeUtils.scaleImagePadding(context, imageLeft);
                HomeUtils.scaleImagePadding(context, imageRight);
                HomeUtils.scaleViewSize(getActivity(), image1);
                HomeUtils.scaleTextSize(context, dateText);

                // The date panel is shown only when a schedule exists, and a fresh detail view is
                // added each time.
                if (mixSchedule != null || dateSchedule != null) {

                    dateLayout.setVisibility(View.VISIBLE);
                    View v = createDateDetailView();
                    contentLayout.addView(v);

                }

                // Clears both schedules after confirmation; for an existing macro save then
                // deletes the stored ones because both fields are null.
                layoutBackground3.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                        builder.setMessage(getActivity().getString(R.string.string_builder_title_confirm_delete));
                        builder.setPositiveButton(R.string.string_button_ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                mixSchedule = null;
                                dateSchedule = null;
                                dateLayout.setVisibility(View.GONE);
                                refreshTriggerVisibility();
                                dialog.dismiss();
                            }
                        });
                        builder.setNegativeButton(R.string.string_button_cancel, null);
                        builder.create().show();
                    }
                });

                // Expands or collapses the date detail with an animation and closes the candidate
                // grid.
                imageRight.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        Animation animation;
                        Animation.AnimationListener listener;
                        // Collapsing: the view stays visible during the animation and is hidden at
                        // its end.
                        if (open[0] == 1) {
                            open[0] = 0;
                            contentLayout.startAnimation(animationClose);
                            layoutBackground.setBackgroundResource(R.drawable.bg_none);
                            animation = animationClose;
                            listener = new Animation.AnimationListener() {
                                @Override
                                public void onAnimationStart(Animation animation) {

                                }

                                @Override
                                public void onAnimationEnd(Animation animation) {
                                    contentLayout.setVisibility(View.GONE);
                                }

                                @Override
                                public void onAnimationRepeat(Animation animation) {

                                }
                            };
                        } else {
                            // Expanding: invisible during the animation, shown with the white
                            // background at its end.
                            open[0] = 1;
                            contentLayout.setVisibility(View.INVISIBLE);
                            contentLayout.startAnimation(animationOpen);
                            animation = animationOpen;
                            listener = new Animation.AnimationListener() {
                                @Override
                                public void onAnimationStart(Animation animation) {

                                }

                                @Override
                                public void onAnimationEnd(Animation animation) {
                                    contentLayout.setVisibility(View.VISIBLE);
                                    layoutBackground.setBackgroundResource(R.drawable.bg_item_w);
                                }

                                @Override
                                public void onAnimationRepeat(Animation animation) {

                                }
                            };
                        }
                        animation.setAnimationListener(listener);
                        imageRight.setImageResource(open[0] == 0 ? R.drawable.g_listr : R.drawable.g_listd);
                        ifSubGrid.setVisibility(View.GONE);
                        addMode = false;
                    }

                });


            } else if (position == 1) {
                // Page 1: component grid, action picker and the notification layout.
                gridView = (GridView) view.findViewById(R.id.grid);
                addView = (android.support.v4.view.ViewPager) view.findViewById(R.id.add_then_viewpager);

                TextView textThen = (TextView) view.findViewById(R.id.text_then);
                TextView textIf = (TextView) view.findViewById(R.id.text_if);
                TextView textOption = (TextView) view.findViewById(R.id.text_option);
                ImageView image = (ImageView) view.findViewById(com.zenvivio.libm2m.R.id.image);
                ImageView image1 = (ImageView) view.findViewById(R.id.image1);
                LinearLayout layoutCenterBackground = (LinearLayout) view.findViewById(R.id.layout_center_background);
                // Assigned here, which is why refreshTriggerVisibility only acts once this page
                // exists.
                emptyLayout2 = (LinearLayout) view.findViewById(R.id.then_layout);
                if (Global_Value.landScapeMode) {
                    textThen.setTextSize(29.0f / HomeUtils.getFontScale(getActivity()));
                    layoutCenterBackground.getLayoutParams().height = (int) ((int) (35 * HomeUtils.getDensity(getActivity())));
                } else {
                    textThen.setTextSize(40.0f / HomeUtils.getFontScale(getActivity()));
                    layoutCenterBackground.getLayoutParams().height = (int) ((int) (46 * HomeUtils.getDensity(getActivity())));
                }


                gridView.setNumColumns(columnCount);

                // Runs again now that emptyLayout2 exists.
                refreshTriggerVisibility();

                HomeUtils.scaleGridSpacing(context, gridView);
                HomeUtils.scaleViewSize(context, image);
                HomeUtils.scaleViewSize(context, image1);
                HomeUtils.scaleImagePadding(context, image);
                HomeUtils.scaleImagePadding(context, image1);
                HomeUtils.scaleTextSize(context, textThen);
                HomeUtils.scaleTextSize(context, textIf);
                HomeUtils.scaleTextSize(context, textOption);
                setPageOnClick(textIf, 0);
                setPageOnClick(textOption, 2);


                HomeUtils.scaleViewSize(context, (View) layoutCenterBackground);

                adapter = new MacroAdapter(context, macroInfo);
                gridView.setAdapter(adapter);

                // Gets the current availableComps list; later changes reach the device grid
                // through alarmAdapter.setData.
                secondaryAdapter = new ActionPagerAdapter(context, availableComps);
                addView.setAdapter(secondaryAdapter);

                addView.addOnPageChangeListener(new android.support.v4.view.ViewPager.OnPageChangeListener() {

                    @Override
                    public void onPageScrollStateChanged(int arg0) {

                    }

                    @Override
                    public void onPageScrolled(int arg0, float arg1, int arg2) {
                        // The scroll callback reports the leftmost visible page, which is restored
                        // on rebuild.
                        pagerPosition = arg0;
                    }

                    @Override
                    public void onPageSelected(int arg0) {

                    }

                });
                try {
                    addView.setCurrentItem(pagerPosition);
                } catch (Exception e) {
                    e.printStackTrace();

                }

                // Restores the picker's open or closed state.
                addView.setVisibility(addPanelOpen ? View.VISIBLE : View.GONE);
            } else if (position == 2) {
                // Page 2: duration, notification, invisible and duration-type options.
                LinearLayout layoutDetail = (LinearLayout) view.findViewById(R.id.detail_layout);
                LinearLayout layout1 = (LinearLayout) view.findViewById(R.id.layout1);
                LinearLayout layout2 = (LinearLayout) view.findViewById(R.id.layout2);
                LinearLayout layout3 = (LinearLayout) view.findViewById(R.id.layout3);
                LinearLayout layout4 = (LinearLayout) view.findViewById(R.id.layout4);
                TextView textThen = (TextView) view.findViewById(R.id.text_then);
                TextView textOption = (TextView) view.findViewById(R.id.text_option);
                TextView textDuration = (TextView) view.findViewById(R.id.text_duration);
                TextView textNotification = (TextView) view.findViewById(R.id.text_notification);
                TextView textInvisible = (TextView) view.findViewById(R.id.text_hide);
                TextView textDurationNotRunning = (TextView) view.findViewById(R.id.text_off_mode);
                durationView = (TextView) view.findViewById(R.id.text_status);
                ImageView image = (ImageView) view.findViewById(com.zenvivio.libm2m.R.id.image);
                notificationSwitch = (ImageView) view.findViewById(R.id.switch1);
                invisibleSwitch = (ImageView) view.findViewById(R.id.switch2);
                durationSwitch = (ImageView) view.findViewById(R.id.switch3);
                LinearLayout layoutCenterBackground = (LinearLayout) view.findViewById(R.id.layout_center_background);
                if (Global_Value.landScapeMode) {
                    textOption.setTextSize(29.0f / HomeUtils.getFontScale(getActivity()));
                    layoutCenterBackground.getLayoutParams().height = (int) (35 * HomeUtils.getDensity(getActivity()));
                } else {
                    textOption.setTextSize(40.0f / HomeUtils.getFontScale(getActivity()));
                    layoutCenterBackground.getLayoutParams().height = (int) (46 * HomeUtils.getDensity(getActivity()));
                }

                // "pns" marks phone notifications as enabled
                if (macroInfo.enabled_notifications != null && macroInfo.enabled_notifications.size() == 1 && macroInfo.enabled_notifications.get(0).equals("pns")) {
                    // Matches the rule the notification toggle and putNotifications use.
                    notificationSwitch.setImageResource(R.drawable.g_enable01);
                } else {
                    notificationSwitch.setImageResource(R.drawable.g_disable01);
                }

                invisibleSwitch.setImageResource(macroInfo.invisible == 1 ? R.drawable.g_enable01 : R.drawable.g_disable01);

                durationSwitch.setImageResource(macroInfo.duration_type == 1 ? R.drawable.g_enable01 : R.drawable.g_disable01);

                // Shown in the largest unit that fits, truncating: 60 shows "60 <sec>", 90 shows
                // "1 <minute>", 7200 shows "2 <hour>".
                int time = macroInfo.duration;
                if (time <= 60) {
                    durationView.setText(time + " " + getString(R.string.string_UI_sec));
                } else if (time <= 3600) {
                    durationView.setText(time / 60 + " " + getString(R.string.string_UI_minute));
                } else {
                    durationView.setText(time / 3600 + " " + getString(R.string.string_UI_hour));
                }

                HomeUtils.scaleLayoutPadding(getActivity(), layoutDetail);
                HomeUtils.scaleViewMargins(getActivity(), layout1);
                HomeUtils.scaleViewMargins(getActivity(), layout2);
                HomeUtils.scaleViewMargins(getActivity(), layout3);
                HomeUtils.scaleViewMargins(getActivity(), layout4);
                HomeUtils.setViewHeight(layout1, HomeUtils.cachedHeight);
                HomeUtils.setViewHeight(layout2, HomeUtils.cachedHeight);
                HomeUtils.setViewHeight(layout3, HomeUtils.cachedHeight);
                HomeUtils.setViewHeight(layout4, HomeUtils.cachedHeight);


                HomeUtils.scaleViewSize(context, image);
                HomeUtils.scaleImagePadding(context, image);
                HomeUtils.scaleImagePadding(context, notificationSwitch);
                HomeUtils.scaleImagePadding(context, invisibleSwitch);
                HomeUtils.scaleImagePadding(context, durationSwitch);
                HomeUtils.scaleTextSize(context, textThen);
                HomeUtils.scaleTextSize(context, textOption);
                HomeUtils.scaleTextSize(context, textDuration);
                HomeUtils.scaleTextSize(context, textNotification);
                HomeUtils.scaleTextSize(context, textInvisible);
                HomeUtils.scaleTextSize(context, textDurationNotRunning);
                HomeUtils.scaleTextSize(context, durationView);
                setPageOnClick(textThen, 1);


                HomeUtils.scaleViewSize(context, (View) layoutCenterBackground);

                // Locked macros keep their duration; the picker receives durationView.
                durationView.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        if (editLocked) {
                            return;
                        }
                        DialogHelper.showDurationPickerDialog(context, durationView);

                    }
                });

                // Flips the single entry between "pns" and "", which putNotifications sends on
                // save.
                notificationSwitch.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {

                        if (macroInfo.enabled_notifications != null && macroInfo.enabled_notifications.size() == 1 && macroInfo.enabled_notifications.get(0).equals("pns")) {
                            notificationSwitch.setImageResource(R.drawable.g_disable01);
                            macroInfo.enabled_notifications.clear();
                            macroInfo.enabled_notifications.add("");
                        } else {
                            notificationSwitch.setImageResource(R.drawable.g_enable01);
                            macroInfo.enabled_notifications.clear();
                            macroInfo.enabled_notifications.add("pns");
                        }


                    }
                });

                // Flips invisible between 0 and 1; saveInvisible sends it if it differs from the
                // stored value.
                invisibleSwitch.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        macroInfo.invisible = (macroInfo.invisible == 0) ? 1 : 0;
                        invisibleSwitch.setImageResource(macroInfo.invisible == 1 ? R.drawable.g_enable01 : R.drawable.g_disable01);

                    }
                });

                // Flips duration_type between 0 and 1; putDurationType sends it if it differs.
                durationSwitch.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        macroInfo.duration_type = (macroInfo.duration_type == 0) ? 1 : 0;
                        durationSwitch.setImageResource(macroInfo.duration_type == 1 ? R.drawable.g_enable01 : R.drawable.g_disable01);

                    }
                });

            }
        }


        /**
         * Switching pages closes both candidate panels and clears their flags, so pages start
         * closed.
         */
        private void setPageOnClick(View view, final int page) {
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    compRecycler.setCurrentItem(page);
                    ifSubGrid.setVisibility(View.GONE);
                    addView.setVisibility(View.GONE);
                    addMode = false;
                    addPanelOpen = false;
                }

            });

        }

    }

    /**
     * Lists saved scenes; tapping one copies its components into the macro, skipping sensors
     * already present.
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
            // Each cell reads a clone of the stored scene.
            try {
                SceneInfo scene = (SceneInfo) scenes.get(pos).clone();
                convertView = LayoutInflater.from(getActivity()).inflate(R.layout.item_scene, parent, false);
                LinearLayout back = (LinearLayout) convertView.findViewById(R.id.background);
                ImageView icon = (ImageView) convertView.findViewById(R.id.scene_icon);
                TextView name = (TextView) convertView.findViewById(R.id.scene_name);
                ((TextView) convertView.findViewById(R.id.num)).setVisibility(View.INVISIBLE);
                HomeUtils.scaleImagePadding(getActivity(), icon);
                name.setTextSize(HomeUtils.scaleDimension(context, (int) name.getTextSize())
                        / HomeUtils.getFontScale(getActivity()));
                HomeUtils.setViewHeight(back, HomeUtils.cachedHeight);
                icon.setImageResource(HomeUtils.getDrawableId(context, scene.iconName, "scene"));
                name.setText(scene.title);

                back.setOnClickListener(new View.OnClickListener() {
                    @Override
                    @SuppressLint("SetTextI18n")
                    public void onClick(View arg0) {
                        // Add the scene's components that the macro does not hold yet
                        for (SensorComps comps : scene.sensorComps) {
                            // duration feeds the status row below when the macro has no
                            // components.
                            int duration = 0;
                            Boolean alreadyAdded = false;
                            for (SensorComps added : macroInfo.sceneInfo.sensorComps) {
                                if (comps.sensor.isTheSameSensor(added.sensor)) {
                                    alreadyAdded = true;
                                    break;
                                }
                            }
                            if (!alreadyAdded) {
                                // Locked macros only take functypes 25 and 1; each one takes the
                                // first existing component's value, or with none the row shows its
                                // own value.
                                if (editLocked) {
                                    if (comps.sensor.getChannel().functype != 25
                                            && comps.sensor.getChannel().functype != 1) {
                                        continue;
                                    }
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
                                    // Functype 1 becomes a gateway siren component with a matching
                                    // built-in siren type.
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

                        // A new adapter re-checks the -3 placeholder; the list then scrolls to the
                        // end.
                        adapter = new MacroAdapter(context, macroInfo);
                        gridView.setAdapter(adapter);
                        if (alarmAdapter != null) {
                            alarmAdapter.setData(getActivity(), availableComps);
                        }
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
     * Device candidates for actions; a tap builds a SensorComps with a per-functype default value
     * and adds it to the macro.
     */
    class SensorGridAdapter extends BaseAdapter {
        private Context context;
        private List<Sensor> sensors;

        SensorGridAdapter(Context context, List<Sensor> sensors) {
            this.context = context;
            this.sensors = sensors;
        }

        /**
         * Replaces the list and redraws, used after the macro's components change.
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
            // Works on a copy of the candidate sensor.
            Sensor sensor = new Sensor(context, sensors.get(pos));
            View v = new Sensor(context, sensor).getSensorView();

            LinearLayout back = (LinearLayout) v.findViewById(R.id.background);
            back.getLayoutParams().height = HomeUtils.cachedHeight;

            back.setOnClickListener(new View.OnClickListener() {
				@Override
				@SuppressLint("SetTextI18n")
				public void onClick(View arg0) {
                    // A scene holds at most 40 components; the 41st tap shows the limit message.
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
                        // Defaults: 25 and -5 start at 1, 34 at 150, others at 0; 46 and 47 get a
                        // free channel on a copied sensor.
                        switch (sensor.getChannel().functype) {
                            case 25:
                                comps = new SensorComps(context, sensor, 1);
                                break;

                            case 34:
                                // MacroAdapter shows label index value/10 - 15, so 150 shows the
                                // first entry, 15 Celsius.
                                comps = new SensorComps(context, sensor, 150);
                                break;

							// Functype 1 becomes a gateway siren component with siren_type 1.
							case 1:
								comps = new SensorComps(context, Global_Value.GatewaySiren, 1);
								macroInfo.sceneInfo.buildinSiren = new BuildinSiren();
                                macroInfo.sceneInfo.buildinSiren.siren_type = 1;
								break;

							// Opens the quick-setting dialog with the free devices; nothing is
							// added here.
							case -3:
								DialogHelper.showPan26QuickSettingDialog(getActivity(), macroInfo.sceneInfo, enabledSensors, true);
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
								// Channel is chosen per device uid by nextFreeChannel.
								wallpad.getChannel().chid = nextFreeChannel(wallpad.getDevice().uid);
								comps = new SensorComps(context, wallpad, 1/* action */);

								break;
							}

                            default:
                                comps = new SensorComps(context, sensor, 0);
                                break;

                        }
						
                        // Functype 41 is rebuilt with an extra fixed long argument, replacing the
                        // default above.
                        if (sensor.getChannel().functype == 41) {
                            comps = new SensorComps(context, sensor, 0, 1713797908L);
                        }

                    // Locked: functypes 25 and 1 copy the first component's value, or start at 1
                    // and refresh the status row.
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
						// -5 goes to the front of the list, every other functype to the end.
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
							// Removed only when not 35, 46 or 47 and either multiComps is off or
							// the functype is -5 or 1.
							availableComps.remove(sensor);
						}

						adapter = new MacroAdapter(context, macroInfo);
						gridView.setAdapter(adapter);
						if (alarmAdapter != null) {
							alarmAdapter.setData(getActivity(), availableComps);
						}
						gridView.setSelection(macroInfo.sceneInfo.sensorComps.size());
					}

				}
			});

            return (v);
        }
    }

    /**
     * Shows the macro's components plus a trailing add cell.
     */
    class MacroAdapter extends BaseAdapter {
        private Context context;
        private MacroInfo macroInfo;

        MacroAdapter(Context context, MacroInfo macroInfo) {
            this.context = context;
			// With pan26_all and a channel-0 pan26 device present, a functype -3 placeholder is
			// put first unless one exists; otherwise any placeholder is removed.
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
		 * True when some component is on channel 0 of a pan26 device.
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
            // One extra cell at position size() for the add button.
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

        @SuppressLint("SetTextI18n")
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {

            View v = null;


            if (position == macroInfo.sceneInfo.sensorComps.size()) {
                v = LayoutInflater.from(getActivity()).inflate(R.layout.item_sensor_add, parent, false);
                TextView addPlus = (TextView) v.findViewById(R.id.plus);
                HomeUtils.scaleTextSize(getActivity(), addPlus);
                HomeUtils.setViewHeight(v, HomeUtils.cachedHeight);
                v.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Opens or closes the action picker; closing also calls reFreshObserver.
                        if (addView != null) {
                            addView.setVisibility(addPanelOpen ? View.GONE : View.VISIBLE);
                            if (addPanelOpen) {
                                Global_Value.sSensorObservable.reFreshObserver();
                            }
                            gridView.setSelection(macroInfo.sceneInfo.sensorComps.size());
                            addPanelOpen = !addPanelOpen;
                        }
                    }
                });
                return v;
            }
            final SensorComps comp = macroInfo.sceneInfo.sensorComps.get(position);
            v = comp.createSensorCompsView(getActivity());


            // Uses the live sensor from Global_Value.sensors for name and icon, or the component's
            // own if none matches.
            Sensor info = null;
            for (Sensor tmp : Global_Value.sensors) {
                if (tmp.isTheSameSensor(comp.getSensor())) {
                    info = tmp;
                    break;
                }
            }

            if (info == null) info = comp.getSensor();
            final Sensor finalInfo = info;

            // One-element array holding the value the controls below edit.
            final int[] values = {comp.getValue()};
            ((FrameLayout) v.findViewById(R.id.background)).getLayoutParams().height = HomeUtils.cachedHeight;

            LinearLayout deleteLayout = (LinearLayout) v.findViewById(R.id.delete_img_layout);
            ImageView icon = (ImageView) v.findViewById(R.id.device_icon);
            TextView name = (TextView) v.findViewById(com.zenvivio.libm2m.R.id.title);
            name.setText(info.getChannel().name);
            icon.setImageResource(info.getIconResId());

            // The -3 placeholder has no delete.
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
                                // Deleting a functype 1 also drops the built-in siren; the sensor
                                // returns to candidates unless it is 46 or 0, and with multiComps
                                // only -5 returns.
                                macroInfo.sceneInfo.sensorComps.remove(comp);
                                if (comp.sensor.getChannel().functype == 1) {
                                    macroInfo.sceneInfo.buildinSiren = null;
                                }
                                if (comp.sensor.getChannel().functype != 46
                                        && comp.sensor.getChannel().functype != 0
                                        && (!Global_Value.multiComps || comp.sensor.getChannel().functype == -5)
                                ) {
                                    availableComps.add(finalInfo);
                                }


                                // Removing a channel-0 pan26 device rebuilds the adapter and the
                                // candidate lists.
                                if (finalInfo.getDevice().isPan26 && (finalInfo.getChannel().chid == 0)) {
                                    adapter = new MacroAdapter(context, macroInfo);
                                    gridView.setAdapter(adapter);
                                    refreshSensorList();

                                } else
                                    adapter.notifyDataSetChanged();
                                if (alarmAdapter != null) {
                                    alarmAdapter.setData(getActivity(), availableComps);
                                }

                                // Empty scene: status row shows tone 0.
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
            // Color and level control; level over 99 shows as 99%, e.g. 255 shows 99%.
            if (info.getChannel().functype == 41) {
                final TextView value = (TextView) v.findViewById(R.id.value);
                SeekBar bar = (SeekBar) v.findViewById(R.id.Bar);
                final ImageView colorFilter = (ImageView) v.findViewById(R.id.color_filter);
                int[] rgb = ColorUtil.toRgb(comp.getZigbee_switch_color());
                colorFilter.setColorFilter(Color.rgb(rgb[0], rgb[1], rgb[2]));
                colorFilter.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        DialogHelper.showColorPickerDialog(getActivity(), comp, colorFilter);
                    }
                });
                bar.setMax(99);
                if (values[0] > 99) {
                    bar.setProgress(99);
                    value.setText("99" + " %");
                } else {
                    bar.setProgress(values[0]);
                    value.setText(String.valueOf(values[0]) + " %");
                }


                // The value is set when the drag ends; while dragging only the label changes.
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

            } else if (info.getChannel().functype == 24) {
                // Level control for functype 24, same 99 cap and commit-on-release rule.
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
                // A stopped curtain shows 0% and the stop icon.
                bar.setProgress(values[0] == stopValue ? 0 : values[0]);
                value.setText((values[0] == stopValue ? "0" : String.valueOf(values[0])) + " %");
                imageView.setImageResource((values[0] == stopValue ? R.drawable.ic_curtain_stop : R.drawable.ic_curtain_play));
                imageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The stop button toggles between the stop value and 0.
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
                // Seven icons: index 0 mute, 1 to 6 tones; the value is used as the index, so it
                // must be 0 to 6.
                ImageView siren1 = (ImageView) v.findViewById(R.id.siren1);
                ImageView siren2 = (ImageView) v.findViewById(R.id.siren2);
                ImageView siren3 = (ImageView) v.findViewById(R.id.siren3);
                ImageView siren4 = (ImageView) v.findViewById(R.id.siren4);
                ImageView siren5 = (ImageView) v.findViewById(R.id.siren5);
                ImageView siren6 = (ImageView) v.findViewById(R.id.siren6);
                ImageView sirenMute = (ImageView) v.findViewById(R.id.siren_mute);
                // Locked macros hide mute and ignore taps.
                if (editLocked) {
                    sirenMute.setVisibility(View.GONE);
                }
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
                    sirenList.get(sirenActionIndex).setImageResource(HomeUtils.getDrawableId(getActivity(), names.get(sirenActionIndex), "siren"));
                }
                sirenList.get(values[0]).setImageResource(HomeUtils.getDrawableId(getActivity(), _names.get(values[0]), "siren"));
                if (!editLocked)
                    for (final ImageView imageView : sirenList) {
                        final int i = sirenList.indexOf(imageView);
                        imageView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                for (int j = 0; j < sirenList.size(); j++) {
                                    sirenList.get(j).setImageResource(HomeUtils.getDrawableId(getActivity(), names.get(j), "siren"));
                                }
                                imageView.setImageResource(HomeUtils.getDrawableId(getActivity(), _names.get(i), "siren"));
                                values[0] = i;
                                comp.setValue(getActivity(), values[0]);
                                // Functype 1 also updates buildinSiren.siren_type, which save
                                // sends for it.
                                if (finalInfo.getChannel().functype == 1) {
                                    macroInfo.sceneInfo.buildinSiren.siren_type = values[0];
                                }
                                adapter.notifyDataSetChanged();
                            }
                        });
                    }


            } else if (info.getChannel().functype == 32 || info.getChannel().functype == 33 || info.getChannel().functype == 34) {
                // Functypes 32 and 33 index their fixed lists by value directly.
                final TextView value = (TextView) v.findViewById(R.id.status);
                final String[] items;

                if (info.getChannel().functype == 32) {

                    items = new String[]{"Auto/Auto Low", "Low", "Auto High", "High"};
                    value.setText(items[comp.getValue()]);

                } else if (info.getChannel().functype == 33) {

                    items = new String[]{"OFF", "Heat", "Cool", "Auto"};
                    value.setText(items[comp.getValue()]);

                } else {

                    // Functype 34 labels follow channelNames insertion order; value 220 gives
                    // index 220/10 - 15 = 7, the 22 Celsius entry.
                    Set s = channelNames.keySet();
                    items = (String[]) s.toArray(new String[s.size()]);
                    value.setText(items[comp.getValue() / 10 - 15]);
                }

                final Sensor sensorCopy = info;
                value.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        DialogHelper.showOptionDialog(getActivity(), sensorCopy.getChannel().functype, items, comp, value);
                        adapter.notifyDataSetChanged();
                    }
                });
            } else if (info.getChannel().functype == 28 && info.getChannel().chid == 0) {
                // Channel 0 of functype 28 uses codes 251 to 254; other values show an empty
                // label.
                TextView value = (TextView) v.findViewById(R.id.status);
                String txt = "";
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
                        DialogHelper.showRelayDialog(getActivity(), comp, statusRef);
                        adapter.notifyDataSetChanged();
                    }
                });


            } else if (info.getChannel().functype == -3) {
                name.setText(getString(R.string.string_UI_pan26_quick_setting));

                v.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        DialogHelper.showPan26QuickSettingDialog(getActivity(), macroInfo.sceneInfo, disabledSensors, false);
                    }
                });


            } else if (info.getChannel().functype == 28) {
                // Other functype 28 channels use setStatusText.
                TextView value = (TextView) v.findViewById(R.id.status);
                setStatusText(value, values[0]);
                final TextView statusRef = value;
                value.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        DialogHelper.showOnOffDialog(getActivity(), comp, statusRef);
                        adapter.notifyDataSetChanged();
                    }
                });

            } else if (info.getChannel().functype == 46) {
                // Shown in tenths of a second through setSecondsText.
                TextView value = (TextView) v.findViewById(R.id.status);
                setSecondsText(value, values[0]);

                value.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        DialogHelper.showDelayDialog(getActivity(), comp);
                        adapter.notifyDataSetChanged();
                    }
                });

            } else if (info.getChannel().functype == -5) {
                // Stored in units of 100 ms: 5 shows "500 ms".
                TextView value = (TextView) v.findViewById(R.id.status);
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
                // Shown through setTimerText.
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
                // Shown through setKeyCodeText.
                TextView value = (TextView) v.findViewById(R.id.status);
                setKeyCodeText(value, values[0]);

                final TextView statusRef = value;
                value.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        DialogHelper.showRemoteKeyDialog(getActivity(), comp, statusRef);
                        adapter.notifyDataSetChanged();
                    }
                });

            } else if (info.getChannel().functype == -6) {
                // Only an info dialog; the value is not edited here.
                final TextView value = (TextView) v.findViewById(R.id.status);
                value.setText("Info");
                value.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        DialogHelper.showTcpInfoDialog(getActivity(), comp);
                    }
                });
            } else {
                // Default on/off: 255 is on, anything else off; the optional checkbox sets 110,
                // shown as off.
                final ImageView imageView = (ImageView) v.findViewById(R.id.switch1);
                final TextView status = (TextView) v.findViewById(R.id.status);
                CheckBox get_stat_chb = (CheckBox) v.findViewById(R.id.get_switch_chb);
                status.setText(info.getSensorView().getStatus());
                imageView.setImageResource(values[0] == 255 ? R.drawable.g_enable01 : R.drawable.g_disable01);
                if (get_stat_chb != null) {
                    get_stat_chb.setChecked(values[0] == 110);
                    get_stat_chb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

                        @Override
                        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                            values[0] = isChecked ? 110 : 0;
                            comp.setValue(getActivity(), values[0]);
                            imageView.setImageResource(R.drawable.g_disable01);
                            adapter.notifyDataSetChanged();
                        }
                    });
                }

                imageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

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

    /**
     * Adapter with no rows.
     */
    class EmptyAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return 0;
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
            return null;
        }

    }

    /**
     * This adapter controls the sensor list, whose items can be added as triggers.
     *
     */
    class SensorListAdapter extends BaseAdapter {
        /**
         * Private filtered copy; changes to availableSensors show only after reload.
         */
        private List<Sensor> sensors = new ArrayList<Sensor>();
        private Context context;

        SensorListAdapter(Context context, List<Sensor> sensors) {
            this.context = context;
            this.sensors.clear();
            // Functype 0x1c channels other than 0 of a pan26 device are kept only while the
            // device's lock flag is false.
            for (Sensor s : sensors) {
                // keep a lock control on this pan26. when it is locked, don't add vs sensors.
                if (s.getDevice().isPan26 && (s.getChannel().functype == 0x1c) && (s.getChannel().chid != 0)) {
                    Boolean enabled;
                    String device_id = String.valueOf(s.getDevice().uid);
                    String channel_id = "0";
                    String key = s.getInterface().home_id + "." + device_id + "." + channel_id;
                    enabled = sensorEnabled.get(key);
                    if (enabled == null)
                        enabled = true;
                    if (!enabled)
                        this.sensors.add(s);
                } else {
                    this.sensors.add(s);
                }
            }

        }

        /**
         * Same filter as the constructor, then redraws.
         */
        public void reload(Context context, List<Sensor> sensors) {
            this.context = context;
            this.sensors.clear();
            for (Sensor s : sensors) {
                // keep a lock control on this pan26. when it is locked, don't add vs sensors.
                if (s.getDevice().isPan26 && (s.getChannel().functype == 0x1c) && (s.getChannel().chid != 0)) {
                    Boolean enabled;
                    String device_id = String.valueOf(s.getDevice().uid);
                    String channel_id = "0";
                    String key = s.getInterface().home_id + "." + device_id + "." + channel_id;
                    enabled = sensorEnabled.get(key);
                    if (enabled == null)
                        enabled = true;
                    if (!enabled)
                        this.sensors.add(s);
                } else {
                    this.sensors.add(s);
                }
            }
            // recheck.
            this.notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            // Without a schedule a date cell comes first, then sensors unless an old gateway has a
            // trigger without multiTriggerV1 or macroV1And. With a schedule that case shows
            // nothing. Locked shows only sensors.
            int count = 1;
            if (mixSchedule == null) {
                if (!(((Global_Value.GatewayVersionInt < 2) && (macroInfo.triggers.size() > 0)) && (!Global_Value.multiTriggerV1) && (!Global_Value.macroV1And))) {
                    count += sensors.size();
                }
            } else {
                count = ((Global_Value.GatewayVersionInt < 2) && (macroInfo.triggers.size() > 0) && (!Global_Value.multiTriggerV1) && (!Global_Value.macroV1And)) ? 0
                        : sensors.size();
            }
            if (editLocked) {
                count = sensors.size();
            }
            return count;
        }

        @Override
        public Object getItem(int position) {
            // don't use this.
            return null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = null;

            if ((mixSchedule == null && position == 0) && (!editLocked)) {// the first item is the date entry.
                // Date cell of the candidate list.
                LayoutInflater inflater = LayoutInflater.from(getActivity());
                view = inflater.inflate(R.layout.item_sensor, parent, false);

                LinearLayout background = (LinearLayout) view.findViewById(R.id.background);
                ImageView icon = (ImageView) view.findViewById(R.id.device_icon);

                ImageView iconMsg = (ImageView) view.findViewById(R.id.interface_img);
                TextView sensorTitle = (TextView) view.findViewById(R.id.device_name);
                TextView sensorValue = (TextView) view.findViewById(R.id.device_status);

                iconMsg.setVisibility(View.GONE);

                icon.setImageResource(R.drawable.g_macro_date);

                sensorValue.setVisibility(View.GONE);
                sensorTitle.setText(R.string.string_UI_date);

                background.getLayoutParams().height = HomeUtils.cachedHeight;
                
                HomeUtils.scaleTextSize(getActivity(), sensorTitle);
                HomeUtils.scaleViewSize(getActivity(), icon);

                // clicking the date item creates a new schedule and shows its detail view.
                background.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // Creates fresh schedules, shows the date panel and reloads the
                        // candidates, which then have no date cell.
                        mixSchedule = new ScheduleInfo();
                        dateSchedule = new ScheduleInfo();
                        dateLayout.setVisibility(View.VISIBLE);
                        View itemView = createDateDetailView();
                        contentLayout.addView(itemView);
                        refreshTriggerVisibility();
                        
                        if (ifSubAdapter != null) {
                            ifSubAdapter.reload(getActivity(), availableSensors);
                        }
                        // Old gateways with a trigger close the candidate grid.
                        if (Global_Value.GatewayVersionInt < 2 && macroInfo.triggers.size() > 0) {
                            ifSubGrid.setVisibility(View.GONE);
                            addMode = false;
                        }
                        
                    }
                });
            } else {
                // Shift by one while the date cell takes position 0.
                Sensor sensor = (mixSchedule == null && (!editLocked)) ? sensors.get(position - 1) : sensors.get(position);

                view = new Sensor(this.context, sensor).getSensorView();
                LinearLayout background = (LinearLayout) view.findViewById(R.id.background);
                background.getLayoutParams().height = HomeUtils.cachedHeight;
                ImageView icon = (ImageView) view.findViewById(R.id.device_icon);
                FrameLayout layout_icon = (FrameLayout) view.findViewById(R.id.right_layout);
                ImageView interfaceImg = (ImageView) view.findViewById(R.id.interface_img);
                
                // The right icon of a channel-0 pan26 device toggles its lock flag; reloading
                // shows or hides its other channels.
                if (sensor.getDevice().isPan26 && sensor.getChannel().functype == 0x1c && sensor.getChannel().chid == 0) {
                    Boolean enabled;

                    String device_id = String.valueOf(sensor.getDevice().uid);
                    String sensor_id = "0";
                    String key = sensor.getInterface().home_id + "." + device_id + "." + sensor_id;
                    enabled = sensorEnabled.get(key);
                    if (enabled == null)
                        enabled = true;

                    if (enabled) {
                        background.setBackgroundResource(R.drawable.bg_stack_test);
                    } else {
                        background.setBackgroundResource(R.drawable.bg_item);
                    }
                    layout_icon.setOnClickListener(new OnClickListener() {

                        @Override
                        public void onClick(View v) {

                            String device_id = String.valueOf(sensor.getDevice().uid);
                            String channelID = "0";
                            Boolean enabled;

                            String key = sensor.getInterface().home_id + "." + device_id + "." + channelID;
                            enabled = sensorEnabled.get(key);
                            if (enabled == null)
                                enabled = true;

                            enabled = !enabled;

                            sensorEnabled.put(key, enabled);

                            if (ifSubAdapter != null) {
                                ifSubAdapter.reload(getActivity(), availableSensors);
                            }
                        }
                    });
                    
                    if(enabled){
                        interfaceImg.setVisibility(View.INVISIBLE);
                    }else{
                        interfaceImg.setVisibility(View.VISIBLE);
                    }
                }

                icon.setOnClickListener(null);

                background.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // New trigger defaults depend on the functype; others keep Trigger's
                        // defaults.
                        Trigger trigger = new Trigger();
                        switch (sensor.getChannel().functype) {
                            case 0x0b: {
                                trigger.dataunit = 1;
                                break;
                            }
                            case 0x24:
                            case 0x32: {
                                trigger.op = "=";
                                trigger.threshold = 10;
                                break;
                            }
                            case 0x0d:
                            case 0x0e:
                            case 0x30:
                            case 0x10:
                            case 0x11:
                            case 0x12:
                            case 0x14:
                            case 0x15: {
                                trigger.op = "!=";
                                break;
                            }
                            case 0x13: {
                                trigger.threshold = 200;
                                break;
                            }
                            case 0x2c: {
                                trigger.op = "=";
                                trigger.threshold = 11;
                                break;
                            }
                            case 0x2d: {
                                trigger.op = "=";
                                trigger.threshold = 0;
                                break;
                            }
                            // 0x1b gets threshold 1 only on version 2 gateways.
                            case 0x1b: {
                                trigger.op = "=";
                                if(Global_Value.GatewayVersionInt >= 2){
                                	trigger.threshold = 1;
                                }
                                break;
                            }
                            case 0x1f: {
                                trigger.op = "=";
                                trigger.threshold = 0;
                                break;
                            }
                            // Set new time for Sunrise and Sunset.
                            case 0x1A4:
                            // 0x1A4 is 420 and 0x1AE 430; on version 2+ op is "sunrise+" or
                            // "sunset+" with offset 0, else "=" 1.
                            case 0x1AE:{
                            	if(Global_Value.GatewayVersionInt >= 2){
	                            	trigger.op = sensor.getChannel().functype == 0x1A4 ? "sunrise+":"sunset+" ;
	                            	trigger.threshold = 0;
                            	}else{
                            		trigger.op = "=";
	                                trigger.threshold = 1;
                            	}	
                                break;
                            }
                            default:
                                break;
                        }
                        trigger.setSensor(sensor);
                        macroInfo.triggers.add(trigger);

                        // E.g. adding a sunrise trigger on version 2+ leaves only the sunset entry
                        // after the rebuild.
                        availableSensors.remove(sensor);
                        
                        refreshTriggerVisibility();
                        ifAdapter = new TriggerListAdapter(context, macroInfo);
                        ifGrid.setAdapter(ifAdapter);

                        buildTriggerCandidates();
                        if (ifSubAdapter != null) {
                            ifSubAdapter.reload(getActivity(), availableSensors);
                        }

                        // Old gateways with a schedule and no multiTriggerV1 close the candidate
                        // grid.
                        if ((Global_Value.GatewayVersionInt < 2) && mixSchedule != null && (!Global_Value.multiTriggerV1)) {
                            ifSubGrid.setVisibility(View.GONE);
                            addMode = false;
                        }

                        ifGrid.setSelection(macroInfo.triggers.size());
                    }
                });
            }
            return view;
        }

    }

    /**
     * Current triggers plus a trailing add cell.
     */
    class TriggerListAdapter extends BaseAdapter {
        private MacroInfo macro;
        private Context context;

        TriggerListAdapter(Context context, MacroInfo macro) {
            this.context = context;
            this.macro = macro;
        }

        @Override
        public int getCount() {
            // On old gateways with a schedule and no multiTriggerV1 only one cell is shown.
            int count = 1;

            if ((Global_Value.GatewayVersionInt < 2) && (mixSchedule != null) && (!Global_Value.multiTriggerV1)) {
                count = 1;
            } else {
                count += macro.triggers.size();
            }
            return count;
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
            View view = null;

            if (position == macro.triggers.size()) {
                LayoutInflater inflater = LayoutInflater.from(this.context);
                view = inflater.inflate(R.layout.item_sensor_add, parent, false);
                TextView text = (TextView) view.findViewById(R.id.plus);
                HomeUtils.scaleTextSize(context, text);
                HomeUtils.setViewHeight(view, HomeUtils.cachedHeight);
                view.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        
                        // Reloads candidates and toggles their grid; closing calls
                        // reFreshObserver.
                        if (ifSubAdapter != null) {
                            ifSubAdapter.reload(getActivity(), availableSensors);
                        }

                        ifSubGrid.setVisibility(addMode ? View.GONE : View.VISIBLE);

                        if (!addMode) {
                            ifGrid.setSelection(macro.triggers.size());
                        }else{
                        	Global_Value.sSensorObservable.reFreshObserver();
                        }
                        addMode = !addMode;
                    }
                });

            } else {
                final Trigger trigger = macro.triggers.get(position);

                view = trigger.getTriggerView();
                LinearLayout background = (LinearLayout) view.findViewById(R.id.background);

                LinearLayout layout_all = (LinearLayout) view.findViewById(R.id.layout_and_or);
                LinearLayout or_layout = (LinearLayout) view.findViewById(R.id.layout_or);

                LinearLayout delete = (LinearLayout) view.findViewById(R.id.delete_img_layout);

                TextView status = (TextView) view.findViewById(R.id.status);
                TextView title = (TextView) view.findViewById(com.zenvivio.libm2m.R.id.title);

                ImageView icon = (ImageView) view.findViewById(R.id.device_icon);
                ImageView lockImg = (ImageView) view.findViewById(R.id.duration_img);

                TextView and = (TextView) view.findViewById(R.id.and);
                TextView or = (TextView) view.findViewById(R.id.or);
                TextView or2 = (TextView) view.findViewById(R.id.or2);

                ImageView splice_img = (ImageView) view.findViewById(com.zenvivio.libm2m.R.id.image);

                ImageView interfaceImg = (ImageView) view.findViewById(R.id.interface_img);

                trigger.setInterfaceIcon(trigger.getSensor(), interfaceImg);

                background.getLayoutParams().height = HomeUtils.cachedHeight;
                layout_all.getLayoutParams().height = HomeUtils.cachedHeight / 2;
                or2.setTextColor(Color.WHITE);

                // Zero highlights OR and the renext image; any other value highlights AND.
                if (macro.trigger_timeout == 0) {
                    or.setTextColor(Color.WHITE);
                    and.setTextColor(android.support.v4.content.ContextCompat.getColor(getActivity(), R.color.text_grey));

                    splice_img.setImageResource(R.drawable.g_macro_renext);
                } else {
                    and.setTextColor(Color.WHITE);
                    or.setTextColor(android.support.v4.content.ContextCompat.getColor(getActivity(), R.color.text_grey));

                    splice_img.setImageResource(R.drawable.g_macro_next);
                }

                // The AND/OR row is hidden on old gateways without macroV1And.
                if (Global_Value.GatewayVersionInt < 2 && !Global_Value.macroV1And) {
                    layout_all.setVisibility(View.GONE);
                }

                // The OR row shows only on old gateways with multiTriggerV1 and no macroV1And.
                or_layout.setVisibility(((!Global_Value.multiTriggerV1) || (Global_Value.GatewayVersionInt >= 2) || Global_Value.macroV1And) ? View.GONE
                        : View.VISIBLE);

                // The duration icon marks triggers with a duration above 0.
                if (trigger.duration > 0) {
                    lockImg.setVisibility(View.VISIBLE);
                } else {
                    lockImg.setVisibility(View.INVISIBLE);
                }

                Sensor sensor = trigger.getSensor();

                icon.setImageResource(sensor.getSensorView().getIconResource());

                // With forSiSolar on old gateways, an isPac01 trigger is swapped for the live
                // sensor with the same interface, device and channel.
                if (Global_Value.forSiSolar && Global_Value.GatewayVersionInt < 2) {
                    if (sensor.getDevice().isPac01) {
                        for (Sensor inner : Global_Value.sensors) {
                            if (inner.getInterface().uid == sensor.getInterface().uid && inner.getDevice().uid == sensor.getDevice().uid
                                    && inner.getChannel().chid == sensor.getChannel().chid) {
                                trigger.setSensor(inner);
                                break;
                            }
                        }

                        icon.setImageResource(trigger.getSensor().getSensorView().getCustomIcon("on", "icon_meter"));

                    }
                }

                title.setText(trigger.getSensor().getSensorView().getTitle());
                // Set the new Title For Sunrise and Sunset.
                if ((trigger.getSensor().getChannel().functype == 0x1A4 || trigger.getSensor().getChannel().functype == 0x1AE)
                		&& Global_Value.GatewayVersionInt >= 2) {
                	
                	// Sunrise and sunset titles add the time from Global_Value.
                	title.setText(trigger.getSensor().getSensorView().getTitle()+ " " + (trigger.getSensor().getChannel().functype == 0x1A4 ? Global_Value.sunriseTime:Global_Value.sunsetTime));
                }
                

                status.setText(trigger.getCurrentValue(context, trigger.getSensor(), trigger));
                status.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        if (editLocked) {
                            return;
                        }
                        // Locked macros cannot edit the condition.
                        trigger.showChooseDialog(getActivity(), trigger.getSensor().getChannel().functype, status, trigger, lockImg, editLocked, macro);
                        ifAdapter.notifyDataSetChanged();
                    }
                });
                delete.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        AlertDialog.Builder builder;
                        builder = new AlertDialog.Builder(getActivity());
                        builder.setMessage(getActivity().getString(R.string.string_builder_title_confirm_delete));
                        builder.setPositiveButton(R.string.string_button_ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // After removal the candidates are rebuilt and the grid redrawn.
                                macro.triggers.remove(trigger);
                                buildTriggerCandidates(); // Re-build the candidates.
                                ifAdapter = new TriggerListAdapter(context, macro);
                                ifGrid.setAdapter(ifAdapter);
                                refreshTriggerVisibility();
                                if (ifSubAdapter != null) {
                                    ifSubAdapter.reload(getActivity(), availableSensors);
                                }

                                // When the last trigger is gone, the status row shows a 0 S
                                // trigger duration.
                                if (macro.triggers.size() == 0) {
                                    int sirentone = 0;
                                    int siren_duration = macro.duration;
                                    if (macro.sceneInfo.sensorComps.size() > 0) {
                                        sirentone = macro.sceneInfo.sensorComps.get(0).getValue();
                                    }
                                    if (durationText != null) {
                                        durationText.setText(getString(R.string.string_UI_home_security_trigger_duration) + "0S/" + getString(R.string.string_UI_home_security_siren_tone)
                                                + sirentone + "/" + getString(R.string.string_UI_home_security_duration) + siren_duration + "S");
                                    }
                                    ifAdapter.notifyDataSetChanged();
                                }
                                dialog.dismiss();
                            }
                        });
                        builder.setNegativeButton(R.string.string_button_cancel, null);
                        builder.create().show();
                    }

                });

                and.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // AND opens a dialog for trigger_timeout.
                        DialogHelper.showAndDialog(getActivity(), macro);
                        ifAdapter.notifyDataSetChanged();
                    }
                });
                
                
                or.setOnClickListener(new OnClickListener() {
                	@Override
                	public void onClick(View v) {
                		// OR sets trigger_timeout to 0.
                		macro.trigger_timeout = 0;
                		ifAdapter.notifyDataSetChanged();
                	}
                });
                
            }
            return view;
        }
    }
}
