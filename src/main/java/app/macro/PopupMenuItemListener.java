/*
 * Handles a choice in the gateway popup menu. The edit item reopens the gateway form prefilled for
 * that position. Any other item shows the fragment's loading dialog and records the position as
 * selectedIndex; after 500 ms it runs PopupConnectDelayRunnable on a handler of the calling
 * thread.
 */
package app.macro;

import android.app.ProgressDialog;
import android.os.Handler;
import android.support.v7.widget.PopupMenu;
import android.view.MenuItem;

import com.bluguard.smarthome.R;

class PopupMenuItemListener implements PopupMenu.OnMenuItemClickListener {
    final GatewayMenuClickListener listener;

    PopupMenuItemListener(GatewayMenuClickListener listener) {
        this.listener = listener;
    }

    @Override
    public boolean onMenuItemClick(MenuItem menuItem) {
        if (menuItem.getItemId() == R.id.edit) {
            listener.adapter.fragment.showGatewayDialog(listener.gateway, listener.position);
        } else {
            listener.adapter.fragment.loadingDialog = ProgressDialog.show(listener.adapter.fragment.getActivity(), "", listener.adapter.fragment.getString(R.string.string_builder_loading));
            // selectedIndex must be set before the delayed step, because deleteGateway removes
            // whatever index it holds.
            listener.adapter.fragment.selectedIndex = listener.position;
            new Handler().postDelayed(new PopupConnectDelayRunnable(this), 500);
        }
        return true;
    }
}
