// Stand-in for Play Games Services v2 (com.google.android.gms:play-services-games-v2), AchievementBuffer: a real AbstractDataBuffer
// (play-services-base) over a list instead of a DataHolder.
package com.google.android.gms.games.achievement;

import com.google.android.gms.common.data.AbstractDataBuffer;

import java.util.List;

public final class AchievementBuffer extends AbstractDataBuffer<Achievement> {
    private final List<Achievement> achievements;

    public AchievementBuffer(List<Achievement> achievements) {
        super(null);
        this.achievements = achievements;
    }

    @Override
    public int getCount() {
        return achievements.size();
    }

    @Override
    public Achievement get(int position) {
        return achievements.get(position);
    }
}
