/*
 * Holds a macro's display data, int settings, notification keys, triggers and the scene it runs.
 * ScheduleInfo stores its own clone of one.
 */
package alnenix.com.Main.Defined;

import java.util.ArrayList;

/**
 * A macro: triggers that run a scene, from the "macros" of jsongetall.
 */
public class MacroInfo implements Cloneable {
    public String title = "";
    public String iconName = "";
    public String icon = "";
    public String user_notification_message = "";
    public int invisible, enabled, duration_type, priority, duration, trigger_timeout;
    public boolean isUsedScene = false;
    public ArrayList<String> enabled_notifications = new ArrayList<String>();
    public ArrayList<Trigger> triggers = new ArrayList<Trigger>();
    public SceneInfo sceneInfo = new SceneInfo();

    public MacroInfo() {
    }

    public MacroInfo(String title) {
        this.title = title;
    }

    /**
     * The copy has its own scene, trigger and notification lists, so the editor can compare it
     * with the original.
     */
    @Override
    public Object clone() throws CloneNotSupportedException {
        MacroInfo m = (MacroInfo) super.clone();
        // Strings cannot change, so a new list holding the same strings is enough.
        m.enabled_notifications = new ArrayList<String>(enabled_notifications);
        m.triggers = new ArrayList<Trigger>();
        // Each trigger is cloned, not just the list, so editing a trigger of the copy leaves this
        // macro's trigger as it was.
        for (Trigger trigger : triggers)
            m.triggers.add((Trigger) trigger.clone());
        // A null scene stays null in the copy, since super.clone already copied the null.
        if (sceneInfo != null)
            m.sceneInfo = (SceneInfo) sceneInfo.clone();
        return m;
    }
}
