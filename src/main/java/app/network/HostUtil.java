/*
 * Holds a shared host name and tells whether a name contains no dot.
 */
package app.network;

public class HostUtil {

    public static String hostName;

    public static boolean isSingleLabel(String input) {
        return !input.contains(".");
    }

}
