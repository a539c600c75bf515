/*
 * Turns a network-available callback into a broadcast with a custom CONNECTIVITY_CHANGE action,
 * limited to this app's package; UpdateMonitor registers its receiver for that action.
 * Unavailability is only logged.
 */
package app.updateself2;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Network;

import app.updateself.UpdateLogger;

public class NetworkChangeCallback extends ConnectivityManager.NetworkCallback {
    /**
     * Supplies the context used to address and send the broadcast.
     */
    public final UpdateMonitor monitor;

    public NetworkChangeCallback(UpdateMonitor monitor) {
        this.monitor = monitor;
    }

    @Override
    public void onAvailable(Network network) {
        super.onAvailable(network);
        UpdateLogger.logInfo("registerNetworkCallback lisenerNetWorkForApi21Plus... onAvailable");
        Intent intent = new Intent("com.tallalix.updateself.action.CONNECTIVITY_CHANGE");
        intent.setPackage(this.monitor.context.getPackageName());
        this.monitor.context.sendBroadcast(intent);
    }

    @Override
    public void onUnavailable() {
        UpdateLogger.logError("registerNetworkCallback lisenerNetWorkForApi21Plus... onUnavailable");
    }
}
