/*
 * Hosts the setup wizard. onCreate shows ModelSelectFragment in the content area and resets, then
 * starts, the IOTC and AV libraries. The back key is always consumed here, and the static
 * selectedModel decides which leave message, if any, a back press shows.
 */
package alnenix.com.Main.Wizard;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;

import com.bluguard.smarthome.R;
import com.tutk.IOTC.AVAPIs;
import com.tutk.IOTC.IOTCAPIs;

import alnenix.com.Main.view.DialogHelper;

public class WizardActivity extends Activity {

    /**
     * Static so the wizard screens can share it. ModelSelectFragment sets 1 or 2, and 0 means no
     * model has been chosen.
     */
    public static int selectedModel = 0; // 0: n/a

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getFragmentManager().beginTransaction()
                .addToBackStack(null)
                .replace(android.R.id.content, new ModelSelectFragment(), "TAG")
                .commit();

        // Deinitialize first so any earlier IOTC session is torn down before the libraries are
        // initialized again.
        IOTCAPIs.IOTC_DeInitialize();
        AVAPIs.avInitialize(16 * 4);
        // The argument is 10000 plus the clock in milliseconds modulo 10000, so it always falls in
        // 10000–19999; a clock ending in 4321 gives 14321.
        IOTCAPIs.IOTC_Initialize2(10000 + (int)(System.currentTimeMillis() % 10000));
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the back key is handled here; every other key keeps its default behaviour.
        if (keyCode != KeyEvent.KEYCODE_BACK) {
            return super.onKeyDown(keyCode, event);
        }

        int message = R.string.wizard_psc05_leave_message;
        switch (selectedModel) {
            case 1:
                message = R.string.wizard_psc05_leave_message;
                break;
            case 2:
                message = R.string.wizard_paw01_leave_message;
                break;
            // With no model chosen the press is consumed silently, so back does nothing on the
            // model grid.
            default:
                return true;
        }

        DialogHelper.showMessageDialog(this, message, "wizard", R.string.string_builder_information, R.string.string_button_ok);
        return true;
    }

}
