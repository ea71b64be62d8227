/*
 * Connects a Cocos2d-x JavaScript game to IronSource rewarded video ads and reports ad events back
 * to the script. init stores the activity and starts the SDK on its UI thread; the SDK's
 * completion listener feeds rewardVideoAdCallback, which evaluates a GlobalScript call on the GL
 * thread. showRewardVideoAd depends on the activity stored by init, so init must run first. The
 * interstitial, banner and native entry points do nothing or only log.
 */
package org.cocos2dx.javascript;

import android.app.Activity;
import android.util.Log;

import com.ae.game.StatisticsEventMgr;
import com.example.libironsource.IronSourceAdsMgr;

import java.util.Timer;
import java.util.TimerTask;

import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;

public class AdHelper {
    private static Activity mActivity;
    private static Timer checkTimer = new Timer(false);

    private static TimerTask checkTask = new TimerTask() {
        @Override
        public void run() {
            log("adtag","checkTask run");
            AdHelper.checkRewardVideoIsReady();
        }};

    public static void init(Activity activity){
        mActivity = activity;
        // Callers may be on any thread, so SDK setup is posted to the activity's UI thread and
        // init returns before the SDK is ready.
        mActivity.runOnUiThread( new Runnable() {
            @Override
            public void run() {
                IronSourceAdsMgr.initSdk(mActivity, "YOUR_IRONSOURCE_APP_KEY", new IronSourceAdsMgr.onVideoComplete() {
                    @Override
                    public void onComplete(boolean isComplete) {
                        // The ad result goes to the script first; the statistics event is recorded
                        // after that.
                        rewardVideoAdCallback(isComplete);
                        StatisticsEventMgr.videoComplete();
                    }

                    @Override
                    public void onVideoClick() {
                        StatisticsEventMgr.videoClick();
                    }

                    @Override
                    public void onVideoShow() {
                        StatisticsEventMgr.videoShow();
                    }
                });
            }
        });
    }

    public static void initBannerAd()
    {

    }

    private static void initRewardVideoAd() {

    }

    private static void initInterstitialAd() {
        log("adtag","initInterstitialAd");
    }

    private static void loadNativeAd() {

    }

    private static void initNativeAd() {
        loadNativeAd();
    }


    //奖励视频是否可播放
    public static boolean rewardVideoIsReady() {
        return IronSourceAdsMgr.isReady();
    }

    public static void checkRewardVideoIsReady() {

        log("adtag","checkRewardVideoIsReady--");
    }

    //播放奖励视频
    public static boolean showRewardVideoAd() {
        // Returns true as soon as the show request is posted, not when an ad actually plays; the
        // outcome arrives later through rewardVideoAdCallback.
        mActivity.runOnUiThread(new Runnable() {
            public void run() {
                IronSourceAdsMgr.showVideo("DefaultRewardedVideo");
            }
        });
        return true;
    }

    public static void rewardVideoAdCallback(boolean clicked) {
        // The script call is queued on the GL thread, while the analytics event below runs at once
        // on the caller's thread, so the event may be sent first.
        AppActivity.instance.runOnGLThread(new Runnable() {
            @Override
            public void run() {
                // A boolean concatenates as its literal, so true yields
                // "GlobalScript.rewardVideoAdCallback(true)".
                Cocos2dxJavascriptJavaBridge.evalString("GlobalScript.rewardVideoAdCallback(" + clicked + ")");
            }
        });
        if(clicked)
        {
            AppActivity.gameAnalyticsOnEvent("video_gift");
        }
    }

    // 播放全屏视频

    public static boolean interstitialIsReady() {
        // Always false, so script code checking this never sees an interstitial as ready.
        return false;
    }

    public static void showInterstitialAd() {
        AppActivity.instance.runOnUiThread( new Runnable() {
            @Override
            public void run() {
            }
        });
    }

    public static void interstitialVideoAdCallback(){
        AppActivity.instance.runOnGLThread(new Runnable() {
            @Override
            public void run() {
              Cocos2dxJavascriptJavaBridge.evalString("GlobalScript.fullScreenVideoAdCallback()");
            }
        });
    }

    private static int dip2px(float dpValue) {
        final float scale = AppActivity.instance.getResources().getDisplayMetrics().density;

        // Adding 0.5 before truncation rounds to the nearest pixel for positive values, e.g. 50dp
        // at density 2.0 gives 100.5 and then 100.
        return (int)(dpValue * scale + 0.5f);
    }

    public static void showBannerAd() {

    }

    public static void hideBannerAd() {
        AppActivity.instance.runOnUiThread( new Runnable() {
            @Override
            public void run() {
                log("adtag","begin hideBannerAd");

            }
        });
    }

    public static void showNativeAd() {

    }

    public static void hideNativeAd() {
    }

    public static void nativeAdClickedCallback()
    {
        AppActivity.instance.runOnGLThread(new Runnable() {
            @Override
            public void run() {
              Cocos2dxJavascriptJavaBridge.evalString("GlobalScript.nativeAdClickCallback()");
            }
        });

    };

    /**
     * This overload always logs under the fixed "adtag" tag.
     */
    private static void log(String str) {
        Log.d("adtag", str);
    }

    private static void log(String tag, String str) {
        Log.d(tag, str);
    }

}
