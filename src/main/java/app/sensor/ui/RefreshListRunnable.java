/*
 * Rebuilds the fragment's history grid from its current data; ResultHandler posts it to the UI
 * thread.
 */
package app.sensor.ui;

class RefreshListRunnable implements Runnable {
    final ResultHandler handler;

    RefreshListRunnable(ResultHandler handler) {
        this.handler = handler;
    }

    @Override
    public void run() {
        this.handler.fragment.showHistory();
    }
}
