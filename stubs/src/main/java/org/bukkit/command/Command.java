// Stand-in for the server API (org.bukkit.command): a command, with its usage and permission.
package org.bukkit.command;

import java.util.List;

public abstract class Command {

    private final String name;
    private final String usageMessage;
    private final String permission;
    private final String permissionMessage;

    protected Command(String name, String usageMessage, String permission, String permissionMessage) {
        this.name = name;
        this.usageMessage = usageMessage;
        this.permission = permission;
        this.permissionMessage = permissionMessage;
    }

    public abstract boolean execute(CommandSender sender, String commandLabel, String[] args);

    public abstract List<String> tabComplete(CommandSender sender, String alias, String[] args);

    public String getName() {
        return name;
    }

    public String getUsage() {
        return usageMessage;
    }

    public String getPermission() {
        return permission;
    }

    /** Checks the command's permission and tells the sender when it is missing. */
    public boolean testPermission(CommandSender target) {
        // Bukkit splits the permission at semicolons and passes a sender holding any one; here the
        // whole string is one node.
        if (permission == null || permission.isEmpty() || target.hasPermission(permission)) {
            return true;
        }
        target.sendMessage(permissionMessage != null ? permissionMessage
                : "\u00a7cI'm sorry, but you do not have permission to perform this command. "
                + "Please contact the server administrators if you believe that this is in error.");
        return false;
    }
}
