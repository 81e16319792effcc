/*
 * Represents one sensor row in a "switch all" list, pairing a status code and a checked flag with
 * a FrameLayout row of four option cells. Status codes 251 to 254 each light one cell yellow, and
 * any other value leaves all four cells gray. setStatus keeps the stored code and the highlight in
 * step. setChecked can give an unset row status 251. CheckAllSame reduces a list of rows to their
 * shared status, or to 0 when they differ.
 */
package alnenix.com.Main.Defined;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bluguard.smarthome.R;

import alnenix.com.Main.Util.HomeUtils;

import java.util.ArrayList;
import java.util.Iterator;

public class Pan26SwitchAllItem {

    Boolean checked = false;
    int status = 0;
    Sensor sensor;
    Pan26SwitchAllItemView pan26SwitchAllItemView;

    /**
     * The view is built from the same values, so a new row already shows the given status and
     * check state.
     */
    public Pan26SwitchAllItem(Context context, Sensor sensor,int status,Boolean checked) {
        this.sensor = sensor;
        this.status = status;
        this.checked = checked;
        pan26SwitchAllItemView = new Pan26SwitchAllItemView(context, sensor,status,checked);
    }

    public Boolean getChecked() {
        return checked;
    }

    public Pan26SwitchAllItemView getPan26SwitchAllItemView() {
        return pan26SwitchAllItemView;
    }

    public Sensor getSensor() {
        return sensor;
    }

    public int getStatus() {
        return status;
    }

    /**
     * Updates the highlight as well; the view's own status field is not changed.
     */
    public void setStatus(int status) {
        this.status = status;
        getPan26SwitchAllItemView().setBGColor(status);
    }

    /**
     * When listener is true the value is also pushed into the checkbox; when false the checkbox is
     * left as it is. A row whose status is still 0 is moved to 251, which lights its first cell.
     */
    public void setChecked(Boolean checked, Boolean listener) {
        this.checked = checked;
        if (listener == true) {
            getPan26SwitchAllItemView().checkbox.setChecked(checked);
        }

        if (this.status == 0)
            setStatus(251);

    }

    /**
     * Returns the status every row shares, or 0 when the rows differ or any row holds a code
     * outside 251 to 254. Example: statuses 251, 251, 253 give counts 2, 0, 1, 0; none equals the
     * size 3, so the result is 0. An empty list passes the first test (0 == 0) and returns 251.
     */
    public static int CheckAllSame(ArrayList<Pan26SwitchAllItem> pan26SwitchAllItems) {
        int checkHasOff = 0;
        int checkHasOffDelay = 0;
        int checkHasOn = 0;
        int checkHasOnDelay = 0;

        Iterator<Pan26SwitchAllItem> it = pan26SwitchAllItems.iterator();
        while (it.hasNext()) {
            Pan26SwitchAllItem pan26SwitchAllItem = it.next();
            switch (pan26SwitchAllItem.getStatus()) {
                case 251:
                    checkHasOff++;
                    break;
                case 252:
                    checkHasOffDelay++;
                    break;
                case 253:
                    checkHasOn++;
                    break;
                case 254:
                    checkHasOnDelay++;
                    break;
            }
        }


        if (pan26SwitchAllItems.size() == checkHasOff)
            return 251;
        if (pan26SwitchAllItems.size() == checkHasOffDelay)
            return 252;
        if (pan26SwitchAllItems.size() == checkHasOn)
            return 253;
        if (pan26SwitchAllItems.size() == checkHasOnDelay)
            return 254;

        return 0;
    }


    /**
     * A non-static inner class, so each view holds a reference to its owning item. Its checked,
     * status and sensor fields are copies taken at construction and are not updated afterwards.
     */
    public class Pan26SwitchAllItemView extends FrameLayout implements Cloneable {
        TextView text1;
        TextView text2;
        TextView text3;
        TextView text4;
        public CheckBox checkbox;

        public Boolean checked;
        public int status;
        public Sensor sensor;


        public Pan26SwitchAllItemView(Context context, Sensor sensor, int status, Boolean checked) {
            super(context);
            this.sensor = sensor;
            this.status = status;
            this.checked = checked;
            initView(context);
        }

        @Override
        public Object clone() throws CloneNotSupportedException {
            // Object.clone makes a shallow copy, so the clone shares the same child views and
            // checkbox.
            return (Pan26SwitchAllItemView) super.clone();
        }

        private void initView(Context context) {
            // attachToRoot is false, so the row joins this layout only through the addView call at
            // the end of the method.
            View view = LayoutInflater.from(context).inflate(R.layout.item_pan26_switch_all, this, false);
            TextView title = (TextView) view.findViewById(R.id.title);
            text1 = (TextView) view.findViewById(R.id.text1);
            text2 = (TextView) view.findViewById(R.id.text2);
            text3 = (TextView) view.findViewById(R.id.text3);
            text4 = (TextView) view.findViewById(R.id.text4);
            ImageView icon = (ImageView) view.findViewById(R.id.icon);
            LinearLayout layout1 = (LinearLayout) view.findViewById(R.id.layout1);
            LinearLayout layout2 = (LinearLayout) view.findViewById(R.id.layout2);
            LinearLayout layout3 = (LinearLayout) view.findViewById(R.id.layout3);
            LinearLayout layout4 = (LinearLayout) view.findViewById(R.id.layout4);
            checkbox = (CheckBox) view.findViewById(R.id.checkbox);


            // The sensor must already have a sensor view, because its title is read during
            // construction.
            title.setText(sensor.getSensorView().getTitle());
            // Must run after text1 to text4 are found above, because setBGColor writes to all
            // four.
            setBGColor(status);

            checkbox.setChecked(checked);

            HomeUtils.scaleImagePadding(context, icon);

            HomeUtils.scaleTextSize(context, title);
            HomeUtils.scaleTextSize(context, text1);
            HomeUtils.scaleTextSize(context, text2);
            HomeUtils.scaleTextSize(context, text3);
            HomeUtils.scaleTextSize(context, text4);
            HomeUtils.scaleTextMargins(context, text1);
            HomeUtils.scaleTextMargins(context, text2);
            HomeUtils.scaleTextMargins(context, text3);
            HomeUtils.scaleTextMargins(context, text4);
            HomeUtils.scaleLayoutMargins(context, layout1);
            HomeUtils.scaleLayoutMargins(context, layout2);
            HomeUtils.scaleLayoutMargins(context, layout3);
            HomeUtils.scaleLayoutMargins(context, layout4);
            HomeUtils.scaleViewHeight(context, layout1);
            HomeUtils.scaleViewHeight(context, layout2);
            HomeUtils.scaleViewHeight(context, layout3);
            HomeUtils.scaleViewHeight(context, layout4);

            addView(view);
        }

        private void resetColor() {
            text1.setBackgroundResource(R.drawable.bg_edittext_gray);
            text2.setBackgroundResource(R.drawable.bg_edittext_gray);
            text3.setBackgroundResource(R.drawable.bg_edittext_gray);
            text4.setBackgroundResource(R.drawable.bg_edittext_gray);
        }

        /**
         * Resets all cells to gray first, so only one highlight remains after a change; for
         * example, 253 lights text3 and 0 leaves every cell gray.
         */
        public void setBGColor(int status) {
            resetColor();
            switch (status) {
                case 251:
                    text1.setBackgroundResource(R.drawable.bg_yellow);
                    break;
                case 252:
                    text2.setBackgroundResource(R.drawable.bg_yellow);
                    break;
                case 253:
                    text3.setBackgroundResource(R.drawable.bg_yellow);
                    break;
                case 254:
                    text4.setBackgroundResource(R.drawable.bg_yellow);
                    break;
            }
        }


    }
}
