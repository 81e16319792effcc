/*
 * Two static helpers for the player: one picks a camera out of an EZVIZ device's camera list
 * without throwing, the other stores a snapshot bitmap as a JPEG at a given path.
 */
package com.camera.live.player.util;

import android.graphics.Bitmap;

import com.videogo.exception.InnerException;
import com.videogo.openapi.bean.EZCameraInfo;
import com.videogo.openapi.bean.EZDeviceInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;

public class CameraInfoUtil {

    /**
     * The device's camera at index, or null when the device has no such camera.
     */
    public static EZCameraInfo getCameraInfo(EZDeviceInfo deviceInfo, int index) {
        if (deviceInfo == null)
            return null;
        List<EZCameraInfo> cameras = deviceInfo.getCameraInfoList();
        // A null list or an out-of-range index gives null, e.g. index 1 on a one-camera device.
        if (cameras == null || index < 0 || index >= cameras.size())
            return null;
        return cameras.get(index);
    }

    /**
     * Writes the picture as a JPEG file, making its folder when needed.
     */
    public static void saveBitmap(String path, Bitmap bitmap) throws InnerException {
        File file = new File(path);
        File folder = file.getParentFile();
        // A path such as a/b/shot.jpg makes a/b first; a bare file name has no parent and skips
        // this.
        if (folder != null && !folder.exists() && !folder.mkdirs())
            throw new InnerException("cannot create " + folder);
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(file);
            // JPEG at quality 90; a false from compress becomes an InnerException, which is not an
            // IOException and so passes through finally unchanged.
            if (!bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out))
                throw new InnerException("cannot encode " + path);
        } catch (IOException e) {
            throw new InnerException(e.getMessage());
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
