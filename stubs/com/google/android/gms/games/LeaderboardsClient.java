// Stand-in for Play Games' leaderboards: each leaderboard keeps the best score submitted; its
// screen's Intent shows that score.
package com.google.android.gms.games;

import android.content.Intent;

import com.google.android.gms.tasks.Task;

import java.util.HashMap;
import java.util.Map;

public class LeaderboardsClient {
    private static final Map<String, Long> BEST_SCORES = new HashMap<>();

    LeaderboardsClient() {
    }

    public void submitScore(String leaderboardId, long score) {
        BEST_SCORES.merge(leaderboardId, score, Math::max);
    }

    public Task<Intent> getLeaderboardIntent(String leaderboardId) {
        Intent intent = new Intent("com.google.android.gms.games.SHOW_LEADERBOARD").putExtra("leaderboardId", leaderboardId);
        if (BEST_SCORES.containsKey(leaderboardId)) intent.putExtra("score", BEST_SCORES.get(leaderboardId).longValue());
        return new Task<>(intent, null);
    }
}
