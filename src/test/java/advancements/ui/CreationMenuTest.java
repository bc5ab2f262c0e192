/*
 * Works the advancement creation menu as an op through clicks and chat replies, where reply
 * answers the prompt opened by clicking the given slot. The tests check what a finished draft
 * writes to advancements.yml and what the info command and tab show after a reload, the generated
 * id for a title with no Latin letter, that invalid replies are refused with the menu reopened and
 * the draft unchanged, and that the ten-advancement trial limit holds both when the file is loaded
 * and when a new advancement is created.
 */
package advancements.ui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.util.List;

import com.fren_gor.ultimateAdvancementAPI.UltimateAdvancementAPI;
import org.bukkit.Material;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.ClickType;
import org.junit.jupiter.api.Test;

class CreationMenuTest extends PluginTestBase {

    /**
     * padv gui needs op, and slot 49 of that menu opens the creation menu.
     */
    private Player openCreationMenu() {
        Player p = join("p1");
        p.setOp(true);
        run(p, "padv gui");
        host.click(p, 49, ClickType.LEFT);
        return p;
    }

    @Test
    void createdAdvancementIsSavedAndShownAfterReload() {
        Player p = openCreationMenu();
        // The saved id is taken from the title: "Deep Digger" becomes deep_digger, and the icon
        // reply in lower case is stored as DIAMOND_PICKAXE.
        reply(p, 10, "Deep Digger");
        reply(p, 11, "Break some ores");
        reply(p, 12, "diamond_pickaxe");
        // The worlds control: its chat goes to the world list until "done", then back to the menu
        reply(p, 42, "world_nether");
        host.chat(p, "done");
        // One tick lets the creation menu reopen after "done" before its title is checked.
        host.tick(1);
        assertEquals("§8Create Advancement", p.getOpenInventory().getTitle());
        reply(p, 19, "break_block");
        // Each reply on the block slot adds one block, kept in reply order as a list.
        reply(p, 28, "IRON_ORE");
        reply(p, 28, "GOLD_ORE");
        // The right and then left click on slot 29 set the amount that is saved as 12; in the edit
        // test two left clicks take 5 to 7, so a left click adds one.
        host.click(p, 29, ClickType.RIGHT);
        host.click(p, 29, ClickType.LEFT);
        host.click(p, 49, ClickType.LEFT);

        YamlConfiguration yml = YamlConfiguration.loadConfiguration(new File(dataFolder, "advancements.yml"));
        String at = "advancements.deep_digger.";
        assertEquals("Deep Digger", yml.getString(at + "title"));
        assertEquals("Break some ores", yml.getString(at + "description"));
        assertEquals("DIAMOND_PICKAXE", yml.getString(at + "icon"));
        assertEquals("BREAK_BLOCK", yml.getString(at + "trigger"));
        assertEquals(List.of("IRON_ORE", "GOLD_ORE"), yml.getStringList(at + "block"));
        assertEquals(12, yml.getInt(at + "amount"));
        assertEquals(List.of("world_nether"), yml.getStringList(at + "conditions.worlds"));

        // After a reload the new advancement must show its fields in info and appear in the tab
        // with progress 0 of 12.
        run(p, "padv reload");
        String info = String.join("\n", run(console, "padv info deep_digger"));
        for (String line : new String[] {"§6Deep Digger", "§fBreak some ores", "§fDIAMOND_PICKAXE", "§eBREAK_BLOCK", "§f12", "§fIRON_ORE", "§fworld_nether"}) {
            assertTrue(info.contains(line), line + " in " + info);
        }
        assertTrue(UltimateAdvancementAPI.describeTabs(p).stream()
                .anyMatch(l -> l.contains(":deep_digger \"Deep Digger\"") && l.contains("0/12")));
    }

    @Test
    void aTitleWithNoLatinLetterGetsAGeneratedId() {
        Player p = openCreationMenu();
        // The title has no Latin letter to build an id from, so the saved id starts with adv_.
        reply(p, 10, "Привет!");
        host.click(p, 49, ClickType.LEFT);
        AdvancementDefinition created = plugin.getAdvancementManager().getAdvancements().values().stream()
                .filter(a -> a.getTitle().equals("Привет!")).findFirst().orElseThrow();
        assertTrue(created.getId().startsWith("adv_"), created.getId());
    }

    @Test
    void invalidRepliesAreRefusedAndTheMenuComesBack() {
        Player p = openCreationMenu();
        Messages messages = plugin.getMessages();
        reply(p, 12, "NOT_A_MATERIAL");
        assertTrue(p.getMessages().contains(messages.format("messages.invalid-material")));
        assertEquals("§8Create Advancement", p.getOpenInventory().getTitle());
        // The icon slot still shows the draft's STONE icon after the rejected material.
        assertEquals(Material.STONE, p.getOpenInventory().getTopInventory().getItem(12).getType());

        reply(p, 19, "FLY_AROUND");
        assertTrue(p.getMessages().contains(messages.format("messages.trigger-invalid")));
        assertEquals("§8Create Advancement", p.getOpenInventory().getTitle());
        // The rejected trigger leaves the draft on JOIN; drafts are read from the static sessions
        // map keyed by player id.
        assertEquals("JOIN", CreationMenu.sessions.get(p.getUniqueId()).getTrigger());

        // A non-block material is refused for a block filter
        reply(p, 19, "BREAK_BLOCK");
        reply(p, 28, "DIAMOND_SWORD");
        assertTrue(p.getMessages().contains(messages.format("messages.block-not-valid")));
        // A rejected block leaves the draft's block list empty.
        assertTrue(CreationMenu.sessions.get(p.getUniqueId()).getBlocks().isEmpty());
        host.click(p, 53, ClickType.LEFT); // drafts are static: leave none to the next test
    }

    @Test
    void trialLimitRefusesAnEleventhAtLoadAndAtCreate() throws Exception {
        // Writes eleven JOIN advancements, a1 to a11, in place of the bundled file, and restarts
        // so they are loaded.
        StringBuilder yml = new StringBuilder("advancements:\n");
        for (int i = 1; i <= 11; i++) {
            yml.append("  a").append(i).append(":\n    title: A").append(i)
                    .append("\n    description: d\n    icon: STONE\n    trigger: JOIN\n");
        }
        write("advancements.yml", yml.toString());
        restart();
        AdvancementUiManager manager = plugin.getAdvancementManager();
        // TrialLimiter allows a new one only while fewer than 10 are loaded, so loading stops at
        // 10 and a11, the eleventh in the file, is left out.
        assertEquals(10, manager.getAdvancements().size());
        assertNull(manager.getAdvancement("a11"));

        Player p = openCreationMenu();
        reply(p, 10, "Eleventh");
        // With 10 loaded canCreate is false, so the save adds nothing in memory and nothing to the
        // file.
        host.click(p, 49, ClickType.LEFT);
        assertEquals(10, manager.getAdvancements().size());
        assertNull(manager.getAdvancement("eleventh"));
        assertNull(YamlConfiguration.loadConfiguration(new File(dataFolder, "advancements.yml")).get("advancements.eleventh"));
    }
}
