/*
 * Holds a schedule's dates and times, a weekday mask and a macro of its own. WeekDaysToBoolean and
 * calculateWeekDays convert the mask to and from a Boolean array. The two getters format times as
 * two-digit hours and minutes. clone and setMacroInfo both clone the macro, so a schedule never
 * shares a macro passed through them.
 */
package alnenix.com.Main.Defined;

import java.util.Locale;

/**
 * A schedule from the "schedules" of jsongetall. weekdays holds Sunday to Saturday in bits 0 to 6.
 * An end_hour of -1 means no end time.
 */
public class ScheduleInfo implements Cloneable {
    public String title = "";
    public String iconName = "";
    public String icon = "";
    public int enabled, start_month, start_day, start_hour, start_minute, end_month, end_day, end_hour, end_minute;
    public int weekdays, repeat_type, home_security_alarm;
    public boolean isInclude = false;
    public boolean isIncludeFormScene = false;
    public MacroInfo macroInfo = new MacroInfo();

    public ScheduleInfo() {
    }

    /**
     * Fills days[0..6] (Sunday to Saturday) from weekdays; days[7] (Daily) is set when all seven
     * are.
     */
    public void WeekDaysToBoolean(Boolean[] days) {
        // days must hold at least 7 entries or the loop throws; weekdays 65 (bits 0 and 6) gives
        // Sunday and Saturday true and days[7] false, while 127 sets all eight.
        boolean all = true;
        for (int i = 0; i < 7; i++) {
            days[i] = (weekdays & (1 << i)) != 0;
            all &= days[i];
        }
        if (days.length > 7)
            days[7] = all;
    }

    /**
     * The reverse of WeekDaysToBoolean: days[0..6] become bits 0 to 6 of weekdays.
     */
    public void calculateWeekDays(Boolean[] days) {
        int value = 0;
        // A null entry throws on unboxing; days[7] is not read, so a Daily flag alone sets no
        // bits, and a shorter array leaves the later days cleared.
        for (int i = 0; i < 7 && i < days.length; i++) {
            if (days[i])
                value |= 1 << i;
        }
        weekdays = value;
    }

    public String getStartDate() {
        // Locale.US keeps ASCII digits; start_hour 7 and start_minute 5 give "07:05".
        return String.format(Locale.US, "%02d:%02d", start_hour, start_minute);
    }

    public String getEndDate() {
        if (end_hour == -1)
            return "--:--";
        return String.format(Locale.US, "%02d:%02d", end_hour, end_minute);
    }

    /**
     * Stores a copy, so changes made through this schedule do not reach the given macro.
     */
    public void setMacroInfo(MacroInfo macroInfo) {
        try {
            // A null argument throws NullPointerException; if cloning fails the old macro stays.
            this.macroInfo = (MacroInfo) macroInfo.clone();
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        ScheduleInfo s = (ScheduleInfo) super.clone();
        if (macroInfo != null)
            s.macroInfo = (MacroInfo) macroInfo.clone();
        return s;
    }
}
