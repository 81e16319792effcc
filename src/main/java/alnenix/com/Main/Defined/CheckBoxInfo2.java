/*
 * Holds one option flag as an int, and since it is a primitive the plain clone makes a fully
 * separate copy.
 */
package alnenix.com.Main.Defined;

/**
 * The second option flags value (jsongetcheckbox2); bit 0 is sisolar_remote_unlock.
 */
public class CheckBoxInfo2 implements Cloneable {
    public int sisolar_remote_unlock;

    @Override
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }
}
