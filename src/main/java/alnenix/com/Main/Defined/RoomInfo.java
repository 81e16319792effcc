/*
 * Holds a room's display data, a background int, an optional camera and its sensors.
 */
package alnenix.com.Main.Defined;

import java.util.ArrayList;

/**
 * A room from the "rooms" of jsongetall: its sensors and an optional camera.
 */
public class RoomInfo implements Cloneable {
    public String title = "";
    public String iconName = "";
    public String icon = "";
    public int Background;
    /**
     * Null by default; clone shares the same camera object with the copy.
     */
    public CameraDevice cameraDevice;
    public ArrayList<Sensor> sensors = new ArrayList<Sensor>();

    public RoomInfo() {
    }

    /**
     * The copy has its own sensor list; the sensors themselves are shared.
     */
    @Override
    public Object clone() throws CloneNotSupportedException {
        RoomInfo r = (RoomInfo) super.clone();
        r.sensors = new ArrayList<Sensor>(sensors);
        return r;
    }
}
