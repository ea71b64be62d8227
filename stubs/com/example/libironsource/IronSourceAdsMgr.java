// Stand-in for the IronSource ads module: one rewarded video is loaded at a time; showing it plays
// it to its end at once and loads the next. No ad network is reached.
package com.example.libironsource;

import android.app.Activity;
import android.util.Log;

public class IronSourceAdsMgr {
    public interface onVideoComplete {
        void onComplete(boolean isComplete);
        void onVideoClick();
        void onVideoShow();
    }

    private static onVideoComplete listener;
    private static boolean loaded = false;

    public static void initSdk(Activity activity, String appKey, onVideoComplete videoListener) {
        listener = videoListener;
        loaded = true;
        Log.d("IronSourceAdsMgr", "initSdk " + appKey + ": rewarded video loaded");
    }

    public static boolean isReady() {
        return loaded;
    }

    public static void showVideo(String placement) {
        if (!loaded) {
            Log.d("IronSourceAdsMgr", "no rewarded video loaded for " + placement);
            if (listener != null) listener.onComplete(false);
            return;
        }
        loaded = false;
        listener.onVideoShow();
        listener.onComplete(true);
        loaded = true;
    }
}
