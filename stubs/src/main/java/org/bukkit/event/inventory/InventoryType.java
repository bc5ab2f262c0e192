// Stand-in for the server API (org.bukkit.event.inventory): kinds of inventory.
package org.bukkit.event.inventory;

public enum InventoryType {
    CHEST, PLAYER, CRAFTING, WORKBENCH, ANVIL, GRINDSTONE, MERCHANT
}
