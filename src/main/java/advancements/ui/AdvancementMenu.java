package advancements.ui;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

import skyxnetwork.premiumAdvancements.PremiumAdvancements;

/**
 * Menú principal con todos los advancements del plugin, paginado.
 * Navegación: anterior / siguiente / botón para crear advancement.
 * Layout de slots internos:
 * Fila 1: 10-16
 * Fila 2: 19-25
 * Fila 3: 28-34
 */
public class AdvancementMenu {

    /**
     * Slots 10-16, 19-25 and 28-34 are used for advancements, so each page holds at most 21.
     */
    private final Player player;
    private final int page;
    private final Inventory inventory;

    // Slots disponibles para advancements (3 filas de 7 centrales)
    private static final int[] SLOTS = {
        10, 11, 12, 13, 14, 15, 16,
        19, 20, 21, 22, 23, 24, 25,
        28, 29, 30, 31, 32, 33, 34
    };
    static final int SLOT_COUNT = SLOTS.length; // 21

    /**
     * Maps each player's slots to the advancement ids shown there, so a click handler can resolve
     * a click through getAdvancementId without holding this menu. It is kept per player, so a
     * menu built for one player does not change what another player's clicks resolve to.
     */
    private static final Map<UUID, Map<Integer, String>> slotAdvancementIds = new HashMap<>();

    public AdvancementMenu(Player player) {
        this(player, 0);
    }

    /**
     * The page index starts at 0. A page past the end builds a menu with no advancement icons,
     * showing only the previous-page and create buttons.
     */
    public AdvancementMenu(Player player, int page) {
        this.player = player;
        this.page = page;
        this.inventory = Bukkit.createInventory(null, 54,
                PremiumAdvancements.getInstance().getMessages().get("gui.main-title"));
        populateInventory();
    }

    /**
     * Rellena el inventario con los advancements de la página actual.
     * Muestra cada advancement con su lore completo e item representativo,
     * además de los botones de navegación y de crear advancement.
     */
    private void populateInventory() {
        // A new map for each build, so slots from an earlier build do not keep pointing at
        // advancements that are no longer shown.
        Map<Integer, String> slotIds = new HashMap<>();
        slotAdvancementIds.put(player.getUniqueId(), slotIds);

        Messages msg = PremiumAdvancements.getInstance().getMessages();

        Map<String, AdvancementDefinition> all =
                PremiumAdvancements.getInstance().getAdvancementManager().getAdvancements();
        // Paging follows the iteration order of the manager's map, so an advancement's page
        // depends on that order.
        List<AdvancementDefinition> list = new ArrayList<>(all.values());
        // Example: 45 advancements give ceil(45/21) = 3 pages, and page 2 covers indices 42 to 44,
        // filling only the first three slots. With no advancements, totalPages is 0 and neither
        // page button is drawn.
        int totalPages = (int) Math.ceil((double) list.size() / SLOT_COUNT);
        int startIndex = page * SLOT_COUNT;
        int end = Math.min(startIndex + SLOT_COUNT, list.size());

        int slotIndex = 0;
        for (int i = startIndex; i < end; i++) {
            AdvancementDefinition adv = list.get(i);
            // slotIndex never passes 20 because end - startIndex is at most SLOT_COUNT.
            int slot = SLOTS[slotIndex];

            List<String> lore = new ArrayList<>();
            lore.add("§7" + adv.getDescription());
            lore.add("");
            lore.add(msg.get("gui.advancement-lore.id", "{id}", adv.getId()));
            lore.add(msg.get("gui.advancement-lore.trigger", "{trigger}", adv.getTrigger()));

            if (adv.hasBlocks()) {
                lore.add(msg.get("gui.advancement-lore.block", "{block}", String.join(", ", adv.getBlocks().stream().map(Enum::name).toList())));
            }
            if (adv.hasItemTypes()) {
                lore.add(msg.get("gui.advancement-lore.item", "{item}", String.join(", ", adv.getItemTypes().stream().map(Enum::name).toList())));
                // Custom model data is listed only under the items line, so it is hidden when the
                // advancement has no items.
                if (adv.hasCustomModelData()) {
                    lore.add(msg.get("gui.advancement-lore.custom-model-data", "{cmd}", String.valueOf(adv.getCustomModelData())));
                }
            }
            if (adv.hasEntities()) {
                lore.add(msg.get("gui.advancement-lore.entity", "{entity}", String.join(", ", adv.getEntities())));
            }
            if (adv.getVillagerProfession() != null) {
                lore.add(msg.get("gui.advancement-lore.profession", "{profession}", adv.getVillagerProfession()));
            }
            if (adv.getEnchantmentType() != null) {
                lore.add(msg.get("gui.advancement-lore.enchantment", "{enchant}", adv.getEnchantmentType()));
            }
            if (adv.getMinimumLevel() > 0) {
                lore.add(msg.get("gui.advancement-lore.minimum-level", "{level}", String.valueOf(adv.getMinimumLevel())));
            }
            if (adv.getPotionEffectType() != null) {
                lore.add(msg.get("gui.advancement-lore.potion-effect", "{effect}", adv.getPotionEffectType()));
            }
            if (adv.getMinimumAmplifier() > 0) {
                lore.add(msg.get("gui.advancement-lore.amplifier", "{level}", String.valueOf(adv.getMinimumAmplifier())));
            }
            if (adv.hasBedColor()) {
                lore.add(msg.get("gui.advancement-lore.bed-color", "{color}", adv.getBedColor()));
            }
            if (adv.getAmount() > 1) {
                lore.add(msg.get("gui.advancement-lore.amount", "{amount}", String.valueOf(adv.getAmount())));
            }
            if (adv.hasRewards()) {
                lore.add(msg.get("gui.advancement-lore.has-rewards"));
            }
            if (adv.hasRequirements()) {
                lore.add(msg.get("gui.advancement-lore.requires", "{requires}", String.join(", ", adv.getRequirements())));
            }
            if (adv.hasConnectionTarget()) {
                lore.add("§7[Connection] §f" + adv.getConnectionTarget());
            }
            if (adv.hasPermission()) {
                lore.add(msg.get("gui.advancement-lore.permission-required", "{permission}", adv.getPermission()));
            }
            if (adv.hasWorlds()) {
                lore.add(msg.get("gui.advancement-lore.worlds-restricted", "{worlds}", String.join(", ", adv.getWorlds())));
            }
            lore.add("");
            lore.add(msg.get("gui.advancement-lore.left-click"));
            lore.add(msg.get("gui.advancement-lore.right-click"));

            ItemStack icon = new ItemStack(adv.getIcon());
            ItemMeta iMeta = icon.getItemMeta();
            // getItemMeta can return null, and the icon is then placed without a name or lore.
            if (iMeta != null) {
                iMeta.setDisplayName("§6" + adv.getTitle());
                iMeta.setLore(lore);
                if (adv.hasCustomModelData()) {
                    iMeta.setCustomModelData(adv.getCustomModelData());
                }
                icon.setItemMeta(iMeta);
            }
            inventory.setItem(slot, icon);
            // Only filled slots are recorded, so getAdvancementId returns null for empty ones.
            slotIds.put(slot, adv.getId());
            slotIndex++;
        }

        // Botón anterior página (slot 45)
        if (page > 0) {
            // The goto line shows the target page counted from 1: from index 2, shown as page 3,
            // the button reads page 2.
            inventory.setItem(45, ItemBuilder.create(Material.FEATHER,
                    msg.get("gui.previous-page"),
                    msg.get("gui.current-page", "{current}", String.valueOf(page + 1), "{total}", String.valueOf(totalPages)),
                    "",
                    msg.get("gui.goto-page", "{page}", String.valueOf(page))));
        }
        // Botón siguiente página (slot 53)
        if (page < totalPages - 1) {
            // Shown only while a later page exists. page + 2 is the next page counted from 1.
            inventory.setItem(53, ItemBuilder.create(Material.FEATHER,
                    msg.get("gui.next-page"),
                    msg.get("gui.current-page", "{current}", String.valueOf(page + 1), "{total}", String.valueOf(totalPages)),
                    "",
                    msg.get("gui.goto-page", "{page}", String.valueOf(page + 2))));
        }

        // Botón crear advancement (slot 49)
        List<String> createLore = new ArrayList<>();
        // The message is split on newlines so one config entry can hold several lore lines.
        for (String line : msg.get("gui.create-lore").split("\n")) {
            createLore.add(line);
        }
        inventory.setItem(49, ItemBuilder.create(Material.EMERALD_BLOCK,
                msg.get("gui.create-button"),
                createLore.toArray(new String[0])));

        // Fondo decorativo
        ItemStack filler = ItemBuilder.create(Material.GRAY_STAINED_GLASS_PANE, " ");
        // Content slots are skipped so unused slots on the last page stay empty. Slots 45, 49 and
        // 53 stay free for the buttons even when a page button is absent.
        for (int i = 0; i < 54; i++) {
            boolean isContent = false;
            for (int s : SLOTS) {
                if (i == s) {
                    isContent = true;
                    break;
                }
            }
            if (!isContent && i != 45 && i != 49 && i != 53 && inventory.getItem(i) == null) {
                inventory.setItem(i, filler);
            }
        }
    }

    public void open() {
        player.openInventory(inventory);
    }

    /**
     * Devuelve el ID del advancement en el slot clicado, o null si no hay ninguno.
     */
    public static String getAdvancementId(UUID playerId, int slot) {
        // Reads the map filled by the player's latest build and returns null when the slot held
        // no advancement.
        return slotAdvancementIds.getOrDefault(playerId, Map.of()).get(slot);
    }

    public int getPage() {
        return page;
    }
}
