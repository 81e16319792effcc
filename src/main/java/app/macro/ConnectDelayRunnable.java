/*
 * Runs after the delay posted by GatewayClickListener and asks the owning fragment to connect to
 * the tapped gateway.
 */
package app.macro;

class ConnectDelayRunnable implements Runnable {

    final GatewayClickListener clickListener;

    ConnectDelayRunnable(GatewayClickListener clickListener) {
        this.clickListener = clickListener;
    }

    @Override
    public void run() {
        clickListener.adapter.owner.connectGateway(clickListener.info);
    }
}
