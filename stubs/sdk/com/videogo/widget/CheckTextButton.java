/*
 * Stand-in for the EZVIZ Open SDK check button (not served by any registry): a clickable text
 * button whose checked state flips on each click.
 */
package com.videogo.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.CompoundButton;

public class CheckTextButton extends CompoundButton {
    public CheckTextButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
