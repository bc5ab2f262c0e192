/*
 * A single static factory with no shared state that sets the name and the lore on a fresh stack's
 * meta.
 */
package advancements.ui;

import java.util.Arrays;
import org.bukkit.Material;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

/**
 * Builds the menu items: a material with a display name and lore lines.
 */
public final class ItemBuilder {

    private ItemBuilder() {
    }

    public static ItemStack create(Material material, String name, String... lore) {
        ItemStack item = new ItemStack(material);
        ItemMeta meta = item.getItemMeta();
        // Meta can be null, for example for AIR, and then the bare stack is returned without a
        // name or lore.
        if (meta != null) {
            meta.setDisplayName(name);
            if (lore.length > 0) {
                meta.setLore(Arrays.asList(lore));
            }
            item.setItemMeta(meta);
        }
        return item;
    }
}
