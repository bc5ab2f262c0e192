/*
 * Drives the admin menu that "/padv gui" opens, using the host's clicks, and checks what the menu
 * draws and where each click leads. openGui joins an operator and opens the menu. The tests then
 * read item names and lore by slot, click through to the edit and delete-confirm screens, and
 * check the advancements file on disk with inFile. No advancements file is written in prepare, so
 * the menu lists the three advancements the plug-in starts with, in slots 10 to 12.
 */
package advancements.ui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.util.List;

import org.bukkit.Material;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.ClickType;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.meta.ItemMeta;
import org.junit.jupiter.api.Test;

class MenuTest extends PluginTestBase {

    private Player openGui() {
        // Op is granted before the command is dispatched, so the command passes its permission
        // check and the menu opens.
        Player p = join("p1");
        p.setOp(true);
        run(p, "padv gui");
        return p;
    }

    private boolean inFile(String id) {
        // The file is loaded fresh on every call rather than read from the plug-in's memory, so a
        // delete counts only once it has been written to disk.
        return YamlConfiguration.loadConfiguration(new File(dataFolder, "advancements.yml")).contains("advancements." + id);
    }

    @Test
    void guiListsEachAdvancementWithItsLoreAndTheCreateButton() {
        Player p = openGui();
        assertEquals("§8Premium Advancements", p.getOpenInventory().getTitle());
        Inventory top = p.getOpenInventory().getTopInventory();
        // Slot 11 holds the second entry, because the list starts at slot 10, as the Welcome check
        // below shows.
        ItemMeta miner = top.getItem(11).getItemMeta();
        assertEquals(Material.STONE_PICKAXE, top.getItem(11).getType());
        assertEquals("§6Stone Miner", miner.getDisplayName());
        assertEquals(List.of("§7Break 10 stone", "", "§7ID: §fstone_miner", "§7Trigger: §eBREAK_BLOCK",
                "§7Blocks: §fSTONE, COBBLESTONE", "§7Amount: §f10", "§a✔ Has reward commands",
                "§7[Connection] §ffirst_join", "", "§aLeft-click to edit", "§cRight-click to delete"), miner.getLore());
        List<String> hunter = top.getItem(12).getItemMeta().getLore();
        assertTrue(hunter.containsAll(List.of("§7Entities: §fZOMBIE", "§7Requires: §fstone_miner")), hunter.toString());
        assertEquals("§6Welcome", top.getItem(10).getItemMeta().getDisplayName());
        // Slot 13 stays empty because only three advancements exist.
        assertNull(top.getItem(13));
        assertEquals(Material.EMERALD_BLOCK, top.getItem(49).getType());
        // The trial limit keeps the list under one page (21), so neither page button is drawn
        assertNull(top.getItem(45));
        assertNull(top.getItem(53));

        // The left-click replaces the menu with the editor, so the menu is opened again by command
        // before the right-click.
        host.click(p, 10, ClickType.LEFT);
        assertEquals("§8Edit: Welcome", p.getOpenInventory().getTitle());
        run(p, "padv gui");
        // A right-click on slot 12, Monster Hunter, opens a confirm screen that names that
        // advancement in its slot 13.
        host.click(p, 12, ClickType.RIGHT);
        assertEquals("§cConfirm Delete", p.getOpenInventory().getTitle());
        assertEquals("§c§lDelete Monster Hunter?", p.getOpenInventory().getTopInventory().getItem(13).getItemMeta().getDisplayName());
    }

    @Test
    void eachPlayersClickResolvesThroughTheirOwnMenu() {
        Player p1 = openGui();
        // p2 deletes stone_miner, and their menu is built again with one advancement less
        deleteAsAnotherAdmin(11);
        // In p2's rebuilt menu slot 12 no longer holds Monster Hunter, so this click reaches the
        // editor only if it is resolved against the menu p1 was shown.
        host.click(p1, 12, ClickType.LEFT);
        assertEquals("§8Edit: Monster Hunter", p1.getOpenInventory().getTitle());
    }

    @Test
    void deleteConfirmRemovesTheAdvancementAndCancelKeepsIt() {
        Player p = openGui();
        host.click(p, 11, ClickType.RIGHT);
        // On the confirm screen slot 15 cancels: the cancelled message arrives, the main menu
        // reopens and the entry stays in the file.
        host.click(p, 15, ClickType.LEFT);
        assertEquals(plugin.getMessages().get("messages.cancelled"), p.getMessages().get(p.getMessages().size() - 1));
        assertEquals("§8Premium Advancements", p.getOpenInventory().getTitle());
        assertTrue(inFile("stone_miner"));

        // Shift-right also opens the confirm screen, and there slot 11 confirms the delete.
        host.click(p, 11, ClickType.SHIFT_RIGHT);
        host.click(p, 11, ClickType.LEFT);
        assertEquals(plugin.getMessages().get("messages.deleted"), p.getMessages().get(p.getMessages().size() - 1));
        assertFalse(inFile("stone_miner"));
        // Only the deleted entry leaves the file; the other two stay.
        assertTrue(inFile("first_join") && inFile("monster_hunter"));
        assertNull(plugin.getAdvancementManager().getAdvancement("stone_miner"));
        // The redrawn menu moves Monster Hunter up into the freed slot 11.
        assertEquals("§6Monster Hunter", p.getOpenInventory().getTopInventory().getItem(11).getItemMeta().getDisplayName());
    }
}
