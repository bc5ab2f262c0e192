package advancements.ui;

import java.util.Set;
import org.bukkit.Material;

/**
 * The blocks the creation menu accepts as filters for the HARVEST, SNIFF and CHOP_TREE triggers.
 */
public final class BlockGroups {

    /** Crop blocks a player harvests. */
    public static final Set<Material> CROPS = Set.of(
        Material.WHEAT, Material.CARROTS, Material.POTATOES, Material.BEETROOTS, Material.NETHER_WART,
        Material.COCOA, Material.SWEET_BERRY_BUSH, Material.MELON, Material.PUMPKIN,
        Material.TORCHFLOWER_CROP, Material.PITCHER_CROP);

    /** Blocks a sniffer digs in. */
    public static final Set<Material> SNIFFABLE = Set.of(
        Material.DIRT, Material.GRASS_BLOCK, Material.PODZOL, Material.COARSE_DIRT, Material.ROOTED_DIRT,
        Material.MOSS_BLOCK, Material.MUD, Material.MUDDY_MANGROVE_ROOTS);

    /** Tree logs and nether stems. */
    public static final Set<Material> LOGS = Set.of(
        Material.OAK_LOG, Material.SPRUCE_LOG, Material.BIRCH_LOG, Material.JUNGLE_LOG, Material.ACACIA_LOG,
        Material.DARK_OAK_LOG, Material.MANGROVE_LOG, Material.CHERRY_LOG, Material.PALE_OAK_LOG,
        Material.CRIMSON_STEM, Material.WARPED_STEM);

    private BlockGroups() {
    }
}
