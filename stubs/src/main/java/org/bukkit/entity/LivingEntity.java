// Stand-in for the server API (org.bukkit.entity): an entity that lives.
package org.bukkit.entity;

import java.util.UUID;

import org.bukkit.Location;
import org.bukkit.projectiles.ProjectileSource;

public class LivingEntity extends Entity implements ProjectileSource {

    private Player killer;

    public LivingEntity(UUID uuid, String name, Location location) {
        super(uuid, name, location);
    }

    /** The player who killed this entity, or null. */
    public Player getKiller() {
        return killer;
    }

    public void setKiller(Player killer) {
        this.killer = killer;
    }
}
