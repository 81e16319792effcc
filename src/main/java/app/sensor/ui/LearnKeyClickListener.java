/*
 * Turns a click on the hotkey button into a dialog listing 23 key names, and hands the chosen row
 * to LearnKeySelectListener, which reads the fragment, uid and chid kept here to learn or send
 * that key.
 */
package app.sensor.ui;

import android.app.AlertDialog;
import android.view.View;

class LearnKeyClickListener implements View.OnClickListener {
    final RemoteControlFragment fragment;
    final int uid;
    final int chid;

    LearnKeyClickListener(RemoteControlFragment fragment, int uid, int chid) {
        this.fragment = fragment;
        this.uid = uid;
        this.chid = chid;
    }

    @Override
    public void onClick(View v) {

        // Each name's position is the index LearnKeySelectListener switches on, so reordering or
        // inserting a name changes which key each entry learns or sends.
        String[] keysname = {
                "REC",
                "MENU",
                "STANDBY",
                "PREV_CHAN",
                "CHAP_DOWN",
                "CHAP_UP",
                "GUIDE",
                "PIP",
                "TOGGLE",
                "INFO",
                "SUBTITLE",
                "HOLD",
                "EP_RD",
                "SMT",
                "SLEEP",
                "BR_DOWN",
                "BR_UP",
                "QUIT",
                "ARROW_LEFT",
                "ARROW_UP",
                "ARROW_RIGHT",
                "MENU_OK",
                "ARROW_DOWN",
        };

        AlertDialog.Builder builder = new AlertDialog.Builder(fragment.getActivity());
        builder.setItems(keysname, new LearnKeySelectListener(this));
        AlertDialog dialog = builder.create();

        dialog.show();
    }
}
