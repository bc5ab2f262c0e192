// Stand-in for the server API (org.bukkit.entity): an item stack lying in the world.
package org.bukkit.entity;

import java.util.UUID;

import org.bukkit.Location;
import org.bukkit.inventory.ItemStack;

public class Item extends Entity {

    private final ItemStack itemStack;

    public Item(Location location, ItemStack itemStack) {
        super(UUID.randomUUID(), "Item", location);
        this.itemStack = itemStack;
    }

    public ItemStack getItemStack() {
        return itemStack;
    }
}
