package app.macro;

class ConnectDelayRunnable implements Runnable {
    final PopupMenuItemListener popupListener;

    ConnectDelayRunnable(PopupMenuItemListener popupListener) {
        this.popupListener = popupListener;
    }

    @Override
    public void run() {
        popupListener.listener.adapter.fragment.connectGateway(popupListener.listener.gateway);
    }
}
