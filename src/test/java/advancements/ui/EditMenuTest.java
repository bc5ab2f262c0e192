/*
 * Edits and cancels through the edit menu on a fixture file with two advancements, one of which,
 * smelter, carries fields the menu doesn't show: item types, input and output items, reward items,
 * pools, permission rewards and more. The prepare override writes the fixture before the plug-in
 * reads it. The tests check that a save changes only the edited keys of smelter and leaves every
 * other value in the file equal, that cancel leaves the file byte for byte as it was along with
 * the loaded advancement, and that saving after smelter was deleted elsewhere does not write it
 * back.
 */
package advancements.ui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import com.fren_gor.ultimateAdvancementAPI.UltimateAdvancementAPI;
import org.bukkit.Material;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.ClickType;
import org.junit.jupiter.api.Test;

class EditMenuTest extends PluginTestBase {

    // In the form the plug-in writes: an advancement with the fields the menu doesn't show
    // (input/output items, reward items, pools, permission rewards) beside one left alone.
    private static final String FILE = """
            advancements:
              first_join:
                title: Welcome
                description: Join
                icon: OAK_SAPLING
                trigger: JOIN
                hasReward: false
                display: {x: 1.0, y: 1.0, frame: TASK, showToast: true, announceChat: false, showActionBar: true}
                sound: {enabled: true, type: UI_TOAST_CHALLENGE_COMPLETE, volume: 1.0, pitch: 1.0}
                money: {enabled: false, amount: 0.0}
              smelter:
                title: Smelter
                description: Smelt iron
                icon: FURNACE
                trigger: SMELT_ITEM
                iconCustomModelData: 7
                itemType: [IRON_INGOT, GOLD_INGOT]
                inputItem: RAW_IRON
                outputItem: IRON_INGOT
                amount: 5
                hasReward: true
                rewards: ['give %player% minecraft:coal 1']
                display: {x: 2.0, y: 1.5, frame: GOAL, showToast: false, announceChat: true, showActionBar: true}
                sound: {enabled: true, type: ENTITY_PLAYER_LEVELUP, volume: 0.5, pitch: 2.0}
                money: {enabled: true, amount: 25.0}
                rewards-items:
                  '0': {material: DIAMOND, amount: 2, name: Shiny, lore: [one], enchantments: {sharpness: 2}, customModelData: 3}
                rewards-permissions: [some.perm]
                rewards-permission-enabled: true
                rewards-playerpoints: 15
                rewards-pools:
                  lucky:
                    picks: 1
                    rewards:
                      '0': {command: say a, weight: 3}
                      '1': {command: say b, weight: 1, chance: 0.5, delay: 20}
                broadcast: {enabled: true, message: smelted}
                connection: {target: first_join}
                requires: first_join
                hidden: true
                conditions: {permission: smelt.use}
            """;

    @Override
    protected void prepare() throws IOException {
        write("advancements.yml", FILE);
    }

    private File file() {
        return new File(dataFolder, "advancements.yml");
    }

    /** Every value in the file by its full path, sections left out. */
    private static Map<String, Object> values(ConfigurationSection yml) {
        // getValues(true) returns section objects as well as leaf values by full dotted path;
        // dropping the sections leaves a sorted map of leaf values, so two files compare equal
        // only when every value matches.
        Map<String, Object> out = new TreeMap<>(yml.getValues(true));
        out.values().removeIf(v -> v instanceof ConfigurationSection);
        return out;
    }

    private Player openSmelterEditor() {
        Player p = join("p1");
        p.setOp(true);
        run(p, "padv gui");
        // Slot 11 of the gui opens smelter's editor, confirmed by the title.
        host.click(p, 11, ClickType.LEFT);
        assertEquals("§8Edit: Smelter", p.getOpenInventory().getTitle());
        return p;
    }

    @Test
    void savedEditChangesOnlyThatAdvancement() {
        Map<String, Object> expected = values(YamlConfiguration.loadConfiguration(file()));
        Player p = openSmelterEditor();
        reply(p, 10, "Master Smelter");
        // Two left clicks on the amount slot take smelter from 5 to 7.
        host.click(p, 29, ClickType.LEFT);
        host.click(p, 29, ClickType.LEFT);
        // The worlds control: "done" returns to this edit menu, and the next replies are the menu's again
        reply(p, 42, "world_nether");
        host.chat(p, "done");
        host.tick(1);
        assertEquals("§8Edit: Smelter", p.getOpenInventory().getTitle());
        // The invalid icon reply is refused, the edit menu comes back and keeps FURNACE.
        reply(p, 12, "NOT_A_MATERIAL");
        assertTrue(p.getMessages().contains(plugin.getMessages().format("messages.invalid-material")));
        assertEquals("§8Edit: Smelter", p.getOpenInventory().getTitle());
        assertEquals(Material.FURNACE, p.getOpenInventory().getTopInventory().getItem(12).getType());
        host.click(p, 49, ClickType.LEFT);

        // Only title, amount and the new worlds list may differ; everything else, including
        // iconCustomModelData, the reward items, pools and permission rewards, must be unchanged.
        expected.put("advancements.smelter.title", "Master Smelter");
        expected.put("advancements.smelter.amount", 7);
        expected.put("advancements.smelter.conditions.worlds", List.of("world_nether"));
        assertEquals(expected, values(YamlConfiguration.loadConfiguration(file())));

        // The edit shows in info at once, and in the tab after a reload as progress 0 of 7.
        String info = String.join("\n", run(console, "padv info smelter"));
        assertTrue(info.contains("§6Master Smelter") && info.contains("§f7") && info.contains("§fworld_nether"), info);
        run(p, "padv reload");
        assertTrue(UltimateAdvancementAPI.describeTabs(p).stream()
                .anyMatch(l -> l.contains(":smelter \"Master Smelter\"") && l.contains("0/7")));
    }

    @Test
    void cancelLeavesTheFileAsItWas() throws IOException {
        // The file is read as bytes before any edit, so the check below catches any rewrite, not
        // just changed values.
        byte[] before = Files.readAllBytes(file().toPath());
        Player p = openSmelterEditor();
        reply(p, 10, "Changed");
        reply(p, 42, "world_nether");
        host.chat(p, "done");
        host.tick(1);
        host.click(p, 29, ClickType.RIGHT);
        // Slot 53 cancels; the three ticks give any delayed work from the cancel time to run
        // before the checks.
        host.click(p, 53, ClickType.LEFT);
        host.tick(3);

        assertEquals(new String(before), Files.readString(file().toPath()));
        // The loaded advancement must also keep its title, amount 5 and no world condition.
        AdvancementDefinition smelter = plugin.getAdvancementManager().getAdvancement("smelter");
        assertEquals("Smelter", smelter.getTitle());
        assertEquals(5, smelter.getAmount());
        assertTrue(smelter.getWorlds().isEmpty());
    }

    @Test
    void saveAfterAnotherAdminDeletedItDoesNotMakeItAgain() {
        Player p = openSmelterEditor();
        reply(p, 10, "Master Smelter");
        // smelter is removed while p's edit menu is still open, so the save below finds no
        // advancement to update.
        deleteAsAnotherAdmin(11);
        host.click(p, 49, ClickType.LEFT);

        // The save reports the advancement as not found instead of writing smelter back to memory
        // or to the file.
        assertTrue(p.getMessages().contains(plugin.getMessages().format("messages.advancement-not-found", "{id}", "smelter")));
        assertNull(plugin.getAdvancementManager().getAdvancement("smelter"));
        assertNull(YamlConfiguration.loadConfiguration(file()).get("advancements.smelter"));
    }
}
