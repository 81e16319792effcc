/*
 * Stand-in for the colour picker library's observer interface (top.defaults:colorpicker is not
 * served): told of every colour the picker takes.
 */
package top.defaults.colorpicker;

public interface ColorObserver {
    void onColor(int color, boolean fromUser, boolean shouldPropagate);
}
