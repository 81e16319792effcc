/*
 * Holds three fixed lookup tables, built once in static initializers: display labels mapped to NTP
 * host names, and two timezone tables keyed by a label and by an offset or zone ID. Both timezone
 * tables are numbered from 1 in the same order, so a timezone number is the shared key between
 * them. getTimezoneName reads the label table directly. getTimeZoneGMTName reads the offset table,
 * whose repeated keys leave gaps that it bridges by stepping to the next number. The getters
 * return the live static maps, so a change made through one caller is seen by every other.
 */
package alnenix.com.Main.Defined;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

public class NTP {
    //自己填NTP Server
    private static Map<String, String> servers = new LinkedHashMap<>();

    static {
        // LinkedHashMap keeps insertion order, so iterating getServer() yields the servers in the
        // order listed here, with labels as keys and host names as values.
        servers.put("Google", "time.google.com");
        servers.put("Germany", "de.pool.ntp.org");
        servers.put("North America", "north-america.pool.ntp.org");
        servers.put("China", "cn.pool.ntp.org");
        servers.put("France", "fr.pool.ntp.org");
        servers.put("United Kingdom", "uk.pool.ntp.org");
        servers.put("Taiwan", "watch.stdtime.gov.tw");
    }

    /**
     * Maps each display label to its 1-based position; all 53 labels are distinct, so the numbers
     * run from 1 to 53 with no gaps.
     */
    private static Map<String, Integer> timezones = new LinkedHashMap<>();

    static {
        // Both timezone tables count from 1 and add entries in the same sequence, so number N here
        // and number N in timezonesString describe the same row.
        int index = 1;
        timezones.put("(GMT-11:00) Midway Island, Samoa", index++);	//(GMT-11:00)
        timezones.put("(GMT-10:00) Hawaii", index++);				//(GMT-10:00)
        timezones.put("(GMT-09:00) Alaska", index++);	            //(GMT-09:00)
        timezones.put("(GMT-08:00) Pacific Time", index++);         //(GMT-08:00)
        timezones.put("(GMT-07:00) Mountain Time", index++);        //(GMT-07:00)
        timezones.put("(GMT-07:00) Arizona", index++);	            //(GMT-07:00)
        timezones.put("(GMT-06:00) Central Time", index++);	        //(GMT-06:00)
        timezones.put("(GMT-06:00) Middle America", index++);		//(GMT-06:00)
        timezones.put("(GMT-05:00) Indiana East, Colombia", index++);//(GMT-05:00)
        timezones.put("(GMT-05:00) Eastern Time", index++);	        //(GMT-05:00)
        timezones.put("(GMT-04:00) Atlantic Time, Brazil West", index++);//(GMT-04:00)
        timezones.put("(GMT-04:00) Bolivia, Venezuela", index++);    //(GMT-04:00)
        timezones.put("(GMT-03:00) Guyana",index++);     			//(GMT-03:00)
        timezones.put("(GMT-03:00) Brazil East, Greenland",index++); //(GMT-03:00)
        timezones.put("(GMT-02:00) Mid-Atlantic", index++);		    //(GMT-02:00)
        timezones.put("(GMT-01:00) Azores Islands", index++);		//(GMT-01:00)
        timezones.put("(GMT) Gambia, Liberia, Morocco",index++);	//(GMT)
        timezones.put("(GMT) England", index++);		            //(GMT)
        timezones.put("(GMT+01:00) Czech Republic, N", index++);	//(GMT+01:00)
        timezones.put("(GMT+01:00) Germany",index++);				//(GMT+01:00)
        timezones.put("(GMT+01:00) Tunisia", index++);              //(GMT+01:00)
        timezones.put("(GMT+02:00) Greece, Ukraine, Turkey, Israel", index++);//(GMT+02:00)
        timezones.put("(GMT+02:00) South Africa", index++);         //(GMT+02:00)
        timezones.put("(GMT+03:00) Iraq, Jordan, Kuwait, Israel(Summer Time)", index++); //(GMT+03:00)
        timezones.put("(GMT+03:00) Moscow Winter Time", index++);
        timezones.put("(GMT+04:00) Armenia", index++);              //(GMT+04:00)
        timezones.put("(GMT+05:00) Pakistan, Russia", index++);     //(GMT+05:00)
        timezones.put("(GMT+06:00) Bangladesh, Russia", index++);    //(GMT+06:00)
        timezones.put("(GMT+07:00) Thailand, Russia", index++);     //(GMT+07:00)
        timezones.put("(GMT+08:00) China Coast, Hong Kong", index++);//(GMT+08:00)
        timezones.put("(GMT+08:00) Taipei", index++); 				 //(GMT+08:00)
        timezones.put("(GMT+08:00) Singapore, Malaysia", index++);	//(GMT+08:00)
        timezones.put("(GMT+08:00) Australia (WA)", index++);		//(GMT+08:00)
        timezones.put("(GMT+09:00) Japan, Korea", index++);		 	//(GMT+09:00)
        timezones.put("(GMT+09:00) Korean", index++);

        timezones.put("(GMT+10:00) Guam, Russia", index++);		    //(GMT+10:00)
        timezones.put("(GMT+10:00) Australia (QLD, TAS,NSW,ACT,VIC)", index++);	//(GMT+10:00)
        timezones.put("(GMT+11:00) Solomon Islands", index++);		//(GMT+11:00)
        timezones.put("(GMT+12:00) Fiji", index++);				    //(GMT+12:00)
        timezones.put("(GMT+12:00) New Zealand", index++);			 //(GMT+12:00)
        // From here the keys are zone IDs rather than offsets, and the same strings appear in
        // timezonesString under the same numbers, 41 to 53.
        timezones.put("Indian/Chagos", index++);
        timezones.put("Indian/Christmas", index++);
        timezones.put("Indian/Cocos", index++);
        timezones.put("Indian/Kerguelen", index++);
        timezones.put("Indian/Mahe", index++);
        timezones.put("Indian/Maldives", index++);
        timezones.put("Indian/Mauritius", index++);
        timezones.put("Indian/Reunion", index++);
        timezones.put("Indian/Antananarivo", index++);
        timezones.put("Indian/Comoro", index++);
        timezones.put("Indian/Mayotte", index++);
        timezones.put("Indian/Kolkata", index++);
        timezones.put("Iran", index++);
    }

    /**
     * A repeated put replaces the value but keeps the key's first position, so each offset string
     * keeps only the highest number given to it.
     */
    private static Map<String, Integer> timezonesString = new LinkedHashMap<>();

    static {
        int index = 1;
        timezonesString.put("GMT-11", index++);	//(GMT-11:00)
        timezonesString.put("GMT-10", index++);				//(GMT-10:00)
        timezonesString.put("GMT-9", index++);	            //(GMT-09:00)
        timezonesString.put("GMT-8", index++);         //(GMT-08:00)
        timezonesString.put("GMT-7", index++);        //(GMT-07:00)
        // This put overwrites 5 with 6, so no key holds 5, and number 5 resolves to "GMT-7"
        // through the fallback in getTimeZoneGMTName.
        timezonesString.put("GMT-7", index++);	            //(GMT-07:00)
        timezonesString.put("GMT-6", index++);	        //(GMT-06:00)
        timezonesString.put("GMT-6", index++);		//(GMT-06:00)
        timezonesString.put("GMT-5", index++);//(GMT-05:00)
        timezonesString.put("GMT-5", index++);	        //(GMT-05:00)
        timezonesString.put("GMT-4", index++);//(GMT-04:00)
        timezonesString.put("GMT-4", index++);    //(GMT-04:00)
        timezonesString.put("GMT-3",index++);     			//(GMT-03:00)
        timezonesString.put("GMT-3",index++); //(GMT-03:00)
        timezonesString.put("GMT-2", index++);		    //(GMT-02:00)
        timezonesString.put("GMT-1", index++);		//(GMT-01:00)
        timezonesString.put("GMT",index++);	//(GMT)
        timezonesString.put("GMT", index++);		            //(GMT)
        timezonesString.put("GMT+1", index++);	//(GMT+01:00)
        timezonesString.put("GMT+1",index++);				//(GMT+01:00)
        timezonesString.put("GMT+1", index++);              //(GMT+01:00)
        timezonesString.put("GMT+2", index++);//(GMT+02:00)
        timezonesString.put("GMT+2", index++);         //(GMT+02:00)
        timezonesString.put("GMT+3", index++); //(GMT+03:00)
        timezonesString.put("GMT+3", index++);
        timezonesString.put("GMT+4", index++);              //(GMT+04:00)
        timezonesString.put("GMT+5", index++);     //(GMT+05:00)
        timezonesString.put("GMT+6", index++);    //(GMT+06:00)
        timezonesString.put("GMT+7", index++);     //(GMT+07:00)
        timezonesString.put("GMT+8", index++);//(GMT+08:00)
        timezonesString.put("GMT+8", index++); 				 //(GMT+08:00)
        timezonesString.put("GMT+8", index++);	//(GMT+08:00)
        // "GMT+8" is put four times, with 30 to 33; only 33 survives, so 30, 31 and 32 each step
        // forward to 33.
        timezonesString.put("GMT+8", index++);		//(GMT+08:00)
        timezonesString.put("GMT+9", index++);		 	//(GMT+09:00)
        timezonesString.put("GMT+9", index++);

        timezonesString.put("GMT+10", index++);		    //(GMT+10:00)
        timezonesString.put("GMT+10", index++);	//(GMT+10:00)
        timezonesString.put("GMT+11", index++);		//(GMT+11:00)
        timezonesString.put("GMT+12", index++);				    //(GMT+12:00)
        timezonesString.put("GMT+12", index++);			 //(GMT+12:00)
        timezonesString.put("Indian/Chagos", index++);
        timezonesString.put("Indian/Christmas", index++);
        timezonesString.put("Indian/Cocos", index++);
        timezonesString.put("Indian/Kerguelen", index++);
        timezonesString.put("Indian/Mahe", index++);
        timezonesString.put("Indian/Maldives", index++);
        timezonesString.put("Indian/Mauritius", index++);
        timezonesString.put("Indian/Reunion", index++);
        timezonesString.put("Indian/Antananarivo", index++);
        timezonesString.put("Indian/Comoro", index++);
        timezonesString.put("Indian/Mayotte", index++);
        timezonesString.put("Indian/Kolkata", index++);
        timezonesString.put("Iran", index++);
    }

    /**
     * Returns the shared map itself rather than a copy.
     */
    public static Map<String, String> getServer() {
        return servers;
    }

    /**
     * Returns the label whose host name equals value, ignoring case, or null when none matches,
     * which includes a null value.
     */
    public static String getServerName(String value) {
        String ret = null;

        Iterator<String> it = servers.keySet().iterator();
        while (it.hasNext()) {
            String key = it.next();
            String data = servers.get(key);
            // The loop does not stop at a match, so the last matching label in insertion order is
            // the one kept.
            if (data.equalsIgnoreCase(value))
                ret = key;
        }
        return ret;
    }

    /**
     * Maps a number from the timezones table to its offset string. Example: 17 finds no key, so
     * the method recurses with 18 and returns "GMT". A result comes only from reaching a stored
     * number, and the highest stored number is 53.
     */
    public static String getTimeZoneGMTName(int timeZone) {
        String ret = null;

        Iterator<String> it = timezonesString.keySet().iterator();
        while (it.hasNext()) {
            String key = it.next();
            Integer data = timezonesString.get(key);

            // data is unboxed for the comparison with an int, so values are compared rather than
            // references.
            if (data == timeZone)
                ret = key;
        }

        // Duplicate keys overwrite earlier values, so fall through to the next index
        if (ret == null)
            ret = getTimeZoneGMTName(++timeZone);

        return ret;
    }

    /**
     * Returns the label for a number from 1 to 53, or null otherwise; no fallback is needed
     * because this table has no gaps.
     */
    public static String getTimezoneName(int timeZone) {
        String ret = null;

        Iterator<String> it = timezones.keySet().iterator();
        while (it.hasNext()) {
            String key = it.next();
            Integer data = timezones.get(key);

            if (data == timeZone)
                ret = key;
        }

        return ret;
    }

    /**
     * Returns the live label-to-number map in insertion order.
     */
    public static Map<String, Integer> getTimezones() {
        return timezones;
    }

    /**
     * Returns the live offset-to-number map, whose numbers have gaps where keys repeated.
     */
    public static Map<String, Integer> getTimezonesString() {
        return timezonesString;
    }
}
