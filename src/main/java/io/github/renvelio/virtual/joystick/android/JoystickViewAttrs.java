/*
 * Holds a thirteen-entry int table and named positions into it, one per joystick view attribute.
 */
package io.github.renvelio.virtual.joystick.android;

public final class JoystickViewAttrs {

    /**
     * The named constants below are positions in this array, running from 0 to 12 in the same
     * order, so each entry must stay aligned with its constant.
     */
    public static final int[] JoystickView = new int[]{
        2130903040, 2130903041, 2130903042, 2130903043,
        2130903044, 2130903045, 2130903046, 2130903047,
        2130903048, 2130903049, 2130903050, 2130903051,
        2130903052 };

    /**
     * Index 0; the other constants follow one by one up to fixedCenter at 12.
     */
    public static int JoystickView_JV_autoReCenterButton = 0;

    public static int JoystickView_JV_backgroundColor = 1;

    public static int JoystickView_JV_backgroundSizeRatio = 2;

    public static int JoystickView_JV_borderAlpha = 3;

    public static int JoystickView_JV_borderColor = 4;

    public static int JoystickView_JV_borderWidth = 5;

    public static int JoystickView_JV_buttonColor = 6;

    public static int JoystickView_JV_buttonDirection = 7;

    public static int JoystickView_JV_buttonImage = 8;

    public static int JoystickView_JV_buttonSizeRatio = 9;

    public static int JoystickView_JV_buttonStickToBorder = 10;

    public static int JoystickView_JV_enabled = 11;

    public static int JoystickView_JV_fixedCenter = 12;
}
