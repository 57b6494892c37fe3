// Stand-in for Play Games Services v2 (com.google.android.gms:play-services-games-v2), AchievementsClient (made by PlayGames).
package com.google.android.gms.games;

import android.content.Intent;

import com.google.android.gms.games.achievement.AchievementBuffer;
import com.google.android.gms.tasks.Task;

public interface AchievementsClient {
    Task<Void> unlockImmediate(String id);

    Task<Boolean> incrementImmediate(String id, int numSteps);

    Task<AnnotatedData<AchievementBuffer>> load(boolean forceReload);

    Task<Intent> getAchievementsIntent();
}
