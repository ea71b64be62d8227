// Stand-in for the game's statistics service: records (logs) each event it is given.
package com.ae.game;

import android.util.Log;

public class StatisticsEventMgr {
    private static void record(String event) {
        Log.i("StatisticsEventMgr", event);
    }

    public static void videoComplete() {
        record("videoComplete");
    }

    public static void videoClick() {
        record("videoClick");
    }

    public static void videoShow() {
        record("videoShow");
    }

    public static void onEvent(String event) {
        record("event " + event);
    }
}
