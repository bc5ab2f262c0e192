// Stand-in for the server API (org.bukkit): the static front of the stand-in host.
package org.bukkit;

import java.util.Collection;
import java.util.List;
import java.util.UUID;
import java.util.logging.Logger;

import org.bukkit.command.CommandSender;
import org.bukkit.command.ConsoleCommandSender;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.ServicesManager;
import org.bukkit.scheduler.BukkitScheduler;

import host.Host;

public final class Bukkit {

    private Bukkit() {
    }

    private static Host host() {
        Host host = Host.current();
        if (host == null) {
            throw new IllegalStateException("No server is running");
        }
        return host;
    }

    public static PluginManager getPluginManager() {
        return host().getPluginManager();
    }

    public static BukkitScheduler getScheduler() {
        return host().getScheduler();
    }

    public static ServicesManager getServicesManager() {
        return host().getServicesManager();
    }

    public static ConsoleCommandSender getConsoleSender() {
        return host().getConsole();
    }

    /** The server's logger; before any server starts, a logger of the same format. */
    public static Logger getLogger() {
        return Host.current() == null ? Host.logger(null) : host().getLogger();
    }

    public static Collection<? extends Player> getOnlinePlayers() {
        return host().getOnlinePlayers();
    }

    /** Exact name first (any case), else the online player whose name starts with it most closely. */
    public static Player getPlayer(String name) {
        Player exact = getPlayerExact(name);
        if (exact != null) {
            return exact;
        }
        Player found = null;
        int delta = Integer.MAX_VALUE;
        for (Player p : host().getOnlinePlayers()) {
            if (p.getName().toLowerCase().startsWith(name.toLowerCase()) && p.getName().length() - name.length() < delta) {
                found = p;
                delta = p.getName().length() - name.length();
            }
        }
        return found;
    }

    public static Player getPlayer(UUID id) {
        for (Player p : host().getOnlinePlayers()) {
            if (p.getUniqueId().equals(id)) {
                return p;
            }
        }
        return null;
    }

    public static Player getPlayerExact(String name) {
        for (Player p : host().getOnlinePlayers()) {
            if (p.getName().equalsIgnoreCase(name)) {
                return p;
            }
        }
        return null;
    }

    public static World getWorld(String name) {
        for (World w : host().getWorlds()) {
            if (w.getName().equalsIgnoreCase(name)) {
                return w;
            }
        }
        return null;
    }

    public static List<World> getWorlds() {
        return host().getWorlds();
    }

    public static Inventory createInventory(InventoryHolder holder, int size, String title) {
        // The holder is ignored here, while Bukkit keeps it as the inventory's holder.
        return new Inventory(org.bukkit.event.inventory.InventoryType.CHEST, size, title);
    }

    public static boolean dispatchCommand(CommandSender sender, String commandLine) {
        return host().dispatch(sender, commandLine);
    }

    /** Sends the message to every online player and logs it; returns how many players got it. */
    public static int broadcastMessage(String message) {
        // Bukkit sends only to holders of bukkit.broadcast.user, which players have by default;
        // here every online player gets it, and the count is all online players.
        getLogger().info(message);
        for (Player p : host().getOnlinePlayers()) {
            p.sendMessage(message);
        }
        return host().getOnlinePlayers().size();
    }
}
