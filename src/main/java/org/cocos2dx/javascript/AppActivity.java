/*
 * Main game activity: onCreate puts this instance in a static field and starts AdHelper after the
 * Cocos2dx setup, and gameAnalyticsOnEvent passes events to StatisticsEventMgr.
 */
package org.cocos2dx.javascript;

import android.os.Bundle;

import com.ae.game.StatisticsEventMgr;

import org.cocos2dx.lib.Cocos2dxActivity;

public class AppActivity extends Cocos2dxActivity {
    public static AppActivity instance;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        instance = this;
        AdHelper.init(this);
    }

    public static void gameAnalyticsOnEvent(String event) {
        StatisticsEventMgr.onEvent(event);
    }
}
