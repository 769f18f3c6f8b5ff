package com.normevo.plugins;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.robolectric.shadows.ShadowLog;

import java.util.List;
import java.util.Map;

// Reads what the plug-ins hand the host: the answer's data, and the events the host stand-in logs.
public class HostEvents {
    public static Object answer(Map<String, Object> response, String key) {
        return ((Map<?, ?>) response.get("data")).get(key);
    }

    public static int count() {
        return ShadowLog.getLogsForTag("NativeActionCoordinator").size();
    }

    // Runs the main looper until an event after the first `before` arrives, and returns it as "event payload".
    public static String next(int before) throws InterruptedException {
        for (int i = 0; i < 1000 && count() <= before; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("NativeActionCoordinator");
        return logs.size() > before ? logs.get(before).msg : null;
    }
}
