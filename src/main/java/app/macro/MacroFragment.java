/*
 * Shows the gateway's macros as pages of grid cells in a view pager: a home-security cell first,
 * then the visible macros, then an add cell. MacroPagerAdapter filters Global_Value.macroInfos and
 * counts pages. Each page gets a GridAdapter that maps its positions to absolute cell indices and
 * builds cells whose taps toggle macros, schedules or alarm state, send JSON, or open
 * MacroEditFragment through showDialog. Local broadcasts on updateAction drive clock text,
 * orientation sizes, alarm state and full rebuilds, while pageSize and columnCount are shared by
 * the adapter and every page.
 */
package app.macro;

import android.app.DialogFragment;
import android.app.Fragment;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.PagerAdapter;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bluguard.smarthome.R;
import com.viewpagerindicator.CirclePageIndicator;

import app.network.NetworkManager;

import alnenix.com.Main.Defined.AlarmInfo;
import alnenix.com.Main.Defined.Global_Value;
import alnenix.com.Main.Defined.MacroInfo;
import alnenix.com.Main.Defined.ScheduleInfo;
import alnenix.com.Main.Util.HomeUtils;
import alnenix.com.Main.view.DialogHelper;
import alnenix.com.Main.view.MyViewPager;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class MacroFragment extends Fragment {

    /**
     * The receiver listens for this action string; senders put an int extra "update" whose value
     * selects the branch in updateReceiver.
     */
    public static String updateAction = "MacroFragment";

    private MyViewPager viewPager;
    private TextView titleView;
    private FrameLayout titleBarLayout;
    private GridView macroGrid;
    private PagerAdapter pagerAdapter;
    private CirclePageIndicator pageIndicator;
    private GridAdapter gridAdapter;

    /**
     * Cells per pager page: 7 in portrait, 8 in landscape. Both the page count and each grid's
     * slice of cells derive from it, so it must be set before the adapter is built or notified.
     */
    private int pageSize = 7;
    /**
     * Grid columns applied to each page's GridView when that page is instantiated: 1 in portrait,
     * 2 in landscape.
     */
    private int columnCount = 1;

    private TextView timeView;
    private TextView subtitleView;

    private IntentFilter intentFilter;

    /**
     * Placeholder until MacroPagerAdapter finds the gateway's macro titled "Home Security", which
     * happens only from gateway version 2. The home-security cell reads and toggles whichever
     * object is held here.
     */
    private MacroInfo homeSecurityMacro = new MacroInfo("Home Security");

    /**
     * Set by the pager's touch listener while a drag is in progress; refreshPager checks it to
     * postpone rebuilding.
     */
    public Boolean scrolling = false;
    /**
     * Records that a rebuild was requested during a drag, so the touch listener runs refreshPager
     * when the finger lifts.
     */
    public Boolean pendingRefresh = false;

    private BroadcastReceiver updateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            // Only the four listed values are handled; any other value falls through the switch
            // and nothing happens.
            int update = intent.getExtras().getInt("update");
            switch (update) {
                case 60:
                    String time = intent.getExtras().getString("TimeString");
                    timeView.setText(time);
                    break;
                case 78:
                    // updateLayout notifies pagerAdapter, so it relies on initPager having created
                    // it.
                    updateLayout();
                    break;
                case 28:
                    Boolean alarmEnabled = intent.getExtras().getBoolean("alarmEnabled");
                    refreshAlarmState(alarmEnabled);
                    break;
                case 100:
                    refreshPager();
                    // After the rebuild the indicator gets wrap-content layout params and is told
                    // the page count may have changed, so its dots match the new adapter.
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(android.view.ViewGroup.LayoutParams.WRAP_CONTENT, android.view.ViewGroup.LayoutParams.WRAP_CONTENT);

                    pageIndicator.setLayoutParams(params);
                    pageIndicator.notifyDataSetChanged();

                    break;


            }

        }
    };

    /**
     * On/off alarm state the home-security cell uses for gateways below version 2. It is seeded
     * from Global_Value.alarmInfo in initPager and flipped by the lock icon or by update
     * broadcasts.
     */
    private Boolean alarmEnabled;

    /**
     * The pager adapter is notified, so every page is rebuilt, since getItemPosition returns
     * POSITION_NONE.
     */
    private void refreshAlarmState(boolean enabled) {
        alarmEnabled = enabled;
        if (pagerAdapter == null) {
            return;
        }
        pagerAdapter.notifyDataSetChanged();
    }

    /**
     * The adapter is notified only after pageSize and columnCount change, so the rebuilt pages use
     * the new split and column count. Each base text size is divided by the font scale before
     * HomeUtils.scaleTextSize is applied to it.
     */
    public void updateLayout() {
        if(Global_Value.landScapeMode){
            pageSize = 8;
            columnCount = 2;
            pagerAdapter.notifyDataSetChanged();
            titleView.setTextSize(35.0f / HomeUtils.getFontScale(getActivity()));
            HomeUtils.scaleTextSize(getActivity(), titleView);
            timeView.setTextSize(12.0f / HomeUtils.getFontScale(getActivity()));
            HomeUtils.scaleTextSize(getActivity(), timeView);
        }else {
            pageSize = 7;
            columnCount = 1;
            pagerAdapter.notifyDataSetChanged();
            titleView.setTextSize(40.0f / HomeUtils.getFontScale(getActivity()));
            HomeUtils.scaleTextSize(getActivity(), titleView);
            timeView.setTextSize(14.0f / HomeUtils.getFontScale(getActivity()));
            HomeUtils.scaleTextSize(getActivity(), timeView);
        }
    }



    private void initPager() {
        // Only an enabled value of exactly 1 counts as armed.
        alarmEnabled = Global_Value.alarmInfo.enabled == 1;

        // The adapter reads pageSize and columnCount, so applyLandscapeSizes must run first, as
        // onActivityCreated does.
        pagerAdapter = new MacroPagerAdapter(getActivity());
        viewPager.setAdapter(pagerAdapter);
        pageIndicator.setViewPager(viewPager);

        if (Global_Value.forGERiOTX) {
            titleView.setText("GER-iOTX");
        }
    }

    /**
     * Unlike updateLayout, this does not notify the adapter, because it runs before initPager
     * creates one. The landscape time size here is 11, while updateLayout uses 12.
     */
    private void applyLandscapeSizes() {
        if (Global_Value.landScapeMode) {
            pageSize = 8;
            columnCount = 2;
            titleView.setTextSize(35.0f / HomeUtils.getFontScale(getActivity()));
            timeView.setTextSize(11.0f / HomeUtils.getFontScale(getActivity()));
        }
    }

    /**
     * The list of entries is fixed when the adapter is constructed, so later changes to
     * Global_Value.macroInfos show only after refreshPager builds a new adapter. The MacroInfo
     * objects themselves are shared with the global list, so toggles write straight into them.
     */
    private class MacroPagerAdapter extends PagerAdapter {
        private ArrayList<MacroInfo> macros = new ArrayList<MacroInfo>();

        public MacroPagerAdapter(Context context) {
            // Below gateway version 2 the home-security cell takes its data from
            // Global_Value.alarmInfo, so every visible macro stays in the list, including one
            // titled "Home Security".
            if (Global_Value.GatewayVersionInt < 2) {
                ArrayList<MacroInfo> newMacros = new ArrayList<MacroInfo>();
                for (MacroInfo item : Global_Value.macroInfos) {
                    // Macros with invisible == 1 are dropped unless show_macro_scene is 1.
                    if (item.invisible == 1 && Global_Value.checkBoxInfo.show_macro_scene != 1) {
                        continue;
                    }
                    newMacros.add(item);
                }
                macros = newMacros;
            } else {

                ArrayList<MacroInfo> newMacros = new ArrayList<MacroInfo>();
                for (MacroInfo item : Global_Value.macroInfos) {
                    // This check comes before the visibility check, so the home-security macro is
                    // captured even when hidden and never appears as an ordinary cell. If several
                    // macros share the title, the last one wins.
                    if (item.title.equals("Home Security")) {
                        homeSecurityMacro = item;
                        continue;
                    }
                    if (item.invisible == 1 && Global_Value.checkBoxInfo.show_macro_scene != 1) {
                        continue;
                    }
                    newMacros.add(item);
                }
                macros = newMacros;
            }
        }

        @Override
        public int getCount(){
            // one extra cell for the home security item, and one for the add button unless pro_macro is set
            int count = Global_Value.checkBoxInfo.pro_macro == 1 ? macros.size() : macros.size() + 1;
            count++;
            // Ceiling division. With 12 macros and pro_macro not 1 there are 12 + 1 + 1 = 14
            // cells, and 14 / 7 = 2 pages with no remainder; 13 macros give 15 cells, so 3 pages.
            // An empty list with pro_macro 1 gives 1 cell and 1 page.
            int page = count / pageSize;
            if (count % pageSize != 0) page++;
            return page;
        }

        @Override
        public int getItemPosition(Object object) {
            return POSITION_NONE;
        }

        private void setupGrid(View view, int pageIndex) {
            // Each instantiated page overwrites macroGrid and gridAdapter, so these fields refer
            // to the most recently created page, not necessarily the visible one.
            macroGrid = (GridView) view.findViewById(R.id.macro_grid);
            macroGrid.setNumColumns(columnCount);
            HomeUtils.scaleGridSpacing(getActivity(),macroGrid);
            // The whole filtered list is passed; GridAdapter picks this page's slice from
            // pageIndex and pageSize.
            gridAdapter = new GridAdapter(getActivity(), pageIndex, macros);
            macroGrid.setAdapter(gridAdapter);
        }

        public View createPage(final int pageIndex, View view, ViewGroup container) {
            // Inflated without a parent; instantiateItem then adds it to the pager's container.
            final View page = LayoutInflater.from(getActivity()).inflate(R.layout.view_info_macro, null);
            page.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // Returning false leaves the touch unconsumed, so the grid cells and the pager
                    // still receive it.
                    return false;
                }
            });
            setupGrid(page, pageIndex);
            return page;
        }

        @Override
        public Object instantiateItem(final ViewGroup container, int position) {
            View result = createPage(position, null, container);
            container.addView(result);
            // The page view itself is the key object, which isViewFromObject compares by identity
            // and destroyItem removes.
            return result;
        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            return arg0 == arg1;
        }

        @Override
        public void destroyItem(ViewGroup viewPager, int position, Object view) {
            viewPager.removeView((View) view);
        }
    }

    /**
     * Builds the cells of one pager page. A cell's absolute index is pageIndex * pageSize +
     * position: index 0 is the home-security cell, 1 to size are macros, and size + 1 is the add
     * cell.
     */
    private class GridAdapter extends BaseAdapter {
        private Context context;
        private int pageIndex;
        private ArrayList<MacroInfo> pageMacros = new ArrayList<MacroInfo>();

        public GridAdapter(Context context, int pageIndex, ArrayList<MacroInfo> pageMacros) {
            this.context = context;
            this.pageIndex = pageIndex;
            // Keeps the caller's list reference rather than a copy.
            this.pageMacros = pageMacros;
        }


        @Override
        public int getCount() {
            int result;
            // Counts the cells beyond the macros: the home-security cell, plus the add cell unless
            // pro_macro is 1.
            int offset = Global_Value.checkBoxInfo.pro_macro == 1 ? 1 : 2;
            // Only the page at index total / pageSize gets the remainder; earlier pages are full.
            // With 13 macros and offset 2 the total is 15 and 15 / 7 = 2, so pages 0 and 1 get 7
            // cells and page 2 gets 15 - 14 = 1. With 12 macros, index 2 would get 0 cells, but
            // the pager creates only 2 pages.
            if (pageIndex == (pageMacros.size() + offset) / pageSize) {
                int leftCount;
                if (pageIndex == 0) {
                    leftCount = Global_Value.checkBoxInfo.pro_macro == 1 ? pageMacros.size() + 1 : pageMacros.size() + 2;
                } else {
                    leftCount = Global_Value.checkBoxInfo.pro_macro == 1 ? pageMacros.size() + 1 : pageMacros.size() + 2;
                    // On page 0 the subtraction would remove nothing, so both branches give the
                    // same count there.
                    leftCount -= pageIndex * pageSize;
                }
                result = leftCount;
            } else {
                result = pageSize;
            }
            return result;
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
        public View getView(final int position, View view, ViewGroup parent) {

            // Each call inflates a fresh cell, so the listeners and state below are bound anew
            // every time.
            View itemView = null;

            // The first cell of the first page is always the home-security cell.
            if (pageIndex == 0 && position == 0) {
                itemView = LayoutInflater.from(getActivity()).inflate(R.layout.item_home_security_alarm, parent, false);
                LinearLayout backgroundLayout = (LinearLayout) itemView.findViewById(R.id.item_background);
                TextView alarmTitleView = (TextView) itemView.findViewById(R.id.alarm_title);
                final TextView alarmStatusView = (TextView) itemView.findViewById(R.id.alarm_status);
                final ImageView lockImgView = (ImageView) itemView.findViewById(R.id.lock_img);
                ImageView iconView = (ImageView) itemView.findViewById(com.zenvivio.libm2m.R.id.icon);

                if (Global_Value.forBluguard) {
                    backgroundLayout.setBackgroundResource(R.drawable.bg_home_security_alarm_blu);
                }

                // The lock image follows alarmEnabled below version 2, and otherwise whether
                // homeSecurityMacro.enabled equals 1.
                if (Global_Value.GatewayVersionInt < 2) {
                    lockImgView.setImageResource(alarmEnabled ? R.drawable.w_lock : R.drawable.w_lockun);
                } else {
                    lockImgView.setImageResource(homeSecurityMacro.enabled == 1 ? R.drawable.w_lock : R.drawable.w_lockun);
                }

                int triggerDuration;
                int sirenTone;
                int duration;


                if (Global_Value.GatewayVersionInt < 2) {
                    AlarmInfo alarm = Global_Value.alarmInfo;

                    triggerDuration = alarm.trigger_duration;
                    sirenTone = alarm.siren_type;
                    duration = alarm.duration;

                } else {

                    // Only the first trigger's duration and the first sensor component's value are
                    // shown; each is 0 when its list is empty.
                    triggerDuration = homeSecurityMacro.triggers.size() > 0 ? homeSecurityMacro.triggers.get(0).duration : 0;
                    sirenTone = homeSecurityMacro.sceneInfo.sensorComps.size() > 0 ? homeSecurityMacro.sceneInfo.sensorComps.get(0).getValue() : 0;
                    duration = homeSecurityMacro.duration;
                }

                // For example, trigger duration 5, siren tone 2 and duration 30 give the three
                // labels followed by "5S/", "2/" and "30S" in that order.
                String alarmStatusText = getString(R.string.string_UI_home_security_trigger_duration) + triggerDuration + "S/" + getString(R.string.string_UI_home_security_siren_tone) + sirenTone + "/" + getString(R.string.string_UI_home_security_duration) + duration + "S";
                alarmStatusView.setText(alarmStatusText);
                HomeUtils.scaleTextSize(getActivity(), alarmTitleView);
                HomeUtils.scaleTextSize(getActivity(), alarmStatusView);
                // All three cell types set the same HomeUtils.cachedHeight, so rows line up across
                // the grid.
                HomeUtils.setViewHeight(itemView, HomeUtils.cachedHeight);

                // Editing from the icon applies only from gateway version 2, and opens the editor
                // at the "Home Security" macro's index in Global_Value.macroInfos.
                iconView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (Global_Value.GatewayVersionInt < 2) {
                            return;
                        }
                        // Found by title like the macro cells below; -1 when the gateway lists none.
                        int macroIndex = -1;
                        for (int i = 0; i < Global_Value.macroInfos.size(); i++) {
                            if (Global_Value.macroInfos.get(i).title.equals(homeSecurityMacro.title)) {
                                macroIndex = i;
                                break;
                            }
                        }
                        DialogFragment dialog = new MacroEditFragment();
                        showDialog(dialog, macroIndex);
                    }
                });


                alarmStatusView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // Below version 2 the settings open only when gEnableLock is not 1, and
                        // without a macro. From version 2 they open for homeSecurityMacro with no
                        // lock check.
                        if (Global_Value.GatewayVersionInt < 2) {
                            if (Global_Value.gEnableLock == 1) {
                                DialogHelper.showGatewayLockedDialog(getActivity());
                                return;
                            }
                            DialogHelper.showAlarmSettings(context, alarmStatusView, null, false);
                        } else {
                            DialogHelper.showAlarmSettings(context, alarmStatusView, homeSecurityMacro, true);
                        }
                    }
                });
                lockImgView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (Global_Value.GatewayVersionInt < 2) {


                            if (Global_Value.gEnableLock == 1) {
                                DialogHelper.showGatewayLockedDialog(getActivity());
                                return;
                            }

                            // Local state and Global_Value.alarmInfo change before the request is
                            // built, so an exception from sending only reaches the log while the
                            // new state stays shown.
                            alarmEnabled = !alarmEnabled;
                            lockImgView.setImageResource(alarmEnabled ? R.drawable.w_lock : R.drawable.w_lockun);
                            Global_Value.alarmInfo.enabled = alarmEnabled ? 1 : 0;

                            AlarmInfo alarmInfo = Global_Value.alarmInfo;
                            // A siren type of 0 becomes 1 and both durations are reset to 0; only
                            // the enabled flag goes into the request body.
                            if (alarmInfo.siren_type == 0) {
                                alarmInfo.siren_type = 1;
                                alarmInfo.trigger_duration = 0;
                                alarmInfo.duration = 0;
                            }

                            try {
                                // The request body has the form {"alarm": {"enabled": 0 or 1}}.
                                JSONObject item1 = new JSONObject();
                                item1.put("enabled", Global_Value.alarmInfo.enabled);
                                JSONObject obj = new JSONObject();
                                obj.put("alarm", item1);

                            	((NetworkManager) null).setAllJsonUser(getActivity(), obj);
                            } catch (Exception e) {
                                Log.e("lockImg", "Error: " + e.getMessage());
                            }

                        } else {

                            // There is no gEnableLock check on this path. A value of 0 becomes 1
                            // and any other value becomes 0; it is sent as {"macros": [{"title",
                            // "enabled"}]}.
                            homeSecurityMacro.enabled = homeSecurityMacro.enabled == 0 ? 1 : 0;
                            lockImgView.setImageResource(homeSecurityMacro.enabled == 1 ? R.drawable.w_lock : R.drawable.w_lockun);
                            JSONObject jObj = new JSONObject();
                            try {
                                JSONObject macro = new JSONObject();
                                macro.put("title", homeSecurityMacro.title);
                                macro.put("enabled", homeSecurityMacro.enabled);
                                JSONArray jArr = new JSONArray();
                                jArr.put(macro);
                                jObj.put("macros", jArr);

                                ((NetworkManager) null).setAllJsonUser(getActivity(), jObj);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                });
            } else if (pageIndex * pageSize + position == pageMacros.size() + 1) {
                // The add cell follows the last macro. When pro_macro is 1, getCount leaves no
                // cell at index size + 1, so this branch is never reached and no add cell appears.
                itemView = LayoutInflater.from(getActivity()).inflate(R.layout.item_sensor_add, parent, false);
                TextView plus = (TextView) itemView.findViewById(R.id.plus);
                HomeUtils.scaleTextSize(getActivity(), plus);
                HomeUtils.setViewHeight(itemView, HomeUtils.cachedHeight);

                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        DialogFragment dialog = new MacroEditFragment();
                        // Opens the editor with position -1, the same value the icon handlers pass
                        // when no macro matches.
                        showDialog(dialog, -1);
                    }
                });
            } else {
                // Subtracting 1 skips the home-security cell. For example, with pageSize 7, page 1
                // position 2 is absolute index 9, which is macro index 8.
                final int macroIndex = pageIndex * pageSize + position - 1;
                final MacroInfo macro = pageMacros.get(macroIndex);

                itemView = LayoutInflater.from(getActivity()).inflate(R.layout.item_macro, parent, false);
                final ImageView switchIcon = (ImageView) itemView.findViewById(R.id.macro_switch);
                ImageView iconImg = (ImageView) itemView.findViewById(R.id.macro_icon);
                TextView nameText = (TextView) itemView.findViewById(R.id.macro_name);

                HomeUtils.scaleImagePadding(getActivity(), switchIcon);
                HomeUtils.scaleImagePadding(getActivity(), iconImg);
                HomeUtils.scaleTextSize(getActivity(), nameText);
                HomeUtils.setViewHeight(itemView, HomeUtils.cachedHeight);

                nameText.setText(macro.title);

                iconImg.setImageResource(HomeUtils.getDrawableId(context, macro.iconName, "scene"));

                // A one-element array, so the anonymous listeners can flip the shown state, which
                // a captured local int would not allow.
                final int[] enabled = new int[1];

                Boolean mixTriggered = false;
                Boolean dateTriggered = false;
                ScheduleInfo mixSchedule = new ScheduleInfo();
                ScheduleInfo dateSchedule = new ScheduleInfo();

                // a macro may be switched through a schedule whose title is the macro title with a prefix
                for (ScheduleInfo scheduleInfo : Global_Value.scheduleInfos) {
                    // If several schedules share a title, the last one in scheduleInfos wins.
                    if (scheduleInfo.title.equals("!@_mix_" + macro.title)) {
                        mixSchedule = scheduleInfo;
                        mixTriggered = true;
                    }

                    if (scheduleInfo.title.equals("!@_date_" + macro.title)) {
                        dateSchedule = scheduleInfo;
                        dateTriggered = true;
                    }
                }

                if (mixTriggered || dateTriggered) {
                    // A macro with triggers is switched through its mix schedule; one without
                    // triggers is switched through its date schedule.
                    if (macro.triggers.size() > 0) {
                        enabled[0] = mixSchedule.enabled;
                        final ScheduleInfo finalMixSchedule = mixSchedule;
                        switchIcon.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (Global_Value.gEnableLock == 1) {
                                    DialogHelper.showGatewayLockedDialog(getActivity());
                                    return;
                                }
                                enabled[0] = enabled[0] == 0 ? 1 : 0;
                                switchIcon.setImageResource(enabled[0] == 0 ? R.drawable.g_disable01 : R.drawable.g_enable01);

                                ScheduleInfo mixSchedule = finalMixSchedule;
                                // The value is written into the schedule object taken from
                                // Global_Value.scheduleInfos, so the global data holds the new
                                // state at once.
                                mixSchedule.enabled = enabled[0];

                                JSONObject jObj = new JSONObject();
                                try {
                                    JSONObject schedule = new JSONObject();
                                    schedule.put("title", mixSchedule.title);
                                    schedule.put("enabled", mixSchedule.enabled);
                                    JSONArray jArr = new JSONArray();
                                    jArr.put(schedule);
                                    // The request body has the form {"schedules": [{"title",
                                    // "enabled"}]}.
                                    jObj.put("schedules", jArr);

                                    ((NetworkManager) null).setAllJsonUser(getActivity(), jObj);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        });
                    } else {
                        enabled[0] = dateSchedule.enabled;
                        final ScheduleInfo finalMixSchedule1 = dateSchedule;
                        switchIcon.setOnClickListener(new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                if (Global_Value.gEnableLock == 1) {
                                    DialogHelper.showGatewayLockedDialog(getActivity());
                                    return;
                                }
                                enabled[0] = enabled[0] == 0 ? 1 : 0;
                                switchIcon.setImageResource(enabled[0] == 0 ? R.drawable.g_disable01 : R.drawable.g_enable01);

                                ScheduleInfo moodSchedule = finalMixSchedule1;

                                moodSchedule.enabled = enabled[0];

                                JSONObject jObj = new JSONObject();
                                try {
                                    JSONObject schedule = new JSONObject();
                                    schedule.put("title", moodSchedule.title);
                                    schedule.put("enabled", moodSchedule.enabled);
                                    JSONArray jArr = new JSONArray();
                                    jArr.put(schedule);
                                    // Same body shape as the mix branch, carrying the date
                                    // schedule's title.
                                    jObj.put("schedules", jArr);

                                    ((NetworkManager) null).setAllJsonUser(getActivity(), jObj);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        });
                    }
                } else {
                    // Without a matching schedule, the switch drives the macro's own enabled flag
                    // on the object shared with Global_Value.macroInfos.
                    enabled[0] = macro.enabled;
                    switchIcon.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            if (Global_Value.gEnableLock == 1) {
                                DialogHelper.showGatewayLockedDialog(getActivity());
                                return;
                            }
                            enabled[0] = enabled[0] == 0 ? 1 : 0;
                            switchIcon.setImageResource(enabled[0] == 0 ? R.drawable.g_disable01 : R.drawable.g_enable01);
                            macro.enabled = enabled[0];

                            JSONObject jObj = new JSONObject();
                            try {
                                JSONObject macroJson = new JSONObject();
                                macroJson.put("title", macro.title);
                                macroJson.put("enabled", macro.enabled);
                                JSONArray jArr = new JSONArray();
                                jArr.put(macroJson);
                                jObj.put("macros", jArr);

                                ((NetworkManager) null).setAllJsonUser(getActivity(), jObj);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
                }

                // Set after the branches above have chosen the state: 0 shows the disabled image,
                // and any other value shows the enabled one.
                switchIcon.setImageResource(enabled[0] == 0 ? R.drawable.g_disable01 : R.drawable.g_enable01);
                iconImg.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // With pro_macro 1, tapping the icon does nothing, in line with the absent
                        // add cell.
                        if (Global_Value.checkBoxInfo.pro_macro == 1) {
                            return;
                        }
                        int macroIndex = -1;
                        // The search runs over the unfiltered Global_Value.macroInfos because
                        // positions in the filtered page list shift once hidden or home-security
                        // macros are removed. The first title match wins, and -1 remains when none
                        // matches.
                        for (int i = 0; i < Global_Value.macroInfos.size(); i++) {
                            if (Global_Value.macroInfos.get(i).title.equals(macro.title)) {
                                macroIndex = i;
                                break;
                            }
                        }

                        DialogFragment dialog = new MacroEditFragment();
                        showDialog(dialog, macroIndex);
                    }
                });
            }

            return itemView;
        }
    }

    /**
     * The index reaches the dialog as the int argument "position". A null dialog is ignored, and
     * all dialogs are shown with the same empty tag.
     */
    public void showDialog(DialogFragment dialog, int index) {
        if (dialog == null)
            return;
        Bundle data = new Bundle();
        data.putInt("position", index);
        dialog.setArguments(data);
        dialog.show(getFragmentManager(), "");
    }

    private void bindListeners() {
        titleView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });

        viewPager.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_MOVE) {
                    scrolling = true;
                }
                // When the finger lifts, a refresh that refreshPager postponed during the drag
                // runs now.
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    scrolling = false;
                    if(pendingRefresh){
                        refreshPager();
                    }
                }
                // Returning false lets the pager still handle the event and scroll.
                return false;
            }
        });

    }

    public void refreshPager() {

        // rebuilding the pager while the user drags is deferred until the finger is lifted
        if(scrolling){
            pendingRefresh = true;
            return;
        }

        // The page index is saved before the new adapter resets the pager and is restored
        // afterwards; a failure there is only printed.
        int currentPage = viewPager.getCurrentItem();
        // A new adapter re-filters Global_Value.macroInfos and re-picks homeSecurityMacro, which
        // notifyDataSetChanged alone would not do, since the old adapter keeps its list.
        pagerAdapter = new MacroPagerAdapter(getActivity());

        viewPager.setAdapter(pagerAdapter);

        try {
            viewPager.setCurrentItem(currentPage);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // One second after the rebuild, scrolling is forced back to false. new Handler() binds to
        // the calling thread's Looper, so this must run on a thread that has one, such as the main
        // thread that delivers local broadcasts.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                scrolling = false;
            }
        }, 1000);
    }

    private void applyTextMargins() {
        HomeUtils.scaleTextSize(getActivity(),titleView);
        HomeUtils.scaleTextSize(getActivity(),timeView);
        HomeUtils.scaleTextSize(getActivity(),subtitleView);
        HomeUtils.scaleLayoutMargins(getActivity(),titleBarLayout);
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams)titleView.getLayoutParams();
        // The bottom margin is scaleDimension(24) × density² / 3, cast to int. For example, a
        // scaled value of 24 and a density of 3.0 give 24 × 9 / 3 = 72 pixels.
        params.setMargins(0,0,0, (int) (HomeUtils.scaleDimension(getActivity(), 24) * HomeUtils.getDensity(getActivity())*HomeUtils.getDensity(getActivity()) /3.0f));
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Order matters: sizes are set first so the adapter built in initPager uses the landscape
        // pageSize and columnCount, and applyTextMargins runs last so its scaling applies to the
        // text sizes just set.
        applyLandscapeSizes();

        initPager();

        bindListeners();

        applyTextMargins();

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_macro, container, false);
        titleView = (TextView) rootView.findViewById(com.zenvivio.libm2m.R.id.title);
        timeView = (TextView) rootView.findViewById(R.id.title2);
        subtitleView= (TextView) rootView.findViewById(R.id.subtitle_macro);
        macroGrid = (GridView) rootView.findViewById(R.id.macro_grid);
        titleBarLayout = (FrameLayout) rootView.findViewById(R.id.title_bar_layout);
        viewPager = (MyViewPager) rootView.findViewById(R.id.macro_viewpager);
        pageIndicator = (CirclePageIndicator) rootView.findViewById(R.id.indicator);



        intentFilter = new IntentFilter(updateAction);
        // Registered together with the view. onPause unregisters and clears intentFilter, which
        // tells onResume to register again.
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(updateReceiver, intentFilter);

        return rootView;
    }

    @Override
    public void onPause() {
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(updateReceiver);
        // Clearing the filter is the flag onResume checks, so each pause and resume cycle leaves
        // exactly one registration.
        intentFilter = null;
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // On the first resume the filter set in onCreateView is still present, so no second
        // registration happens.
        if (intentFilter == null) {
            intentFilter = new IntentFilter(updateAction);
            LocalBroadcastManager.getInstance(getActivity()).registerReceiver(updateReceiver, intentFilter);
        }
    }
}
