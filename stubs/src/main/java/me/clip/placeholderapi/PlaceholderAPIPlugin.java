// Stand-in for the PlaceholderAPI plug-in: holds the registered expansions by identifier.
package me.clip.placeholderapi;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import me.clip.placeholderapi.expansion.PlaceholderExpansion;

import org.bukkit.plugin.java.JavaPlugin;

public class PlaceholderAPIPlugin extends JavaPlugin {

    private static PlaceholderAPIPlugin instance;

    private final Map<String, PlaceholderExpansion> expansions = new HashMap<>();

    public PlaceholderAPIPlugin() {
    }

    @Override
    public void onEnable() {
        instance = this;
    }

    public static PlaceholderAPIPlugin getInstance() {
        return instance;
    }

    /** Registers the expansion under its identifier, replacing one already there. */
    public boolean registerExpansion(PlaceholderExpansion expansion) {
        String identifier = expansion.getIdentifier();
        if (identifier == null || identifier.isEmpty() || identifier.contains("_") || identifier.contains("%")) {
            getLogger().warning("Expansion with invalid identifier '" + identifier + "' not registered");
            return false;
        }
        expansions.put(identifier.toLowerCase(Locale.ROOT), expansion);
        getLogger().info("Registered expansion: " + identifier + " [" + expansion.getVersion() + "] by "
            + expansion.getAuthor());
        return true;
    }

    PlaceholderExpansion getExpansion(String identifier) {
        return expansions.get(identifier.toLowerCase(Locale.ROOT));
    }
}
