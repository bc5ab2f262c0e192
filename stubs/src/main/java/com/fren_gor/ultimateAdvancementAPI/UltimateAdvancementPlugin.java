// Stand-in for the UltimateAdvancementAPI plug-in: holds the tabs and loads each player's progression on join.
package com.fren_gor.ultimateAdvancementAPI;

import com.fren_gor.ultimateAdvancementAPI.database.TeamProgression;
import com.fren_gor.ultimateAdvancementAPI.events.PlayerLoadingCompletedEvent;
import com.fren_gor.ultimateAdvancementAPI.exceptions.UserNotLoadedException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.logging.Level;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.plugin.java.JavaPlugin;

public class UltimateAdvancementPlugin extends JavaPlugin implements Listener {

    private static UltimateAdvancementPlugin instance;

    // Tabs by namespace, in registration order.
    final Map<String, AdvancementTab> tabs = new LinkedHashMap<>();
    // Progression outlives a quit, so it is kept for the host's run like the real plug-in's database.
    private final Map<UUID, TeamProgression> teams = new HashMap<>();
    private final Set<UUID> loaded = new HashSet<>();

    public UltimateAdvancementPlugin() {
    }

    @Override
    public void onEnable() {
        instance = this;
        Bukkit.getPluginManager().registerEvents(this, this);
    }

    static UltimateAdvancementPlugin get() {
        if (instance == null) {
            throw new IllegalStateException("UltimateAdvancementAPI is not enabled");
        }
        return instance;
    }

    TeamProgression getLoadedTeam(Player player) {
        if (!loaded.contains(player.getUniqueId())) {
            throw new UserNotLoadedException(player.getUniqueId());
        }
        return teams.get(player.getUniqueId());
    }

    @EventHandler
    public void onJoin(PlayerJoinEvent event) {
        Player player = event.getPlayer();
        // The data is ready one tick after the join, as if read from a database off the join event.
        Bukkit.getScheduler().runTaskLater(this, () -> load(player), 1L);
    }

    @EventHandler
    public void onQuit(PlayerQuitEvent event) {
        Player player = event.getPlayer();
        // Unloaded a tick later, so other quit listeners can still read the player's progression.
        Bukkit.getScheduler().runTaskLater(this, () -> unload(player), 1L);
    }

    private void load(Player player) {
        if (Bukkit.getPlayer(player.getUniqueId()) != player) {
            return; // quit again before loading
        }
        UUID id = player.getUniqueId();
        loaded.add(id);
        teams.computeIfAbsent(id, TeamProgression::new);
        PlayerLoadingCompletedEvent event = new PlayerLoadingCompletedEvent(player);
        // Each tab's own event manager gets the event first, then the server's listeners.
        for (AdvancementTab tab : new ArrayList<>(tabs.values())) {
            try {
                tab.getEventManager().callEvent(event);
            } catch (RuntimeException e) {
                getLogger().log(Level.SEVERE, "Tab " + tab.getNamespace() + " failed on loading " + player.getName(), e);
            }
        }
        Bukkit.getPluginManager().callEvent(event);
    }

    private void unload(Player player) {
        if (Bukkit.getPlayer(player.getUniqueId()) != null) {
            return; // joined again in the meantime
        }
        loaded.remove(player.getUniqueId());
        for (AdvancementTab tab : tabs.values()) {
            tab.hide(player.getUniqueId());
        }
    }
}
