/*
 * Extends the TUTK Camera to keep a UID string that getUID reports, set first by the constructor
 * and replaced on each connect.
 */
package alnenix.com.Main.Defined;

import android.content.Context;

import com.tutk.IOTC.Camera;

/**
 * A TUTK camera that remembers the UID it was made for or connects to, so frame callbacks can be matched to their
 * CameraDevice. Connecting, streaming and IO control come from Camera; the account and password
 * are given to Camera.start by CameraDevice.
 */
public class MyCamera extends Camera {
    public int LastAudioMode;
    private String uid;

    public MyCamera(Context context, String name, String uid, String account, String password) {
        this.uid = uid;
    }

    /** A camera built before its UID was known takes the one it connects to. */
    @Override
    public void connect(String uid) {
        // The field is set before super.connect runs, so getUID already returns the new UID even
        // if that call throws.
        this.uid = uid;
        super.connect(uid);
    }

    public String getUID() {
        return uid;
    }
}
