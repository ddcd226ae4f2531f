/*
 * Computes a network summary from the ConnectivityManager and sends it to a stream sink, but only
 * when it differs from the last summary stored on the activity in `lastState`.
 */
package bridge;

import android.net.ConnectivityManager;

import kotlin.jvm.internal.Intrinsics;

import io.belbetra.app.MainActivity;

import channels.StreamSink;

public final class NetworkCheckTask implements Runnable {
    public final MainActivity activity;
    public final ConnectivityManager connectivity;
    public final StreamSink callback;

    public NetworkCheckTask(MainActivity mainActivity, ConnectivityManager connectivityManager, StreamSink sink) {
        this.activity = mainActivity;
        this.connectivity = connectivityManager;
        this.callback = sink;
    }

    @Override
    public final void run() {
        String summary;
        MainActivity owner = this.activity;
        ConnectivityManager cm = this.connectivity;
        StreamSink callback = this.callback;
        try {
            // A failed summary drops this check silently. `lastState` is left untouched, so the
            // next check can still send.
            summary = MainActivity.networkSummary(cm);
        } catch (Exception e) {
            return;
        }
        // Only report when the summary differs from the last one sent.
        if (Intrinsics.areEqual(summary, owner.lastState)) {
            return;
        }
        // Stored before sending, so a repeat of the same summary is suppressed even if the sink
        // does nothing with it.
        owner.lastState = summary;
        callback.send(summary);
    }
}
