// Stand-in for the LuckPerms plug-in: only its console command lp user <name> permission set|unset <node>.
package net.luckperms.plugin;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.permissions.PermissionAttachment;
import org.bukkit.plugin.java.JavaPlugin;

public class LuckPermsPlugin extends JavaPlugin implements CommandExecutor {

    private static final String USAGE = "Usage: lp user <name> permission set <node> [true|false] | unset <node>";

    // One attachment per player, carrying every node this command set on them.
    private final Map<UUID, PermissionAttachment> attachments = new HashMap<>();

    public LuckPermsPlugin() {
    }

    @Override
    public void onEnable() {
        getCommand("lp").setExecutor(this);
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        // One permission gates every subcommand here, whereas LuckPerms checks a node per
        // subcommand, such as luckperms.user.permission.set.
        if (!sender.hasPermission("luckperms.admin")) {
            sender.sendMessage("§cYou do not have permission to use LuckPerms.");
            return true;
        }
        boolean valid = args.length >= 5 && args[0].equalsIgnoreCase("user") && args[2].equalsIgnoreCase("permission");
        boolean set = valid && args[3].equalsIgnoreCase("set") && args.length <= 6;
        boolean unset = valid && args[3].equalsIgnoreCase("unset") && args.length == 5;
        String valueArg = set && args.length == 6 ? args[5] : "true";
        if ((!set && !unset) || !(valueArg.equalsIgnoreCase("true") || valueArg.equalsIgnoreCase("false"))) {
            sender.sendMessage(USAGE);
            return true;
        }
        // Only online players are found here, and nodes live in a permission attachment that is
        // lost on restart; LuckPerms also edits offline users and saves nodes to its storage.
        Player player = Bukkit.getPlayerExact(args[1]);
        if (player == null) {
            sender.sendMessage("§cUser " + args[1] + " is not online.");
            return true;
        }
        String node = args[4];
        PermissionAttachment attachment = attachments.get(player.getUniqueId());
        if (unset) {
            if (attachment == null || !attachment.getPermissions().containsKey(node.toLowerCase())) {
                sender.sendMessage(player.getName() + " does not have " + node + " set.");
                return true;
            }
            attachment.unsetPermission(node);
            getLogger().info("Unset " + node + " for " + player.getName());
            return true;
        }
        boolean value = Boolean.parseBoolean(valueArg);
        if (attachment == null) {
            attachments.put(player.getUniqueId(), player.addAttachment(this, node, value));
        } else {
            attachment.setPermission(node, value);
        }
        getLogger().info("Set " + node + " to " + value + " for " + player.getName());
        return true;
    }
}
