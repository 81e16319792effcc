/*
 * Holds a scene's display data, id, optional built-in siren and its device settings. getSensors
 * reads the sensor out of each setting, and clone yields a scene that can be edited apart from
 * this one.
 */
package alnenix.com.Main.Defined;

import java.util.ArrayList;
import java.util.List;

/**
 * A scene: a titled list of device settings (SensorComps), filled by ConfigJsonParser from the
 * "scenes" of jsongetall.
 */
public class SceneInfo implements Cloneable {
    public String title = "";
    public String iconName = "";
    public String icon = "";
    public int ID, invisible;
    /**
     * Null by default, and clone keeps it null in the copy.
     */
    public BuildinSiren buildinSiren;
    public List<SensorComps> sensorComps = new ArrayList<SensorComps>();

    public SceneInfo() {
    }

    public SceneInfo(String title, String iconName, String icon) {
        this.title = title;
        this.iconName = iconName;
        this.icon = icon;
    }

    /**
     * The sensors of the comps, in the order of sensorComps.
     */
    public List<Sensor> getSensors() {
        // A new list on each call, so changing it leaves sensorComps alone; a sensor used by two
        // comps appears twice.
        List<Sensor> sensors = new ArrayList<Sensor>();
        for (SensorComps comps : sensorComps)
            sensors.add(comps.getSensor());
        return sensors;
    }

    /**
     * The copy has its own list of cloned comps, so editing it leaves this scene as it was.
     */
    @Override
    public Object clone() throws CloneNotSupportedException {
        SceneInfo s = (SceneInfo) super.clone();
        s.sensorComps = new ArrayList<SensorComps>();
        for (SensorComps comps : sensorComps)
            s.sensorComps.add((SensorComps) comps.clone());
        if (buildinSiren != null) {
            // BuildinSiren has no clone, so a fresh one gets the single siren_type copied by hand.
            s.buildinSiren = new BuildinSiren();
            s.buildinSiren.siren_type = buildinSiren.siren_type;
        }
        return s;
    }
}
