// Stand-in for UltimateAdvancementAPI's AdvancementTab: one tab's advancements, viewers and event manager.
package com.fren_gor.ultimateAdvancementAPI;

import com.fren_gor.eventManagerAPI.EventManager;
import com.fren_gor.ultimateAdvancementAPI.advancement.Advancement;
import com.fren_gor.ultimateAdvancementAPI.advancement.BaseAdvancement;
import com.fren_gor.ultimateAdvancementAPI.advancement.RootAdvancement;
import com.fren_gor.ultimateAdvancementAPI.database.TeamProgression;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import org.bukkit.entity.Player;

public class AdvancementTab {

    private final UltimateAdvancementPlugin host;
    private final String namespace;
    private final EventManager eventManager = new EventManager();
    // Root first, then the base advancements in registration order.
    private final List<Advancement> advancements = new ArrayList<>();
    private final Set<UUID> viewers = new HashSet<>();
    private boolean disposed;

    AdvancementTab(UltimateAdvancementPlugin host, String namespace) {
        this.host = host;
        this.namespace = namespace;
    }

    public String getNamespace() {
        return namespace;
    }

    public EventManager getEventManager() {
        return eventManager;
    }

    public void registerAdvancements(RootAdvancement root, BaseAdvancement... others) {
        checkNotDisposed();
        if (!advancements.isEmpty()) {
            throw new IllegalStateException("Tab '" + namespace + "' is already initialised");
        }
        if (root.getTab() != this) {
            throw new IllegalArgumentException("Root " + root.getKey() + " belongs to another tab");
        }
        // The tab must be one tree: unique keys, and every parent is the root or registered here too.
        Set<String> keys = new HashSet<>();
        keys.add(root.getKey());
        for (BaseAdvancement adv : others) {
            if (adv.getTab() != this || !keys.add(adv.getKey())) {
                throw new IllegalArgumentException("Advancement " + adv.getKey() + " is duplicated or belongs to another tab");
            }
        }
        List<Advancement> all = new ArrayList<>();
        all.add(root);
        Collections.addAll(all, others);
        for (BaseAdvancement adv : others) {
            if (!all.contains(adv.getParent())) {
                throw new IllegalArgumentException("Parent of " + adv.getKey() + " is not registered in tab '" + namespace + "'");
            }
        }
        advancements.addAll(all);
    }

    public void showTab(Player... players) {
        checkNotDisposed();
        if (advancements.isEmpty()) {
            throw new IllegalStateException("Tab '" + namespace + "' has no registered advancements");
        }
        // This stub only loads each player's team and records the viewer. The library's showTab
        // also sends the tab's advancements to each player, which this stub never does.
        for (Player player : players) {
            host.getLoadedTeam(player);
            viewers.add(player.getUniqueId());
        }
    }

    /** Stand-in internal: the player's progression, or UserNotLoadedException. */
    public TeamProgression getTeam(Player player) {
        return host.getLoadedTeam(player);
    }

    boolean isShownTo(Player player) {
        return viewers.contains(player.getUniqueId());
    }

    List<Advancement> getAdvancements() {
        return advancements;
    }

    void hide(UUID playerId) {
        viewers.remove(playerId);
    }

    void dispose() {
        disposed = true;
        viewers.clear();
    }

    private void checkNotDisposed() {
        if (disposed) {
            throw new IllegalStateException("Tab '" + namespace + "' was unregistered");
        }
    }
}
