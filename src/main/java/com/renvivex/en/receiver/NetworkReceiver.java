/*
 * Broadcast receiver that turns connectivity broadcasts into NETWORK_CHANGED events on the shared
 * event bus. The event carries true when the reported network is connected and false when it is
 * disconnected. ConnectService reads that flag to reconnect, or to disconnect and force a new
 * token check.
 */
package com.renvivex.en.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.renvivex.clvlib.event.Event;
import com.renvivex.clvlib.event.EventBus;
import com.renvivex.en.event.AccountEvents;

public class NetworkReceiver extends BroadcastReceiver {

    private static final String LOG_TAG = NetworkReceiver.class.getSimpleName();

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        // An intent without an action cannot match the connectivity action, so it is ignored.
        if (action == null) {
            return;
        }

        if (action.equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
            NetworkInfo networkInfo = intent.getParcelableExtra(
                    ConnectivityManager.EXTRA_NETWORK_INFO);
            // Broadcasts without a network info extra are dropped rather than treated as a
            // disconnect.
            if (networkInfo != null) {
                handleNetworkInfo(networkInfo);
            }
        }
    }

    private void handleNetworkInfo(NetworkInfo info) {
        // Other states, such as connecting or suspended, post nothing, so only settled transitions
        // reach listeners.
        if (NetworkInfo.State.CONNECTED == info.getState()) {
            onNetworkConnected();
        } else if (NetworkInfo.State.DISCONNECTED == info.getState()) {
            onNetworkDisconnected();
        }

    }

    private void onNetworkDisconnected() {
        EventBus.getInstance().post(new Event(AccountEvents.NETWORK_CHANGED), false);
    }

    private void onNetworkConnected() {
        EventBus.getInstance().post(new Event(AccountEvents.NETWORK_CHANGED), true);
    }
}
