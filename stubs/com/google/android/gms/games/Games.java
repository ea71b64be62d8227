// Stand-in for Play Games: its API token and scopes, achievements, leaderboards and sign-out, kept
// on this device; no Games server is reached.
package com.google.android.gms.games;

import android.app.Activity;

import com.google.android.gms.auth.api.signin.Device;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.games.achievement.Achievements;

public final class Games {
    public static final Api API = new Api();
    public static final Scope SCOPE_GAMES = new Scope("https://www.googleapis.com/auth/games");
    public static final Scope SCOPE_GAMES_LITE = new Scope("https://www.googleapis.com/auth/games_lite");
    public static final Achievements Achievements = new Achievements();

    public static void signOut(GoogleApiClient client) {
        Device.signOut();
        client.disconnect();
    }

    public static LeaderboardsClient getLeaderboardsClient(Activity activity, GoogleSignInAccount account) {
        return new LeaderboardsClient();
    }
}
