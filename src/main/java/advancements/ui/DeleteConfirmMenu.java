/*
 * Shows a 27-slot confirmation screen for removing one advancement and carries out the player's
 * choice. Opening the menu records the advancement id under the player's UUID in a shared static
 * map, so the static click handler can act without the menu instance. Slot 11 removes the
 * advancement through the advancement manager and slot 15 cancels. Both clear the pending entry,
 * send a message and reopen the main menu on the page read from InventoryClickListener.
 */
package advancements.ui;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;

import skyxnetwork.premiumAdvancements.PremiumAdvancements;

public class DeleteConfirmMenu {

    private final Player player;
    private final AdvancementDefinition advancement;
    private final Inventory inventory;

    /**
     * Holds one pending id per player UUID, so opening a second confirm menu replaces the earlier
     * id. Entries are removed only by a slot 11 or 15 click or by clearPending.
     */
    private static final Map<UUID, String> pendingDeletes = new HashMap<>();

    public DeleteConfirmMenu(Player player, AdvancementDefinition advancement) {
        this.player = player;
        this.advancement = advancement;
        this.inventory = Bukkit.createInventory(null, 27,
                PremiumAdvancements.getInstance().getMessages().get("gui.confirm-delete-title"));
        buildInventory();
    }

    private void buildInventory() {
        Messages msg = PremiumAdvancements.getInstance().getMessages();
        // The warning lore is a single message with line breaks. Its placeholders are filled
        // first, and the result is then split into separate lore lines.
        String[] descParts = msg.get("delete.warning-lore",
                "{description}", advancement.getDescription(),
                "{trigger}", advancement.getTrigger()).split("\n");

        inventory.setItem(13, ItemBuilder.create(
                advancement.getIcon(),
                msg.get("delete.warning", "{title}", advancement.getTitle()),
                descParts));

        String[] confirmLore = msg.get("delete.confirm-lore").split("\n");
        inventory.setItem(11, ItemBuilder.create(Material.RED_WOOL,
                msg.get("delete.confirm-button"),
                confirmLore));

        String[] cancelLore = msg.get("delete.cancel-lore").split("\n");
        inventory.setItem(15, ItemBuilder.create(Material.GRAY_WOOL,
                msg.get("delete.cancel-button"),
                cancelLore));

        ItemStack filler = ItemBuilder.create(Material.BLACK_STAINED_GLASS_PANE, " ");
        // Fills only slots still empty after the three items are placed, so slots 11, 13 and 15
        // keep their buttons.
        for (int i = 0; i < 27; i++) {
            if (inventory.getItem(i) == null) {
                inventory.setItem(i, filler);
            }
        }
    }

    public void open() {
        // The id is registered when the menu opens, not when it is built, so a menu that is never
        // opened leaves no pending delete.
        pendingDeletes.put(player.getUniqueId(), advancement.getId());
        player.openInventory(inventory);
    }

    public static void handleClick(Player player, int slot) {
        UUID uuid = player.getUniqueId();
        String id = pendingDeletes.get(uuid);
        Messages msg = PremiumAdvancements.getInstance().getMessages();
        // A click from a player with no pending id is ignored, as is any slot other than 11 or 15.
        if (id == null) {
            return;
        }

        switch (slot) {
            case 11 -> {
                PremiumAdvancements.getInstance().getAdvancementManager().removeAdvancement(id);
                pendingDeletes.remove(uuid);
                player.sendMessage(msg.get("messages.deleted"));
                int returnPage = InventoryClickListener.getPageIndex(uuid);
                new AdvancementMenu(player, returnPage).open();
            }
            case 15 -> {
                pendingDeletes.remove(uuid);
                player.sendMessage(msg.get("messages.cancelled"));
                int returnPage = InventoryClickListener.getPageIndex(uuid);
                new AdvancementMenu(player, returnPage).open();
            }
        }
    }

    public static boolean isPending(UUID uuid) {
        return pendingDeletes.containsKey(uuid);
    }

    public static void clearPending(UUID uuid) {
        pendingDeletes.remove(uuid);
    }
}
