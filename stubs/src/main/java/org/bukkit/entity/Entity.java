// Stand-in for the server API (org.bukkit.entity): something in a world with an id and a position.
package org.bukkit.entity;

import java.util.UUID;

import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.event.entity.EntityDamageEvent;

public class Entity {

    private final UUID uuid;
    private final String name;
    private Location location;
    private Entity vehicle;
    private EntityDamageEvent lastDamageCause;

    public Entity(UUID uuid, String name, Location location) {
        this.uuid = uuid;
        this.name = name;
        this.location = location;
    }

    public UUID getUniqueId() {
        return uuid;
    }

    public String getName() {
        return name;
    }

    public Location getLocation() {
        return location.clone();
    }

    public World getWorld() {
        return location.getWorld();
    }

    public boolean teleport(Location to) {
        this.location = to.clone();
        return true;
    }

    /** The kind of entity; the stand-in's kinds override this. */
    public EntityType getType() {
        return EntityType.UNKNOWN;
    }

    public Entity getVehicle() {
        return vehicle;
    }

    /** Seats the passenger on this entity (a player in a boat). */
    public boolean addPassenger(Entity passenger) {
        passenger.vehicle = this;
        return true;
    }

    public EntityDamageEvent getLastDamageCause() {
        return lastDamageCause;
    }

    public void setLastDamageCause(EntityDamageEvent event) {
        this.lastDamageCause = event;
    }
}
