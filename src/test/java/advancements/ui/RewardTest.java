/*
 * Gives advancements by command and by block breaks, and checks that each kind of reward is paid
 * once, held back when switched off, or drawn from pools by weight, chance and delay.
 * recordCommands runs after the base class has started the host. It adds a handler to the host's
 * logger that stores each logged console command in ran, so count can tell how often a reward
 * command ran. Results are read back through the economy service, the PlayerPoints API, permission
 * checks, the inventory, and the sounds, action bars and messages the host records for players.
 */
package advancements.ui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Handler;
import java.util.logging.LogRecord;

import com.fren_gor.ultimateAdvancementAPI.UltimateAdvancementAPI;
import net.milkbowl.vault.economy.Economy;
import org.black_ixx.playerpoints.PlayerPoints;
import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.block.Block;
import org.bukkit.entity.Player;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.inventory.ItemStack;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** /padv give with every reward, the reward pools, and progress through trigger events up to completion. */
class RewardTest extends PluginTestBase {

    /** The command lines the server ran, as logged. */
    private final List<String> ran = new ArrayList<>();

    @Override
    protected void prepare() throws IOException {
        // all has every reward turned on, and quiet has the same kinds each switched off plus a
        // broadcast with no message. pool draws commands from two pools and hides its action bar.
        // miner, after, nether and vip cover an amount, a requirement, a world condition and a
        // permission condition.
        write("advancements.yml", """
            advancements:
              all:
                {title: All, description: d, icon: DIAMOND, trigger: BREAK_BLOCK, block: BEDROCK, hasReward: true,
                 rewards: ['lp user %player% permission set cmd.reward'], money: {enabled: true, amount: 25.5},
                 rewards-items: {a: {material: DIAMOND, amount: 3, name: '§bShiny'}},
                 rewards-permissions: [perm.reward], rewards-permission-enabled: true, rewards-playerpoints: 7,
                 broadcast: {enabled: true, message: '§6%player% got all'}, sound: {enabled: true, type: ENTITY_PLAYER_LEVELUP}}
              quiet:
                {title: Quiet, description: d, icon: STONE, trigger: BREAK_BLOCK, block: BARRIER, hasReward: false,
                 rewards: ['lp user %player% permission set cmd.quiet'], money: {enabled: false, amount: 10},
                 rewards-permissions: [perm.quiet], rewards-permission-enabled: false, sound: {enabled: false},
                 broadcast: {enabled: true}}
              pool:
                title: Pool
                description: d
                icon: STONE
                trigger: BREAK_BLOCK
                block: OBSIDIAN
                display: {showActionBar: false}
                rewards-pools:
                  weighted: {picks: 1, rewards: {h: {command: 'say heavy', weight: 3}, l: {command: 'say light', weight: 1}}}
                  rules: {picks: 5, rewards: {o: {command: 'say once %player%'}, d: {command: 'say later', delay: 5},
                    n: {command: 'say never', chance: 0.0}}}
              miner: {title: Miner, description: d, icon: STONE, trigger: BREAK_BLOCK, block: STONE, amount: 3, rewards-playerpoints: 5}
              after: {title: After, description: d, icon: STONE, trigger: BREAK_BLOCK, block: GLASS, requires: miner}
              nether: {title: Nether, description: d, icon: STONE, trigger: BREAK_BLOCK, block: GRAVEL, conditions: {worlds: [world_nether]}}
              vip: {title: Vip, description: d, icon: STONE, trigger: BREAK_BLOCK, block: SAND, conditions: {permission: some.vip}}
            """);
    }

    @BeforeEach
    void recordCommands() {
        host.getLogger().addHandler(new Handler() {
            @Override
            public void publish(LogRecord r) {
                if (r.getMessage().startsWith("CONSOLE issued server command: /")) {
                    // 32 is the length of "CONSOLE issued server command: /", so the stored
                    // command has no prefix and no slash.
                    ran.add(r.getMessage().substring(32));
                }
            }

            @Override
            public void flush() {
            }

            @Override
            public void close() {
            }
        });
    }

    private long count(String command) {
        // Matching is exact, so "say once p1" counts only when the placeholder has been filled in.
        return ran.stream().filter(command::equals).count();
    }

    private double balance(Player p) {
        return Bukkit.getServicesManager().getRegistration(Economy.class).getProvider().getBalance(p);
    }

    private int points(Player p) {
        return PlayerPoints.getInstance().getAPI().look(p.getUniqueId());
    }

    /** The player's tab line of an advancement ends in "progress/goal granted|not granted". */
    private static boolean tab(Player p, String id, String state) {
        return UltimateAdvancementAPI.describeTabs(p).stream().anyMatch(l -> l.startsWith("premium_advancements:" + id + " ") && l.endsWith(" " + state));
    }

    private void breakBlock(Player p, Material type) {
        Block block = p.getWorld().getBlockAt(0, 64, 0);
        // One block is reused, and its type is set before each break event so the matching
        // advancement counts it.
        block.setType(type);
        host.fire(new BlockBreakEvent(block, p));
    }

    @Test
    void giveCompletesWithEveryRewardOnce() {
        Player p = join("p1");
        Player other = join("p2");
        assertEquals(List.of(plugin.getMessages().format("messages.give-success", "{player}", "p1", "{title}", "All")),
            run(console, "padv give p1 all"));
        assertTrue(p.hasPermission("cmd.reward") && p.hasPermission("perm.reward"));
        assertEquals(25.5, balance(p));
        assertEquals(7, points(p));
        ItemStack item = p.getInventory().getItem(0);
        assertEquals(Material.DIAMOND, item.getType());
        assertEquals(3, item.getAmount());
        assertEquals("§bShiny", item.getItemMeta().getDisplayName());
        // The broadcast reaches the other player with %player% replaced.
        assertTrue(other.getMessages().contains("§6p1 got all"));
        // A single sound plays, with volume and pitch both 1.0.
        assertEquals(List.of("ENTITY_PLAYER_LEVELUP 1.0 1.0"), p.getSounds());
        assertEquals(1, p.getActionBars().size());
        assertTrue(p.getActionBars().get(0).contains("All"));
        assertTrue(tab(p, "all", "1/1 granted"));

        // A second give is refused, and balance and points stay at 25.5 and 7, so the rewards are
        // paid only once.
        assertEquals(List.of(plugin.getMessages().format("messages.give-already-completed", "{player}", "p1", "{title}", "All")),
            run(console, "padv give p1 all"));
        assertEquals(25.5, balance(p));
        assertEquals(7, points(p));
    }

    @Test
    void rewardsSwitchedOffAreNotGivenAndBroadcastFallsBackToDefault() throws IOException {
        // The config is written after the start, so the reload is what applies it.
        write("config.yml", "action-bar:\n  enabled: false\n");
        run(console, "padv reload");
        Player p = join("p1");
        Player other = join("p2");
        run(console, "padv give p1 quiet");
        assertTrue(tab(p, "quiet", "1/1 granted"));
        // The per-advancement switches hold back the command rewards, the permissions, the money
        // and the sound even though entries for them exist.
        assertFalse(p.hasPermission("cmd.quiet") || p.hasPermission("perm.quiet"));
        assertEquals(0.0, balance(p));
        assertEquals(List.of(), p.getSounds());
        // On for the advancement but off globally
        assertEquals(List.of(), p.getActionBars());
        // quiet's broadcast has no message of its own, so the check only looks for a line naming
        // both the player and the title.
        assertTrue(other.getMessages().stream().anyMatch(m -> m.contains("p1") && m.contains("Quiet")));
    }

    @Test
    void poolDrawsEachCommandOnceWithItsChanceAndDelay() {
        Player p = join("p1");
        run(console, "padv give p1 pool");
        // The rules pool allows 5 picks but holds 3 commands, and "say once p1" still runs only
        // once.
        assertEquals(1, count("say once p1"));
        assertEquals(0, count("say later"));
        host.tick(4);
        // The delay is 5 ticks, so the command has not run after 4 and has run after 6.
        assertEquals(0, count("say later"));
        host.tick(2);
        assertEquals(1, count("say later"));
        // A chance of 0.0 keeps that command from ever running.
        assertEquals(0, count("say never"));
        // Off for the advancement, on globally
        assertEquals(List.of(), p.getActionBars());
    }

    @Test
    void weightedPoolPicksTheHeavierAboutThreeTimesAsOften() {
        join("p1");
        for (int i = 0; i < 200; i++) {
            run(console, "padv give p1 pool");
            // Take between gives lets each give complete again and draw the weighted pool anew.
            run(console, "padv take p1 pool");
        }
        long heavy = count("say heavy");
        // The pool picks 1, so every give runs exactly one of the two commands.
        assertEquals(200, heavy + count("say light"));
        // Expected 150 (sd about 6); 120..180 keeps a fair or reversed draw out without flaking.
        assertTrue(heavy >= 120 && heavy <= 180, "heavy " + heavy);
    }

    @Test
    void progressCompletesAtItsAmountOnlyWhileConditionsHold() {
        Player p = join("p1");
        breakBlock(p, Material.STONE);
        breakBlock(p, Material.STONE);
        // Two STONE breaks leave miner at 2/3.
        assertTrue(tab(p, "miner", "2/3 not granted"));
        breakBlock(p, Material.GLASS);
        // GLASS does not count toward after while its requirement, miner, is unfinished.
        assertTrue(tab(p, "after", "0/1 not granted"));
        // miner's 5 points are paid only on completion, so there are none yet.
        assertEquals(0, points(p));
        breakBlock(p, Material.STONE);
        assertTrue(tab(p, "miner", "3/3 granted"));
        assertTrue(plugin.getDatabaseManager().hasAdvancement(p.getUniqueId(), "miner"));
        breakBlock(p, Material.STONE);
        // A break after completion adds no more points, so the total stays at 5.
        assertEquals(5, points(p));
        breakBlock(p, Material.GLASS);
        assertTrue(tab(p, "after", "1/1 granted"));

        breakBlock(p, Material.GRAVEL);
        breakBlock(p, Material.SAND);
        // GRAVEL outside world_nether and SAND without some.vip do not count.
        assertTrue(tab(p, "nether", "0/1 not granted") && tab(p, "vip", "0/1 not granted"));
        // Moving the player into world_nether and granting the permission meets both conditions
        // for the next breaks.
        p.teleport(new Location(Bukkit.getWorld("world_nether"), 0, 64, 0));
        p.addAttachment(plugin, "some.vip", true);
        breakBlock(p, Material.GRAVEL);
        breakBlock(p, Material.SAND);
        assertTrue(tab(p, "nether", "1/1 granted") && tab(p, "vip", "1/1 granted"));
    }
}
