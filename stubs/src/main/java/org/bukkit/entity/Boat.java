// Stand-in for the server API (org.bukkit.entity): a boat players ride in.
package org.bukkit.entity;

import java.util.UUID;

import org.bukkit.Location;

public class Boat extends Entity {

    public Boat(Location location) {
        super(UUID.randomUUID(), "Boat", location);
    }
}
