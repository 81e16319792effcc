/*
 * Stand-in for the colour picker library's view (top.defaults:colorpicker is not served): a hue
 * and saturation wheel. A touch picks the colour under the finger and tells the observers, as a
 * user change that should propagate. The library's brightness slider is not drawn: with
 * brightness enabled a pick keeps the brightness of the colour set last, with it disabled picks
 * are at full brightness.
 */
package top.defaults.colorpicker;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RadialGradient;
import android.graphics.Shader;
import android.graphics.SweepGradient;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

public class ColorPickerView extends View {
    private final List<ColorObserver> observers = new ArrayList<>();
    private final Paint wheelPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint saturationPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint darkPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint selectorPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float[] hsv = {0f, 0f, 1f};
    private boolean brightnessEnabled = true;

    public ColorPickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        darkPaint.setColor(Color.BLACK);
        selectorPaint.setStyle(Paint.Style.STROKE);
        selectorPaint.setStrokeWidth(3 * getResources().getDisplayMetrics().density);
        selectorPaint.setColor(Color.DKGRAY);
    }

    public void subscribe(ColorObserver observer) {
        observers.add(observer);
    }

    public void setEnabledBrightness(boolean enabled) {
        brightnessEnabled = enabled;
    }

    /** Shows color without a touch; observers hear of it as a change that is not the user's. */
    public void setInitialColor(int color) {
        Color.colorToHSV(color, hsv);
        invalidate();
        notifyObservers(color, false, false);
    }

    private void notifyObservers(int color, boolean fromUser, boolean shouldPropagate) {
        for (ColorObserver observer : new ArrayList<>(observers)) {
            observer.onColor(color, fromUser, shouldPropagate);
        }
    }

    private float centerX() {
        return getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight()) / 2f;
    }

    private float centerY() {
        return getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
    }

    private float radius() {
        return Math.min(getWidth() - getPaddingLeft() - getPaddingRight(),
                getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        float radius = radius();
        if (radius <= 0) {
            return;
        }
        // SweepGradient runs clockwise from 3 o'clock, so the colour at angle a has hue a.
        int[] hues = new int[13];
        for (int i = 0; i < hues.length; i++) {
            hues[i] = Color.HSVToColor(new float[]{i * 30f % 360f, 1f, 1f});
        }
        wheelPaint.setShader(new SweepGradient(centerX(), centerY(), hues, null));
        saturationPaint.setShader(new RadialGradient(centerX(), centerY(), radius,
                Color.WHITE, 0x00FFFFFF, Shader.TileMode.CLAMP));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float radius = radius();
        if (radius <= 0) {
            return;
        }
        float cx = centerX();
        float cy = centerY();
        canvas.drawCircle(cx, cy, radius, wheelPaint);
        canvas.drawCircle(cx, cy, radius, saturationPaint);
        darkPaint.setAlpha((int) ((1f - hsv[2]) * 255));
        canvas.drawCircle(cx, cy, radius, darkPaint);
        double angle = Math.toRadians(hsv[0]);
        float x = cx + (float) Math.cos(angle) * hsv[1] * radius;
        float y = cy + (float) Math.sin(angle) * hsv[1] * radius;
        canvas.drawCircle(x, y, radius / 12, selectorPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float radius = radius();
        if (radius <= 0 || !isEnabled()) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
            case MotionEvent.ACTION_UP:
                float dx = event.getX() - centerX();
                float dy = event.getY() - centerY();
                hsv[0] = (float) ((Math.toDegrees(Math.atan2(dy, dx)) + 360) % 360);
                hsv[1] = Math.min(1f, (float) Math.hypot(dx, dy) / radius);
                if (!brightnessEnabled) {
                    hsv[2] = 1f;
                }
                invalidate();
                notifyObservers(Color.HSVToColor(hsv), true, true);
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }
}
