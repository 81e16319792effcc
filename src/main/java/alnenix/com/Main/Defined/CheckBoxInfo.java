/*
 * Holds eight on/off flags as ints; because every field is a primitive, the plain super.clone
 * gives a fully separate copy.
 */
package alnenix.com.Main.Defined;

/**
 * The gateway's option flags, bits 0 to 7 of the jsongetcheckbox value in field order.
 */
public class CheckBoxInfo implements Cloneable {
    public int show_macro_scene, clear_all, pro_macro, pro_room, pro_scene, pro_schedule, siren, user_lock;

    @Override
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }
}
