/*
 * Adds nothing to NumberPicker; both constructors pass straight to it, the attribute one being
 * what layout inflation calls.
 */
package alnenix.com.Main.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.NumberPicker;

/**
 * The thermostat's fan, mode and set-point wheels, named in its layout.
 */
public class MyNumberPicker extends NumberPicker {

    public MyNumberPicker(Context context) {
        super(context);
    }

    public MyNumberPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
