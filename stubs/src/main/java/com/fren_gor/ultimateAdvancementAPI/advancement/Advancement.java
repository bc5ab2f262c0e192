// Stand-in for UltimateAdvancementAPI's Advancement: display, goal and per-player progression.
package com.fren_gor.ultimateAdvancementAPI.advancement;

import com.fren_gor.ultimateAdvancementAPI.AdvancementTab;
import com.fren_gor.ultimateAdvancementAPI.advancement.display.AdvancementDisplay;
import com.fren_gor.ultimateAdvancementAPI.database.TeamProgression;

import org.bukkit.entity.Player;

/**
 * Holds an advancement's tab, key, display and goal, and reads or writes progression through the
 * player's team; getKey here returns a plain "namespace:key" String, while the real API returns an
 * AdvancementKey.
 */
public abstract class Advancement {

    private final AdvancementTab tab;
    private final String key;
    private final AdvancementDisplay display;
    private final int maxProgression;

    Advancement(AdvancementTab tab, String key, AdvancementDisplay display, int maxProgression) {
        if (maxProgression < 1) {
            throw new IllegalArgumentException("maxProgression of " + key + " must be at least 1");
        }
        this.tab = tab;
        this.key = key;
        this.display = display;
        this.maxProgression = maxProgression;
    }

    public AdvancementTab getTab() {
        return tab;
    }

    /** The full key, namespace:key. */
    public String getKey() {
        return tab.getNamespace() + ":" + key;
    }

    public AdvancementDisplay getDisplay() {
        return display;
    }

    public int getMaxProgression() {
        return maxProgression;
    }

    public int getProgression(Player player) {
        return tab.getTeam(player).getProgression(this);
    }

    public boolean isGranted(Player player) {
        return getProgression(player) >= maxProgression;
    }

    /** Adds one step; reaching maxProgression grants the advancement. */
    public void incrementProgression(Player player) {
        TeamProgression team = tab.getTeam(player);
        team.updateProgression(this, Math.min(maxProgression, team.getProgression(this) + 1));
    }

    public void grant(Player player) {
        tab.getTeam(player).updateProgression(this, maxProgression);
    }

    public void revoke(Player player) {
        tab.getTeam(player).updateProgression(this, 0);
    }

    public boolean isVisible(Player player) {
        return isVisible(tab.getTeam(player));
    }

    public boolean isVisible(TeamProgression team) {
        return true;
    }
}
