/*
 * Delayed step of the abort dialog. About 500 ms after the abort command, it sets the gateway's
 * security mode from the dialog checkbox and then opens the DSK dialog with the PIN typed so far.
 * It takes all its data from the owning AbortDialogClickListener.
 */
package alnenix.com.Main.view;

import android.os.CountDownTimer;
import android.util.Log;

import app.network.NetworkManager;

import alnenix.com.Main.Defined.Global_Value;
import alnenix.com.Main.Defined.Interface;

class SecurityCountDownTimer extends CountDownTimer {

    final AbortDialogClickListener owner;

    SecurityCountDownTimer(AbortDialogClickListener l, long millisInFuture,
                                  long countDownInterval) {
        super(millisInFuture, countDownInterval);
        this.owner = l;
    }

    @Override
    public void onTick(long millisUntilFinished) {
    }

    @Override
    public void onFinish() {
        // Used only for pre-2 gateways: 1 when the box is unchecked, 0 when it is checked.
        int securityValue = !owner.checkBox.isChecked() ? 1 : 0;

        if (Global_Value.GatewayVersionInt < 2) {
            Log.e("jorin", "DoSecurity5");
            NetworkManager.setSecurityMode(
                    owner.context,
                    ((Interface) owner.devices.get(owner.indices[0])).uid,
                    securityValue,
                    ((Interface) owner.devices.get(owner.indices[0])).home_id);
        } else {
            // Version 2 and later gateways get a request only when the checkbox disagrees with
            // Global_Value.currentSecurityMode: unchecked sends 0, checked sends 1, and otherwise
            // nothing is sent.
            if (!owner.checkBox.isChecked() && (Global_Value.currentSecurityMode != 0)) {

                Log.e("jorin", "DoSecurity6");
                NetworkManager.setSecurityMode(
                        owner.context,
                        ((Interface) owner.devices.get(owner.indices[0])).uid,
                        0,
                        ((Interface) owner.devices.get(owner.indices[0])).home_id);
            } else if (owner.checkBox.isChecked() && (Global_Value.currentSecurityMode != 1)) {

                Log.e("jorin", "DoSecurity7");
                NetworkManager.setSecurityMode(
                        owner.context,
                        ((Interface) owner.devices.get(owner.indices[0])).uid,
                        1,
                        ((Interface) owner.devices.get(owner.indices[0])).home_id);
            }
        }


        String strPinCode = "";

        // Any exception while reading the shared input field is printed and the PIN stays empty,
        // so the DSK dialog still opens.
        try {
            if (!DialogHelper.inputField.getText().toString().equals("")) {
                strPinCode = DialogHelper.inputField.getText().toString();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }


        DialogHelper.showDskDialog(owner.context, ((Interface) owner.devices.get(owner.indices[0])).home_id, strPinCode);

    }

}
