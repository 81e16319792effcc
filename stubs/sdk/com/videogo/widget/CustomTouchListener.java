/*
 * Stand-in for the EZVIZ Open SDK touch helper for a live-view surface (not served by any
 * registry). Set on a view, it turns touches into the callbacks its subclass implements: a
 * one-finger move is a drag in a direction (0 left, 1 right, 2 up, 3 down), two fingers zoom
 * (scale 1 to MAX_SCALE, kept between gestures, with the original and the enlarged picture
 * rectangles), a short tap is a single click and a second tap soon after it a double click.
 * onEnd gets the gesture that ended: 0 tap, 1 drag, 2 zoom.
 */
package com.videogo.widget;

import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

public abstract class CustomTouchListener implements View.OnTouchListener {
    private static final float MAX_SCALE = 4f;
    private static final long DOUBLE_TAP_MS = 300;
    private static final int GESTURE_TAP = 0;
    private static final int GESTURE_DRAG = 1;
    private static final int GESTURE_ZOOM = 2;

    private int gesture = GESTURE_TAP;
    private float downX;
    private float downY;
    private float startDistance;
    private float startScale = 1f;
    private float scale = 1f;
    private long lastTapTime;

    public abstract boolean canDrag(int direction);

    public abstract void onDrag(int direction, float distanceX, float distanceY);

    public abstract boolean canZoom(float scale);

    public abstract void onZoom(float scale);

    public abstract void onEnd(int gesture);

    public abstract void onSingleClick();

    public abstract void onDoubleClick(MotionEvent event);

    public abstract void onZoomChange(float scale, CustomRect original, CustomRect current);

    private static float distance(MotionEvent event) {
        return (float) Math.hypot(event.getX(0) - event.getX(1), event.getY(0) - event.getY(1));
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                gesture = GESTURE_TAP;
                downX = event.getX();
                downY = event.getY();
                return true;
            case MotionEvent.ACTION_POINTER_DOWN:
                if (event.getPointerCount() == 2) {
                    gesture = GESTURE_ZOOM;
                    startDistance = distance(event);
                    startScale = scale;
                }
                return true;
            case MotionEvent.ACTION_MOVE:
                if (gesture == GESTURE_ZOOM && event.getPointerCount() >= 2 && startDistance > 0) {
                    float newScale = Math.max(1f, Math.min(MAX_SCALE, startScale * distance(event) / startDistance));
                    if (canZoom(newScale)) {
                        scale = newScale;
                        onZoom(scale);
                        float centerX = (event.getX(0) + event.getX(1)) / 2;
                        float centerY = (event.getY(0) + event.getY(1)) / 2;
                        CustomRect original = new CustomRect(0, 0, view.getWidth(), view.getHeight());
                        CustomRect current = new CustomRect(centerX - centerX * scale, centerY - centerY * scale,
                                centerX + (view.getWidth() - centerX) * scale,
                                centerY + (view.getHeight() - centerY) * scale);
                        onZoomChange(scale, original, current);
                    }
                    return true;
                }
                float dx = event.getX() - downX;
                float dy = event.getY() - downY;
                int slop = ViewConfiguration.get(view.getContext()).getScaledTouchSlop();
                if (gesture != GESTURE_ZOOM && Math.hypot(dx, dy) > slop) {
                    gesture = GESTURE_DRAG;
                    int direction = Math.abs(dx) > Math.abs(dy) ? (dx < 0 ? 0 : 1) : (dy < 0 ? 2 : 3);
                    if (canDrag(direction)) {
                        onDrag(direction, dx, dy);
                    }
                }
                return true;
            case MotionEvent.ACTION_UP:
                if (gesture == GESTURE_TAP) {
                    long now = event.getEventTime();
                    if (now - lastTapTime < DOUBLE_TAP_MS) {
                        lastTapTime = 0;
                        onDoubleClick(event);
                    } else {
                        lastTapTime = now;
                        onSingleClick();
                    }
                }
                onEnd(gesture);
                return true;
            default:
                return false;
        }
    }
}
