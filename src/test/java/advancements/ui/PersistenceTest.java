/*
 * Checks that join counts, progress held only in the advancement tab, and given advancements
 * survive a rejoin and a full restart. The results are read through the placeholder, the tab
 * description, /padv list and the stats menu. prepare writes three advancements: visits counts
 * joins toward 5, while miner and gift count block breaks toward 5 and 4.
 */
package advancements.ui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fren_gor.ultimateAdvancementAPI.UltimateAdvancementAPI;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import me.clip.placeholderapi.PlaceholderAPI;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.junit.jupiter.api.Test;

class PersistenceTest extends PluginTestBase {

    @Override
    protected void prepare() throws IOException {
        write("advancements.yml", """
            advancements:
              visits: {title: V, description: d, icon: CLOCK, trigger: JOIN, amount: 5}
              miner: {title: M, description: d, icon: STONE, trigger: BREAK_BLOCK, amount: 5}
              gift: {title: G, description: d, icon: CAKE, trigger: BREAK_BLOCK, amount: 4}
            """);
    }

    @Test
    void progressAndGrantsSurviveRejoinAndRestart() {
        join("p1");
        host.quit("p1");
        // Two ticks let the quit handling finish before the player joins again.
        host.tick(2);
        Player p = join("p1");
        // The second join counted after the tracker was dropped on quit and re-read from storage.
        assertEquals("2/5", PlaceholderAPI.setPlaceholders(p, "%premiumadvancements_progress_visits%"));
        // gift is given outright, so it shows 4/4 granted later without any block break.
        run(console, "padv give p1 gift");
        // Progress the tab holds beyond what was saved (none for miner) is written on quit.
        plugin.getAdvancementManager().getAdvancement("miner").getUiAdvancement().incrementProgression(p);

        restart();
        p = join("p1");
        // The advancement API starts empty after a restart: the tab must be rebuilt from storage,
        // then this join adds its step.
        List<String> tab = UltimateAdvancementAPI.describeTabs(p);
        // Two joins before the restart and this one make 3 of 5 for visits.
        assertTrue(tab.contains("premium_advancements:visits \"V\" parent=premium_advancements:root 3/5 not granted"), tab::toString);
        // miner's 1 comes only from the tab increment that was written on the quit during restart.
        assertTrue(tab.contains("premium_advancements:miner \"M\" parent=premium_advancements:root 1/5 not granted"), tab::toString);
        assertTrue(tab.contains("premium_advancements:gift \"G\" parent=premium_advancements:root 4/4 granted"), tab::toString);
        assertEquals("3/5 1/5", PlaceholderAPI.setPlaceholders(p,
            "%premiumadvancements_progress_visits% %premiumadvancements_progress_miner%"));
        assertTrue(String.join("\n", run(console, "padv list p1")).contains("(gift)"));

        run(p, "padv stats");
        List<String> lore = new ArrayList<>();
        // The loop collects the name and lore of every item that has lore, so the checks below do
        // not depend on slot positions.
        for (int slot = 0; slot < p.getOpenInventory().getTopInventory().getSize(); slot++) {
            ItemStack item = p.getOpenInventory().getItem(slot);
            if (item != null && item.getItemMeta().hasLore()) {
                lore.add(item.getItemMeta().getDisplayName() + " " + item.getItemMeta().getLore());
            }
        }
        String stats = String.join("\n", lore);
        // 3/5 and 1/5 are the visits and miner progress, and "Completed on" belongs to gift.
        assertTrue(stats.contains("§f3§7/§f5") && stats.contains("§f1§7/§f5") && stats.contains("§aCompleted on"), stats);
    }
}
