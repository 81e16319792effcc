/*
 * create builds, but does not show, an AlertDialog with one masked text field; OK hands the
 * trimmed text to the callback, Cancel only closes it.
 */
package com.camera.live.player.util;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.InputType;
import android.widget.EditText;

import com.bluguard.smarthome.R;

/**
 * Asks for a camera's verify code when its stream is encrypted.
 */
public class DialogHelper {

    public interface DialogCallback {
        void onVerifyCodeInput(String verifyCode);
    }

    public static Dialog create(Context context, final DialogCallback callback) {
        final EditText input = new EditText(context);
        // Text class with the password variation, so typed characters are hidden.
        input.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        return new AlertDialog.Builder(context)
                .setTitle(R.string.string_message_please_input_password)
                .setView(input)
                .setPositiveButton(R.string.string_button_ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The input is trimmed, so an empty or all-space entry arrives as an empty
                        // string.
                        callback.onVerifyCodeInput(input.getText().toString().trim());
                    }
                })
                .setNegativeButton(R.string.string_button_cancel, null)
                .create();
    }
}
