/*
 * Checks that AdHelper, started by AppActivity, reports reward, interstitial and native ad events
 * to the game script on the GL thread and to StatisticsEventMgr. Both are read back from the logs
 * under those tags.
 */
package org.cocos2dx.javascript;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

// Name order: the first test sees the ads before the app's start.
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
@RunWith(RobolectricTestRunner.class)
public class AppActivityTest {

    private static List<String> logs(String tag) {
        return ShadowLog.getLogsForTag(tag).stream().map(log -> log.msg).collect(Collectors.toList());
    }

    /**
     * Queues a countdown on the GL thread and waits up to five seconds for it, so work queued
     * there earlier has run before the logs are read.
     */
    private static void finishGLThreadWork() throws InterruptedException {
        CountDownLatch done = new CountDownLatch(1);
        AppActivity.instance.runOnGLThread(done::countDown);
        assertTrue(done.await(5, TimeUnit.SECONDS));
    }

    @Test
    public void rewardVideoIsReadyOnlyAfterStartAndRewardsTheScript() throws Exception {
        // This is false before any AppActivity is created, since AdHelper.init has not run yet.
        assertFalse(AdHelper.rewardVideoIsReady());
        Robolectric.buildActivity(AppActivity.class).setup();
        assertTrue(AdHelper.rewardVideoIsReady());

        assertTrue(AdHelper.showRewardVideoAd());
        finishGLThreadWork();

        assertEquals(List.of("[GLThread] GlobalScript.rewardVideoAdCallback(true)"), logs("Cocos2dxJavascriptJavaBridge"));
        // Showing and then completing logs videoShow, the video_gift event and videoComplete, in
        // that order.
        assertEquals(List.of("videoShow", "event video_gift", "videoComplete"), logs("StatisticsEventMgr"));
        // Still ready after being shown once.
        assertTrue(AdHelper.rewardVideoIsReady());
    }

    @Test
    public void startedAppPassesInterstitialAndNativeAdCallbacksToTheScript() throws Exception {
        Robolectric.buildActivity(AppActivity.class).setup();
        // Both callbacks reach the script on the GL thread, so their logs appear only after
        // finishGLThreadWork.
        AdHelper.interstitialVideoAdCallback();
        AdHelper.nativeAdClickedCallback();
        finishGLThreadWork();

        assertEquals(List.of("[GLThread] GlobalScript.fullScreenVideoAdCallback()", "[GLThread] GlobalScript.nativeAdClickCallback()"),
                logs("Cocos2dxJavascriptJavaBridge"));
    }
}
