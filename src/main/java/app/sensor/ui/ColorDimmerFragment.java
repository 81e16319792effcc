/*
 * Shows and controls one color dimmer channel through a color picker, seven preset color buttons,
 * warm, cold and brightness seek bars, and three collapsible event, info and config panels.
 * onCreateView binds the views. onActivityCreated then scales the layout, links the event logger,
 * wires the bars, toggles and icon gestures, loads the channel's current color state and, for
 * protocol 3, hides the warm and cold controls. User changes go out through NetworkManager calls
 * chosen by protocol. Status broadcasts received between onResume and onPause go to
 * updateDeviceState. warmValue, coldValue and lightValue mirror the bars and are rewritten by the
 * set*Progress methods on every update.
 */
package app.sensor.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;

import app.network.NetworkManager;

import com.bluguard.smarthome.R;

import alnenix.com.Main.Defined.EventLogger;
import alnenix.com.Main.Util.AppPrefs;
import alnenix.com.Main.Util.ColorUtil;
import alnenix.com.Main.Util.HomeUtils;
import alnenix.com.Main.view.LoggerListView;

import java.util.ArrayList;
import java.util.Random;

import top.defaults.colorpicker.ColorObserver;
import top.defaults.colorpicker.ColorPickerView;

public class ColorDimmerFragment extends SensorDetailFragment {
    /**
     * Intent action that statusReceiver is registered for in onResume, so broadcasts sent with it
     * reach this fragment only while it is resumed.
     */
    public static String filterAction = "ColorDimmerFragment";

    private ImageView eventButton;
    private ImageView infoButton;
    private ImageView configButton;
    private ImageView colorButton1;
    private ImageView colorButton2;
    private ImageView colorButton3;
    private ImageView colorButton4;
    private ImageView colorButton5;
    private ImageView colorButton6;
    private ImageView colorButton7;
    private RelativeLayout coldLayout;
    private RelativeLayout warmLayout;
    private LinearLayout config_detail;
    private ImageView icon, icon_center;
    private ColorPickerView colorPicker;
    /**
     * Swatch views that showSavedColors paints, matched by index to the color list it is given.
     */
    private ArrayList<ImageView> colorViews = new ArrayList<>();
    /**
     * Applied in onCreateView only when non-null; setLightProgress later overwrites the same
     * status text.
     */
    private String statusText2;
    private TextView statusView, coldText, warmText, lightText;
    private SeekBar coldBar, warmBar, lightBar;
    private ScrollView scrollView;
    private LinearLayout old_color_layout, bar_layout2, layout1, layout2, layout3, layout4, layout5, detail_layout, event_detail, info_detail, layout_event, layout_info, layout_config;
    /**
     * Optional icon drawable, set on the icon view in onCreateView only when non-null.
     */
    private Integer iconResId;
    private LoggerListView loggerList;
    private TextView roomText, eventText, infoText, configText;
    private RelativeLayout icon_layout;
    private RelativeLayout relativeLayout;
    /**
     * Applied colors, newest first; saveColor mirrors each slot into preferences as KEY_COLOR0,
     * KEY_COLOR1 and so on.
     */
    private ArrayList<Integer> savedColors = new ArrayList<>();
    /**
     * Raw bar values: warm and cold run 0 to 255, light 0 to 99; set by the set*Progress methods
     * and on bar release.
     */
    int coldValue = 0, warmValue = 0, lightValue = 0;
    /**
     * Tap counter for the icon, capped at 10; a long press sets easterEggEnabled only once it has
     * reached 10.
     */
    private int clickCount = 0;
    private boolean easterEggEnabled = false;
    /**
     * Flips on each icon tap once easterEggEnabled is set; true while the random color loop is
     * scheduled on cycleHandler.
     */
    private boolean isCycling = false;
    private Handler cycleHandler = new Handler();

    // Protocol 3 hides the warm/cold controls and shrinks the layout
    private void applyProtocolLayout() {
        // Runs last in onActivityCreated, so these heights replace the ones setupLayouts set, for
        // example layout1 drops from 8.77 to 7.3 times cachedHeight.
        if (getCurrentSensor().getInterface().protocol == 3) {
            coldLayout.setVisibility(View.GONE);
            warmLayout.setVisibility(View.GONE);
            // With the warm and cold layouts gone, the bar area shrinks from 9/4 to 3/4 of
            // cachedHeight; 100 gives 75.
            HomeUtils.setViewHeight(bar_layout2, HomeUtils.cachedHeight * 3 / 4);
            HomeUtils.setViewHeight(layout1, (int) (HomeUtils.cachedHeight * 7.3));
        }
    }

    /**
     * Scales margins, padding and text for the screen and sets fixed heights as multiples of
     * HomeUtils.cachedHeight; every view must already be bound by onCreateView.
     */
    private void setupLayouts() {


        int i = 3;

        HomeUtils.scaleViewSize(getActivity(), icon_layout);
        HomeUtils.scaleLayoutPadding(getActivity(), detail_layout);
        HomeUtils.scaleViewMargins(getActivity(), layout1);
        HomeUtils.scaleViewMargins(getActivity(), layout2);
        HomeUtils.scaleViewMargins(getActivity(), layout3);
        HomeUtils.scaleViewMargins(getActivity(), layout4);
        HomeUtils.scaleViewMargins(getActivity(), layout5);
        HomeUtils.scaleViewMargins(getActivity(), old_color_layout);
        HomeUtils.scaleViewMargins(getActivity(), bar_layout2);


        // The int cast truncates; a cachedHeight of 100 gives 877.
        HomeUtils.setViewHeight(layout1, (int) (HomeUtils.cachedHeight * 8.77));
        HomeUtils.setViewHeight(relativeLayout, 5 * HomeUtils.cachedHeight);
        HomeUtils.setViewHeight(layout2, HomeUtils.cachedHeight);


        HomeUtils.setViewHeight(layout_event, HomeUtils.cachedHeight);
        HomeUtils.setViewHeight(event_detail, HomeUtils.cachedHeight * 3);
        HomeUtils.setViewHeight(layout_info, HomeUtils.cachedHeight);
        HomeUtils.setViewHeight(info_detail, HomeUtils.cachedHeight * 4);
        HomeUtils.setViewHeight(layout_config, HomeUtils.cachedHeight);
        HomeUtils.setViewHeight(config_detail, HomeUtils.cachedHeight * 4);
        // Multiplying before dividing keeps the fraction: 100 * 6 / 4 = 150, whereas 6 / 4 alone
        // would be 1 in integer math.
        HomeUtils.setViewHeight(old_color_layout, HomeUtils.cachedHeight * 6 / 4);
        // With i = 3 this is cachedHeight * 9 / 4, evaluated left to right, so 100 gives 225.
        HomeUtils.setViewHeight(bar_layout2, HomeUtils.cachedHeight * i * i / 4);

        HomeUtils.scaleTextSize(getActivity(), roomText);
        HomeUtils.scaleTextSize(getActivity(), eventText);
        HomeUtils.scaleTextSize(getActivity(), infoText);
        HomeUtils.scaleTextSize(getActivity(), configText);
        HomeUtils.scaleTextSize(getActivity(), warmText);
        HomeUtils.scaleTextSize(getActivity(), coldText);
        HomeUtils.scaleTextSize(getActivity(), lightText);


        HomeUtils.scaleViewMargins(getActivity(), eventButton);
        HomeUtils.scaleViewMargins(getActivity(), infoButton);
        HomeUtils.scaleViewMargins(getActivity(), configButton);


    }

    /**
     * Pairs each panel button with its detail panel and the row whose background marks it open,
     * then wires the touch and icon gestures.
     */
    private void setupListeners() {

        setupToggle(infoButton, info_detail, layout4);

        setupToggle(eventButton, event_detail, layout3);

        setupToggle(configButton, config_detail, layout5);

        // Clears the disallow-intercept flag on the parents of the log list and of layout1,
        // undoing loggerList's request so the ScrollView can take touches again; returning false
        // leaves normal handling in place.
        scrollView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                // Both ids are looked up inside the touched ScrollView; if either is missing,
                // getParent is called on null and throws.
                View listView = v.findViewById(R.id.listView);
                listView.getParent().requestDisallowInterceptTouchEvent(false);
                View linearlayout = v.findViewById(R.id.layout1);
                linearlayout.getParent().requestDisallowInterceptTouchEvent(false);
                return false;
            }
        });

        // Asks the parent chain not to intercept, so a drag inside the log list scrolls the list,
        // not the outer ScrollView.
        loggerList.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                v.getParent().requestDisallowInterceptTouchEvent(true);

                return false;
            }
        });
        icon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 每次點擊增加點擊次數
                if (clickCount < 10) {
                    // The cap keeps the counter from growing without limit; 10 is all the
                    // long-press check needs.
                    clickCount++;
                }

                // Until a long press after ten taps sets the flag, taps only count.
                if (easterEggEnabled) {
                    // 切換循環狀態
                    isCycling = !isCycling;

                    if (isCycling) {
                        // 每 333 毫秒更新一次顏色
                        cycleHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                // nextInt(256) yields 0 to 255, so each channel covers the full
                                // byte range.
                                int red = 0 + new Random().nextInt(256);
                                int green = 0 + new Random().nextInt(256);
                                int blue = 0 + new Random().nextInt(256);

                                // Same protocol switch as applyColor but without saveColor, so
                                // cycled colors never enter the saved history.
                                if (getCurrentSensor().getInterface().protocol == 3) {
                                    NetworkManager.setZigbeeColor(getActivity(), getCurrentSensor().getDevice(), red, green, blue);
                                } else {
                                    NetworkManager.setRgbColor(getActivity(), getCurrentSensor().getDevice(), red, green, blue);
                                }
                                int color = Color.rgb(red, green, blue);
                                colorPicker.setInitialColor(color);
                                // Re-posts itself every 333 ms until
                                // removeCallbacksAndMessages(null) clears the queue on the next
                                // tap or in onPause.
                                cycleHandler.postDelayed(this, 333);
                            }
                        });
                    } else {
                        // 停止更新顏色
                        cycleHandler.removeCallbacksAndMessages(null);
                    }
                }
            }

        });

        // 長按事件
        icon.setOnLongClickListener(new View.OnLongClickListener() {
            // Returning false leaves the long press unconsumed, so Android still delivers a click
            // when the finger lifts; that click sees the flag this sets.
            @Override
            public boolean onLongClick(View v) {
                // 只有當點擊次數達到十次，才啟用彩蛋模式
                if (clickCount >= 10) {
                    easterEggEnabled = true;
                }
                return false;
            }
        });
    }

    /**
     * Links both ways: the sensor's logger keeps the list to refresh it, and the list keeps the
     * logger to read from; loggerList must be bound first.
     */
    private void setupLogger() {
        EventLogger logger = getCurrentSensor().getLogger();
        logger.registerView(loggerList);
        loggerList.setLogger(logger);
    }

    /**
     * onProgressChanged only refreshes labels and fires for programmatic changes too;
     * onStopTrackingTouch sends a value once, when the finger is released.
     */
    private void initSeekBars() {
        int i2 = 255;
        warmBar.setMax(i2);
        coldBar.setMax(i2);
        lightBar.setMax(99);

        warmBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // setWarmProgress sets the same progress back; SeekBar does not call
                // onProgressChanged for an unchanged value, so this does not loop.
                setWarmProgress(warmBar.getProgress());
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

                warmValue = warmBar.getProgress();

                // Warm goes out through setSwitchColor and cold through setColorSwitch, each with
                // only the device and the raw 0 to 255 value.
                NetworkManager.setSwitchColor(getActivity(), getCurrentSensor().getDevice(), warmValue);

                setWarmProgress(warmValue);
            }
        });

        coldBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                setColdProgress(coldBar.getProgress());
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

                coldValue = coldBar.getProgress();

                NetworkManager.setColorSwitch(getActivity(), getCurrentSensor().getDevice(), coldValue);

                setColdProgress(coldValue);
            }
        });

        lightBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                setLightProgress(lightBar.getProgress());
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

                lightValue = lightBar.getProgress();
                // Brightness goes through setChannelSwitch, which also takes the channel and the
                // device's home_id.
                NetworkManager.setChannelSwitch(getActivity(), getCurrentSensor().getDevice(), getCurrentSensor().getChannel(), lightValue, getCurrentSensor().getDevice().home_id);
                setLightProgress(lightValue);

            }
        });
    }

    /**
     * Each call keeps its own open state in a one-element array, so the anonymous listener can
     * change it; 1 means open, 0 closed.
     */
    private void setupToggle(ImageView button, LinearLayout target, LinearLayout second) {
        final LinearLayout detailLayout = target;
        final LinearLayout layout4 = second;
        final int[] state = {0};
        final Animation scale = AnimationUtils.loadAnimation(getActivity(), R.anim.scale2);
        final Animation scale2 = AnimationUtils.loadAnimation(getActivity(), R.anim.scale);

        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only the config button hides the soft keyboard before toggling.
                if (button == configButton) {
                    HomeUtils.hideKeyboard(getActivity(), getView().getWindowToken());
                }
                Animation misAnim = null;
                // Closing plays the other animation and sets the panel to GONE only when it ends,
                // so it stays visible while it shrinks.
                if (state[0] == 1) {
                    state[0] = 0;
                    misAnim = scale2;
                    detailLayout.startAnimation(scale2);
                    layout4.setBackgroundResource(R.drawable.bg_none);
                    misAnim.setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {

                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            detailLayout.setVisibility(View.GONE);
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {

                        }
                    });
                } else {
                    state[0] = 1;
                    // Opening first makes the panel INVISIBLE so it takes up space during the
                    // animation, then VISIBLE and highlights the row when the animation ends.
                    detailLayout.setVisibility(View.INVISIBLE);
                    detailLayout.startAnimation(scale);
                    misAnim = scale;
                    misAnim.setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {

                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            detailLayout.setVisibility(View.VISIBLE);
                            layout4.setBackgroundResource(R.drawable.bg_item_w);
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {

                        }
                    });
                }
                // The arrow shows the new state: g_listr when closed, g_listd when open.
                button.setImageResource(state[0] == 0 ? R.drawable.g_listr : R.drawable.g_listd);
            }
        });
    }

    /**
     * Splits the ARGB int into channels and drops alpha, so Color.rgb(255, 0, 255) sends 255, 0,
     * 255; protocol 3 uses the Zigbee call and all others the RGB call, then the color is saved.
     */
    private void applyColor(int color) {
        int red = Color.red(color);
        int green = Color.green(color);
        int blue = Color.blue(color);

        if (getCurrentSensor().getInterface().protocol == 3) {
            NetworkManager.setZigbeeColor(getActivity(), getCurrentSensor().getDevice(), red, green, blue);

        } else {
            NetworkManager.setRgbColor(getActivity(), getCurrentSensor().getDevice(), red, green, blue);
        }
        saveColor(getActivity(), color);
    }

    /**
     * Puts the new color in slot 0 and shifts the previous entries down one; the loop stops at
     * size - 1, so the oldest entry drops off. For example, [A, B, C] plus D becomes [D, A, B],
     * with KEY_COLOR0 = D, KEY_COLOR1 = A and KEY_COLOR2 = B.
     */
    public void saveColor(Context context, int color) {
        ArrayList<Integer> list = new ArrayList<>();
        list.add(color);
        int i = 0;
        AppPrefs.setIntValue(context, "KEY_COLOR" + String.valueOf(0), color);
        while (i < savedColors.size() - 1) {
            list.add(savedColors.get(i));
            AppPrefs.setIntValue(context, "KEY_COLOR" + String.valueOf(i + 1), savedColors.get(i));
            i++;
        }
        // savedColors is rebuilt from the new list so it matches what was just written to
        // preferences.
        savedColors.clear();
        for (int j : list) {
            savedColors.add(j);
        }
        showSavedColors(list);
    }

    /**
     * arr needs at least as many entries as colorViews, or get throws IndexOutOfBoundsException;
     * the tag stores each color int on its view.
     */
    public void showSavedColors(ArrayList<Integer> arr) {
        for (int i = 0; i < colorViews.size(); i++) {
            colorViews.get(i).setBackgroundColor(arr.get(i));
            colorViews.get(i).setTag(arr.get(i));
        }
    }

    private void tintCenterIcon(int color) {
        icon_center.setColorFilter(color);
    }

    /**
     * Redraws the icons and bars from a device report. Brightness is clamped to 99 before the icon
     * is chosen: 1 to 98 gives rgbw02, 99 and above give rgbw03, and anything else gives rgbw01.
     * For example, 150 becomes 99, which shows rgbw03 and a 99 % bar.
     */
    public void updateDeviceState(int color, int brightness, int warm, int cold) {

        // At zero brightness the center icon gets a fixed color and the picker keeps its previous
        // position.
        if (brightness == 0) {
            icon_center.setColorFilter(Color.parseColor("#b8baba"));
        } else {
            icon_center.setColorFilter(color);
            colorPicker.setInitialColor(color);
        }
        if (brightness > 99) {
            brightness = 99;
        }
        if (brightness > 0 && brightness < 99) {
            icon.setImageResource(R.drawable.g_lighting_rgbw02);

        } else if (brightness == 99) {
            icon.setImageResource(R.drawable.g_lighting_rgbw03);
        } else {
            icon.setImageResource(R.drawable.g_lighting_rgbw01);
        }
        // These calls also rewrite warmValue, coldValue and lightValue, so the fields follow the
        // last report.
        setWarmProgress(warm);
        setColdProgress(cold);
        setLightProgress(brightness);
    }

    /**
     * The preset colors are matched by index to the seven buttons; finali captures the index for
     * each click listener.
     */
    private void initColorButton() {
        ImageView[] views = {
                colorButton1, colorButton2, colorButton3, colorButton4,
                colorButton5, colorButton6, colorButton7,
        };
        final int[] colors = {Color.rgb(255, 0, 0),
                Color.rgb(0, 255, 0),
                Color.rgb(0, 0, 255),
                Color.rgb(255, 255, 255),
                Color.rgb(0, 255, 255),
                Color.rgb(255, 0, 255),
                Color.rgb(255, 255, 0)};
        for (int i = 0; i < views.length; i++) {
            HomeUtils.scaleLayoutMargins(getActivity(), views[i]);
            ImageView iv = views[i];
            final int finali = i;
            // Each button shows its preset through a color filter, not a background.
            iv.setColorFilter(colors[i]);
            iv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // Preset taps take the same path as the picker, so they are sent and saved
                    // too.
                    applyColor(colors[finali]);
                }
            });
        }
    }

    /**
     * Protocol 1 reads the switchColor components by comp_id: 0 is warm, 1 cold, and 2 to 4 are R,
     * G and B. Ids that are absent leave r, g and b at 0 and the warm and cold fields unchanged.
     * Other protocols convert zigbee_switch_color through ColorUtil.toRgb and leave warm and cold
     * as they were.
     */
    private void loadColorState() {
        int r = 0, g = 0, b = 0;

        if (getCurrentSensor().getInterface().protocol == 1) {
            for (int p = 0; p < getCurrentSensor().getChannel().switchColor.comp_values.size(); p++) {
                if (getCurrentSensor().getChannel().switchColor.comp_values.get(p).comp_id == 0) {
                    warmValue = getCurrentSensor().getChannel().switchColor.comp_values.get(p).value;
                }
                if (getCurrentSensor().getChannel().switchColor.comp_values.get(p).comp_id == 1) {
                    coldValue = getCurrentSensor().getChannel().switchColor.comp_values.get(p).value;
                }
                if (getCurrentSensor().getChannel().switchColor.comp_values.get(p).comp_id == 2) {
                    r = getCurrentSensor().getChannel().switchColor.comp_values.get(p).value;
                }
                if (getCurrentSensor().getChannel().switchColor.comp_values.get(p).comp_id == 3) {
                    g = getCurrentSensor().getChannel().switchColor.comp_values.get(p).value;
                }
                if (getCurrentSensor().getChannel().switchColor.comp_values.get(p).comp_id == 4) {
                    b = getCurrentSensor().getChannel().switchColor.comp_values.get(p).value;
                }
            }
        } else {
            int[] rgb = ColorUtil.toRgb(getCurrentSensor().getChannel().zigbee_switch_color);
            r = rgb[0];
            g = rgb[1];
            b = rgb[2];
        }
        int color = Color.rgb(r, g, b);
        // Any nonzero warm or cold value replaces the color with -1, which as an ARGB int is
        // opaque white; for example, warm 128 with RGB 255, 0, 0 shows white.
        if (warmValue != 0 || coldValue != 0) {
            color = -1;
        }

        colorPicker.setPadding(0, 0, 0, 0);

        colorPicker.setInitialColor(color);

        // Turns off the picker's own brightness control; brightness here is set through lightBar
        // and setChannelSwitch.
        colorPicker.setEnabledBrightness(false);

        colorPicker.subscribe(new ColorObserver() {

            @Override
            public void onColor(int color, boolean fromUser, boolean shouldPropagate) {
                // Every picker event stops the parents from intercepting, so dragging on the
                // picker doesn't scroll the page.
                colorPicker.getParent().requestDisallowInterceptTouchEvent(true);
                // Only events flagged both fromUser and shouldPropagate are sent and saved; any
                // other event only sets the intercept flag.
                if (fromUser && shouldPropagate) {

                    applyColor(color);
                }
            }
        });
        setWarmProgress(warmValue);
        setColdProgress(coldValue);
        // The assignment is overwritten at once, because setLightProgress stores the clamped
        // value; a basicvalue of 255 ends as 99.
        setLightProgress(lightValue = getCurrentSensor().getChannel().basicvalue);

        tintCenterIcon(color);

    }

    /**
     * Handles only command code 48 and ignores reports whose uid and chid don't match the current
     * device and channel.
     */
    private BroadcastReceiver statusReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Bundle bundle = intent.getExtras();
            int cmd = bundle.getInt("cmd");
            switch (cmd) {
                case 48:
                    try {
                        int basic_value = bundle.getInt("basicvalue");
                        int warm = bundle.getInt("warm");
                        int cold = bundle.getInt("cold");
                        int color = Color.rgb(bundle.getInt("R"), bundle.getInt("G"), bundle.getInt("B"));
                        // uid and chid default to 0 when the extra is absent.
                        int uid = intent.getIntExtra("uid", 0);
                        int chid = intent.getIntExtra("chid", 0);
                        if (uid == getCurrentSensor().getDevice().uid && chid == getCurrentSensor().getChannel().chid) {
                            // Same white-for-warm/cold rule as loadColorState, so reports and the
                            // initial load show the center icon the same way.
                            if (cold != 0 || warm != 0) {
                                color = -1;
                            }
                            updateDeviceState(color, basic_value, warm, cold);
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    break;
            }
        }
    };

    /**
     * Converts to a percentage by integer division: 128 gives 12800 / 255 = 50, and 255 gives 100.
     */
    public void setWarmProgress(int progress) {
        int warm = progress * 100 / 255;
        warmBar.setProgress(progress);
        warmText.setText(getString(R.string.string_UI_warm) + " " + String.valueOf(warm) + " %");
        warmValue = progress;

    }

    /**
     * Same scaling as warm: 64 gives 6400 / 255 = 25 %.
     */
    public void setColdProgress(int progress) {
        int cold = progress * 100 / 255;
        coldBar.setProgress(progress);
        coldText.setText(getString(R.string.string_UI_cold) + " " + String.valueOf(cold) + " %");
        coldValue = progress;
    }

    /**
     * Values of 100 or more are shown as 99, so neither the bar nor the labels ever show 100 %;
     * the level goes to both the bar label and the status text.
     */
    public void setLightProgress(int progress) {
        int level;
        if (progress >= 100) {
            level = 99;
        } else {
            level = progress;
        }
        lightBar.setProgress(level);
        lightText.setText(getString(R.string.string_UI_dim) + " " + String.valueOf(level) + " %");
        statusView.setText(level + " %");
        lightValue = level;
    }

    /**
     * Order matters: every step needs the views bound in onCreateView, and applyProtocolLayout
     * must run after setupLayouts so its heights win.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setupLayouts();
        setupLogger();
        initSeekBars();
        setupListeners();
        // loadColorState runs after initSeekBars, so its set*Progress calls already go through the
        // bar listeners, which only refresh labels.
        loadColorState();
        initColorButton();
        applyProtocolLayout();

    }

    /**
     * Inflates the layout and binds every view field; scrollView and icon are looked up through
     * the library module's R class.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.sensor_fragment_color_dimmer, container, false);

        layout1 = (LinearLayout) view.findViewById(R.id.layout1);
        layout2 = (LinearLayout) view.findViewById(R.id.layout2);
        layout3 = (LinearLayout) view.findViewById(R.id.layout3);
        layout4 = (LinearLayout) view.findViewById(R.id.layout4);
        layout5 = (LinearLayout) view.findViewById(R.id.layout5);
        old_color_layout = (LinearLayout) view.findViewById(R.id.oldcolorlatout);
        icon_layout = (RelativeLayout) view.findViewById(R.id.icon_layout);
        relativeLayout = (RelativeLayout) view.findViewById(R.id.relativeLayout);
        loggerList = (LoggerListView) view.findViewById(R.id.listView);
        roomText = (TextView) view.findViewById(R.id.text_room);
        eventText = (TextView) view.findViewById(R.id.text_event);
        infoText = (TextView) view.findViewById(R.id.text_info);
        configText = (TextView) view.findViewById(R.id.text_config);

        detail_layout = (LinearLayout) view.findViewById(R.id.detail_layout);
        layout_event = (LinearLayout) view.findViewById(R.id.layout_event);
        layout_info = (LinearLayout) view.findViewById(R.id.layout_info);
        layout_config = (LinearLayout) view.findViewById(R.id.layout_config);
        bar_layout2 = (LinearLayout) view.findViewById(R.id.barlauout);
        event_detail = (LinearLayout) view.findViewById(R.id.event_detail);
        info_detail = (LinearLayout) view.findViewById(R.id.info_detail);
        config_detail = (LinearLayout) view.findViewById(R.id.config_detail);
        warmLayout = (RelativeLayout) view.findViewById(R.id.warm_layout);
        coldLayout = (RelativeLayout) view.findViewById(R.id.cold_layout);
        eventButton = (ImageView) view.findViewById(R.id.btn_event);
        infoButton = (ImageView) view.findViewById(R.id.btn_info);
        configButton = (ImageView) view.findViewById(R.id.btn_config);
        colorButton1 = (ImageView) view.findViewById(R.id.color_btn1);
        colorButton2 = (ImageView) view.findViewById(R.id.color_btn2);
        colorButton3 = (ImageView) view.findViewById(R.id.color_btn3);
        colorButton4 = (ImageView) view.findViewById(R.id.color_btn4);
        colorButton5 = (ImageView) view.findViewById(R.id.color_btn5);
        colorButton6 = (ImageView) view.findViewById(R.id.color_btn6);
        colorButton7 = (ImageView) view.findViewById(R.id.color_btn7);
        warmBar = (SeekBar) view.findViewById(R.id.warmBar);
        coldBar = (SeekBar) view.findViewById(R.id.coldBar);
        lightBar = (SeekBar) view.findViewById(R.id.lightBar);

        scrollView = (ScrollView) view.findViewById(com.zenvivio.libm2m.R.id.scrollView);
        statusView = (TextView) view.findViewById(R.id.status);
        warmText = (TextView) view.findViewById(R.id.warm_text);
        coldText = (TextView) view.findViewById(R.id.cold_text);
        lightText = (TextView) view.findViewById(R.id.light_text);
        icon = (ImageView) view.findViewById(com.zenvivio.libm2m.R.id.icon);
        icon_center = (ImageView) view.findViewById(R.id.icon_center);
        colorPicker = (ColorPickerView) view.findViewById(R.id.colorPickerView);
        // Text set before the view exists is applied here; loadColorState later replaces it with
        // the brightness percentage.
        if (statusText2 != null) {
            statusView = (TextView) view.findViewById(R.id.status);
            statusView.setText(statusText2);
        }
        // Looks up the icon again and applies a drawable chosen before the view was created.
        if (iconResId != null) {
            ((ImageView) view.findViewById(com.zenvivio.libm2m.R.id.icon)).setImageResource(iconResId);
        }

        return view;
    }

    /**
     * Stops status updates and clears the random color loop so nothing touches the views while
     * paused.
     */
    @Override
    public void onPause() {
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(statusReceiver);
        cycleHandler.removeCallbacksAndMessages(null);
        super.onPause();
    }

    /**
     * Registers with LocalBroadcastManager, so only in-process broadcasts with filterAction
     * arrive.
     */
    @Override
    public void onResume() {
        super.onResume();
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(statusReceiver,
                new IntentFilter(filterAction));
    }


}
