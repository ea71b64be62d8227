/*
 * Wraps Google Play Games access in static state shared by every caller. A GoogleApiClient built
 * by getConnentBack drives the connection lifecycle, sign-in, sign-out and achievements.
 * Leaderboard calls instead use the per-account LeaderboardsClient, which onConnected sets once
 * PridelioGoogleSignIn reports a signed-in account. init must run first so that getContext and
 * _mActivity hold the host Activity, and getConnentBack must run before onStart, signInClicked or
 * showAchievement, since these use mGoogleApiClient. The host forwards its onStart, onStop and
 * onActivityResult so the client connects, disconnects and reconnects after a resolution screen,
 * while three flags decide whether a connection failure starts that screen.
 */
package com.pridelio.rinzzgplib;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.LeaderboardsClient;
import com.google.android.gms.games.PlayersClient;
import com.google.android.gms.tasks.OnSuccessListener;
import com.pridelio.libgooglepay.R;
import com.pridelio.rinzzgplib.callback.ActivityResultBack;
import com.pridelio.rinzzgplib.callback.ConnectBack;
import com.pridelio.rinzzgplib.callback.UnlockAchBack;

import java.lang.ref.WeakReference;

public class PridelioGPlaySDK {

    /**
     * Request code handed to BaseGameUtils.resolveConnectionFailure; onActivityResult matches it
     * to reconnect after the resolution screen returns, and it differs from
     * PridelioGoogleSignIn.RC_SIGN_IN (1874), so one host can forward results to both classes.
     */
    private static int RC_SIGN_IN = 9001;

    /**
     * Request codes for the achievements and leaderboard screens; onActivityResult turns them into
     * statuses 101 and 102.
     */
    private static int REQUEST_ACHIEVEMENTS_SHOW = 100;
    private static int REQUEST_LEADERBOARD_SHOW = 101;


    private static PridelioGPlaySDK instance;
    private static GoogleApiClient mGoogleApiClient;
    // Should we start the flow to sign the user in automatically on startup?
    private static boolean mAutoStartSignInFlow = true;

    // Are we currently resolving a connection failure?
    private static boolean mResolvingConnectionFailure = false;

    /**
     * Set by signInClicked so that a failure after an explicit tap still starts resolution even
     * once the automatic first attempt has been used up.
     */
    private static boolean mSignInClicked = false;


    /**
     * Held weakly so the static field does not keep the Activity alive; getContext returns null
     * before init or once the Activity is collected.
     */
    private static WeakReference<Activity> contextWeakReference;


    /**
     * Set by onConnected only when the account holds SCOPE_GAMES_LITE; the leaderboard methods
     * return early while it is null.
     */
    private static LeaderboardsClient mLeaderboardsClient;
    /**
     * Strong reference to the host, set by init and replaced by onConnected; leaderboard calls use
     * it for clients and for launching screens.
     */
    private static Activity _mActivity;
    private static PlayersClient mPlayersClient;

    private static Activity getContext() {
        if (contextWeakReference != null){
            return contextWeakReference.get();
        }
        return null;
    }

    public void setContext(Activity activity) {
        contextWeakReference = new WeakReference<>(activity);
    }

    /**
     * Returns null until getConnentBack has built the client.
     */
    public static GoogleApiClient getmGoogleApiClient() {
        getInstance();  //调用时候首先初始化
        return mGoogleApiClient;
    }

    /**
     * Always replaces any existing instance; the Activity is kept in static fields, so the
     * instance itself carries no state.
     */
    public static void init(Activity activity){
        instance = new PridelioGPlaySDK();
        getInstance().setContext(activity);

        _mActivity = activity;
    }

    //单例
    public static PridelioGPlaySDK getInstance(){
        // Double-checked creation for callers that skip init.
        if (instance == null) {
            synchronized (PridelioGPlaySDK.class) {
                if (instance == null) {
                    instance = new PridelioGPlaySDK();
                }
            }
        }
        return instance;
    }


    /**
     * Only builds the client and never connects it; connection starts from onStart, signInClicked,
     * showAchievement or a successful RC_SIGN_IN result, and each call discards the previous
     * client.
     */
    public static void getConnentBack(final ConnectBack connectBack){
        mGoogleApiClient = new GoogleApiClient.Builder(getContext())
                .addConnectionCallbacks(new GoogleApiClient.ConnectionCallbacks() {
                    @Override
                    public void onConnected(Bundle bundle) {
                        Log.i("123","onConnected");

                        // 连接成功

                        connectBack.onSuccess(bundle);

                    }
                    @Override
                    public void onConnectionSuspended(int i) {
                        // Reconnects straight away on suspension without telling connectBack.
                        Log.i("123","onConnectionSuspended");

                        // 连接丢失

                        mGoogleApiClient.connect();
                    }
                })
                .addOnConnectionFailedListener(new GoogleApiClient.OnConnectionFailedListener() {
                    @Override
                    public void onConnectionFailed(ConnectionResult connectionResult) {
                        Log.i("demo", "链接失败了");

                        // 连接失败了
                        if (mResolvingConnectionFailure) {
                            // 如果已经去解决连接失败请求，您不需要做任何操作。
                            Log.i("demo", "链接失败了  -  mResolvingConnectionFailure");
                            // While a resolution screen is already open, further failures are
                            // dropped without reaching connectBack.onFailed.
                            return;
                        } else if (mSignInClicked || mAutoStartSignInFlow) {
                            // Clearing both triggers means only one resolution per start or per
                            // tap: at startup mAutoStartSignInFlow is true, so the first failure
                            // opens resolution; a second failure with all flags false goes
                            // straight to onFailed.
                            mAutoStartSignInFlow = false;
                            mSignInClicked = false;
                            mResolvingConnectionFailure = true;


                            Log.i("demo", "链接失败了 - mAutoStartSignInFlow");

                            // 将连接结果传递给帮助类的实用方法
                            // 将解决方案的UI问题。
                            if (!BaseGameUtils.resolveConnectionFailure(getContext(), mGoogleApiClient, connectionResult, RC_SIGN_IN, R.string.signin_other_error)) {
                                // Resolution could not be launched, so the flag is cleared to keep
                                // later failures from being ignored.
                                mResolvingConnectionFailure = false;

                                Log.i("demo", "链接失败了 - Failure");
                            }
                        }
                        // Reached after a resolution attempt and when no flow is started, but not
                        // while one is already in progress.
                        connectBack.onFailed(connectionResult);
                    }
                })
                .addApi(Games.API).addScope(Games.SCOPE_GAMES)
                .build();
    }


    //1判断是否登录成功
    public static boolean getIsGpLoginSuccess(){
        if(mGoogleApiClient == null) {
            return false;
        }else{
            return mGoogleApiClient.isConnected();
        }
    }



    public static void onStart(){
        // Nothing to do when no client was built or it is already connected.
        if(mGoogleApiClient == null || getIsGpLoginSuccess()) return;
        mGoogleApiClient.connect();
    }

    public static void onStop(){
        // A null client also returns here, since getIsGpLoginSuccess reports false for it.
        if(!getIsGpLoginSuccess()) return;
        mGoogleApiClient.disconnect();
    }



    //region 活动登录回调结果

    //活动登录回调结果
    public static void onActivityResult(int requestCode, int resultCode,
                                        Intent intent, final ActivityResultBack back) {
        // Any other request code produces no callback.
        if (requestCode == REQUEST_ACHIEVEMENTS_SHOW) {
            back.onActivityResultStatus(101);
        } else if (requestCode == REQUEST_LEADERBOARD_SHOW) {
            back.onActivityResultStatus(102);
        } else if(requestCode == RC_SIGN_IN){
            back.onActivityResultStatus(100);
            // 回到我们的游戏!
            mSignInClicked = false;
            // 因为我们点按了登录按钮，如果用户
            // 取消登录流，如果其他事件
            // 发生了类似于连接断开，我们不会再尝试登录。
            mResolvingConnectionFailure = false;
            // Only on success does the flow reconnect; a cancelled or failed resolution shows an
            // error and leaves the client disconnected.
            if (resultCode == Activity.RESULT_OK) {
                mGoogleApiClient.connect();
            } else {
                // 给用户一个错误信息我们应该考虑
                // 显示其他用户恢复机制（成就界面？）
                BaseGameUtils.showActivityResultError(getContext(),
                        requestCode, resultCode, R.string.signin_failure);
            }
        }
    }

    //endregion 活动登录回调结果


    //通过 google play 登录
    public static void signInClicked()
    {
        // The flag lets onConnectionFailed open resolution for this attempt even after the
        // automatic flow has been used.
        mSignInClicked = true;
        mGoogleApiClient.connect();
    }

    //通过 google play 登出
    public static void signOutClicked()
    {
        // Sign-out is skipped unless connected.
        if(!getIsGpLoginSuccess()) return;
        mSignInClicked = false;
        Games.signOut(mGoogleApiClient);
    }

    //region  成就相关

    //解锁成就
    public static void unlockAchievement(String achievementID, final UnlockAchBack back) {
        // Status 0 is reported right after the unlock is issued, without waiting for any result.
        if (mGoogleApiClient != null && mGoogleApiClient.isConnected()) {
            Games.Achievements.unlock(mGoogleApiClient, achievementID);
            back.onConnectStatus(0);

        }  else {
            back.onConnectStatus(ConnectionResult.SIGN_IN_REQUIRED);
        }
    }

    //增加成就ID计数
    public static void incrementAchievements(String achievementId) {
        // Each call raises the achievement by one step.
        if(!getIsGpLoginSuccess()) return;
        if (mGoogleApiClient != null && mGoogleApiClient.isConnected()) {
            Games.Achievements.increment(mGoogleApiClient, achievementId, 1);
        }
    }

    //开放接口方法，打开游戏附带的默认游戏成就列表
    public static void showAchievement() {
        if(mGoogleApiClient == null) return;

        if (mGoogleApiClient != null && mGoogleApiClient.isConnected()) {
            // When not connected, this only retries the connection, so the caller must ask again
            // to see the screen.
            getContext().startActivityForResult(Games.Achievements.getAchievementsIntent(mGoogleApiClient), REQUEST_ACHIEVEMENTS_SHOW);
        }else{
            //尝试重启google登录
            mGoogleApiClient.connect();
        }
    }

    //endregion  成就相关

    //region 排行榜

    //刷新某个排行榜得分 id:排行榜id score:得分
    public static void refreshLeaderboardScore(String id,Long score){
        // Gated on the silent sign-in flag rather than mGoogleApiClient; a client is then fetched
        // for the last signed-in account to submit the score.
        if(!PridelioGoogleSignIn.getIsSignInSuccessful()) return;
        if (mLeaderboardsClient == null){
            return;
        }
        Games.getLeaderboardsClient(_mActivity, GoogleSignIn.getLastSignedInAccount(_mActivity)).submitScore(id, score);
    }

    //展示某个排行榜 id:排行榜ID
    public static void showLeaderboard(String id){
        if(!PridelioGoogleSignIn.getIsSignInSuccessful()) return;
        if (mLeaderboardsClient == null){
            return;
        }
        // The intent arrives asynchronously and the screen opens only on success; a failed lookup
        // ends silently.
        Games.getLeaderboardsClient(_mActivity, GoogleSignIn.getLastSignedInAccount(_mActivity))
                .getLeaderboardIntent(id)
                .addOnSuccessListener(new OnSuccessListener<Intent>() {
                    @Override
                    public void onSuccess(Intent intent) {
                        _mActivity.startActivityForResult(intent, REQUEST_LEADERBOARD_SHOW);
                    }
                });
    }

    //endregion 排行榜


    public static void onConnected(Activity activity, GoogleSignInAccount googleSignInAccount){
        // Called from PridelioGoogleSignIn.signInSilently; without SCOPE_GAMES_LITE the
        // leaderboard client is cleared, which disables both leaderboard methods.
        if(GoogleSignIn.hasPermissions(
                googleSignInAccount,
                Games.SCOPE_GAMES_LITE)){
            _mActivity = activity;
            mLeaderboardsClient = Games.getLeaderboardsClient(activity, googleSignInAccount);
        }else{
            mLeaderboardsClient = null;
        }

    }



}
