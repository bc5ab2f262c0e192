// Stand-in for the server API (org.bukkit.event.player): a player shears an entity.
package org.bukkit.event.player;

import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;
import org.bukkit.event.Cancellable;

public class PlayerShearEntityEvent extends PlayerEvent implements Cancellable {

    private final Entity what;

    public PlayerShearEntityEvent(Player who, Entity what) {
        super(who);
        this.what = what;
    }

    public Entity getEntity() {
        return what;
    }
}
