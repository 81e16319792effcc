/*
 * Refreshes a meter sensor's view from local broadcasts: each one sets currentValue from
 * "basicvalue", redraws the status image for the channel's functype and the status text from
 * "watt" (both default to 0), and rebinds the list to the sensor's logger.
 */
package app.sensor.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;

public class ActionNames extends MeterSensorFragment {


	public static String fragmentTag = "DoorLockSensorFragment";
    private BroadcastReceiver eventReceiver = new BroadcastReceiver(){

        @Override
        public void onReceive(Context context, Intent intent) {
            int basicValue = intent.getIntExtra("basicvalue", 0);
            int watt = intent.getIntExtra("watt", 0);
            currentValue = basicValue;
            updateStatusImage(basicValue, getCurrentSensor().getChannel().functype, true);
            updateStatusText(watt);
            listView.setLogger(getCurrentSensor().getLogger());
        }
    };


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onPause() {
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(eventReceiver);
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Listens only between onResume and onPause, for the action held in fragmentTag; it is a
        // non-final static, so changing it alters what every instance registers for.
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(eventReceiver, new IntentFilter(fragmentTag) );
    }
}
