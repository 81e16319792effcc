package alnenix.com.Main.Defined;

import android.content.Context;

import com.tutk.IOTC.Camera;

/**
 * A TUTK camera that remembers the UID it was made for, so frame callbacks can be matched to their
 * CameraDevice. Connecting, streaming and IO control come from Camera; the account and password
 * are given to Camera.start by CameraDevice.
 */
public class MyCamera extends Camera {
    public int LastAudioMode;
    private final String uid;

    public MyCamera(Context context, String name, String uid, String account, String password) {
        this.uid = uid;
    }

    public String getUID() {
        return uid;
    }
}
