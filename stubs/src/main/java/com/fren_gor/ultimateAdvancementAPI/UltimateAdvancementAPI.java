// Stand-in for UltimateAdvancementAPI's entry point: creates and removes tabs by namespace.
package com.fren_gor.ultimateAdvancementAPI;

import com.fren_gor.ultimateAdvancementAPI.advancement.Advancement;
import com.fren_gor.ultimateAdvancementAPI.advancement.BaseAdvancement;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import org.bukkit.entity.Player;
import org.bukkit.plugin.Plugin;

public final class UltimateAdvancementAPI {

    private final Plugin plugin;
    private final UltimateAdvancementPlugin host;

    private UltimateAdvancementAPI(Plugin plugin, UltimateAdvancementPlugin host) {
        this.plugin = plugin;
        this.host = host;
    }

    public static UltimateAdvancementAPI getInstance(Plugin plugin) {
        return new UltimateAdvancementAPI(Objects.requireNonNull(plugin, "plugin"), UltimateAdvancementPlugin.get());
    }

    public AdvancementTab createAdvancementTab(String namespace) {
        // A namespace that is already taken throws IllegalArgumentException in this stub, while
        // UltimateAdvancementAPI throws its own DuplicatedException.
        if (host.tabs.containsKey(namespace)) {
            throw new IllegalArgumentException("A tab with namespace '" + namespace + "' already exists");
        }
        AdvancementTab tab = new AdvancementTab(host, namespace);
        host.tabs.put(namespace, tab);
        host.getLogger().info("Tab '" + namespace + "' created by " + plugin.getName());
        return tab;
    }

    public void unregisterAdvancementTab(String namespace) {
        AdvancementTab tab = host.tabs.remove(namespace);
        if (tab != null) {
            tab.dispose();
            host.getLogger().info("Tab '" + namespace + "' unregistered");
        }
    }

    /**
     * Stand-in only (for the runner's tab verb): each advancement the player sees, root first, as
     * {@code ns:key "title" parent=ns:key|- progress/goal granted|not granted}.
     */
    public static List<String> describeTabs(Player player) {
        List<String> lines = new ArrayList<>();
        for (AdvancementTab tab : UltimateAdvancementPlugin.get().tabs.values()) {
            if (!tab.isShownTo(player)) {
                continue;
            }
            for (Advancement adv : tab.getAdvancements()) {
                if (!adv.isVisible(player)) {
                    continue;
                }
                String parent = adv instanceof BaseAdvancement base ? base.getParent().getKey() : "-";
                lines.add(adv.getKey() + " \"" + adv.getDisplay().getTitle() + "\" parent=" + parent + " "
                    + adv.getProgression(player) + "/" + adv.getMaxProgression() + " "
                    + (adv.isGranted(player) ? "granted" : "not granted"));
            }
        }
        return lines;
    }
}
