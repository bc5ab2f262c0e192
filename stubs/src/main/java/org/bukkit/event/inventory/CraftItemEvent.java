// Stand-in for the server API (org.bukkit.event.inventory): a player takes the result out of a crafting grid.
package org.bukkit.event.inventory;

import org.bukkit.inventory.CraftingInventory;
import org.bukkit.inventory.InventoryView;

public class CraftItemEvent extends InventoryClickEvent {

    /** The view's top inventory is the CraftingInventory; the click is on its result slot 0. */
    public CraftItemEvent(InventoryView view, ClickType click) {
        super(view, 0, click);
    }

    @Override
    public CraftingInventory getInventory() {
        return (CraftingInventory) super.getInventory();
    }
}
