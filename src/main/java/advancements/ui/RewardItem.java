/*
 * Fields are final and set only through fromConfig, which parses one config section. toItemStack
 * builds a new ItemStack from them on each call. The getters expose the parsed values: lore and
 * enchantments come back as the very list and map the item holds.
 */
package advancements.ui;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

/**
 * One item reward of an advancement, as written under rewards-items in advancements.yml:
 * material, amount, optional name, lore, enchantments (name -> level) and custom model data.
 */
public class RewardItem {

    private final Material material;
    private final int amount;
    private final String name;
    private final List<String> lore;
    private final Map<String, Integer> enchantments;
    /**
     * -1 stands for no custom model data; hasCustomModelData tests against it and toItemStack
     * skips it.
     */
    private final int customModelData;

    private RewardItem(Material material, int amount, String name, List<String> lore,
            Map<String, Integer> enchantments, int customModelData) {
        this.material = material;
        this.amount = amount;
        this.name = name;
        this.lore = lore;
        this.enchantments = enchantments;
        this.customModelData = customModelData;
    }

    /**
     * Reads one item section. Returns null when the material is missing or unknown, so the
     * caller skips the entry.
     */
    public static RewardItem fromConfig(ConfigurationSection section) {
        if (section == null) return null;
        String materialName = section.getString("material");
        if (materialName == null) return null;
        Material material;
        try {
            // The name is upper-cased first, so "diamond_sword" finds DIAMOND_SWORD. A name with
            // no matching constant throws, and the method returns null.
            material = Material.valueOf(materialName.toUpperCase());
        } catch (IllegalArgumentException e) {
            return null;
        }

        // LinkedHashMap keeps the enchantments in file order, which is also the order toItemStack
        // applies them in.
        Map<String, Integer> enchantments = new LinkedHashMap<>();
        ConfigurationSection enchSection = section.getConfigurationSection("enchantments");
        if (enchSection != null) {
            for (String key : enchSection.getKeys(false)) {
                // A level that is missing or not a number becomes 1.
                enchantments.put(key, enchSection.getInt(key, 1));
            }
        }
        // A missing amount gives 1, a missing name null, missing lore an empty list and missing
        // customModelData -1. The amount is not range-checked.
        return new RewardItem(material, section.getInt("amount", 1), section.getString("name"),
                section.getStringList("lore"), enchantments, section.getInt("customModelData", -1));
    }

    /**
     * The item stack given to the player. Enchantments are looked up by their key name
     * (e.g. "sharpness"); unknown names are skipped.
     */
    public ItemStack toItemStack() {
        ItemStack stack = new ItemStack(material, amount);
        ItemMeta meta = stack.getItemMeta();
        // Without meta, as for AIR, the stack comes back with no name, lore, enchantments or model
        // data.
        if (meta == null) return stack;
        if (name != null) meta.setDisplayName(name);
        if (!lore.isEmpty()) meta.setLore(lore);
        for (Map.Entry<String, Integer> entry : enchantments.entrySet()) {
            // Keys are lower-cased and put in the minecraft namespace, so "SHARPNESS" and
            // "sharpness" both find minecraft:sharpness.
            Enchantment enchantment = Enchantment.getByKey(NamespacedKey.minecraft(entry.getKey().toLowerCase()));
            // The true flag lets the level go past the enchantment's normal maximum.
            if (enchantment != null) meta.addEnchant(enchantment, entry.getValue(), true);
        }
        if (hasCustomModelData()) meta.setCustomModelData(customModelData);
        stack.setItemMeta(meta);
        return stack;
    }

    public Material getMaterial() {
        return material;
    }

    public int getAmount() {
        return amount;
    }

    public String getName() {
        return name;
    }

    public List<String> getLore() {
        return lore;
    }

    public Map<String, Integer> getEnchantments() {
        return enchantments;
    }

    public boolean hasCustomModelData() {
        return customModelData != -1;
    }

    public int getCustomModelData() {
        return customModelData;
    }
}
