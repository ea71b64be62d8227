/*
 * Checks the Google sign-in and Play Games helpers under Robolectric, where Device.chooseAccount
 * builds the result a sign-in screen returns for a chosen account. Each test starts signed out and
 * records callbacks as lines of events. The request codes seen are 1874 for Google sign-in, 9001
 * for games sign-in, 100 for achievements and 101 for the leaderboard. Activity results then map
 * to statuses: 100 after 9001, 101 after 100 and 102 after 101.
 */
package com.pridelio.rinzzgplib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.google.android.gms.auth.api.signin.Device;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.common.ConnectionResult;
import com.google.firebase.auth.FirebaseAuth;
import com.pridelio.libgooglepay.R;
import com.pridelio.rinzzgplib.callback.ActivityResultBack;
import com.pridelio.rinzzgplib.callback.ConnectBack;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class PlayGamesTest {
    private final List<String> events = new ArrayList<>();
    private final ActivityResultBack back = status -> events.add("status " + status);
    private Activity activity;

    private final PridelioGoogleSignIn.LogInSuccessCallBack login = new PridelioGoogleSignIn.LogInSuccessCallBack() {
        public void onLogInSuccess(String userId, String userName, String email) { events.add("login " + userId + " " + userName + " " + email); }
        public void onLoginFail() { events.add("login failed"); }
    };

    private final ConnectBack connectBack = new ConnectBack() {
        public void onSuccess(Bundle bundle) { events.add("connected"); }
        public void onFailed(ConnectionResult connectionResult) { events.add("connection failed"); }
    };

    @Before
    public void startWithNoAccount() {
        // Starting signed out lets tests that need no account reach the failure paths.
        Device.signOut();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    /**
     * Pops the next screen started for result and requires the given request code; it throws if
     * none was started.
     */
    private Intent screen(int requestCode) {
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(requestCode, started.requestCode);
        return started.intent;
    }

    private void signInWithGoogle() {
        PridelioGoogleSignIn.signIn(activity, "web-client-id", login);
        // The picked account's email and name come back in the 1874 result.
        PridelioGoogleSignIn.onActivityResult(1874, Activity.RESULT_OK, Device.chooseAccount(screen(1874), "player@example.com", "Player One"));
    }

    private void signInToGames() {
        PridelioGPlaySDK.init(activity);
        PridelioGPlaySDK.getConnentBack(connectBack);
        PridelioGPlaySDK.signInClicked();
        Intent result = Device.chooseAccount(screen(9001), "player@example.com", "Player One");
        PridelioGPlaySDK.onActivityResult(9001, Activity.RESULT_OK, result, back);
    }

    @Test
    public void googleSignInReachesFirebase() {
        signInWithGoogle();
        // The login line carries the Firebase user's uid, then the chosen display name and email.
        assertEquals(List.of("login " + FirebaseAuth.getInstance().getCurrentUser().getUid() + " Player One player@example.com"), events);
        // A cancelled 1874 result reports login failed instead.
        PridelioGoogleSignIn.onActivityResult(1874, Activity.RESULT_CANCELED, null);
        assertEquals("login failed", events.get(1));
    }

    @Test
    public void gamesSignInWithoutAccountFailsAndShowsTheError() {
        PridelioGPlaySDK.init(activity);
        PridelioGPlaySDK.getConnentBack(connectBack);
        PridelioGPlaySDK.signInClicked();
        screen(9001);
        PridelioGPlaySDK.onActivityResult(9001, Activity.RESULT_CANCELED, null, back);

        // A cancelled 9001 result still reports status 100, after the connection failure, and
        // shows signin_failure.
        assertEquals(List.of("connection failed", "status 100"), events);
        assertEquals(activity.getString(R.string.signin_failure), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertFalse(PridelioGPlaySDK.getIsGpLoginSuccess());
        PridelioGPlaySDK.unlockAchievement("ach_first_win", status -> events.add("unlock status " + status));
        PridelioGPlaySDK.showAchievement();
        // Unlocking while signed out reports status 4, and showAchievement only repeats the
        // connection failure without opening a screen.
        assertEquals(List.of("connection failed", "status 100", "unlock status 4", "connection failed"), events);
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
    }

    @Test
    public void connectionFailureWithoutResolutionShowsTheFallbackMessage() {
        ConnectionResult result = new ConnectionResult(ConnectionResult.SIGN_IN_REQUIRED, "Sign in required", null);
        // SIGN_IN_REQUIRED built with a null PendingIntent has no resolution, so the fallback
        // alert shows and false is returned.
        assertFalse(BaseGameUtils.resolveConnectionFailure(activity, null, result, 9001, R.string.signin_other_error));
        assertEquals(activity.getString(R.string.signin_other_error), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    @Test
    public void gamesSignInConnectsAndSignsOut() {
        signInToGames();
        // connection failed comes before the screen's result, because the account is only picked
        // afterwards; 9001 then reports status 100 and connected.
        assertEquals(List.of("connection failed", "status 100", "connected"), events);
        assertTrue(PridelioGPlaySDK.getIsGpLoginSuccess());

        // onStop drops the connection and onStart restores it; after another onStop, signInClicked
        // reconnects at once.
        PridelioGPlaySDK.onStop();
        assertFalse(PridelioGPlaySDK.getIsGpLoginSuccess());
        PridelioGPlaySDK.onStart();
        assertTrue(PridelioGPlaySDK.getIsGpLoginSuccess());
        PridelioGPlaySDK.onStop();
        PridelioGPlaySDK.signInClicked();
        assertTrue(PridelioGPlaySDK.getIsGpLoginSuccess());
        // Signing out also clears GoogleSignIn's last signed-in account.
        PridelioGPlaySDK.signOutClicked();
        assertFalse(PridelioGPlaySDK.getIsGpLoginSuccess());
        assertNull(GoogleSignIn.getLastSignedInAccount(activity));
    }

    @Test
    public void achievementsAreUnlockedCountedAndShown() {
        signInToGames();
        events.clear();
        PridelioGPlaySDK.unlockAchievement("ach_first_win", status -> events.add("unlock status " + status));
        // Two increments count as two steps, which the achievement screen carries as
        // steps:ach_ten_wins.
        PridelioGPlaySDK.incrementAchievements("ach_ten_wins");
        PridelioGPlaySDK.incrementAchievements("ach_ten_wins");
        PridelioGPlaySDK.showAchievement();
        Intent shown = screen(100);
        assertEquals(List.of("ach_first_win"), shown.getStringArrayListExtra("unlocked"));
        assertEquals(2, shown.getIntExtra("steps:ach_ten_wins", 0));

        // Closing the achievements screen (100) reports 101, and closing the leaderboard screen
        // (101) reports 102.
        PridelioGPlaySDK.onActivityResult(100, Activity.RESULT_OK, null, back);
        PridelioGPlaySDK.onActivityResult(101, Activity.RESULT_OK, null, back);
        assertEquals(List.of("unlock status 0", "status 101", "status 102"), events);
    }

    @Test
    public void leaderboardShowsTheBestScoreOnlyAfterSilentSignIn() {
        // Without a Google account, silent sign-in leaves score updates and showLeaderboard with
        // no screen.
        PridelioGoogleSignIn.signInSilently(activity);
        PridelioGPlaySDK.refreshLeaderboardScore("lb_high", 9L);
        PridelioGPlaySDK.showLeaderboard("lb_high");
        assertNull(shadowOf(activity).getNextStartedActivityForResult());

        signInWithGoogle();
        PridelioGoogleSignIn.signInSilently(activity);
        PridelioGPlaySDK.refreshLeaderboardScore("lb_high", 5L);
        PridelioGPlaySDK.refreshLeaderboardScore("lb_high", 3L);
        // Scores 5 then 3 leave 5 as the shown score, so a lower later score does not replace a
        // higher one.
        PridelioGPlaySDK.showLeaderboard("lb_high");
        Intent shown = screen(101);
        assertEquals("lb_high", shown.getStringExtra("leaderboardId"));
        assertEquals(5L, shown.getLongExtra("score", 0));
    }

    @Test
    public void apiClientReportsWhetherItConnected() {
        List<Boolean> results = new ArrayList<>();
        // The callback gets false with no account and true once one is signed in.
        PridelioGoogleSignIn.initGoogleApiClient(activity, results::add);
        signInWithGoogle();
        PridelioGoogleSignIn.initGoogleApiClient(activity, results::add);
        assertEquals(List.of(false, true), results);
    }
}
