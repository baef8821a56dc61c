// Stand-in for the dev.dev7.lib.v2ray tunnel library, which is not served: only what the app calls.
// It opens no tunnel: start reports CONNECTING, a second later CONNECTED, then broadcasts the
// statistics each second (real elapsed time, no traffic) until stop reports DISCONNECTED.
package dev.dev7.lib.v2ray;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import dev.dev7.lib.v2ray.utils.V2rayConfigs;
import dev.dev7.lib.v2ray.utils.V2rayConstants.CONNECTION_STATES;

import java.util.Locale;

public class V2rayController {
    private static Handler handler;
    private static Context appContext;
    private static long startTime;

    public static void init(Context context, int iconResource, String appName) {
        handler = new Handler(Looper.getMainLooper());
        appContext = context.getApplicationContext();
    }

    public static CONNECTION_STATES getConnectionState() {
        return V2rayConfigs.connectionState;
    }

    public static void startV2ray(Context context, String remark, String config) {
        report(CONNECTION_STATES.CONNECTING);
        startTime = SystemClock.elapsedRealtime() + 1000;
        handler.postDelayed(V2rayController::tick, 1000);
    }

    private static void tick() {
        report(CONNECTION_STATES.CONNECTED);
        handler.postDelayed(V2rayController::tick, 1000);
    }

    public static void stopV2ray(Context context) {
        handler.removeCallbacksAndMessages(null);
        report(CONNECTION_STATES.DISCONNECTED);
    }

    private static void report(CONNECTION_STATES state) {
        V2rayConfigs.connectionState = state;
        long seconds = state == CONNECTION_STATES.CONNECTED ? (SystemClock.elapsedRealtime() - startTime) / 1000 : 0;
        appContext.sendBroadcast(new Intent("V2RAY_SERVICE_STATICS_INTENT")
                .putExtra("CONNECTION_STATE_EXTRA", state)
                .putExtra("SERVICE_DURATION_EXTRA", String.format(Locale.US, "%02d:%02d:%02d", seconds / 3600, seconds / 60 % 60, seconds % 60))
                .putExtra("UPLOAD_SPEED_EXTRA", "0 B/s")
                .putExtra("DOWNLOAD_SPEED_EXTRA", "0 B/s"));
    }
}
