// Stand-in for Firebase Analytics (needs Google Play services and Google's servers, not available here):
// logEvent only writes the event to logcat and sends nothing anywhere.
package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

public final class FirebaseAnalytics {
    private static final String TAG = "FirebaseAnalytics";
    private static FirebaseAnalytics instance;

    private FirebaseAnalytics() {
    }

    public static synchronized FirebaseAnalytics getInstance(Context context) {
        if (instance == null) instance = new FirebaseAnalytics();
        return instance;
    }

    @SuppressWarnings("deprecation") // Bundle.get(String) is the only untyped getter
    public void logEvent(String name, Bundle params) {
        StringBuilder sb = new StringBuilder("logEvent ").append(name).append(" {");
        if (params != null) {
            boolean first = true;
            for (String key : params.keySet()) {
                if (!first) sb.append(", ");
                sb.append(key).append('=').append(params.get(key));
                first = false;
            }
        }
        Log.i(TAG, sb.append('}').toString());
    }
}
