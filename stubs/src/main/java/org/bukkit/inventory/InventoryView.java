// Stand-in for the server API (org.bukkit.inventory): what a player has open (top) above their own inventory (bottom).
package org.bukkit.inventory;

import org.bukkit.entity.HumanEntity;
import org.bukkit.event.inventory.InventoryType;

public class InventoryView {

    private final Inventory top;
    private final HumanEntity player;

    public InventoryView(Inventory top, HumanEntity player) {
        this.top = top;
        this.player = player;
    }

    public Inventory getTopInventory() {
        return top;
    }

    public Inventory getBottomInventory() {
        return player.getInventory();
    }

    public HumanEntity getPlayer() {
        return player;
    }

    public InventoryType getType() {
        return top.getType();
    }

    /**
     * The item at a raw slot: the top inventory's slots first, then the player's main inventory
     * (slots 9-35) and hotbar (0-8); null when empty or outside the view.
     */
    public ItemStack getItem(int rawSlot) {
        int top = this.top.getSize();
        if (rawSlot < 0 || rawSlot >= top + 36) {
            return null;
        }
        return rawSlot < top ? this.top.getItem(rawSlot) : getBottomInventory().getItem(playerSlot(rawSlot - top));
    }

    public void setItem(int rawSlot, ItemStack item) {
        int top = this.top.getSize();
        if (rawSlot < top) {
            this.top.setItem(rawSlot, item);
        } else {
            getBottomInventory().setItem(playerSlot(rawSlot - top), item);
        }
    }

    private static int playerSlot(int index) {
        return index < 27 ? index + 9 : index - 27;
    }

    public String getTitle() {
        return top.getTitle();
    }
}
