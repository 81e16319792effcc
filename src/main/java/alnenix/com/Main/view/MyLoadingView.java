/*
 * Draws a turning 270-degree white arc while loading is set: each onDraw draws it, moves the angle
 * on 10 degrees and asks for the next frame 30 ms later, so the loop runs from startLoading until
 * stopLoading. Calling startLoading without an argument turns retry on.
 */
package alnenix.com.Main.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * A spinning arc shown while a camera stream loads. retryEnabled tells the owner whether a tap on
 * it may start the connection again.
 */
public class MyLoadingView extends View {
    public boolean retryEnabled = false;
    private boolean loading = false;
    private int angle = 0;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF bounds = new RectF();

    public MyLoadingView(Context context) {
        this(context, null);
    }

    public MyLoadingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setColor(Color.WHITE);
    }

    public void startLoading() {
        startLoading(true);
    }

    public void startLoading(boolean retry) {
        retryEnabled = retry;
        loading = true;
        invalidate();
    }

    public void stopLoading() {
        loading = false;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (!loading)
            return;
        // The stroke is a tenth of the shorter side, at least 2 px, and the arc is inset by one
        // stroke: a 100x80 view gets an 8 px stroke inside (8,8)-(92,72).
        float stroke = Math.max(2f, Math.min(getWidth(), getHeight()) / 10f);
        paint.setStrokeWidth(stroke);
        bounds.set(stroke, stroke, getWidth() - stroke, getHeight() - stroke);
        canvas.drawArc(bounds, angle, 270, false, paint);
        angle = (angle + 10) % 360;
        postInvalidateDelayed(30);
    }
}
