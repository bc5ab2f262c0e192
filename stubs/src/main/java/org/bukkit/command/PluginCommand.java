// Stand-in for the server API (org.bukkit.command): a command declared in a plugin.yml.
package org.bukkit.command;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.plugin.Plugin;

public final class PluginCommand extends Command {

    private final Plugin owningPlugin;
    private CommandExecutor executor;
    private TabCompleter completer;

    public PluginCommand(String name, String usageMessage, String permission, String permissionMessage, Plugin owner) {
        super(name, usageMessage, permission, permissionMessage);
        this.owningPlugin = owner;
    }

    /**
     * Runs the executor as the server does: permission first, the usage lines when it returns
     * false, and an internal-error message when it throws.
     */
    @Override
    public boolean execute(CommandSender sender, String commandLabel, String[] args) {
        // Bukkit throws a CommandException for a disabled owner; this stub returns true.
        if (!owningPlugin.isEnabled() || !testPermission(sender)) {
            return true;
        }
        boolean success;
        try {
            success = executor != null && executor.onCommand(sender, this, commandLabel, args);
        } catch (Throwable ex) {
            Bukkit.getLogger().log(Level.SEVERE, "Unhandled exception executing command '" + commandLabel
                    + "' in plugin " + owningPlugin.getName(), ex);
            sender.sendMessage("\u00a7cAn internal error occurred while attempting to perform this command");
            return false;
        }
        if (!success && getUsage() != null && !getUsage().isEmpty()) {
            for (String line : getUsage().replace("<command>", commandLabel).split("\n")) {
                sender.sendMessage(line);
            }
        }
        return success;
    }

    /** The completer's answer, or the online players' names matching the last argument. */
    @Override
    public List<String> tabComplete(CommandSender sender, String alias, String[] args) {
        List<String> result = null;
        if (completer != null) {
            result = completer.onTabComplete(sender, this, alias, args);
        } else if (executor instanceof TabCompleter tab) {
            result = tab.onTabComplete(sender, this, alias, args);
        }
        // Bukkit's fallback also hides players the sender cannot see and sorts names; this does
        // neither.
        if (result == null) {
            result = new ArrayList<>();
            String last = args.length == 0 ? "" : args[args.length - 1].toLowerCase();
            for (Player p : Bukkit.getOnlinePlayers()) {
                if (p.getName().toLowerCase().startsWith(last)) {
                    result.add(p.getName());
                }
            }
        }
        return result;
    }

    public void setExecutor(CommandExecutor executor) {
        this.executor = executor;
    }

    public void setTabCompleter(TabCompleter completer) {
        this.completer = completer;
    }

    public Plugin getPlugin() {
        return owningPlugin;
    }
}
