/*
 * Records a downloaded bitmap's size on the fragment. If the fragment still has an activity, it
 * then posts ShowBitmapRunnable to the UI thread to display that same bitmap.
 */
package app.sensor.ui;

import android.app.Activity;
import android.graphics.Bitmap;

class BitmapSizeRunnable implements Runnable {
    final ResultHandler handler;
    final Bitmap bitmap;

    BitmapSizeRunnable(ResultHandler handler, Bitmap bitmap) {
        this.handler = handler;
        this.bitmap = bitmap;
    }

    @Override
    public void run() {
        this.handler.fragment.width = bitmap.getWidth();
        this.handler.fragment.height = bitmap.getHeight();
        Activity activity = this.handler.fragment.getActivity();
        // A fragment that has left its activity gets no display step.
        if (activity == null) {
            return;
        }
        activity.runOnUiThread(new ShowBitmapRunnable(this));
    }
}
