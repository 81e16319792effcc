/*
 * Handles a tap on a gateway row's delete icon. It shows a loading dialog on the owning fragment,
 * stores the row's index in selectedIndex, and posts ConnectDelayRunnable so that connectGateway
 * runs half a second later.
 */
package app.macro;

import android.app.ProgressDialog;
import android.os.Handler;
import android.view.View;

import com.bluguard.smarthome.R;

import alnenix.com.Main.Defined.GatewayInfo;

class GatewayClickListener implements View.OnClickListener {

    final LoginFragment.GatewayAdapter adapter;
    final int position;
    final GatewayInfo info;

    GatewayClickListener(LoginFragment.GatewayAdapter adapter, int position, GatewayInfo info) {
        this.adapter = adapter;
        this.position = position;
        this.info = info;
    }

    @Override
    public void onClick(View v) {
        adapter.owner.searchDialog = ProgressDialog.show(adapter.owner.getActivity(), "", adapter.owner.getString(R.string.string_builder_loading));
        // deleteGateway later removes the entry at this index, so the index must point into the
        // fragment's full gateways list.
        adapter.owner.selectedIndex = position;
        Handler handler = new Handler();

        handler.postDelayed(new ConnectDelayRunnable(this), 500);

    }
}
