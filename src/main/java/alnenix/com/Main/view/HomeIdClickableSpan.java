/*
 * Clickable span that opens the home-id dialog for the interface selected in the owning listener,
 * reading owner.selected[0] when it is tapped rather than when it is created.
 */
package alnenix.com.Main.view;

import android.text.style.ClickableSpan;
import android.view.View;

import alnenix.com.Main.Defined.Interface;

class HomeIdClickableSpan extends ClickableSpan {

    final InterfaceSelectionListener owner;

    HomeIdClickableSpan(InterfaceSelectionListener interfaceSelectionListener) {
        this.owner = interfaceSelectionListener;
    }

    @Override
    public void onClick(View tv) {

        DialogHelper.showHomeId(owner.context, ((Interface) owner.devices.get(owner.selected[0])).home_id);
    }
}
