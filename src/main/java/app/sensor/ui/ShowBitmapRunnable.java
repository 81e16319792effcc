/*
 * On the UI thread, puts the bitmap carried by a BitmapSizeRunnable into the fragment's main
 * image, then fits the image frame to that bitmap's aspect ratio.
 */
package app.sensor.ui;

class ShowBitmapRunnable implements Runnable {
    final BitmapSizeRunnable sizeRunnable;

    ShowBitmapRunnable(BitmapSizeRunnable runnable) {
        this.sizeRunnable = runnable;
    }

    @Override
    public void run() {
        this.sizeRunnable.handler.fragment.mainImage.setImageBitmap(this.sizeRunnable.bitmap);
        this.sizeRunnable.handler.fragment.adjustImageHeight();
    }
}
