/*
 * Covers /padv take, list and stats, including who may run each one for themselves or for other
 * players. prepare writes the shared ADVANCEMENTS plus a "gone" entry. The list test later
 * rewrites the file without "gone" and reloads, which leaves a stored completion for an
 * advancement that no longer exists. Expected replies are built through the plug-in's Messages, so
 * the tests follow its configured texts. The helpers read state from the advancement API's tab
 * description and fire block break events at one fixed block.
 */
package advancements.ui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import com.fren_gor.ultimateAdvancementAPI.UltimateAdvancementAPI;
import org.bukkit.Material;
import org.bukkit.block.Block;
import org.bukkit.entity.Player;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.inventory.ClickType;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.junit.jupiter.api.Test;

/** /padv take, list and stats. */
class PlayerCommandTest extends PluginTestBase {

    /**
     * a completes on one BEDROCK break and miner needs 3 STONE breaks; locked and secret both
     * require miner, and secret is also hidden.
     */
    private static final String ADVANCEMENTS = """
        advancements:
          a: {title: Alpha, description: d, icon: DIAMOND, trigger: BREAK_BLOCK, block: BEDROCK}
          miner: {title: Miner, description: d, icon: STONE, trigger: BREAK_BLOCK, block: STONE, amount: 3}
          locked: {title: Locked, description: d, icon: STONE, trigger: BREAK_BLOCK, block: GLASS, requires: miner}
          secret: {title: Secret, description: d, icon: STONE, trigger: BREAK_BLOCK, block: SAND, requires: miner, hidden: true}
        """;

    @Override
    protected void prepare() throws IOException {
        // The "gone" entry exists only in the file the plug-in first starts with.
        write("advancements.yml", ADVANCEMENTS + "  gone: {title: Gone, description: d, icon: STONE, trigger: BREAK_BLOCK, block: DIRT}\n");
    }

    /**
     * The pairs alternate between placeholder and value, for example "{player}", "p1".
     */
    private String msg(String key, String... pairs) {
        return plugin.getMessages().format(key, pairs);
    }

    private static boolean tab(Player p, String id, String state) {
        // The space after the id stops a short id such as "a" from matching longer ids, and the
        // state must end the line, for example "0/3 not granted".
        return UltimateAdvancementAPI.describeTabs(p).stream().anyMatch(l -> l.startsWith("premium_advancements:" + id + " ") && l.endsWith(" " + state));
    }

    private void breakStone(Player p) {
        Block block = p.getWorld().getBlockAt(0, 64, 0);
        // The block's type is set to STONE before the event so that the break counts toward miner.
        block.setType(Material.STONE);
        host.fire(new BlockBreakEvent(block, p));
    }

    @Test
    void takeRemovesProgressAndCompletion() {
        Player p = join("p1");
        DatabaseManager db = plugin.getDatabaseManager();
        ConditionTracker tracker = plugin.getAdvancementManager().getTracker();
        breakStone(p);
        breakStone(p);
        run(console, "padv give p1 a");
        // Take succeeds for miner even though it only has progress of 2/3 and no completion.
        assertEquals(List.of(msg("messages.take-success", "{player}", "p1", "{title}", "Miner")), run(console, "padv take p1 miner"));
        assertEquals(0, db.getProgress(p.getUniqueId(), "miner"));
        assertTrue(tab(p, "miner", "0/3 not granted"));
        breakStone(p);
        // After the take, progress counts again from zero, so one break gives 1.
        assertEquals(1, tracker.getProgress(p, "miner"));
        // locked has neither progress nor a completion, so take reports that the player lacks it.
        assertEquals(List.of(msg("messages.player-no-advancement", "{player}", "p1")), run(console, "padv take p1 locked"));

        // The count of 2 is a's completion plus miner's progress of 1 from the break after the
        // earlier take.
        assertEquals(List.of(msg("messages.reset-success", "{count}", "2", "{player}", "p1")), run(console, "padv take p1 all"));
        assertTrue(db.getAdvancements(p.getUniqueId()).isEmpty());
        assertTrue(tab(p, "a", "0/1 not granted") && tab(p, "miner", "0/3 not granted"));
        assertEquals(0, tracker.getProgress(p, "miner"));
        // Quitting writes only progress ahead of what was saved, so nothing comes back.
        host.quit("p1");
        assertEquals(0, db.getProgress(p.getUniqueId(), "miner"));
    }

    @Test
    void listShowsCompletionsFromStorageByPermission() throws IOException {
        Player p = join("p1");
        Player q = join("p2");
        run(console, "padv give p1 a");
        run(console, "padv give p1 gone");
        write("advancements.yml", ADVANCEMENTS);
        // gone is given while it still exists and is then dropped by the reload, so p1's stored
        // completion points at an advancement the plug-in no longer knows.
        run(console, "padv reload");
        List<String> own = run(p, "padv list");
        // own is later compared whole, so every viewer below must get p1's listing line for line.
        assertEquals(5, own.size());
        assertTrue(own.containsAll(List.of(msg("messages.list-header", "{player}", "p1", "{count}", "2"),
            " §a✓ §fAlpha §7(a)", " §a✓ §7gone §8(removed)")));
        assertTrue(run(q, "padv list").contains(msg("messages.list-empty", "{player}", "p2")));

        String denied = plugin.getMessages().get("messages.no-permission");
        assertEquals(List.of(denied), run(q, "padv list p1"));
        q.addAttachment(plugin, "premiumadvancements.list.others", true);
        // With the others permission, p2 gets exactly p1's own listing.
        assertEquals(own, run(q, "padv list p1"));
        assertEquals(own, run(console, "padv list p1"));
        // The console needs no permission, but it must name a player.
        assertEquals(List.of(plugin.getMessages().get("messages.player-only")), run(console, "padv list"));
        assertEquals(List.of(msg("messages.player-not-found", "{player}", "nobody")), run(console, "padv list nobody"));
        // Denying the base permission blocks even the player's own list.
        p.addAttachment(plugin, "premiumadvancements.list", false);
        assertEquals(List.of(denied), run(p, "padv list"));
    }

    @Test
    void statsMenuShowsRecentProgressAndLockedOnes() {
        Player p = join("p1");
        Player q = join("p2");
        Messages m = plugin.getMessages();
        breakStone(p);
        // One break puts miner at 1/3, and a is completed.
        run(console, "padv give p1 a");
        run(p, "padv stats");
        Inventory top = p.getOpenInventory().getTopInventory();
        assertEquals(m.get("gui.stats-title", "{player}", "p1"), p.getOpenInventory().getTitle());
        // Slot 0 shows the recent completion, Alpha; slot 1 stays empty because there is only one.
        assertEquals("§6Alpha", top.getItem(0).getItemMeta().getDisplayName());
        assertNull(top.getItem(1));
        // Visible: a, miner, locked, gone; secret is hidden while locked.
        assertTrue(top.getItem(4).getItemMeta().getLore().contains(m.get("stats.completed", "{count}", "1", "{total}", "4")));
        List<String> names = new ArrayList<>();
        List<String> minerLore = null;
        // Slots 10 to 34 hold the entries among glass pane fillers, which are skipped.
        for (int slot = 10; slot < 35; slot++) {
            ItemStack item = top.getItem(slot);
            if (item != null && item.getType() != Material.GRAY_STAINED_GLASS_PANE) {
                names.add(item.getItemMeta().getDisplayName());
                if (item.getItemMeta().getDisplayName().equals("§eMiner")) {
                    minerLore = item.getItemMeta().getLore();
                }
            }
        }
        // Entries follow the file's order, and locked appears with "???" in place of its title.
        assertEquals(List.of("§aAlpha", "§eMiner", m.get("stats.locked-title", "{title}", "???"), "§eGone"), names);
        assertTrue(minerLore.contains(m.get("stats.adv-progress", "{current}", "1", "{required}", "3")));
        // The bar has 20 cells: 1/3 of 20 is 6.67, shown as 7 filled and 13 empty.
        assertTrue(minerLore.contains("§7[§e" + "■".repeat(7) + "§8■".repeat(13) + "§7]"));
        host.click(p, 10, ClickType.LEFT);
        // Clicking an entry puts nothing into the player's inventory.
        assertNull(p.getInventory().getItem(0));

        String denied = m.get("messages.no-permission");
        // Without the others permission, p2 cannot open p1's stats.
        assertEquals(List.of(denied), run(q, "padv stats p1"));
        q.addAttachment(plugin, "premiumadvancements.stats.others", true);
        run(q, "padv stats p1");
        assertEquals(m.get("gui.stats-title", "{player}", "p1"), q.getOpenInventory().getTitle());
        assertEquals(List.of(m.get("messages.player-only")), run(console, "padv stats"));
        q.addAttachment(plugin, "premiumadvancements.stats", false);
        // Denying the base permission by attachment also blocks p2's own stats.
        assertEquals(List.of(denied), run(q, "padv stats"));
    }
}
