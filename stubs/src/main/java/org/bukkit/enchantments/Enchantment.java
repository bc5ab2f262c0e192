// Stand-in for the server API (org.bukkit.enchantments): the enchantments, known by their minecraft: key.
package org.bukkit.enchantments;

import java.util.LinkedHashMap;
import java.util.Map;

import org.bukkit.NamespacedKey;

/**
 * Unlike the server's Enchantment, which is abstract and has level, conflict and item-target
 * methods, this stub is a final class that holds only its key.
 */
public final class Enchantment {

    private static final Map<NamespacedKey, Enchantment> BY_KEY = new LinkedHashMap<>();

    public static final Enchantment PROTECTION = of("protection");
    public static final Enchantment FIRE_PROTECTION = of("fire_protection");
    public static final Enchantment FEATHER_FALLING = of("feather_falling");
    public static final Enchantment BLAST_PROTECTION = of("blast_protection");
    public static final Enchantment PROJECTILE_PROTECTION = of("projectile_protection");
    public static final Enchantment RESPIRATION = of("respiration");
    public static final Enchantment AQUA_AFFINITY = of("aqua_affinity");
    public static final Enchantment THORNS = of("thorns");
    public static final Enchantment DEPTH_STRIDER = of("depth_strider");
    public static final Enchantment FROST_WALKER = of("frost_walker");
    public static final Enchantment BINDING_CURSE = of("binding_curse");
    public static final Enchantment SOUL_SPEED = of("soul_speed");
    public static final Enchantment SWIFT_SNEAK = of("swift_sneak");
    public static final Enchantment SHARPNESS = of("sharpness");
    public static final Enchantment SMITE = of("smite");
    public static final Enchantment BANE_OF_ARTHROPODS = of("bane_of_arthropods");
    public static final Enchantment KNOCKBACK = of("knockback");
    public static final Enchantment FIRE_ASPECT = of("fire_aspect");
    public static final Enchantment LOOTING = of("looting");
    public static final Enchantment SWEEPING_EDGE = of("sweeping_edge");
    public static final Enchantment EFFICIENCY = of("efficiency");
    public static final Enchantment SILK_TOUCH = of("silk_touch");
    public static final Enchantment UNBREAKING = of("unbreaking");
    public static final Enchantment FORTUNE = of("fortune");
    public static final Enchantment POWER = of("power");
    public static final Enchantment PUNCH = of("punch");
    public static final Enchantment FLAME = of("flame");
    public static final Enchantment INFINITY = of("infinity");
    public static final Enchantment LUCK_OF_THE_SEA = of("luck_of_the_sea");
    public static final Enchantment LURE = of("lure");
    public static final Enchantment LOYALTY = of("loyalty");
    public static final Enchantment IMPALING = of("impaling");
    public static final Enchantment RIPTIDE = of("riptide");
    public static final Enchantment CHANNELING = of("channeling");
    public static final Enchantment MULTISHOT = of("multishot");
    public static final Enchantment QUICK_CHARGE = of("quick_charge");
    public static final Enchantment PIERCING = of("piercing");
    public static final Enchantment DENSITY = of("density");
    public static final Enchantment BREACH = of("breach");
    public static final Enchantment WIND_BURST = of("wind_burst");
    public static final Enchantment MENDING = of("mending");
    public static final Enchantment VANISHING_CURSE = of("vanishing_curse");

    private final NamespacedKey key;

    private Enchantment(NamespacedKey key) {
        this.key = key;
    }

    private static Enchantment of(String key) {
        Enchantment e = new Enchantment(NamespacedKey.minecraft(key));
        BY_KEY.put(e.key, e);
        return e;
    }

    /**
     * Only the keys registered here through of can be found, so any other key gives null, as an
     * unknown key does on the server.
     */
    public static Enchantment getByKey(NamespacedKey key) {
        return BY_KEY.get(key);
    }

    public NamespacedKey getKey() {
        return key;
    }

    @Override
    public String toString() {
        return "Enchantment[" + key + "]";
    }
}
