/*
 * Pairs a found camera's UID with its IP address, stored as given.
 */
package alnenix.com.Main.Defined;

/**
 * A camera found by the TUTK LAN search.
 */
public class TutkDeviceModel {
    public String uid;
    public String ip;

    public TutkDeviceModel(String uid, String ip) {
        this.uid = uid;
        this.ip = ip;
    }
}
