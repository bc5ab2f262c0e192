// Stand-in for the server API (org.bukkit.entity): a sheep and the colour of its wool.
package org.bukkit.entity;

import org.bukkit.DyeColor;
import org.bukkit.Location;

public class Sheep extends Mob {

    private final DyeColor color;

    public Sheep(Location location, DyeColor color) {
        super(EntityType.SHEEP, location);
        this.color = color;
    }

    public DyeColor getColor() {
        return color;
    }
}
