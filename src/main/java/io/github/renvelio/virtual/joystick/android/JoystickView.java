/*
 * Attributes set the colours, border alpha and width, button and ring size as fractions of half
 * the shorter side, auto-recentring and enabled. onSizeChanged centres and sizes both circles,
 * onDraw draws the ring then the button, and onTouchEvent moves the button, clamps it to the ring
 * and reports.
 */
package io.github.renvelio.virtual.joystick.android;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * A round stick. While it is pushed, the listener gets the direction in degrees (0 right, 90 up,
 * 180 left, 270 down) and the distance from the centre in percent of the travel; on release the
 * button returns to the centre and the listener gets strength 0.
 */
public class JoystickView extends View {

    public interface OnMoveListener {
        void onMove(int angle, int strength);
    }

    private OnMoveListener moveListener;
    private final Paint buttonPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float buttonSizeRatio;
    private float backgroundSizeRatio;
    private boolean autoReCenter;
    private boolean enabled;
    private float buttonX, buttonY, centerX, centerY, buttonRadius, borderRadius;

    public JoystickView(Context context) {
        this(context, null);
    }

    public JoystickView(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.getTheme().obtainStyledAttributes(attrs, JoystickViewAttrs.JoystickView, 0, 0);
        try {
            buttonPaint.setColor(a.getColor(JoystickViewAttrs.JoystickView_JV_buttonColor, Color.DKGRAY));
            borderPaint.setColor(a.getColor(JoystickViewAttrs.JoystickView_JV_borderColor, Color.GRAY));
            borderPaint.setAlpha(a.getInt(JoystickViewAttrs.JoystickView_JV_borderAlpha, 255));
            borderPaint.setStrokeWidth(a.getDimensionPixelSize(JoystickViewAttrs.JoystickView_JV_borderWidth, 3));
            // getFraction with base 1 reads the fraction as a plain ratio; with the defaults a
            // 400x300 view gets a 37.5 px button and a 112.5 px ring, both from half the shorter
            // side, 150.
            buttonSizeRatio = a.getFraction(JoystickViewAttrs.JoystickView_JV_buttonSizeRatio, 1, 1, 0.25f);
            backgroundSizeRatio = a.getFraction(JoystickViewAttrs.JoystickView_JV_backgroundSizeRatio, 1, 1, 0.75f);
            autoReCenter = a.getBoolean(JoystickViewAttrs.JoystickView_JV_autoReCenterButton, true);
            enabled = a.getBoolean(JoystickViewAttrs.JoystickView_JV_enabled, true);
        } finally {
            a.recycle();
        }
        borderPaint.setStyle(Paint.Style.STROKE);
    }

    public void setOnMoveListener(OnMoveListener listener) {
        moveListener = listener;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        int d = Math.min(w, h);
        // Resizing also puts the button back at the centre.
        centerX = buttonX = w / 2f;
        centerY = buttonY = h / 2f;
        buttonRadius = d / 2f * buttonSizeRatio;
        borderRadius = d / 2f * backgroundSizeRatio;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawCircle(centerX, centerY, borderRadius, borderPaint);
        canvas.drawCircle(buttonX, buttonY, buttonRadius, buttonPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // When disabled every touch is still consumed, but nothing moves or is reported.
        if (!enabled)
            return true;
        float dx = event.getX() - centerX;
        float dy = event.getY() - centerY;
        double distance = Math.sqrt(dx * dx + dy * dy);
        // A touch outside the ring is pulled in along the same line: with a 100 px ring, a touch
        // 200 px right of centre puts the button 100 px right, distance 100.
        if (distance > borderRadius && distance > 0) {
            dx = (float) (dx * borderRadius / distance);
            dy = (float) (dy * borderRadius / distance);
            distance = borderRadius;
        }
        buttonX = centerX + dx;
        buttonY = centerY + dy;
        // With autoReCenter off the button stays where it was let go and the release reports that
        // position's strength.
        if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
            if (autoReCenter) {
                buttonX = centerX;
                buttonY = centerY;
                distance = 0;
            }
        }
        invalidate();
        if (moveListener != null) {
            // Screen y grows downwards, so dy is negated to make up 90 degrees: 50 px straight
            // above centre gives 90, and down-left gives -135, lifted to 225.
            int angle = (int) Math.toDegrees(Math.atan2(-dy, dx));
            if (angle < 0)
                angle += 360;
            // The clamped distance as a truncated percentage of the ring radius: 50 of 100 px
            // gives 50. A zero ring gives 0, and strength 0 always reports angle 0.
            int strength = borderRadius > 0 ? (int) (100 * distance / borderRadius) : 0;
            moveListener.onMove(strength == 0 ? 0 : angle, strength);
        }
        return true;
    }
}
