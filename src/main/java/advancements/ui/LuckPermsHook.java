/*
 * Grants and revokes a player's permissions by running LuckPerms console commands, but only if a
 * plugin named LuckPerms was present when the hook was built. Each method returns false when that
 * plugin is unavailable or dispatching throws, and true otherwise.
 */
package advancements.ui;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;

public class LuckPermsHook {

    private boolean available;

    public LuckPermsHook() {
        // Checked once here, so a plugin loaded or removed later does not change this flag.
        this.available = Bukkit.getPluginManager().getPlugin("LuckPerms") != null;
    }

    public boolean isAvailable() {
        return available;
    }

    public boolean grantPermission(Player player, String permission) {
        if (!available) {
            return false;
        }
        try {
            String cmd = "lp user " + player.getName() + " permission set " + permission + " true";
            Bukkit.dispatchCommand(Bukkit.getConsoleSender(), cmd);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    public boolean revokePermission(Player player, String permission) {
        if (!available) {
            return false;
        }
        try {
            String cmd = "lp user " + player.getName() + " permission unset " + permission;
            Bukkit.dispatchCommand(Bukkit.getConsoleSender(), cmd);
            return true;
        } catch (Exception e) {
            return false;
        }
    }
}
