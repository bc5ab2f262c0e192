// Stand-in for the server API (org.bukkit.permissions): permissions a plug-in sets on a player.
package org.bukkit.permissions;

import java.util.LinkedHashMap;
import java.util.Map;

import org.bukkit.plugin.Plugin;

public class PermissionAttachment {

    private final Plugin plugin;
    private final Map<String, Boolean> permissions = new LinkedHashMap<>();

    public PermissionAttachment(Plugin plugin) {
        this.plugin = plugin;
    }

    public Plugin getPlugin() {
        return plugin;
    }

    /**
     * This only records the value, whereas Bukkit also recalculates the player's permissions at
     * once.
     */
    public void setPermission(String name, boolean value) {
        permissions.put(name.toLowerCase(), value);
    }

    public void unsetPermission(String name) {
        permissions.remove(name.toLowerCase());
    }

    public Map<String, Boolean> getPermissions() {
        return new LinkedHashMap<>(permissions);
    }
}
