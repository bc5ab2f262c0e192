/*
 * Checks how the advancement tab is built from an advancements.yml with broken links. prepare
 * writes ten entries for the plugin to load: connections to themselves, to an unknown key and to
 * each other, requirements that form a cycle, and hidden entries with and without requirements.
 * One test reads the tab lines and the requirements left after loading. The other checks when
 * hidden entries become visible to a player.
 */
package advancements.ui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fren_gor.ultimateAdvancementAPI.UltimateAdvancementAPI;

import java.io.IOException;
import java.util.List;

import org.bukkit.entity.Player;
import org.junit.jupiter.api.Test;

class TabTest extends PluginTestBase {

    @Override
    protected void prepare() throws IOException {
        // Ten entries (the trial limit), each with the required fields and its own keys.
        StringBuilder yml = new StringBuilder("advancements:\n");
        for (String entry : new String[] {
                "self: {connection: {target: self}}", "lost: {connection: {target: nowhere}}",
                "c1: {connection: {target: c2}}", "c2: {connection: {target: c1}}",
                "top: {requires: r1}", "r1: {requires: r2}", "r2: {requires: r1}", "plain: {hidden: true}",
                "secret: {hidden: true, requires: c1}", "secret2: {hidden: true, requires: c1}"}) {
            String id = entry.substring(0, entry.indexOf(':'));
            // Each entry's own fields are spliced into one flow map, and the entry's closing brace
            // closes the whole map: plain: {hidden: true} becomes   plain: {title: plain,
            // description: d, icon: STONE, trigger: BREAK_BLOCK, hidden: true}.
            yml.append("  ").append(id).append(": {title: ").append(id).append(", description: d, icon: STONE, trigger: BREAK_BLOCK, ")
                .append(entry.substring(entry.indexOf('{') + 1)).append('\n');
        }
        write("advancements.yml", yml.toString());
    }

    @Test
    void connectionsFallBackToRootAndCyclesAreCut() {
        List<String> tab = UltimateAdvancementAPI.describeTabs(join("p1"));
        for (String link : new String[] {"self=root", "lost=root", "c1=root", "c2=c1"}) {
            String[] ids = link.split("=");
            // Each line names the key and the parent with the premium_advancements namespace. No
            // entry sets an amount, and a goal of 1 with no progress is expected.
            assertTrue(tab.contains("premium_advancements:" + ids[0] + " \"" + ids[0] + "\" parent=premium_advancements:" + ids[1]
                + " 0/1 not granted"), link + " in " + tab);
        }
        // A requirement path that reaches a cycle is cleared, in file order: top and r1 lose theirs, r2 keeps r1.
        AdvancementUiManager manager = plugin.getAdvancementManager();
        assertFalse(manager.getAdvancement("top").hasRequirements() || manager.getAdvancement("r1").hasRequirements());
        assertEquals(List.of("r1"), manager.getAdvancement("r2").getRequirements());
    }

    @Test
    void hiddenWithRequirementsShowsOnlyOnceUnlocked() {
        Player p = join("p1");
        AdvancementUiManager manager = plugin.getAdvancementManager();
        assertFalse(manager.getAdvancement("secret").getUiAdvancement().isVisible(p));
        assertTrue(manager.getAdvancement("plain").getUiAdvancement().isVisible(p));
        // Owning it shows it even while its requirement is missing.
        run(console, "padv give p1 secret2");
        assertTrue(manager.getAdvancement("secret2").getUiAdvancement().isVisible(p));
        assertFalse(manager.getAdvancement("secret").getUiAdvancement().isVisible(p));
        run(console, "padv give p1 c1");
        assertTrue(manager.getAdvancement("secret").getUiAdvancement().isVisible(p));
        // The space and quote after secret keep the secret2 line, which is shown too, from
        // matching.
        assertTrue(String.join("\n", UltimateAdvancementAPI.describeTabs(p)).contains(":secret \"secret\""));
    }
}
