/*
 * Drives padv as a joined player and as the console, and compares the output with lines built from
 * the plug-in's own Messages, so the expected text follows the language file. The tests cover the
 * database closing on stop, help and unknown subcommands, permission refusals, tab completion, the
 * info listing, reloading edits made on disk, and the placeholder values after real block breaks
 * and a give.
 */
package advancements.ui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import com.fren_gor.ultimateAdvancementAPI.UltimateAdvancementAPI;
import me.clip.placeholderapi.PlaceholderAPI;
import org.bukkit.Material;
import org.bukkit.block.Block;
import org.bukkit.entity.Player;
import org.bukkit.event.block.BlockBreakEvent;
import org.junit.jupiter.api.Test;

class CommandTest extends PluginTestBase {

    /**
     * Resolves a message key with optional placeholder and value pairs through the same Messages
     * object the command uses.
     */
    private String msg(String key, String... pairs) {
        return plugin.getMessages().get(key, pairs);
    }

    @Test
    void stopClosesTheDatabase() {
        // Stopping the host runs onDisable, which closes the database, so the manager must then
        // report it as unavailable.
        host.stop();
        assertFalse(plugin.getDatabaseManager().isDatabaseAvailable());
    }

    @Test
    void helpShowsTheLinesThePlayerMayUseAndUnknownSubcommandsAreNamed() {
        Player p = join("p1");
        // A non-op player with no arguments gets the help: header, title, a blank line, then only
        // the help, list and stats lines, then the footer.
        List<String> plain = run(p, "padv");
        assertEquals(List.of(msg("help.header"), msg("help.title"), "", msg("help.commands.help"),
                msg("help.commands.list"), msg("help.commands.stats"), msg("help.footer")), plain);
        p.setOp(true);
        List<String> op = run(p, "padv help");
        for (String c : new String[] {"gui", "info", "reload", "placeholders", "give", "take", "list", "stats"}) {
            assertTrue(op.contains(msg("help.commands." + c)), c);
        }
        // The unknown subcommand is named as typed, "Foo" keeping its capital, and the trailing
        // argument is ignored.
        assertEquals(List.of(plugin.getMessages().format("messages.unknown-command", "{command}", "Foo"),
                msg("messages.unknown-command-help")), run(p, "padv Foo x"));
    }

    @Test
    void adminCommandsAreRefusedWithoutPermissionAndGuiFromTheConsole() {
        Player p = join("p1");
        for (String line : new String[] {"padv gui", "padv info first_join", "padv reload"}) {
            assertEquals(List.of(msg("messages.no-permission")), run(p, line), line);
        }
        // gui is refused to the console with the player-only line rather than a permission line.
        assertEquals(List.of(msg("messages.player-only")), run(console, "padv gui"));
    }

    @Test
    void tabCompletionFollowsPermissionsAndPrefixes() {
        Player p = join("p1");
        join("p2");
        // Completions follow a fixed command order, not alphabetical, and list takes no further
        // argument.
        assertEquals(List.of("help", "list", "stats"), host.complete(p, "padv "));
        assertEquals(List.of(), host.complete(p, "padv list "));
        p.setOp(true);
        assertEquals(List.of("help", "gui", "info", "reload", "placeholders", "give", "take", "list", "stats"),
                host.complete(p, "padv "));
        // Prefix matching ignores case: "G" matches both gui and give.
        assertEquals(List.of("gui", "give"), host.complete(p, "padv G"));
        assertEquals(List.of("stone_miner"), host.complete(p, "padv info st"));
        assertEquals(List.of("p1", "p2"), host.complete(p, "padv give p"));
        // take offers all first, then the advancement ids in their file order; a fourth argument
        // completes to nothing.
        assertEquals(List.of("all", "first_join", "stone_miner", "monster_hunter"), host.complete(p, "padv take p2 "));
        assertEquals(List.of(), host.complete(p, "padv give p2 first_join "));
    }

    @Test
    void infoShowsEveryLineOrNamesTheUnknownId() {
        List<String> lines = run(console, "padv info stone_miner");
        // The first and last lines of the output are skipped, and the rest must match exactly,
        // including the money shown as 100.0 and the three placeholder names built from the id.
        assertEquals(List.of("§6§lAdvancement Info", "", "§7ID: §fstone_miner", "§7Title: §6Stone Miner",
                "§7Description: §fBreak 10 stone", "§7Icon: §fSTONE_PICKAXE", "§7Trigger: §eBREAK_BLOCK",
                "§7Amount required: §f10", "§7Block: §fSTONE", "§a✔ Has command rewards",
                "§a✔ Money reward: §f$100.0", "", "§7Use this ID in placeholders:",
                " §e%premiumadvancements_progress_stone_miner%", " §e%premiumadvancements_completed_stone_miner%",
                " §e%premiumadvancements_percent_stone_miner%"), lines.subList(1, lines.size() - 1));
        List<String> hunter = run(console, "padv info monster_hunter");
        assertTrue(hunter.containsAll(List.of("§a✔ PlayerPoints: §f10", "§a✔ Broadcast on completion",
                "§7Requires: §fstone_miner")), hunter.toString());
        assertEquals(List.of(plugin.getMessages().format("messages.advancement-not-found", "{id}", "nope")),
                run(console, "padv info nope"));
    }

    @Test
    void reloadShowsEditsMadeOnDisk() throws IOException {
        Player p = join("p1");
        for (String file : new String[] {"advancements.yml", "adv-gui.yml"}) {
            Path path = new File(dataFolder, file).toPath();
            // Both files get both replacements; each edit changes only the file that holds that
            // title.
            Files.writeString(path, Files.readString(path).replace("title: Stone Miner", "title: Rock Breaker")
                    .replace("title: Premium Advancements", "title: My Tab"));
        }
        assertEquals(List.of(msg("messages.config-reloaded")), run(console, "padv reload"));
        assertEquals("Rock Breaker", plugin.getAdvancementManager().getAdvancement("stone_miner").getTitle());
        List<String> tab = UltimateAdvancementAPI.describeTabs(p);
        // After the reload the player's tab shows the new tab title and advancement title; root
        // and first_join are granted at 1/1 and stone_miner is still at 0 of 10.
        assertTrue(tab.contains("premium_advancements:root \"My Tab\" parent=- 1/1 granted"), tab.toString());
        assertTrue(tab.contains("premium_advancements:first_join \"Welcome\" parent=premium_advancements:root 1/1 granted"), tab.toString());
        assertTrue(tab.contains("premium_advancements:stone_miner \"Rock Breaker\" parent=premium_advancements:first_join 0/10 not granted"), tab.toString());

        // A misspelled root icon fails the reload, and the reload after the fix works again
        Path gui = new File(dataFolder, "adv-gui.yml").toPath();
        String text = Files.readString(gui);
        // The broken icon makes this reload fail; its output is not checked, and the next reload
        // with the file restored must report success.
        Files.writeString(gui, text.replace("icon: NETHER_STAR", "icon: NETHER_STARR"));
        run(console, "padv reload");
        Files.writeString(gui, text);
        assertEquals(List.of(msg("messages.config-reloaded")), run(console, "padv reload"));
        // A new namespace is a new tab: the player online is shown it with its root granted
        Files.writeString(gui, text.replace("namespace: premium_advancements", "namespace: other"));
        run(console, "padv reload");
        tab = UltimateAdvancementAPI.describeTabs(p);
        assertTrue(tab.contains("other:root \"My Tab\" parent=- 1/1 granted"), tab.toString());
    }

    @Test
    void placeholdersAreListedAndResolved() {
        assertTrue(run(console, "padv placeholders").contains("§e%premiumadvancements_ranking% §8- §7Player rank by completions"));
        Player p1 = join("p1");
        Player p2 = join("p2");
        Block stone = p1.getWorld().getBlockAt(0, 64, 0);
        for (int i = 0; i < 3; i++) {
            // The block is set back to stone before each of the three breaks, giving p1 progress 3
            // on stone_miner.
            stone.setType(Material.STONE);
            host.fire(new BlockBreakEvent(stone, p1));
        }
        run(console, "padv give p2 stone_miner");
        String text = "%premiumadvancements_completed% %premiumadvancements_total% %premiumadvancements_completed_first_join% "
                + "%premiumadvancements_completed_stone_miner% %premiumadvancements_percent% %premiumadvancements_latest% "
                + "%premiumadvancements_ranking%";
        // With three advancements, p1 has 1 completed (first_join), 1/3 gives 33 percent, its
        // latest is Welcome, and p2's two completions rank it above p1, so p1 is second.
        assertEquals("1 3 true false 33 Welcome 2", PlaceholderAPI.setPlaceholders(p1, text));
        // p2's two completions may share a millisecond, so its latest is not checked
        assertEquals("2 3 true true 67 1", PlaceholderAPI.setPlaceholders(p2, text.replace(" %premiumadvancements_latest%", "")));
        String progress = "%premiumadvancements_progress_stone_miner% %premiumadvancements_percent_stone_miner%";
        assertEquals("3/10 30", PlaceholderAPI.setPlaceholders(p1, progress));
        // The give brings p2 to the full 10 of 10 on stone_miner, shown as 100 percent.
        assertEquals("10/10 100", PlaceholderAPI.setPlaceholders(p2, progress));
    }
}
