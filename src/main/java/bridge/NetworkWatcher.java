/*
 * Turns connectivity events into requests for a fresh network check. Whether a network appears,
 * changes capabilities or links, or is lost, the same static call is made with the activity,
 * manager and sink given at construction. Any filtering of repeated results happens after that
 * call.
 */
package bridge;

import android.net.ConnectivityManager;
import android.net.LinkProperties;
import android.net.Network;
import android.net.NetworkCapabilities;

import kotlin.jvm.internal.Intrinsics;

import io.belbetra.app.MainActivity;

import channels.StreamSink;

/**
 * Every network callback sends the same arguments through MainActivity.postNetworkCheck. The
 * Network and its details are only null-checked, never passed on.
 */
public final class NetworkWatcher extends ConnectivityManager.NetworkCallback {
    public final MainActivity activity;
    public final ConnectivityManager connectivity;
    public final StreamSink callback;

    public NetworkWatcher(MainActivity mainActivity, ConnectivityManager connectivityManager, StreamSink sink) {
        this.activity = mainActivity;
        this.connectivity = connectivityManager;
        this.callback = sink;
    }

    @Override
    public final void onAvailable(Network network) {
        // Throws on a null network before any check is posted.
        Intrinsics.checkNotNullParameter(network, "network");
        MainActivity.postNetworkCheck(this.activity, this.connectivity, this.callback);
    }

    @Override
    public final void onCapabilitiesChanged(Network network, NetworkCapabilities caps) {
        Intrinsics.checkNotNullParameter(network, "network");
        // Both arguments are null-checked even though neither is used afterwards.
        Intrinsics.checkNotNullParameter(caps, "caps");
        MainActivity.postNetworkCheck(this.activity, this.connectivity, this.callback);
    }

    @Override
    public final void onLinkPropertiesChanged(Network network, LinkProperties props) {
        Intrinsics.checkNotNullParameter(network, "network");
        // A null network or LinkProperties throws here, so no check is posted for that event.
        Intrinsics.checkNotNullParameter(props, "props");
        MainActivity.postNetworkCheck(this.activity, this.connectivity, this.callback);
    }

    @Override
    public final void onLost(Network network) {
        Intrinsics.checkNotNullParameter(network, "network");
        // Loss triggers the same re-check as the other events, so the reported summary can change
        // when a network goes away.
        MainActivity.postNetworkCheck(this.activity, this.connectivity, this.callback);
    }
}
