/*
 * Adds nothing to ViewPager; both constructors pass straight to it, the attribute one being what
 * layout inflation calls.
 */
package alnenix.com.Main.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/**
 * The pager of the device, room, scene and macro pages, named in their layouts.
 */
public class MyViewPager extends ViewPager {

    public MyViewPager(Context context) {
        super(context);
    }

    public MyViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
