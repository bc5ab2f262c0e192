// Stand-in for the server API (org.bukkit.entity): a player-like entity with an inventory and an open view.
package org.bukkit.entity;

import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.event.inventory.InventoryCloseEvent;
import org.bukkit.event.inventory.InventoryType;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.PlayerInventory;

public class HumanEntity extends LivingEntity implements InventoryHolder, AnimalTamer {

    private final PlayerInventory inventory = new PlayerInventory();
    /** With no container open, the view is the player's own 2x2 crafting grid. */
    private final InventoryView craftingView = new InventoryView(new Inventory(InventoryType.CRAFTING, 5, "Crafting"), this);
    private InventoryView openView = craftingView;

    public HumanEntity(UUID uuid, String name, Location location) {
        super(uuid, name, location);
    }

    @Override
    public PlayerInventory getInventory() {
        return inventory;
    }

    public InventoryView getOpenInventory() {
        return openView;
    }

    /** Closes the open container first (firing its InventoryCloseEvent), then opens this one. */
    public InventoryView openInventory(Inventory inv) {
        closeInventory();
        openView = new InventoryView(inv, this);
        return openView;
    }

    /**
     * Falls back to the crafting view and fires InventoryCloseEvent for the container that was open
     * (the view is reset first so a handler that opens another menu does not close this one again).
     */
    public void closeInventory() {
        if (openView != craftingView) {
            InventoryView closing = openView;
            openView = craftingView;
            Bukkit.getPluginManager().callEvent(new InventoryCloseEvent(closing));
        }
    }
}
