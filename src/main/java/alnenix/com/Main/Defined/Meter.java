/*
 * Holds three power readings read from JSON. Missing keys stay 0, so an absent watt reads as 0 W,
 * while a value of 1234 means 123.4 W.
 */
package alnenix.com.Main.Defined;

import org.json.JSONObject;

/**
 * Power meter reading of a channel or event ("meter"). watt and current are in tenths, kwh in
 * hundredths.
 */
public class Meter implements Cloneable {
    public int watt, kwh, current;

    public Meter() {
    }

    public Meter(JSONObject json) {
        try {
            if (json.has("watt")) watt = json.getInt("watt");
            if (json.has("kwh")) kwh = json.getInt("kwh");
            if (json.has("current")) current = json.getInt("current");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Every field is an int, so the plain super.clone gives a fully separate copy, which is what
     * Channel.clone relies on.
     */
    @Override
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }
}
