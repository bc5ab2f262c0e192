// Stand-in for the server API (org.bukkit.entity): a living creature of a given kind.
package org.bukkit.entity;

import java.util.UUID;

import org.bukkit.Location;

public class Mob extends LivingEntity {

    private final EntityType type;

    public Mob(EntityType type, Location location) {
        super(UUID.randomUUID(), type.name(), location);
        this.type = type;
    }

    @Override
    public EntityType getType() {
        return type;
    }
}
