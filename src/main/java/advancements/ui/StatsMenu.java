/*
 * Builds a 54-slot statistics screen about one target player and opens it for a viewer, who may be
 * a different player. Each build first filters all definitions through isVisible, and that
 * filtered list drives the summary count and percentage in slot 4 and the paged progress grid in
 * 21 central slots. Slots 0 to 2 show entries taken from the target's completion timestamps.
 * Completion comes from database timestamps, and partial progress comes from the condition
 * tracker. Opening the menu records the page under the viewer's UUID in InventoryClickListener, so
 * navigation clicks can resolve the current page.
 */
package advancements.ui;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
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
 * Menú de estadísticas del jugador.
 * Muestra completados recientes (slots 0-2), progreso de los advancements visibles
 * con barra visual (progress bar), y paginación.
 */
public class StatsMenu {

    /**
     * The inventory opens for viewer, while every value shown belongs to target; both can be the
     * same player.
     */
    private final Player viewer;
    private final Player target;
    private final Inventory inventory;
    private final int page;

    private static final int[] CONTENT_SLOTS = {
        10, 11, 12, 13, 14, 15, 16,
        19, 20, 21, 22, 23, 24, 25,
        28, 29, 30, 31, 32, 33, 34
    };

    /**
     * Sets 21 entries per page. For example, 45 visible advancements give 3 pages, with 3 entries
     * on the last one.
     */
    static final int PAGE_SIZE = CONTENT_SLOTS.length; // 21

    public StatsMenu(Player viewer, Player target) {
        this(viewer, target, 0);
    }

    public StatsMenu(Player viewer, Player target, int page) {
        this.viewer = viewer;
        this.target = target;
        this.page = page;
        this.inventory = Bukkit.createInventory(null, 54,
                PremiumAdvancements.getInstance().getMessages().get("gui.stats-title",
                        "{player}", target.getName()));
        populateInventory();
    }

    /**
     * Determina si un advancement es visible para el target.
     * Es visible si está completado, o si sus prerequisitos están todos completados.
     * Si se oculta cuando está bloqueado y los prerequisitos no están completados, no es visible.
     */
    private boolean isVisible(Player target, AdvancementDefinition adv) {
        DatabaseManager db = PremiumAdvancements.getInstance().getDatabaseManager();
        // A completed advancement is always visible, even if it is hidden and a prerequisite is
        // missing.
        if (db.hasAdvancement(target.getUniqueId(), adv.getId())) {
            return true;
        }
        if (!adv.hasRequirements()) {
            return true;
        }
        // Stops at the first missing prerequisite. From then on only the hidden flag decides, so a
        // non-hidden advancement stays visible and is later drawn as locked.
        for (String req : adv.getRequirements()) {
            if (!db.hasAdvancement(target.getUniqueId(), req)) {
                // Prerequisito no completado: visible solo si NO se oculta explícitamente
                return !adv.isHidden();
            }
        }
        return true;
    }

    /**
     * Determina si un advancement está bloqueado (no muestra detalles).
     * Un advancement está bloqueado si sus prerequisitos no están todos completados.
     */
    private boolean isLocked(Player target, AdvancementDefinition adv) {
        if (!adv.hasRequirements()) {
            return false;
        }
        DatabaseManager db = PremiumAdvancements.getInstance().getDatabaseManager();
        for (String req : adv.getRequirements()) {
            if (!db.hasAdvancement(target.getUniqueId(), req)) {
                return true;
            }
        }
        return false;
    }

    private void populateInventory() {
        Messages msg = PremiumAdvancements.getInstance().getMessages();
        AdvancementUiManager advManager = PremiumAdvancements.getInstance().getAdvancementManager();
        DatabaseManager db = PremiumAdvancements.getInstance().getDatabaseManager();
        ConditionTracker tracker = advManager.getTracker();
        UUID uuid = target.getUniqueId();

        Map<String, AdvancementDefinition> allAdvs = advManager.getAdvancements();
        // Maps each completed advancement id to its completion time in epoch milliseconds. Its key
        // set also serves as the target's completed set for the counts and done flags below.
        Map<String, Long> timestamps = db.getTimestamps(uuid);

        // Contar solo advancements visibles para el target
        List<AdvancementDefinition> visibleList = new ArrayList<>();
        for (AdvancementDefinition adv : allAdvs.values()) {
            if (isVisible(target, adv)) {
                visibleList.add(adv);
            }
        }
        int total = visibleList.size();

        // Contar completados entre advancements visibles
        int completed = 0;
        // Counts only ids that still have a definition and are visible, so stored ids without a
        // definition are not counted.
        for (String id : timestamps.keySet()) {
            AdvancementDefinition adv = allAdvs.get(id);
            if (adv != null && isVisible(target, adv)) {
                completed++;
            }
        }

        // ══════════════════════════════════════════════════════════
        // Slot 4: Summary (Player head)
        // ══════════════════════════════════════════════════════════
        List<String> summaryLore = new ArrayList<>();
        summaryLore.add(msg.get("stats.completed",
                "{count}", String.valueOf(completed),
                "{total}", String.valueOf(total)));

        // An empty visible list gives 0 instead of dividing by zero. For example, 5 of 8 is 62.5,
        // which is rounded to 63.
        int percent = total > 0 ? (int) Math.round(completed * 100.0 / total) : 0;
        summaryLore.add(msg.get("stats.percent",
                "{percent}", String.valueOf(percent)));
        summaryLore.add("");
        summaryLore.add(msg.get("stats.player",
                "{player}", target.getName()));

        inventory.setItem(4, ItemBuilder.create(Material.PLAYER_HEAD,
                msg.get("stats.title", "{player}", target.getName()),
                summaryLore.toArray(new String[0])));

        // ══════════════════════════════════════════════════════════
        // Slots 0-2: Completados recientes (filtrados por visibilidad)
        // Solo se revisan las 3 primeras entradas, aunque alguna se omita
        // ══════════════════════════════════════════════════════════
        if (!timestamps.isEmpty()) {
            int slot = 0;
            int count = 0;
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");

            for (Map.Entry<String, Long> entry : timestamps.entrySet()) {
                if (count >= 3) break;
                AdvancementDefinition adv = advManager.getAdvancement(entry.getKey());
                // The slot and the check count move separately: a skipped entry uses up a check
                // but not a slot, so fewer than three items may appear.
                if (adv == null || !isVisible(target, adv)) {
                    count++;
                    continue;
                }

                // SimpleDateFormat renders the stored epoch milliseconds in the JVM's default time
                // zone.
                String time = sdf.format(new Date(entry.getValue()));
                List<String> lore = new ArrayList<>();
                lore.add(msg.get("stats.recent-time", "{time}", time));
                if (adv.getAmount() > 1) {
                    lore.add(msg.get("stats.recent-progress",
                            "{progress}", "100", "{required}",
                            String.valueOf(adv.getAmount())));
                }
                ItemStack icon = new ItemStack(adv.getIcon());
                ItemMeta iMeta = icon.getItemMeta();
                if (iMeta != null) {
                    iMeta.setDisplayName("§6" + adv.getTitle());
                    iMeta.setLore(lore);
                    icon.setItemMeta(iMeta);
                }
                inventory.setItem(slot, icon);
                slot++;
                count++;
            }
        } else {
            // With no timestamps at all, slot 0 shows a barrier with the no-completions message
            // instead.
            inventory.setItem(0, ItemBuilder.create(Material.BARRIER,
                    msg.get("stats.no-completions"),
                    msg.get("stats.no-completions-lore")));
        }

        // ══════════════════════════════════════════════════════════
        // Slots 10-34: Progreso (filtrado por visibilidad)
        // ══════════════════════════════════════════════════════════
        int totalPages = (int) Math.ceil(visibleList.size() / (double) PAGE_SIZE);
        // A page past the end makes startIndex larger than end, so the loop does not run and the
        // grid stays empty.
        int startIndex = page * PAGE_SIZE;
        int end = Math.min(startIndex + PAGE_SIZE, visibleList.size());

        int slotIndex = 0;
        for (int i = startIndex; i < end; i++) {
            AdvancementDefinition adv = visibleList.get(i);
            int slot = CONTENT_SLOTS[slotIndex];
            // An advancement counts as done when a timestamp exists, whatever the tracker reports.
            boolean isDone = timestamps.containsKey(adv.getId());
            // Completion is checked first, so a completed advancement is never drawn as locked,
            // even when a prerequisite is missing.
            boolean locked = !isDone && isLocked(target, adv);

            int progress = tracker.getProgress(target, adv.getId());
            int required = adv.getAmount();
            // A required amount of zero shows 0 percent. For example, 7 of 20 gives 35.
            int progPercent = required > 0 ? (int) Math.round(progress * 100.0 / required) : 0;

            ItemStack icon;

            if (locked) {
                // ── Advancement bloqueado: mostrar barrera oculta ──
                icon = new ItemStack(Material.BARRIER);
                ItemMeta meta = icon.getItemMeta();
                if (meta != null) {
                    meta.setDisplayName(msg.get("stats.locked-title",
                            "{title}", "???"));
                    List<String> lockedLore = new ArrayList<>();
                    lockedLore.add(msg.get("stats.locked-description"));
                    lockedLore.add("");
                    lockedLore.add(msg.get("gui.advancement-lore.requires",
                            "{requires}", String.join(", ", adv.getRequirements())));
                    meta.setLore(lockedLore);
                    icon.setItemMeta(meta);
                }
            } else {
                // ── Advancement visible: icono normal con progreso ──
                List<String> lore = new ArrayList<>();
                lore.add("§7" + adv.getDescription());
                lore.add("");
                // Completed entries pass required as the current value, so both the count and the
                // bar read full.
                lore.add(msg.get("stats.adv-progress",
                        "{current}", String.valueOf(isDone ? required : progress),
                        "{required}", String.valueOf(required)));
                lore.add(progressBar(isDone ? required : progress, required, 20));
                lore.add("");

                if (isDone && timestamps.containsKey(adv.getId())) {
                    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
                    lore.add(msg.get("stats.completed-at",
                            "{time}", sdf.format(new Date(timestamps.get(adv.getId())))));
                } else {
                    lore.add(msg.get("stats.progress-percent",
                            "{percent}", String.valueOf(progPercent)));
                }

                icon = new ItemStack(adv.getIcon());
                ItemMeta meta = icon.getItemMeta();
                if (meta != null) {
                    // The title is green for completed advancements and yellow for those still in
                    // progress.
                    meta.setDisplayName((isDone ? "§a" : "§e") + adv.getTitle());
                    meta.setLore(lore);
                    icon.setItemMeta(meta);
                }
            }

            inventory.setItem(slot, icon);
            slotIndex++;
        }

        // ── Botón anterior página (slot 45) ──
        if (page > 0) {
            // Page numbers shown to players are one-based. On page index 1 the label reads 2, and
            // the previous button points to 1, which is index 0.
            inventory.setItem(45, ItemBuilder.create(Material.FEATHER,
                    msg.get("gui.previous-page"),
                    msg.get("gui.current-page", "{current}", String.valueOf(page + 1), "{total}", String.valueOf(totalPages)),
                    "",
                    msg.get("gui.goto-page", "{page}", String.valueOf(page))));
        }
        // ── Botón siguiente página (slot 53) ──
        if (page < totalPages - 1) {
            // This button appears only when a later page exists. With no visible entries
            // totalPages is 0, so page 0 shows neither navigation button.
            inventory.setItem(53, ItemBuilder.create(Material.FEATHER,
                    msg.get("gui.next-page"),
                    msg.get("gui.current-page", "{current}", String.valueOf(page + 1), "{total}", String.valueOf(totalPages)),
                    "",
                    msg.get("gui.goto-page", "{page}", String.valueOf(page + 2))));
        }

        // ── Fondo ──
        ItemStack filler = ItemBuilder.create(Material.GRAY_STAINED_GLASS_PANE, " ");
        for (int i = 0; i < 54; i++) {
            // Slots 0 to 2, 4, 45, 53 and the grid are never filled with glass, so an unused
            // recent slot or an absent page button stays empty.
            boolean isContent = (i == 4 || i >= 0 && i <= 2) ||
                                 i == 45 || i == 53;
            if (!isContent) {
                for (int s : CONTENT_SLOTS) {
                    if (i == s) {
                        isContent = true;
                        break;
                    }
                }
            }
            if (!isContent && inventory.getItem(i) == null) {
                inventory.setItem(i, filler);
            }
        }
    }

    /**
     * Draws length cells, filled in proportion to current over required. The filled part is
     * yellow, or green once current reaches required. A required value of zero or less gives a
     * grey dashed bar.
     */
    private String progressBar(int current, int required, int length) {
        if (required <= 0) {
            return "§7[" + "§8-".repeat(length) + "§7]";
        }
        // Example: 3 of 8 with length 20 is 7.5, which rounds to 8 filled cells.
        int filled = (int) Math.round((double) (current * length) / required);
        // Clamping keeps both repeat counts between 0 and length, so repeat never receives a
        // negative count.
        if (filled > length) filled = length;
        if (filled < 0) filled = 0;
        return "§7[" +
                (current >= required ? "§a" : "§e") + "■".repeat(filled) +
                "§8■".repeat(length - filled) +
                "§7]";
    }

    public void open() {
        // The page is stored before the inventory opens, so the click listener reads the page this
        // screen shows.
        InventoryClickListener.setStatsPageIndex(viewer.getUniqueId(), page);
        viewer.openInventory(inventory);
    }
}
