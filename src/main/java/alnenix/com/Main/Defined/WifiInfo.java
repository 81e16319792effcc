/*
 * Holds a scanned network's SSID, secret and signal as given; signal is boxed, so it can be null.
 */
package alnenix.com.Main.Defined;

/**
 * One network of a camera's Wi-Fi scan (scanwifi.cgi).
 */
public class WifiInfo {
    public String ssid;
    public String secret;
    public Integer signal;

    public WifiInfo(String ssid, String secret, Integer signal) {
        this.ssid = ssid;
        this.secret = secret;
        this.signal = signal;
    }
}
