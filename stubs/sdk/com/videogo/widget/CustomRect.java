/*
 * Stand-in for the EZVIZ Open SDK rectangle used for display-region zoom (not served by any
 * registry): the original picture rectangle and the enlarged one it is shown in.
 */
package com.videogo.widget;

public class CustomRect {
    public final float left;
    public final float top;
    public final float right;
    public final float bottom;

    public CustomRect(float left, float top, float right, float bottom) {
        this.left = left;
        this.top = top;
        this.right = right;
        this.bottom = bottom;
    }

    public float width() {
        return right - left;
    }

    public float height() {
        return bottom - top;
    }
}
