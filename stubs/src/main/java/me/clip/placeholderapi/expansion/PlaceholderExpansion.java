// Stand-in for PlaceholderAPI's PlaceholderExpansion: a placeholder provider registered under its identifier.
package me.clip.placeholderapi.expansion;

import java.util.Collections;
import java.util.List;

import me.clip.placeholderapi.PlaceholderAPIPlugin;

import org.bukkit.entity.Player;

public abstract class PlaceholderExpansion {

    public abstract String getIdentifier();

    public abstract String getAuthor();

    public abstract String getVersion();

    /** Whether the expansion stays registered across PlaceholderAPI reloads (none happen here). */
    public boolean persist() {
        return false;
    }

    public List<String> getPlaceholders() {
        return Collections.emptyList();
    }

    /** The value for %identifier_params%, or null when params is unknown. */
    public String onPlaceholderRequest(Player player, String params) {
        return null;
    }

    public boolean register() {
        PlaceholderAPIPlugin papi = PlaceholderAPIPlugin.getInstance();
        return papi != null && papi.registerExpansion(this);
    }
}
