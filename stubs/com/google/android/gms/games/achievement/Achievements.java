// Stand-in for Play Games' achievements: keeps the ids unlocked and the steps counted; the
// achievements screen's Intent shows them.
package com.google.android.gms.games.achievement;

import android.content.Intent;

import com.google.android.gms.common.api.GoogleApiClient;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

public class Achievements {
    private final Set<String> unlocked = new LinkedHashSet<>();
    private final Map<String, Integer> steps = new HashMap<>();

    /**
     * Ignores the client and only keeps the id here, while the real API sends the unlock through
     * that client.
     */
    public void unlock(GoogleApiClient client, String id) {
        unlocked.add(id);
    }

    public void increment(GoogleApiClient client, String id, int numSteps) {
        steps.merge(id, numSteps, Integer::sum);
    }

    public Intent getAchievementsIntent(GoogleApiClient client) {
        Intent intent = new Intent("com.google.android.gms.games.SHOW_ACHIEVEMENTS")
                .putStringArrayListExtra("unlocked", new ArrayList<>(unlocked));
        for (Map.Entry<String, Integer> entry : steps.entrySet()) intent.putExtra("steps:" + entry.getKey(), entry.getValue().intValue());
        return intent;
    }
}
