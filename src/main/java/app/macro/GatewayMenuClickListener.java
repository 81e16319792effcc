/*
 * Opens the popup menu for one gateway when a grid cell's edit icon is tapped. It keeps the
 * adapter, the gateway and its grid position, so PopupMenuItemListener can reach the fragment
 * through adapter.fragment and act on that entry.
 */
package app.macro;

import android.support.v7.widget.PopupMenu;
import android.view.View;

import com.bluguard.smarthome.R;

import alnenix.com.Main.Defined.GatewayInfo;

class GatewayMenuClickListener implements View.OnClickListener {
    final GatewayListFragment.GatewayAdapter adapter;
    final GatewayInfo gateway;
    final int position;

    GatewayMenuClickListener(GatewayListFragment.GatewayAdapter adapter, GatewayInfo gateway, int position) {
        this.adapter = adapter;
        this.gateway = gateway;
        this.position = position;
    }

    @Override
    public void onClick(View v) {
        // The menu is anchored to the tapped icon and uses the fragment's activity as its context.
        PopupMenu popupMenu = new PopupMenu(adapter.fragment.getActivity(), v);
        popupMenu.getMenuInflater().inflate(R.menu.popup_menu, popupMenu.getMenu());
        popupMenu.show();
        popupMenu.setOnMenuItemClickListener(new PopupMenuItemListener(this));
    }
}
