// Stand-in for the server API (org.bukkit.entity): a sniffer, which digs seeds out of the ground.
package org.bukkit.entity;

import org.bukkit.Location;

public class Sniffer extends Mob {

    public Sniffer(Location location) {
        super(EntityType.SNIFFER, location);
    }
}
