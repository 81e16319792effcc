/*
 * Plain holder for a camera's display text, UID and password, all empty strings by default.
 */
package alnenix.com.Main.Defined;

/**
 * A predefined camera for CameraDevice.buildCameras.
 */
public class CameraDeviceDTO {
    public String display = "";
    public String uid = "";
    public String password = "";
}
