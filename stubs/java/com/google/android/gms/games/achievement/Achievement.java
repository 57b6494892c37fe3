// Stand-in for Play Games Services v2 (com.google.android.gms:play-services-games-v2), Achievement: a Freezable, so the real
// DataBufferUtils.freezeAndClose (play-services-base) can copy it out of an AchievementBuffer.
package com.google.android.gms.games.achievement;

import com.google.android.gms.common.data.Freezable;

public interface Achievement extends Freezable<Achievement> {
    int STATE_UNLOCKED = 0;
    int STATE_REVEALED = 1;

    String getAchievementId();

    String getName();

    int getState();
}
