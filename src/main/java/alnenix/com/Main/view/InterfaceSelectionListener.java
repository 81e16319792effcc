/*
 * Reacts to a spinner choosing an interface. It records the chosen position in a shared
 * one-element array. On gateways of version 2 or later, it also swaps a hint text and shows or
 * hides a layout according to the interface's protocol. HomeIdClickableSpan reads that same array,
 * context and device list, so a tap on the span always follows the latest selection.
 */
package alnenix.com.Main.view;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bluguard.smarthome.R;

import alnenix.com.Main.Defined.Global_Value;
import alnenix.com.Main.Defined.Interface;

import java.util.ArrayList;

final class InterfaceSelectionListener implements AdapterView.OnItemSelectedListener {

    /**
     * One-element array so the position can be shared by reference with the caller and with
     * HomeIdClickableSpan.
     */
    final int[] selected;
    final Context context;
    final ArrayList devices;
    final TextView hintView;
    final LinearLayout container;

    InterfaceSelectionListener(int[] selected, Context context, ArrayList devices, TextView hintView, LinearLayout layout) {
        this.selected = selected;
        this.context = context;
        this.devices = devices;
        this.hintView = hintView;
        this.container = layout;
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        selected[0] = position;

        if (Global_Value.GatewayVersionInt >= 2) {
            SpannableStringBuilder spanTxt = new SpannableStringBuilder();
            spanTxt.append(context.getResources().getString(R.string.string_message_including));
            spanTxt.setSpan(new HomeIdClickableSpan(this), Global_Value.spanStart, Global_Value.spanEnd, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);

            // Protocol 3 gets a plain message and protocol 1 gets the text with the clickable
            // home-id span over Global_Value.spanStart to spanEnd; any other protocol leaves the
            // previous hint in place.
            if (((Interface) devices.get(selected[0])).protocol == 3) {
                this.hintView.setText(context.getResources().getString(R.string.string_message_including_zigbee));
            } else if (((Interface) devices.get(selected[0])).protocol == 1) {
                this.hintView.setText(spanTxt);
            }

            this.hintView.setMovementMethod(LinkMovementMethod.getInstance());
            // The layout is visible only for protocol 1; for example, protocol 3 sets GONE, so it
            // also takes no space.
            container.setVisibility(((Interface) devices.get(selected[0])).protocol == 1 ? View.VISIBLE : View.GONE);
        }

    }

    @Override
    public void onNothingSelected(AdapterView<?> arg0) {
    }

}
