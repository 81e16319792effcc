/*
 * Runs when the delete confirmation is accepted. It takes the tapped sensor out of the room being
 * edited, moves it to the fragment's unassigned list, then rebuilds the room grid and refreshes
 * the add panel. All of this state is reached through the SensorDeleteClickListener it was built
 * with, its adapter and that adapter's fragment.
 */
package app.macro;

import android.content.DialogInterface;

import alnenix.com.Main.Defined.Sensor;

import java.util.ArrayList;

class DeleteConfirmListener implements DialogInterface.OnClickListener {

    final SensorDeleteClickListener listener;

    DeleteConfirmListener(SensorDeleteClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // For an isPan26 item with functype 28, every room sensor that shares its device uid and
        // has functype 28 leaves together. Otherwise only the tapped item leaves.
        if (listener.isPan26 && listener.item.getChannel().functype == 28) {
            // copy first, so the room's list can be changed while iterating
            ArrayList<Sensor> channelKeyToDelete = new ArrayList<Sensor>();
            for (Sensor s : listener.adapter.room.sensors) {
                channelKeyToDelete.add(s);
            }
            for (Sensor s : channelKeyToDelete) {
                if (s.getDevice().uid == listener.item.getDevice().uid) {
                    if (s.getChannel().functype == 28) {
                        listener.adapter.room.sensors.remove(s);
                        listener.adapter.getFragment().unassignedSensors.add(s);
                    }
                }
            }
        } else {
            listener.adapter.room.sensors.remove(listener.item);
            // A sensor with functype 0 is dropped from the room but is not offered again in the
            // add panel.
            if (listener.item.getChannel().functype != 0)
                listener.adapter.getFragment().unassignedSensors.add(listener.item);
        }

        // A new adapter is built because RoomSensorAdapter works out its visible tiles only in its
        // constructor, so notifying the old one would not show the removal.
        listener.adapter.getFragment().deviceAdapter = listener.adapter.getFragment().new RoomSensorAdapter(listener.adapter.getFragment().getActivity(), listener.adapter.room);
        listener.adapter.getFragment().deviceGrid.setAdapter(listener.adapter.getFragment().deviceAdapter);
        // The add panel adapter exists only after bindRoom has run, hence the null check.
        if (listener.adapter.getFragment().addSensorAdapter != null)
            listener.adapter.getFragment().addSensorAdapter.refreshSensors(listener.adapter.getFragment().getActivity(), listener.adapter.getFragment().unassignedSensors);
        dialog.dismiss();
    }
}
