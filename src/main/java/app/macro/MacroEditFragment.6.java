package app.macro;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import com.bluguard.smarthome.R;
import alnenix.com.Main.Defined.Global_Value;
import alnenix.com.Main.Defined.MacroInfo;
import alnenix.com.Main.Defined.ScheduleInfo;
import alnenix.com.Main.Defined.Sensor;
import alnenix.com.Main.Util.UiUtil;
import alnenix.com.Main.view.DialogHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * Dialog for editing one macro across three pages: conditions (0), actions (1) and options (2).
 * The pages are rebuilt on demand, so state that must outlast a rebuild lives in fields, not in
 * the page views.
 */
@SuppressLint("DefaultLocale")
public class MacroEditFragment extends BaseDialogFragment {
    private a.b.g.i.v compRecycler;
    private GridView ifGrid;
    private GridView gridView;
    private TriggerListAdapter ifAdapter;
    private MacroAdapter adapter;
    private a.b.g.i.v addView;
    private a.b.g.i.q secondaryAdapter;
    private GridView ifSubGrid;
    private SensorListAdapter ifSubAdapter;
    private TextView durationView;
    /**
     * The date row on page 0 is shown when either schedule is non-null. Its delete button sets
     * both back to null.
     */
    public ScheduleInfo mixSchedule;
    public ScheduleInfo secondSchedule;
    public LinearLayout dateLayout;
    public LinearLayout contentLayout;
    private ImageView notificationSwitch;
    private LinearLayout rootLayout;
    private ImageView invisibleSwitch;
    private LinearLayout titleLayout;
    private ImageView durationSwitch;
    private LinearLayout ifLayout;
    private LinearLayout thenLayout;
    private LinearLayout optionLayout;
    private LinearLayout buttonLayout;
    private LinearLayout emptyLayout;
    private LinearLayout tabLayout;
    private LinearLayout emptyLayout2;
    private MacroInfo editMacro;
    /**
     * Both lists start empty rather than null, because the page adapters receive them directly.
     */
    private List<Sensor> availableComps = new ArrayList<>();
    private List<Sensor> availableSensors = new ArrayList<>();
    /**
     * These flags are boxed Booleans that are unboxed in conditions and listeners. They must be
     * set before any page is bound, or unboxing throws a NullPointerException.
     */
    private Boolean addMode;
    private Boolean addPanelOpen;
    private Boolean editLocked;
    private int columnCount;
    private int pagerPosition;

    /**
     * Pager adapter for the three macro pages. Each page view is also the key for that page, so a
     * page can be found and removed by identity.
     */
    private class MacroPagerAdapter extends a.b.g.i.q {

        private Context context;
        private MacroInfo macroInfo;

        MacroPagerAdapter(Context context, MacroInfo macroInfo) {
            this.context = context;
            this.macroInfo = macroInfo;
        }

        @Override
        public int a() {
            // Three pages, matching positions 0, 1 and 2 handled in createPageView.
            return 3;
        }

        // -2: the page is always recreated
        @Override
        public int a(Object object) {
            return -2;
        }

        @Override
        public Object a(ViewGroup container, int position) {
            View layout = createPageView(position);
            container.addView(layout);
            return layout;
        }

        @Override
        public void a(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public boolean a(View arg0, Object arg1) {
            // Keys are the inflated views themselves, so reference equality is enough.
            return arg0 == arg1;
        }

        @SuppressLint("InflateParams")
        View createPageView(int position) {
            View view = null;
            if (position == 0) {
                view = LayoutInflater.from(context).inflate(R.layout.view_info_macro_if, null);
            } else if (position == 1) {
                view = LayoutInflater.from(context).inflate(R.layout.view_info_macro_then, null);
            } else if (position == 2) {
                view = LayoutInflater.from(context).inflate(R.layout.view_info_macro_option, null);
            }
            if (view != null) {
                // The listener returns false, so touches are never consumed and reach the page's
                // normal handling.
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
            if (position == 0) {

                ifGrid = (GridView) view.findViewById(R.id.grid);
                ifSubGrid = (GridView) view.findViewById(R.id.grid1);
                TextView textIf = (TextView) view.findViewById(R.id.text_if);
                TextView textThen = (TextView) view.findViewById(R.id.text_then);
                ImageView image = (ImageView) view.findViewById(com.zenvivio.libm2m.R.id.image);
                LinearLayout layoutCenterBackground = (LinearLayout) view.findViewById(R.id.layout_center_background);
                if (Global_Value.landScapeMode) {
                    // Header size differs by orientation: 29 in landscape and 40 in portrait,
                    // divided by the text scale. The band height is 35 or 46 times the density,
                    // truncated. For example, density 2.0 gives 70 or 92.
                    textIf.setTextSize(29.0f / UiUtil.getTextScale(getActivity()));
                    layoutCenterBackground.getLayoutParams().height = (int) ((int) (35 * UiUtil.getDensity(getActivity())));
                } else {
                    textIf.setTextSize(40.0f / UiUtil.getTextScale(getActivity()));
                    layoutCenterBackground.getLayoutParams().height = (int) ((int) (46 * UiUtil.getDensity(getActivity())));
                }

                UiUtil.resize(context, textIf);
                UiUtil.resize(context, textThen);
                UiUtil.resize(context, ifGrid);
                UiUtil.resize(context, ifSubGrid);
                UiUtil.fitImage(context, image);
                UiUtil.resize(context, image);
                setPageOnClick(textThen, 1);

                UiUtil.resize(context, (View) layoutCenterBackground);


                ifAdapter = new TriggerListAdapter(context, macroInfo);
                ifGrid.setAdapter(ifAdapter);

                // The sensor states must be prepared before the adapter is built on the same list.
                initSensorStates(availableSensors);
                ifSubAdapter = new SensorListAdapter(context, availableSensors);
                ifSubGrid.setAdapter(ifSubAdapter);
                // The sensor picker grid reopens only if add mode was active when this page was
                // rebuilt.
                ifSubGrid.setVisibility(addMode ? View.VISIBLE : View.GONE);


                // A one-element array lets the click listener flip the flag: 0 means collapsed, 1
                // means expanded. It is local to this binding, so a rebuilt page always starts
                // collapsed.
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
                UiUtil.setPadding(layoutBackground2, UiUtil.basePadding);
                UiUtil.setPadding(contentLayout, UiUtil.basePadding * 3);
                UiUtil.fitRowLayout(context, dateLayout);

                UiUtil.resize(context, imageLeft);
                UiUtil.resize(context, imageRight);
                UiUtil.fitImage(getActivity(), image1);
                UiUtil.resize(context, dateText);

                // The detail view is added only when a schedule exists. Otherwise the row keeps
                // its layout visibility.
                if (mixSchedule != null || secondSchedule != null) {

                    dateLayout.setVisibility(View.VISIBLE);
                    View v = createDateDetailView();
                    contentLayout.addView(v);

                }

                layoutBackground3.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                        builder.setMessage(getActivity().getString(R.string.string_builder_title_confirm_delete));
                        builder.setPositiveButton(R.string.string_button_ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Both schedules are cleared together, then the action page's
                                // trigger-dependent views are refreshed to match.
                                mixSchedule = null;
                                secondSchedule = null;
                                dateLayout.setVisibility(View.GONE);
                                refreshTriggerVisibility();
                                dialog.dismiss();
                            }
                        });
                        builder.setNegativeButton(R.string.string_button_cancel, null);
                        builder.create().show();
                    }
                });

                imageRight.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        Animation animation;
                        Animation.AnimationListener listener;
                        // Collapsing starts the animation first and hides the content only when it
                        // ends. Expanding keeps the content INVISIBLE until its animation ends,
                        // then shows it and switches the background.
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
                        // The two Animation objects are shared across clicks. Each click replaces
                        // the listener, so only the end action for the latest direction runs.
                        animation.setAnimationListener(listener);
                        imageRight.setImageResource(open[0] == 0 ? R.drawable.g_listr : R.drawable.g_listd);
                        // Toggling the date details also closes the sensor picker and leaves add
                        // mode.
                        ifSubGrid.setVisibility(View.GONE);
                        addMode = false;
                    }

                });


            } else if (position == 1) {
                gridView = (GridView) view.findViewById(R.id.grid);
                addView = (a.b.g.i.v) view.findViewById(R.id.add_then_viewpager);

                TextView textThen = (TextView) view.findViewById(R.id.text_then);
                TextView textIf = (TextView) view.findViewById(R.id.text_if);
                TextView textOption = (TextView) view.findViewById(R.id.text_option);
                ImageView image = (ImageView) view.findViewById(com.zenvivio.libm2m.R.id.image);
                ImageView image1 = (ImageView) view.findViewById(R.id.image1);
                LinearLayout layoutCenterBackground = (LinearLayout) view.findViewById(R.id.layout_center_background);
                emptyLayout2 = (LinearLayout) view.findViewById(R.id.then_layout);
                if (Global_Value.landScapeMode) {
                    textThen.setTextSize(29.0f / UiUtil.getTextScale(getActivity()));
                    layoutCenterBackground.getLayoutParams().height = (int) ((int) (35 * UiUtil.getDensity(getActivity())));
                } else {
                    textThen.setTextSize(40.0f / UiUtil.getTextScale(getActivity()));
                    layoutCenterBackground.getLayoutParams().height = (int) ((int) (46 * UiUtil.getDensity(getActivity())));
                }


                // columnCount must be set before page 1 is bound.
                gridView.setNumColumns(columnCount);

                refreshTriggerVisibility();

                UiUtil.resize(context, gridView);
                UiUtil.fitImage(context, image);
                UiUtil.fitImage(context, image1);
                UiUtil.resize(context, image);
                UiUtil.resize(context, image1);
                UiUtil.resize(context, textThen);
                UiUtil.resize(context, textIf);
                UiUtil.resize(context, textOption);
                setPageOnClick(textIf, 0);
                setPageOnClick(textOption, 2);


                UiUtil.resize(context, (View) layoutCenterBackground);

                adapter = new MacroAdapter(context, macroInfo);
                gridView.setAdapter(adapter);

                secondaryAdapter = new ActionPagerAdapter(context, availableComps);
                addView.setAdapter(secondaryAdapter);

                // The three-argument callback stores its first argument in pagerPosition. The add
                // pager then reopens on that page when this view is rebuilt, which happens after
                // every page change.
                addView.a(new a.b.g.i.v.j() {

                    @Override
                    public void a(int arg0) {

                    }

                    @Override
                    public void a(int arg0, float arg1, int arg2) {
                        pagerPosition = arg0;
                    }

                    @Override
                    public void b(int arg0) {

                    }

                });
                // Any failure while restoring the add pager position is only printed, and binding
                // continues with the default page.
                try {
                    addView.setCurrentItem(pagerPosition);
                } catch (Exception e) {
                    e.printStackTrace();

                }

                // The add panel is visible again after a rebuild only if it was open before.
                addView.setVisibility(addPanelOpen ? View.VISIBLE : View.GONE);
            } else if (position == 2) {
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
                    textOption.setTextSize(29.0f / UiUtil.getTextScale(getActivity()));
                    layoutCenterBackground.getLayoutParams().height = (int) (35 * UiUtil.getDensity(getActivity()));
                } else {
                    textOption.setTextSize(40.0f / UiUtil.getTextScale(getActivity()));
                    layoutCenterBackground.getLayoutParams().height = (int) (46 * UiUtil.getDensity(getActivity()));
                }

                // "pns" marks phone notifications as enabled
                if (macroInfo.enabled_notifications != null && macroInfo.enabled_notifications.size() == 1 && macroInfo.enabled_notifications.get(0).equals("pns")) {
                    notificationSwitch.setImageResource(R.drawable.g_enable01);
                } else {
                    notificationSwitch.setImageResource(R.drawable.g_disable01);
                }

                invisibleSwitch.setImageResource(macroInfo.invisible == 1 ? R.drawable.g_enable01 : R.drawable.g_disable01);

                durationSwitch.setImageResource(macroInfo.duration_type == 1 ? R.drawable.g_enable01 : R.drawable.g_disable01);

                int time = macroInfo.duration;
                // Durations are in seconds and truncated to whole units. For example: 60 gives "60
                // sec", 90 gives "1 min", 3600 gives "60 min", 3700 gives "1 hour", and 7199 gives
                // "1 hour".
                if (time <= 60) {
                    durationView.setText(time + " " + getString(R.string.string_UI_sec));
                } else if (time <= 3600) {
                    durationView.setText(time / 60 + " " + getString(R.string.string_UI_minute));
                } else {
                    durationView.setText(time / 3600 + " " + getString(R.string.string_UI_hour));
                }

                UiUtil.resize(getActivity(), layoutDetail);
                UiUtil.fitItemLayout(getActivity(), layout1);
                UiUtil.fitItemLayout(getActivity(), layout2);
                UiUtil.fitItemLayout(getActivity(), layout3);
                UiUtil.fitItemLayout(getActivity(), layout4);
                UiUtil.setPadding(layout1, UiUtil.basePadding);
                UiUtil.setPadding(layout2, UiUtil.basePadding);
                UiUtil.setPadding(layout3, UiUtil.basePadding);
                UiUtil.setPadding(layout4, UiUtil.basePadding);


                UiUtil.fitImage(context, image);
                UiUtil.resize(context, image);
                UiUtil.resize(context, notificationSwitch);
                UiUtil.resize(context, invisibleSwitch);
                UiUtil.resize(context, durationSwitch);
                UiUtil.resize(context, textThen);
                UiUtil.resize(context, textOption);
                UiUtil.resize(context, textDuration);
                UiUtil.resize(context, textNotification);
                UiUtil.resize(context, textInvisible);
                UiUtil.resize(context, textDurationNotRunning);
                UiUtil.resize(context, durationView);
                setPageOnClick(textThen, 1);


                UiUtil.resize(context, (View) layoutCenterBackground);

                durationView.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // Only the duration picker checks editLocked. The three switches below
                        // toggle whether or not it is set.
                        if (editLocked) {
                            return;
                        }
                        DialogHelper.showDurationPickerDialog(context, durationView);

                    }
                });

                notificationSwitch.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {

                        // The check matches the one used for the initial icon: exactly one "pns"
                        // entry counts as enabled. Either branch clears the list and leaves one
                        // entry. The list must be non-null here, because a null list falls into
                        // the else branch and is then cleared.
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

                invisibleSwitch.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // Any value other than 0 counts as on and turns off when tapped. For
                        // example, 2 becomes 0.
                        macroInfo.invisible = (macroInfo.invisible == 0) ? 1 : 0;
                        invisibleSwitch.setImageResource(macroInfo.invisible == 1 ? R.drawable.g_enable01 : R.drawable.g_disable01);

                    }
                });

                durationSwitch.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // Same toggle rule as invisible: 0 becomes 1, and anything else becomes 0.
                        macroInfo.duration_type = (macroInfo.duration_type == 0) ? 1 : 0;
                        durationSwitch.setImageResource(macroInfo.duration_type == 1 ? R.drawable.g_enable01 : R.drawable.g_disable01);

                    }
                });

            }
        }


        /**
         * Page header labels jump to the given page and close both add panels. This touches
         * ifSubGrid and addView, so pages 0 and 1 must both have been bound before any header is
         * tapped.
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

}
