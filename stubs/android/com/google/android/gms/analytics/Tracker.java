// Stand-in for Google Play services analytics' Tracker (the real one dispatches through the Play
// services app, which is not on these devices). Each hit, with the values set on the tracker, is
// logged and kept in memory instead of being sent (the tests read them).
package com.google.android.gms.analytics;

import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Tracker {
    private final Map<String, String> values = new HashMap<>();
    private final List<Map<String, String>> hits = new ArrayList<>();

    Tracker(String trackingId) {
        values.put("&tid", trackingId);
    }

    public synchronized void set(String key, String value) {
        values.put(key, value);
    }

    public synchronized void send(Map<String, String> params) {
        Map<String, String> hit = new HashMap<>(values);
        hit.putAll(params);
        hits.add(hit);
        Log.d("Tracker", "hit " + hit);
    }
}
