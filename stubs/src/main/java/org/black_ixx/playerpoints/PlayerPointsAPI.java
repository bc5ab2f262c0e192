// Stand-in for PlayerPoints' API: point balances by player UUID, kept in memory.
package org.black_ixx.playerpoints;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;

public class PlayerPointsAPI {

    private final PlayerPoints plugin;
    private final Map<UUID, Integer> points = new HashMap<>();

    PlayerPointsAPI(PlayerPoints plugin) {
        this.plugin = plugin;
    }

    /** Adds a positive amount; false (nothing changed) for zero or less. */
    public boolean give(UUID playerId, int amount) {
        if (amount <= 0) {
            return false;
        }
        int balance = points.merge(playerId, amount, Integer::sum);
        Player player = Bukkit.getPlayer(playerId);
        plugin.getLogger().info((player != null ? player.getName() : playerId.toString()) + " now has " + balance + " points");
        return true;
    }

    public int look(UUID playerId) {
        return points.getOrDefault(playerId, 0);
    }
}
