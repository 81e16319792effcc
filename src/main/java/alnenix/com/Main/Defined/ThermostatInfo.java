/*
 * Holds fan mode, mode and setpoint read from JSON. Missing keys stay 0. A setpoint_value of 215
 * means 21.5.
 */
package alnenix.com.Main.Defined;

import org.json.JSONObject;

/**
 * Thermostat state in a device's zwave_info ("thermostatInfo"). setpoint_value is in tenths.
 */
public class ThermostatInfo {
    public int fan_mode, mode, setpoint_value;

    public ThermostatInfo() {
    }

    public ThermostatInfo(JSONObject json) {
        try {
            if (json.has("fan_mode")) fan_mode = json.getInt("fan_mode");
            if (json.has("mode")) mode = json.getInt("mode");
            if (json.has("setpoint_value")) setpoint_value = json.getInt("setpoint_value");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
