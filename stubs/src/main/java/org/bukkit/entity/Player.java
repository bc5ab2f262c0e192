// Stand-in for the server API (org.bukkit.entity): an online player; records what it is sent for the host.
package org.bukkit.entity;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.OfflinePlayer;
import org.bukkit.Sound;
import org.bukkit.command.CommandSender;
import org.bukkit.permissions.Permission;
import org.bukkit.permissions.PermissionAttachment;
import org.bukkit.plugin.Plugin;

import host.Host;
import net.md_5.bungee.api.ChatMessageType;
import net.md_5.bungee.api.chat.BaseComponent;

public class Player extends HumanEntity implements OfflinePlayer, CommandSender {

    private boolean op;
    private boolean online;
    private final List<PermissionAttachment> attachments = new ArrayList<>();
    private final List<String> messages = new ArrayList<>();
    private final List<String> actionBars = new ArrayList<>();
    private final List<String> sounds = new ArrayList<>();
    private final Spigot spigot = new Spigot();

    /** Host side: a player with the offline-mode UUID of the name, standing at the given place. */
    public Player(String name, Location location) {
        super(UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8)), name, location);
    }

    @Override
    public EntityType getType() {
        return EntityType.PLAYER;
    }

    @Override
    public void sendMessage(String message) {
        messages.add(message);
        Host.out("[" + getName() + "] " + message);
    }

    public void playSound(Location location, Sound sound, float volume, float pitch) {
        String played = sound.name() + " " + volume + " " + pitch;
        sounds.add(played);
        Host.out("[" + getName() + " sound] " + played);
    }

    public Spigot spigot() {
        return spigot;
    }

    /** Spigot's extra player methods: the action bar goes through here. */
    public class Spigot {

        public void sendMessage(ChatMessageType position, BaseComponent... components) {
            String text = BaseComponent.toLegacyText(components);
            if (position == ChatMessageType.ACTION_BAR) {
                actionBars.add(text);
                Host.out("[" + getName() + " actionbar] " + text);
            } else {
                Player.this.sendMessage(text);
            }
        }
    }

    @Override
    public boolean isOp() {
        return op;
    }

    public void setOp(boolean value) {
        this.op = value;
    }

    @Override
    public boolean isOnline() {
        return online;
    }

    /** Host side: marks the player as joined or gone. */
    public void setOnline(boolean online) {
        this.online = online;
    }

    @Override
    public Player getPlayer() {
        return online ? this : null;
    }

    /**
     * Declared permissions whose plugin.yml default applies (op or not), then the attachments,
     * each passing its value down to its children; an undeclared permission is an op's.
     */
    @Override
    public boolean hasPermission(String name) {
        Map<String, Boolean> effective = new HashMap<>();
        for (Permission p : Bukkit.getPluginManager().getPermissions()) {
            if (p.getDefault().getValue(op)) {
                grant(effective, p.getName(), true);
            }
        }
        for (PermissionAttachment a : attachments) {
            a.getPermissions().forEach((node, value) -> grant(effective, node, value));
        }
        Boolean value = effective.get(name.toLowerCase());
        if (value != null) {
            return value;
        }
        Permission declared = Bukkit.getPluginManager().getPermission(name);
        return declared != null ? declared.getDefault().getValue(op) : op;
    }

    private static void grant(Map<String, Boolean> effective, String node, boolean value) {
        effective.put(node.toLowerCase(), value);
        Permission p = Bukkit.getPluginManager().getPermission(node);
        if (p != null) {
            p.getChildren().forEach((child, childValue) -> grant(effective, child, childValue == value));
        }
    }

    public PermissionAttachment addAttachment(Plugin plugin) {
        PermissionAttachment attachment = new PermissionAttachment(plugin);
        attachments.add(attachment);
        return attachment;
    }

    public PermissionAttachment addAttachment(Plugin plugin, String name, boolean value) {
        PermissionAttachment attachment = addAttachment(plugin);
        attachment.setPermission(name, value);
        return attachment;
    }

    /** Host side: the chat messages this player got, in order. */
    public List<String> getMessages() {
        return messages;
    }

    /** Host side: the action-bar texts this player got, in order. */
    public List<String> getActionBars() {
        return actionBars;
    }

    /** Host side: the sounds played to this player, each "NAME volume pitch". */
    public List<String> getSounds() {
        return sounds;
    }

    @Override
    public String toString() {
        return "CraftPlayer{name=" + getName() + "}";
    }
}
