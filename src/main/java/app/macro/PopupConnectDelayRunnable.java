/*
 * When run, has the fragment of popupListener's listener's adapter connect to that listener's
 * gateway, reading both at run time.
 */
package app.macro;

class PopupConnectDelayRunnable implements Runnable {
    final PopupMenuItemListener popupListener;

    PopupConnectDelayRunnable(PopupMenuItemListener popupListener) {
        this.popupListener = popupListener;
    }

    @Override
    public void run() {
        popupListener.listener.adapter.fragment.connectGateway(popupListener.listener.gateway);
    }
}
