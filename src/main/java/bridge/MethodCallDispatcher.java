/*
 * Answers platform channel calls on behalf of the activity, with `kind` choosing which set of
 * methods one instance serves. The "take" method hands out the file result stored by the
 * background file reader and clears it. The other methods start, stop or query the mesh service
 * and reply with booleans or an error. Any method not matched, including a null method name, is
 * answered with notImplemented.
 */
package bridge;

import content.ContextHelper;

import kotlin.jvm.internal.Intrinsics;

import android.content.Intent;
import android.os.Build;

import io.belbetra.app.MainActivity;
import io.belbetra.app.BelbetraMeshService;

import java.util.Map;

import channels.CallHandler;
import channels.CallResult;
import channels.ChannelCall;

/**
 * Channel handler. kind 0 serves the one-shot "take" call, and any other kind controls
 * BelbetraMeshService.
 */
public final class MethodCallDispatcher implements CallHandler {

    public final int kind;
    public final MainActivity activity;

    public MethodCallDispatcher(MainActivity mainActivity, int i) {
        this.kind = i;
        this.activity = mainActivity;
    }

    @Override // channels.CallHandler
    public final void onMethodCall(ChannelCall call, CallResult result) {
        switch (this.kind) {
            case 0:
                MainActivity owner = this.activity;
                Intrinsics.checkNotNullParameter(call, "call");
                if (Intrinsics.areEqual(call.method, "take")) {
                    // Returns the pending result map, or null if none is waiting or it was already
                    // taken.
                    Map map = owner.attributes;
                    result.success(map);
                    // Cleared after replying, so a second "take" returns null until another file
                    // is read.
                    owner.attributes = null;
                    return;
                }
                result.notImplemented();
                return;
            default:
                MainActivity activity = this.activity;
                Intrinsics.checkNotNullParameter(call, "call");
                String str = call.method;
                if (str != null) {
                    // Switches on the string's hash as a fast preselect. The equals check inside
                    // each case confirms the match, and any hash hit that fails equals breaks out
                    // to notImplemented.
                    switch (str.hashCode()) {
                        case 3540994:
                            if (str.equals("stop")) {
                                Intrinsics.checkNotNullParameter(activity, "context");
                                activity.stopService(new Intent(activity, BelbetraMeshService.class));
                                result.success(Boolean.TRUE);
                                return;
                            }
                            break;
                        case 109757538:
                            if (str.equals("start")) {
                                try {
                                    Intrinsics.checkNotNullParameter(activity, "context");
                                    Intent intent = new Intent(activity, BelbetraMeshService.class);
                                    // From API 26 a background start of a service is restricted,
                                    // so the helper's foreground start is used there and plain
                                    // startService below.
                                    if (Build.VERSION.SDK_INT >= 26) {
                                        ContextHelper.startForegroundService(activity, intent);
                                    } else {
                                        activity.startService(intent);
                                    }
                                    result.success(Boolean.TRUE);
                                    return;
                                } catch (Exception e) {
                                    // Start failures are reported as "start_failed" with the
                                    // exception message, which may be null, and no details.
                                    String message = e.getMessage();
                                    result.error("start_failed", message, null);
                                    return;
                                }
                            }
                            break;
                        case 971005237:
                            if (str.equals("isRunning")) {
                                // Replies with the service's static `running` flag as it is at the
                                // moment of the call.
                                result.success(BelbetraMeshService.running);
                                return;
                            }
                            break;
                    }
                }
                result.notImplemented();
                return;
        }
    }
}
