// Stand-in for the server API (org.bukkit.inventory): a crafting table: the result in slot 0, the 3x3 grid after it.
package org.bukkit.inventory;

import java.util.Arrays;

import org.bukkit.event.inventory.InventoryType;

public class CraftingInventory extends Inventory {

    public CraftingInventory() {
        super(InventoryType.WORKBENCH, 10, "Crafting");
    }

    public ItemStack getResult() {
        return getItem(0);
    }

    /** The grid's slots, null where empty. */
    public ItemStack[] getMatrix() {
        return Arrays.copyOfRange(getContents(), 1, getSize());
    }
}
