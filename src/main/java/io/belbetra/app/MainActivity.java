/*
 * Connects the app's message channels to Android. Two method channels, file and mesh, are served
 * by MethodCallDispatcher with codes 0 and 1, and a network event channel streams connectivity.
 * Listening on the network channel registers a NetworkWatcher as the default network callback and
 * posts a NetworkCheckTask with the same sink. Cancelling the stream or destroying the activity
 * unregisters the watcher and clears lastState. Launch and later intents that carry a content or
 * file URI are passed to a BackgroundTask on a new thread.
 */
package io.belbetra.app;

import bridge.BackgroundTask;
import bridge.MethodCallDispatcher;
import bridge.NetworkCheckTask;
import bridge.NetworkWatcher;

import kotlin.collections.ArraysKt;
import kotlin.collections.CollectionsKt;
import kotlin.collections.EmptyList;

import kotlin.jvm.internal.Intrinsics;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;

import embedding.BaseActivity;

import channels.ChannelInvoker;
import channels.EventChannel;
import channels.Messenger;
import channels.StreamHandler;
import channels.StreamSink;

public final class MainActivity extends BaseActivity {
    public ChannelInvoker fileChannel;
    public Map attributes;
    /**
     * Held so unregisterCallback can remove the same NetworkWatcher that onListen registered; null
     * while no listener is active.
     */
    public NetworkWatcher networkCallback;
    public String lastState;
    /**
     * Bound to the main looper, so tasks posted through postNetworkCheck run on the UI thread
     * whatever thread posts them.
     */
    public final Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Builds state:current:all. state is down with no active network, up when the active network
     * has the internet capability, and pending otherwise; for example an active Wi-Fi network with
     * internet, alongside a cellular network, gives up:wifi:cell,wifi.
     */
    public static String networkSummary(ConnectivityManager cm) {
        Network active = cm.getActiveNetwork();
        NetworkCapabilities caps = active != null ? cm.getNetworkCapabilities(active) : null;
        String state = active == null ? "down"
                : (caps != null && caps.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET) ? "up"
                        : "pending");
        // A limit of -1 disables truncation, so every transport is joined with +; null caps gives
        // an empty current part, as in down::cell.
        String current = CollectionsKt.joinToString(transportList(caps), "+", "", "", -1, "...", null);
        // The set drops transports repeated across networks, so two Wi-Fi networks add wifi once.
        LinkedHashSet<String> types = new LinkedHashSet();
        for (Network n : cm.getAllNetworks()) {
            types.addAll(transportList(cm.getNetworkCapabilities(n)));
        }
        // Distinct transports across all networks, sorted.
        Collection distinct = CollectionsKt.toList(types);
        List all;
        // Lists of zero or one element are copied unchanged; longer ones are sorted in natural
        // String order, so cell comes before vpn and wifi.
        if (distinct.size() <= 1) {
            all = CollectionsKt.toList(distinct);
        } else {
            Comparable[] sorted = (Comparable[]) distinct.toArray(new Comparable[0]);
            if (sorted.length > 1) {
                Arrays.sort(sorted);
            }
            all = ArraysKt.asList(sorted);
        }
        return state + ":" + current + ":" + CollectionsKt.joinToString(all, ",", "", "", -1, "...", null);
    }

    /**
     * Transports are checked in the fixed order wifi, cell, wired, vpn, so a VPN over Wi-Fi yields
     * [wifi, vpn]; other transports are left out, and null caps gives the shared empty list.
     */
    public static final List transportList(NetworkCapabilities caps) {
        if (caps == null) return EmptyList.INSTANCE;
        List out = new ArrayList();
        if (caps.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)) out.add("wifi");
        if (caps.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR)) out.add("cell");
        if (caps.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET)) out.add("wired");
        if (caps.hasTransport(NetworkCapabilities.TRANSPORT_VPN)) out.add("vpn");
        return out;
    }

    // Runs the network check on the main thread.
    public static final boolean postNetworkCheck(MainActivity activity, ConnectivityManager cm, StreamSink sink) {
        // Returns the result of Handler.post, which is false if the task could not be queued.
        return activity.mainHandler.post(new NetworkCheckTask(activity, cm, sink));
    }

    // The app's start: registers the file, mesh and network channels, then reads the launch intent.
    @Override
    public final void configureFlutterEngine(Messenger messenger) {
        // fileChannel is kept in a field, while the mesh channel is not stored.
        fileChannel = new ChannelInvoker(messenger, "io.belbetra.app/file");
        fileChannel.setMethodCallHandler(new MethodCallDispatcher(this, 0));
        new ChannelInvoker(messenger, "io.belbetra.app/mesh").setMethodCallHandler(new MethodCallDispatcher(this, 1));
        new EventChannel(messenger, "io.belbetra.app/network").setStreamHandler(new StreamHandler() {
            @Override
            public void onListen(Object arguments, StreamSink sink) {
                ConnectivityManager cm = getSystemService(ConnectivityManager.class);
                networkCallback = new NetworkWatcher(MainActivity.this, cm, sink);
                // The watcher is stored before it is registered, so onCancel can unregister the
                // same instance.
                cm.registerDefaultNetworkCallback(networkCallback);
                postNetworkCheck(MainActivity.this, cm, sink);
            }

            @Override
            public void onCancel(Object arguments) {
                unregisterCallback();
            }
        });
        // The launch intent is handled only after all channels are registered.
        handleIntentUri(getIntent());
    }

    @Override
    public final void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent makes getIntent return the new intent on later calls; its URI is then handled
        // the same way as at launch.
        setIntent(intent);
        handleIntentUri(intent);
    }

    public final void handleIntentUri(Intent intent) {
        android.net.Uri uri = null;

        if (intent != null) {
            String action = intent.getAction();
            if (action != null) {
                // Switching on the action's hash code and then checking equals keeps a colliding
                // string from being taken for SEND or VIEW; any other action leaves uri null.
                switch (action.hashCode()) {
                    case -1173264947: // SEND
                        if (action.equals(Intent.ACTION_SEND)) {
                            uri = intent.getParcelableExtra(Intent.EXTRA_STREAM);
                        }
                        break;
                    case -1173171990: // VIEW
                        if (action.equals(Intent.ACTION_VIEW)) {
                            uri = intent.getData();
                        }
                        break;
                }
            }
        }

        // Only content and file URIs are processed, so a VIEW intent with an https URI is ignored;
        // BackgroundTask runs on a new thread, keeping that work off the main thread.
        if (uri != null && (Intrinsics.areEqual(uri.getScheme(), "content")
                || Intrinsics.areEqual(uri.getScheme(), "file"))) {
            android.net.Uri finalUri = uri;
            java.lang.Runnable runnable = new BackgroundTask(0, finalUri, this);
            new Thread(runnable).start();
        }
    }

    public final void unregisterCallback() {
        Object systemService = getSystemService(Context.CONNECTIVITY_SERVICE);
        ConnectivityManager cm = systemService instanceof ConnectivityManager ? (ConnectivityManager) systemService
                : null;
        NetworkWatcher callback = this.networkCallback;
        if (callback != null && cm != null) {
            // Exceptions from unregistering, such as for a callback that is not registered, are
            // swallowed so that the fields below are still cleared.
            try {
                cm.unregisterNetworkCallback(callback);
            } catch (Exception e) {
            }
        }
        // Both fields are cleared even when unregistering failed or no ConnectivityManager was
        // found, so a later onListen starts from a fresh state.
        this.networkCallback = null;
        this.lastState = null;
    }

    @Override
    public final void onDestroy() {
        // Unregistering before super.onDestroy keeps the callback from outliving the activity when
        // the stream was never cancelled.
        unregisterCallback();
        super.onDestroy();
    }
}
