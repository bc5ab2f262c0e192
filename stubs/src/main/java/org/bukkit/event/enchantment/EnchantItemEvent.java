// Stand-in for the server API (org.bukkit.event.enchantment): a player enchants an item at an enchanting table.
package org.bukkit.event.enchantment;

import java.util.Map;

import org.bukkit.enchantments.Enchantment;
import org.bukkit.entity.Player;
import org.bukkit.event.Cancellable;
import org.bukkit.event.Event;
import org.bukkit.inventory.ItemStack;

public class EnchantItemEvent extends Event implements Cancellable {

    private final Player enchanter;
    private final ItemStack item;
    private final Map<Enchantment, Integer> enchants;

    public EnchantItemEvent(Player enchanter, ItemStack item, Map<Enchantment, Integer> enchants) {
        this.enchanter = enchanter;
        this.item = item;
        this.enchants = enchants;
    }

    public Player getEnchanter() {
        return enchanter;
    }

    public ItemStack getItem() {
        return item;
    }

    /** Each enchantment to add, with its level. */
    public Map<Enchantment, Integer> getEnchantsToAdd() {
        return enchants;
    }
}
