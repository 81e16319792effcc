/*
 * Builds file paths for recorded videos and snapshots on external storage. File names come from
 * the current time formatted as a timestamp, and per-device files go into a folder named by the sn
 * argument.
 */
package alnenix.com.Main.Util;

import android.os.Environment;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * All paths sit under AlneNix2 in external storage. Directory getters return null when storage is
 * not mounted, and missing folders are created on demand.
 */
public class MediaStorage {
    public static File getAppDir() {
        File dir = null;
        if (isStorageMounted()) {
            File root = Environment.getExternalStorageDirectory();
            dir = new File(root, "AlneNix2");
            if (!dir.exists()) {
                dir.mkdirs();
            }
        }
        return dir;
    }

    /**
     * The sn value becomes a folder name directly under AlneNix2.
     */
    public static File getSubDir(String sn) {
        File dir = null;
        if (isStorageMounted()) {
            File appDir = getAppDir();
            dir = new File(appDir, sn);
            if (!dir.exists()) {
                dir.mkdirs();
            }
        }
        return dir;
    }

    /**
     * The timestamp has minute precision, so two calls in the same minute return the same path. If
     * storage is not mounted, getVideoDir returns null and the concatenation gives a path that
     * starts with the text null.
     */
    public static String newVideoPath() {
        SimpleDateFormat timeStampFormat = new SimpleDateFormat(
                "yyyy_MM_dd_HHmm");
        String timestamp = timeStampFormat.format(new Date());
        File place = getVideoDir();
        String path = place + "/" + timestamp + ".mp4";
        return path;
    }

    /**
     * Per-device videos use seconds in the file name, unlike newVideoPath(), and they go into the
     * sn folder rather than Video.
     */
    public static String newVideoPath(String sn) {
        SimpleDateFormat timeStampFormat = new SimpleDateFormat(
                "yyyy_MM_dd_HHmmss");
        String timestamp = timeStampFormat.format(new Date());
        return getSubDir(sn) + "/" + timestamp + ".mp4";
    }

    /**
     * Video sits beside the per-sn folders under AlneNix2.
     */
    private static File getVideoDir() {
        File dir = null;
        if (isStorageMounted()) {
            File app = getAppDir();
            dir = new File(app, "Video");
            if (!dir.exists()) {
                dir.mkdirs();
            }
        }
        return dir;
    }

    public static String newSnapshotPath(String sn) {
        SimpleDateFormat timeStampFormat = new SimpleDateFormat(
                "yyyy_MM_dd_HHmmss");
        String timestamp = timeStampFormat.format(new Date());
        return getSubDir(sn) + "/" + timestamp + ".jpg";
    }

    /**
     * Only MEDIA_MOUNTED counts as mounted; a read-only mount returns false, so every directory
     * getter then returns null.
     */
    private static boolean isStorageMounted() {
        String state = Environment.getExternalStorageState();
        return state.equals(Environment.MEDIA_MOUNTED);
    }
}
