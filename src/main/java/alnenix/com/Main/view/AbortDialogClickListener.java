/*
 * Handles the click on the abort dialog. It asks the gateway to abort its pending command, then
 * starts a 500 ms SecurityCountDownTimer. That timer reads this listener's fields to set the
 * security mode and to open the DSK dialog.
 */
package alnenix.com.Main.view;

import android.content.Context;
import android.content.DialogInterface;
import android.util.Log;
import android.widget.CheckBox;

import app.network.NetworkManager;

import alnenix.com.Main.Defined.Global_Value;
import alnenix.com.Main.Defined.Interface;

import java.util.ArrayList;

final class AbortDialogClickListener implements DialogInterface.OnClickListener {

    final Context context;
    final ArrayList devices;
    final int[] indices;
    final CheckBox checkBox;

    AbortDialogClickListener(Context context, ArrayList devices, int[]
            indices, CheckBox checkBox) {
        this.context = context;
        this.devices = devices;
        this.indices = indices;
        this.checkBox = checkBox;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {

        Log.e("jorin", "DoAbort6");
        NetworkManager.abortCommand(
                this.context,
                ((Interface) this.devices.get(Global_Value.currentIface)).uid,
                ((Interface) this.devices.get(indices[0])).home_id);
        // The timer reads this listener's context, device list, indices and checkbox only when it
        // finishes, so they are used about 500 ms after the click rather than at click time.
        new SecurityCountDownTimer(this, 500, 100).start();
    }

}
