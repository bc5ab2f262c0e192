// Stand-in for the server API (org.bukkit.event.player): a player launches with a riptide trident.
package org.bukkit.event.player;

import org.bukkit.entity.Player;

public class PlayerRiptideEvent extends PlayerEvent {

    public PlayerRiptideEvent(Player who) {
        super(who);
    }
}
