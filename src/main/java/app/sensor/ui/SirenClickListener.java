/*
 * Click handler for one of the seven siren buttons: it highlights the clicked button, sends the
 * selection and updates the shown alarm status.
 */
package app.sensor.ui;

import android.view.View;

class SirenClickListener implements View.OnClickListener {
    final SirenSensorFragment fragment;
    final int index;

    SirenClickListener(SirenSensorFragment fragment, int index) {
        this.fragment = fragment;
        this.index = index;
    }

    @Override
    public void onClick(View v) {
        this.fragment.resetIcons();
        this.fragment.setSirenIcon(this.index, this.fragment.redIcons);
        this.fragment.selectedSiren = this.index;
        // Index 6 clears the selection to -1, so 0 is sent, and its red icon turns white again
        // after 100 ms.
        if (this.index == 6) {
            this.fragment.selectedSiren = -1;
            new ResetTimer(this, 100, 100).start();
        }

        this.fragment.sendSirenSelection();
        // Indices 4 and 5 return to white after two seconds.
        if (this.index == 4 || this.index == 5) {
            (new RevertTimer(this, 2000, 1000)).start();
        }

        // 255 shows alarm on with animation; indices 4, 5 and 6 pass 0 for alarm off.
        if (this.index != 4 && this.index != 5 && this.index != 6) {
            this.fragment.updateAlarmStatus(this.fragment.getActivity(), 255);
        } else {
            this.fragment.updateAlarmStatus(this.fragment.getActivity(), 0);
        }

    }
}
