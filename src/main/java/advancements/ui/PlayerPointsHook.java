/*
 * Wraps the PlayerPoints API for giving and reading a player's points. It is enabled only when
 * that plugin is present and its API could be fetched at construction. When disabled, or when an
 * API call throws, givePoints returns false and getPoints returns 0, so callers cannot tell zero
 * points from a lookup that was unavailable or failed.
 */
package advancements.ui;

import org.black_ixx.playerpoints.PlayerPoints;
import org.black_ixx.playerpoints.PlayerPointsAPI;
import org.bukkit.Bukkit;
import org.bukkit.entity.Player;

public class PlayerPointsHook {

    private PlayerPointsAPI api;
    private boolean enabled;

    public PlayerPointsHook() {
        if (Bukkit.getPluginManager().getPlugin("PlayerPoints") != null) {
            try {
                this.api = PlayerPoints.getInstance().getAPI();
                this.enabled = true;
            } catch (Exception e) {
                this.enabled = false;
            }
        } else {
            this.enabled = false;
        }
    }

    public boolean isEnabled() {
        return enabled;
    }

    public boolean givePoints(Player player, int amount) {
        if (!enabled || api == null) {
            return false;
        }
        try {
            api.give(player.getUniqueId(), amount);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    public int getPoints(Player player) {
        if (!enabled || api == null) {
            return 0;
        }
        try {
            return api.look(player.getUniqueId());
        } catch (Exception e) {
            return 0;
        }
    }
}
