/*
 * Handles a tap on the delete icon of a room sensor tile by showing an OK/Cancel confirmation. OK
 * hands this listener, with its adapter, isPan26 flag and tapped item, to DeleteConfirmListener,
 * which performs the removal. Cancel passes no listener, so the dialog only closes.
 */
package app.macro;

import android.app.AlertDialog;
import android.view.View;

import com.bluguard.smarthome.R;

import alnenix.com.Main.Defined.Sensor;

class SensorDeleteClickListener implements View.OnClickListener {

    final RoomDetailFragment.RoomSensorAdapter adapter;
    final boolean isPan26;
    final Sensor item;

    SensorDeleteClickListener(RoomDetailFragment.RoomSensorAdapter adapter, boolean isPan26, Sensor item) {
        this.adapter = adapter;
        this.isPan26 = isPan26;
        this.item = item;
    }

    @Override
    public void onClick(View v) {
        AlertDialog.Builder builder = new AlertDialog.Builder(adapter.getFragment().getActivity());
        builder.setMessage(adapter.getFragment().getActivity().getString(R.string.string_builder_title_confirm_delete));
        builder.setPositiveButton(R.string.string_button_ok, new DeleteConfirmListener(this));
        builder.setNegativeButton(R.string.string_button_cancel, null);
        builder.create().show();
    }
}
