/*
 * Shows a drawable through one image matrix that starts as a centered fit and is then changed by
 * pinch and drag gestures. Touch events go to a scale detector and a gesture detector, whose
 * listeners post scale or translate steps onto the shared matrix and track the zoom level in
 * scale. After each step applyMatrix pulls the image back into place. resetZoom rebuilds the fit
 * when the bitmap or view size changes, or on a double tap.
 */
package alnenix.com.Main.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * An image that starts fitted to the view and can be zoomed with two fingers (1x to 4x), moved
 * with one, and reset with a double tap.
 */
public class GestureImageView extends ImageView {
    private static final float MAX_SCALE = 4f;
    private final Matrix matrix = new Matrix();
    private final Matrix fitMatrix = new Matrix();
    /**
     * Zoom relative to the fitted image, kept between 1 and MAX_SCALE; the matrix also holds the
     * fit scale, so the two differ.
     */
    private float scale = 1f;
    private final ScaleGestureDetector scaleDetector;
    private final GestureDetector gestureDetector;

    public GestureImageView(Context context) {
        this(context, null);
    }

    public GestureImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.MATRIX);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                float factor = detector.getScaleFactor();
                // The target is clamped and the factor recomputed from it. For example, scale 3.5
                // with factor 1.5 gives 5.25, which is clamped to 4, so the factor becomes 4 / 3.5
                // ≈ 1.143 and the matrix lands exactly on 4x.
                float target = Math.max(1f, Math.min(MAX_SCALE, scale * factor));
                factor = target / scale;
                scale = target;
                matrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
                applyMatrix();
                return true;
            }
        });
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float dx, float dy) {
                // At 1x the image already fits the view, so dragging only moves it when zoomed in.
                // dx and dy are the distance scrolled since the last event, so negating them makes
                // the image follow the finger.
                if (scale > 1f) {
                    matrix.postTranslate(-dx, -dy);
                    applyMatrix();
                }
                return true;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                resetZoom();
                return true;
            }
        });
    }

    @Override
    public void setImageBitmap(Bitmap bm) {
        super.setImageBitmap(bm);
        resetZoom();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        resetZoom();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        scaleDetector.onTouchEvent(event);
        gestureDetector.onTouchEvent(event);
        // Always returning true keeps the following move and up events coming to both detectors.
        return true;
    }

    private void resetZoom() {
        scale = 1f;
        fitMatrix.reset();
        // Before layout, or with no drawable, the fit stays identity; onSizeChanged runs this
        // again once the size is known.
        if (getDrawable() != null && getWidth() > 0 && getHeight() > 0) {
            RectF src = new RectF(0, 0, getDrawable().getIntrinsicWidth(), getDrawable().getIntrinsicHeight());
            RectF dst = new RectF(0, 0, getWidth(), getHeight());
            fitMatrix.setRectToRect(src, dst, Matrix.ScaleToFit.CENTER);
        }
        matrix.set(fitMatrix);
        setImageMatrix(matrix);
    }

    /**
     * Keeps the zoomed image over the view: no empty border is left on a side the image covers.
     */
    private void applyMatrix() {
        if (getDrawable() != null) {
            RectF rect = new RectF(0, 0, getDrawable().getIntrinsicWidth(), getDrawable().getIntrinsicHeight());
            matrix.mapRect(rect);
            float dx = 0, dy = 0;
            // On each axis, an image no larger than the view is centered; otherwise a gap at
            // either edge is closed. With a view 1000 wide and the image mapped from left 100 to
            // right 1600, dx is -100.
            if (rect.width() <= getWidth())
                dx = (getWidth() - rect.width()) / 2 - rect.left;
            else if (rect.left > 0)
                dx = -rect.left;
            else if (rect.right < getWidth())
                dx = getWidth() - rect.right;
            if (rect.height() <= getHeight())
                dy = (getHeight() - rect.height()) / 2 - rect.top;
            else if (rect.top > 0)
                dy = -rect.top;
            else if (rect.bottom < getHeight())
                dy = getHeight() - rect.bottom;
            matrix.postTranslate(dx, dy);
        }
        setImageMatrix(matrix);
    }
}
