// Stand-in for UltimateAdvancementAPI's TeamProgression: one player's team and its progression per advancement.
package com.fren_gor.ultimateAdvancementAPI.database;

import com.fren_gor.ultimateAdvancementAPI.advancement.Advancement;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class TeamProgression {

    private final UUID member;
    // Keyed by namespace:key, so progression survives a tab registered again under the same names.
    private final Map<String, Integer> progressions = new HashMap<>();

    public TeamProgression(UUID member) {
        this.member = member;
    }

    public UUID getAMember() {
        return member;
    }

    public int getProgression(Advancement advancement) {
        return progressions.getOrDefault(advancement.getKey(), 0);
    }

    /** Stand-in internal: sets the team's progression of an advancement. */
    public void updateProgression(Advancement advancement, int progression) {
        progressions.put(advancement.getKey(), progression);
    }
}
