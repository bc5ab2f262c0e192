/*
 * Drives the plugin's progress triggers with Bukkit events and checks how far each advancement's
 * progress moves. Each test writes an advancements.yml through adv and load, which reload the
 * plugin with the console command. It then joins players, fires events through the host and reads
 * progress back from the manager's tracker. The table test checks each trigger's hit and misses in
 * batches of ten. The other tests cover the chop trigger made in the menu, travel distance,
 * sniffing, death causes and item filters. Most helpers place what they make at one spot in the
 * first world.
 */
package advancements.ui;

import static org.bukkit.Material.*;
import static org.bukkit.Statistic.CLIMB_ONE_CM;
import static org.bukkit.Statistic.JUMP;
import static org.bukkit.event.block.Action.*;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import com.fren_gor.ultimateAdvancementAPI.events.PlayerLoadingCompletedEvent;
import org.bukkit.*;
import org.bukkit.block.Block;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.entity.*;
import org.bukkit.event.Event;
import org.bukkit.event.block.*;
import org.bukkit.event.enchantment.EnchantItemEvent;
import org.bukkit.event.entity.*;
import org.bukkit.event.entity.EntityDamageEvent.DamageCause;
import org.bukkit.event.inventory.*;
import org.bukkit.event.player.*;
import org.bukkit.event.player.PlayerBedEnterEvent.BedEnterResult;
import org.bukkit.event.player.PlayerFishEvent.State;
import org.bukkit.event.raid.RaidFinishEvent;
import org.bukkit.inventory.*;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.potion.*;
import org.junit.jupiter.api.Test;

class TriggerTest extends PluginTestBase {

    /** Makes the event a player's action fires (setting up the world for it first where needed). */
    interface Act {
        Event on(Player p);
    }

    /** A trigger, its filter (advancements.yml lines joined by "; "), the progress one hit gives, the hit and the misses. */
    record Row(String trigger, String filter, int hits, Act hit, Act... misses) {
    }

    /**
     * Progress is read before and after each event, so a row passes when its hit adds exactly hits
     * and no miss adds anything.
     */
    @Test
    void eachTriggerCountsWhenItsFilterMatchesOnly() throws IOException {
        // Hits is the progress one hit adds, which for item triggers is the stack amount: 3
        // diamonds picked up give 3, the grid's result of 4 sticks gives 4, and 5 ingots taken
        // from a furnace give 5. Each miss changes one thing, such as the block, the killer, the
        // click or the item in hand. HARVEST's STONE miss shows that only crops count even though
        // STONE is in its filter, and EAT's POTION miss shows the same for food.
        List<Row> rows = List.of(
                new Row("BREAK_BLOCK", "block: STONE", 1, p -> new BlockBreakEvent(block(STONE), p), p -> new BlockBreakEvent(block(DIRT), p)),
                new Row("BREAK_BLOCK", "", 1, p -> new BlockBreakEvent(block(DIRT), p)),
                new Row("PLACE_BLOCK", "block: STONE", 1, p -> new BlockPlaceEvent(block(STONE), p), p -> new BlockPlaceEvent(block(DIRT), p)),
                new Row("HARVEST", "block: [WHEAT, STONE]", 1, p -> new BlockBreakEvent(block(WHEAT), p),
                        p -> new BlockBreakEvent(block(CARROTS), p), p -> new BlockBreakEvent(block(STONE), p)),
                new Row("OBTAIN_ITEM", "item: DIAMOND", 3, p -> new EntityPickupItemEvent(p, item(DIAMOND, 3)),
                        p -> new EntityPickupItemEvent(p, item(EMERALD, 3))),
                new Row("OBTAIN_ITEM", "", 2, p -> new EntityPickupItemEvent(p, item(EMERALD, 2))),
                new Row("CRAFT_ITEM", "item: STICK", 4, p -> craft(p, ClickType.LEFT, STICK, OAK_PLANKS), p -> craft(p, ClickType.LEFT, TORCH, STICK)),
                new Row("SMELT_ITEM", "item: IRON_INGOT", 5, p -> new FurnaceExtractEvent(p, IRON_INGOT, 5), p -> new FurnaceExtractEvent(p, GOLD_INGOT, 5)),
                new Row("FISH", "item: COD", 1, p -> new PlayerFishEvent(p, item(COD, 1), State.CAUGHT_FISH),
                        p -> new PlayerFishEvent(p, item(SALMON, 1), State.CAUGHT_FISH), p -> new PlayerFishEvent(p, item(COD, 1), State.REEL_IN)),
                new Row("CONSUME", "item: POTION", 1, p -> new PlayerItemConsumeEvent(p, new ItemStack(POTION)),
                        p -> new PlayerItemConsumeEvent(p, new ItemStack(MILK_BUCKET))),
                // One of the stack in hand is eaten; a potion is not food
                new Row("EAT", "item: [BREAD, POTION]", 1, p -> new PlayerItemConsumeEvent(p, new ItemStack(BREAD, 5)),
                        p -> new PlayerItemConsumeEvent(p, new ItemStack(APPLE)), p -> new PlayerItemConsumeEvent(p, new ItemStack(POTION))),
                new Row("DROP_ITEM", "item: DIRT", 2, p -> new PlayerDropItemEvent(p, item(DIRT, 2)), p -> new PlayerDropItemEvent(p, item(STONE, 2))),
                new Row("ARMOR_EQUIP", "item: IRON_HELMET", 1, p -> interact(p, RIGHT_CLICK_AIR, IRON_HELMET, null),
                        p -> interact(p, RIGHT_CLICK_AIR, DIAMOND_HELMET, null), p -> interact(p, LEFT_CLICK_AIR, IRON_HELMET, null)),
                new Row("FILL_BUCKET", "item: WATER_BUCKET", 1, p -> new PlayerBucketFillEvent(p, BUCKET, new ItemStack(WATER_BUCKET)),
                        p -> new PlayerBucketFillEvent(p, BUCKET, new ItemStack(LAVA_BUCKET))),
                new Row("EMPTY_BUCKET", "item: LAVA_BUCKET", 1, p -> new PlayerBucketEmptyEvent(p, LAVA_BUCKET, new ItemStack(BUCKET)),
                        p -> new PlayerBucketEmptyEvent(p, WATER_BUCKET, new ItemStack(BUCKET))),
                new Row("ENCHANT_ITEM", "item: DIAMOND_SWORD", 1, p -> enchant(p, DIAMOND_SWORD, Enchantment.SHARPNESS, 1),
                        p -> enchant(p, BOW, Enchantment.POWER, 1)),
                new Row("ENCHANT", "enchantmentType: SHARPNESS; minimumLevel: 3", 1, p -> enchant(p, DIAMOND_SWORD, Enchantment.SHARPNESS, 3),
                        p -> enchant(p, DIAMOND_SWORD, Enchantment.SHARPNESS, 2), p -> enchant(p, DIAMOND_SWORD, Enchantment.SMITE, 5)),
                new Row("KILL", "entity: ZOMBIE", 1, p -> new EntityDeathEvent(killed(EntityType.ZOMBIE, p)),
                        p -> new EntityDeathEvent(killed(EntityType.SKELETON, p)), p -> new EntityDeathEvent(killed(EntityType.ZOMBIE, null))),
                new Row("KILL", "", 1, p -> new EntityDeathEvent(killed(EntityType.SKELETON, p))),
                new Row("BREED", "entity: COW", 1, p -> new EntityBreedEvent(mob(EntityType.COW), p),
                        p -> new EntityBreedEvent(mob(EntityType.PIG), p), p -> new EntityBreedEvent(mob(EntityType.COW), null)),
                new Row("TAME", "entity: WOLF", 1, p -> new EntityTameEvent(mob(EntityType.WOLF), p), p -> new EntityTameEvent(mob(EntityType.CAT), p)),
                new Row("SHEAR", "entity: SHEEP; sheepColor: RED", 1, p -> new PlayerShearEntityEvent(p, new Sheep(at(), DyeColor.RED)),
                        p -> new PlayerShearEntityEvent(p, new Sheep(at(), DyeColor.WHITE)), p -> new PlayerShearEntityEvent(p, mob(EntityType.SNOW_GOLEM))),
                new Row("MILK", "entity: COW", 1, p -> milk(p, BUCKET, EntityType.COW), p -> milk(p, BUCKET, EntityType.GOAT), p -> milk(p, AIR, EntityType.COW)),
                new Row("TRADE", "villagerProfession: FARMER", 1, p -> trade(p, Villager.Profession.FARMER, 2),
                        p -> trade(p, Villager.Profession.LIBRARIAN, 2), p -> trade(p, Villager.Profession.FARMER, 0)),
                new Row("ANVIL_USE", "", 1, p -> take(p, new Inventory(InventoryType.ANVIL, 3, "Anvil"), 2),
                        p -> take(p, new Inventory(InventoryType.ANVIL, 3, "Anvil"), 0)),
                new Row("GRINDSTONE_USE", "", 1, p -> take(p, new Inventory(InventoryType.GRINDSTONE, 3, "Grindstone"), 2),
                        p -> take(p, new Inventory(InventoryType.CHEST, 9, "Chest"), 2)),
                new Row("POTION_EFFECT", "potionEffectType: SPEED; minimumAmplifier: 1", 1, p -> effect(p, PotionEffectType.SPEED, 1),
                        p -> effect(p, PotionEffectType.SPEED, 0), p -> effect(p, PotionEffectType.JUMP_BOOST, 2)),
                new Row("ENTER_DIMENSION", "dimension: NETHER", 1, p -> changeWorld(p, 1), p -> changeWorld(p, 2), p -> changeWorld(p, 0)),
                new Row("SLEEP", "bedColor: RED", 1, p -> new PlayerBedEnterEvent(p, block(RED_BED), BedEnterResult.OK),
                        p -> new PlayerBedEnterEvent(p, block(BLUE_BED), BedEnterResult.OK),
                        p -> new PlayerBedEnterEvent(p, block(RED_BED), BedEnterResult.NOT_POSSIBLE_NOW)),
                new Row("JOIN", "", 1, PlayerLoadingCompletedEvent::new),
                new Row("DAMAGE_DEALT", "", 1, p -> new EntityDamageByEntityEvent(p, mob(EntityType.ZOMBIE), DamageCause.ENTITY_ATTACK),
                        p -> new EntityDamageByEntityEvent(mob(EntityType.ZOMBIE), p, DamageCause.ENTITY_ATTACK)),
                new Row("DAMAGE_TAKEN", "", 1, p -> new EntityDamageEvent(p, DamageCause.FALL),
                        p -> new EntityDamageByEntityEvent(p, mob(EntityType.ZOMBIE), DamageCause.ENTITY_ATTACK)),
                new Row("JUMP", "", 1, p -> stat(p, JUMP, 4, 5), p -> stat(p, CLIMB_ONE_CM, 0, 500)),
                // Whole blocks climbed: 150 cm -> 320 cm passes 2 and 3 m
                new Row("CLIMB", "", 2, p -> stat(p, CLIMB_ONE_CM, 150, 320), p -> stat(p, CLIMB_ONE_CM, 320, 390), p -> stat(p, JUMP, 1, 300)),
                new Row("COMPOSTER_USE", "", 1, p -> interact(p, RIGHT_CLICK_BLOCK, null, COMPOSTER), p -> interact(p, LEFT_CLICK_BLOCK, null, COMPOSTER)),
                new Row("BELL_RING", "", 1, p -> interact(p, RIGHT_CLICK_BLOCK, null, BELL), p -> interact(p, RIGHT_CLICK_BLOCK, null, STONE)),
                new Row("FIREWORK", "", 1, p -> interact(p, RIGHT_CLICK_AIR, FIREWORK_ROCKET, null), p -> interact(p, LEFT_CLICK_AIR, FIREWORK_ROCKET, null)),
                new Row("RIPTIDE", "", 1, PlayerRiptideEvent::new),
                new Row("RAID_WIN", "", 1, p -> new RaidFinishEvent(List.of(p))),
                new Row("TARGET_BLOCK", "", 1, p -> new ProjectileHitEvent(new Projectile(at(), p), block(TARGET)),
                        p -> new ProjectileHitEvent(new Projectile(at(), p), block(STONE)),
                        p -> new ProjectileHitEvent(new Projectile(at(), mob(EntityType.SKELETON)), block(TARGET))),
                new Row("CROSSBOW_SHOT", "", 1, p -> new EntityShootBowEvent(p, new ItemStack(CROSSBOW)), p -> new EntityShootBowEvent(p, new ItemStack(BOW))),
                new Row("GLIDE", "", 1, p -> new EntityToggleGlideEvent(p, true), p -> new EntityToggleGlideEvent(p, false)),
                new Row("SWIM", "", 1, p -> new EntityToggleSwimEvent(p, true), p -> new EntityToggleSwimEvent(p, false)));
        // One player serves every row, so progress carries into later rows, and so does any state
        // an Act leaves behind, such as the world changeWorld moves to or the item milk puts in
        // slot 0. changeWorld's last miss returns the player to world 0.
        Player p1 = join("p1");
        // The trial allows 10 advancements, so the rows are loaded 10 at a time
        for (int from = 0; from < rows.size(); from += 10) {
            List<String> advs = new ArrayList<>();
            for (int i = from; i < Math.min(from + 10, rows.size()); i++) {
                // Ids keep the row's index across batches, and the goal of 100 keeps every
                // advancement short of completion. With the 43 rows listed, the batches run from
                // t0 to t9 up to t40 to t42.
                advs.add(adv("t" + i, rows.get(i).trigger(), 100, rows.get(i).filter()));
            }
            // Each load replaces the whole file, so the previous batch's advancements are gone
            // before this batch's events fire.
            load(advs.toArray(String[]::new));
            for (int i = from; i < Math.min(from + 10, rows.size()); i++) {
                Row row = rows.get(i);
                // Other rows' events may count for an empty filter too, so only this row's change is checked
                int expected = progress(p1, "t" + i) + row.hits();
                host.fire(row.hit().on(p1));
                assertEquals(expected, progress(p1, "t" + i), row.trigger() + " " + row.filter() + ": hit");
                // Misses are compared with the value after the hit, so any miss that adds progress
                // fails with the row named.
                for (Act miss : row.misses()) {
                    host.fire(miss.on(p1));
                    assertEquals(expected, progress(p1, "t" + i), row.trigger() + " " + row.filter() + ": miss");
                }
            }
        }
    }

    @Test
    void chopTreeMadeInTheMenuAndBreakBlockBothCountALog() throws IOException {
        // logs is the BREAK_BLOCK reference that the chopping advancement made in the menu is
        // compared with.
        load(adv("logs", "BREAK_BLOCK", 100, "block: OAK_LOG"));
        Player p1 = join("p1");
        p1.setOp(true);
        // The command, clicks and chat replies below make a new advancement in the menu from the
        // answers Lumber, Chop logs and chop_tree. The test expects it under the key lumber, with
        // the trigger stored as CHOP_TREE.
        run(p1, "padv gui");
        host.click(p1, 49, ClickType.LEFT);
        reply(p1, 10, "Lumber");
        reply(p1, 11, "Chop logs");
        reply(p1, 19, "chop_tree");
        host.click(p1, 29, ClickType.RIGHT);
        host.click(p1, 49, ClickType.LEFT);
        assertEquals("CHOP_TREE", plugin.getAdvancementManager().getAdvancement("lumber").getTrigger());
        host.fire(new BlockBreakEvent(block(OAK_LOG), p1));
        // The stone break must count for neither, so each progress is 1 from the log alone.
        host.fire(new BlockBreakEvent(block(STONE), p1));
        assertEquals(1, progress(p1, "logs"));
        assertEquals(1, progress(p1, "lumber"));
        // After a reload it is a BREAK_BLOCK of the logs, so a log counts for it once
        run(console, "padv reload");
        assertEquals("BREAK_BLOCK", plugin.getAdvancementManager().getAdvancement("lumber").getTrigger());
        host.fire(new BlockBreakEvent(block(OAK_LOG), p1));
        host.fire(new BlockBreakEvent(block(STONE), p1));
        // Both reach 2: the log adds one to each and the stone adds nothing.
        assertEquals(2, progress(p1, "logs"));
        assertEquals(2, progress(p1, "lumber"));
    }

    @Test
    void travelDistanceCountsWholeBlocksOfItsModeAndTakeStartsItAgain() throws IOException {
        // Both have a goal of 10 blocks and differ only in travel mode, so walking and riding a
        // boat can be told apart.
        load(adv("walk", "TRAVEL_DISTANCE", 10, "travelMode: WALKING"), adv("ride", "TRAVEL_DISTANCE", 10, "travelMode: BOAT"));
        Player p1 = join("p1");
        walk(p1, 13);
        // 13 half-block moves cover 6.5 blocks, and only the 6 whole ones count.
        assertEquals(6, progress(p1, "walk"));
        run(console, "padv take p1 walk");
        assertEquals(0, progress(p1, "walk"));
        // The half block left over before the take must not make a whole one with this half
        walk(p1, 1);
        assertEquals(0, progress(p1, "walk"));
        walk(p1, 19);
        // After the take, 1 + 19 half-block moves make 20, exactly 10 whole blocks and the goal,
        // which the next line finds stored in the database.
        assertEquals(10, progress(p1, "walk"));
        assertTrue(plugin.getDatabaseManager().hasAdvancement(p1.getUniqueId(), "walk"));
        // Walking gives the boat-mode advancement nothing.
        assertEquals(0, progress(p1, "ride"));
        Player p2 = join("p2");
        // With p2 a passenger of a boat, its 20 half-block moves (10 blocks) count only for the
        // BOAT advancement.
        new Boat(p2.getLocation()).addPassenger(p2);
        walk(p2, 20);
        assertEquals(0, progress(p2, "walk"));
        assertEquals(10, progress(p2, "ride"));
    }

    @Test
    void sniffCountsForTheNearestPlayerInTheSniffersWorld() throws IOException {
        load(adv("sniff", "SNIFF", 100, "block: MOSS_BLOCK"));
        World world = host.getWorlds().get(0);
        Player near = join("p1");
        Player far = join("p2");
        Player otherWorld = join("p3");
        // far stands at x 30 in the sniffer's world. otherWorld stands at x 4 in the second world,
        // at nearly the finds' coordinates but in another world.
        far.teleport(new Location(world, 30, 64, 0));
        otherWorld.teleport(new Location(host.getWorlds().get(1), 4, 64, 0));
        world.getBlockAt(4, 63, 0).setType(MOSS_BLOCK);
        world.getBlockAt(8, 63, 0).setType(DIRT);
        Sniffer sniffer = new Sniffer(new Location(world, 4, 64, 0));
        // The find lands on top of the block dug: moss counts, dirt does not
        for (int x : new int[] {4, 8}) {
            // Finds at x 4.5 and 8.5 and y 64.2 lie over the blocks at y 63: moss at x 4 and dirt
            // at x 8.
            host.fire(new EntityDropItemEvent(sniffer, new Item(new Location(world, x + 0.5, 64.2, 0.5), new ItemStack(WHEAT_SEEDS))));
        }
        assertEquals(List.of(1, 0, 0), List.of(progress(near, "sniff"), progress(far, "sniff"), progress(otherWorld, "sniff")));
        near.teleport(new Location(world, 100, 64, 0));
        // With near moved to x 100, far at x 30 is nearest to the find at x 4.5, about 25.5 blocks
        // against 95.5, so only far gains. otherWorld still gets nothing despite standing near x
        // 4.
        host.fire(new EntityDropItemEvent(sniffer, new Item(new Location(world, 4.5, 64.2, 0.5), new ItemStack(WHEAT_SEEDS))));
        assertEquals(List.of(1, 1, 0), List.of(progress(near, "sniff"), progress(far, "sniff"), progress(otherWorld, "sniff")));
    }

    @Test
    void deathCountsForItsCause() throws IOException {
        String[] causes = {"FALL", "LAVA", "PVP", "MOB"};
        // any has no filter and counts every death; each cause gets its own advancement keyed by
        // the cause's name.
        List<String> advs = new ArrayList<>(List.of(adv("any", "DEATH", 100, "")));
        for (String cause : causes) {
            advs.add(adv(cause, "DEATH", 100, "deathCause: " + cause));
        }
        load(advs.toArray(String[]::new));
        Player p1 = join("p1");
        Player p2 = join("p2");
        // The last damage for each death, in the order of causes: a fall, lava, p2 hitting p1, and
        // a zombie hitting p1.
        EntityDamageEvent[] last = {new EntityDamageEvent(p1, DamageCause.FALL), new EntityDamageEvent(p1, DamageCause.LAVA),
                new EntityDamageByEntityEvent(p2, p1, DamageCause.ENTITY_ATTACK), new EntityDamageByEntityEvent(mob(EntityType.ZOMBIE), p1, DamageCause.ENTITY_ATTACK)};
        for (int i = 0; i < causes.length; i++) {
            p1.setLastDamageCause(last[i]);
            // The killer is set only for the PVP death and cleared again for the zombie death,
            // which then has no player killer.
            p1.setKiller(i == 2 ? p2 : null);
            host.fire(new PlayerDeathEvent(p1));
            for (int j = 0; j < causes.length; j++) {
                // Each death matches only its own cause, and earlier ones stay counted: after the
                // LAVA death, FALL and LAVA are 1 while PVP and MOB are 0.
                assertEquals(j <= i ? 1 : 0, progress(p1, causes[j]), causes[i] + " death, " + causes[j] + " advancement");
            }
            assertEquals(i + 1, progress(p1, "any"));
        }
        // The killer in the PVP death gains nothing; the death counts for p1 only.
        assertEquals(0, progress(p2, "PVP"));
    }

    @Test
    void itemFiltersCheckModelDataInputsAndOutputs() throws IOException {
        load(adv("model", "OBTAIN_ITEM", 100, "item: DIAMOND; customModelData: 7"),
                adv("planks", "CRAFT_ITEM", 100, "inputItem: OAK_PLANKS; outputItem: STICK"));
        Player p1 = join("p1");
        // Model data 7 matches the filter, while no model data and 8 do not, so one diamond
        // counts.
        for (Integer data : new Integer[] {7, null, 8}) {
            ItemStack diamond = new ItemStack(DIAMOND);
            ItemMeta meta = diamond.getItemMeta();
            meta.setCustomModelData(data);
            diamond.setItemMeta(meta);
            host.fire(new EntityPickupItemEvent(p1, new Item(at(), diamond)));
        }
        assertEquals(1, progress(p1, "model"));
        host.fire(craft(p1, ClickType.LEFT, STICK, OAK_PLANKS));
        // Bamboo fails the input filter and the button fails the output filter, leaving the 4 from
        // the first craft.
        host.fire(craft(p1, ClickType.LEFT, STICK, BAMBOO));
        host.fire(craft(p1, ClickType.LEFT, OAK_BUTTON, OAK_PLANKS));
        assertEquals(4, progress(p1, "planks"));
        // A shift-click crafts as often as the 3-item ingredient stacks allow
        host.fire(craft(p1, ClickType.SHIFT_LEFT, STICK, OAK_PLANKS));
        // Three crafts of 4 sticks add 12 to the 4 already counted.
        assertEquals(16, progress(p1, "planks"));
    }

    // ---- advancements.yml and progress ----

    private static String adv(String id, String trigger, int amount, String filter) {
        // Builds one entry indented under advancements: with a fixed title, description and icon,
        // and splits the filter into lines at "; ". adv("walk", "TRAVEL_DISTANCE", 10,
        // "travelMode: WALKING") ends with amount: 10 and then travelMode: WALKING, each on its
        // own line indented four spaces. An empty filter adds no line.
        return "  " + id + ":\n    title: " + id + "\n    description: d\n    icon: STONE\n    trigger: " + trigger + "\n    amount: " + amount
                + "\n" + (filter.isEmpty() ? "" : "    " + filter.replace("; ", "\n    ") + "\n");
    }

    /** Writes these advancements as advancements.yml and reloads, as an admin would. */
    private void load(String... advs) throws IOException {
        write("advancements.yml", "advancements:\n" + String.join("", advs));
        run(console, "padv reload");
        // This count fails if the reload leaves out any entry.
        assertEquals(advs.length, plugin.getAdvancementManager().getAdvancements().size());
    }

    private int progress(Player player, String id) {
        return plugin.getAdvancementManager().getTracker().getProgress(player, id);
    }

    // ---- the world and the events ----

    private Location at() {
        // The one spot in the first world where block, item and mob put what they make.
        return new Location(host.getWorlds().get(0), 0.5, 64, 0.5);
    }

    private Block block(Material type) {
        return new Block(at(), type);
    }

    private Item item(Material type, int amount) {
        return new Item(at(), new ItemStack(type, amount));
    }

    private Mob mob(EntityType type) {
        return new Mob(type, at());
    }

    private Mob killed(EntityType type, Player killer) {
        Mob mob = mob(type);
        mob.setKiller(killer);
        return mob;
    }

    private Event interact(Player p, Action action, Material hand, Material clicked) {
        // A null hand or clicked block reaches the event as null: the air clicks here hold an item
        // and hit no block, and the block clicks hold nothing.
        return new PlayerInteractEvent(p, action, hand == null ? null : new ItemStack(hand), clicked == null ? null : block(clicked));
    }

    private static Event enchant(Player p, Material item, Enchantment enchantment, int level) {
        return new EnchantItemEvent(p, new ItemStack(item), Map.of(enchantment, level));
    }

    private static Event effect(Player p, PotionEffectType type, int amplifier) {
        // The amplifier is what the POTION_EFFECT filter tests: with minimumAmplifier 1, amplifier
        // 1 counts and 0 does not.
        return new EntityPotionEffectEvent(p, new PotionEffect(type, 200, amplifier));
    }

    private static Event stat(Player p, Statistic statistic, int before, int after) {
        // before and after are the statistic's old and new values, so JUMP going from 4 to 5 is
        // one jump.
        return new PlayerStatisticIncrementEvent(p, statistic, before, after);
    }

    private Event milk(Player p, Material hand, EntityType animal) {
        // Slot 0 holds the item the MILK row tests; its AIR miss shows that a cow clicked without
        // a bucket must not count.
        p.getInventory().setItem(0, new ItemStack(hand));
        return new PlayerInteractEntityEvent(p, mob(animal));
    }

    private Event changeWorld(Player p, int world) {
        // The teleport happens before the event is made, so the player is already in the new world
        // when the event is handled.
        p.teleport(new Location(host.getWorlds().get(world), 0.5, 64, 0.5));
        return new PlayerChangedWorldEvent(p);
    }

    /** Four of the result from 3 of the ingredient in each of two grid slots. */
    private static Event craft(Player p, ClickType click, Material result, Material ingredient) {
        CraftingInventory grid = new CraftingInventory();
        // Slot 0 holds the result and slots 1 and 4 the two ingredient stacks. Opening the grid
        // makes it the view the CraftItemEvent is built from.
        grid.setItem(0, new ItemStack(result, 4));
        grid.setItem(1, new ItemStack(ingredient, 3));
        grid.setItem(4, new ItemStack(ingredient, 3));
        p.openInventory(grid);
        return new CraftItemEvent(p.getOpenInventory(), click);
    }

    private Event trade(Player p, Villager.Profession profession, int slot) {
        Villager villager = new Villager(at());
        villager.setProfession(profession);
        // Slot 2 is the result, so the TRADE row's last miss clicks the input in slot 0 and must
        // not count.
        return take(p, new MerchantInventory(villager), slot);
    }

    /** Opens an inventory with two inputs and a result (slots 0-2) and clicks the slot. */
    private static Event take(Player p, Inventory inventory, int slot) {
        inventory.setItem(0, new ItemStack(EMERALD));
        inventory.setItem(1, new ItemStack(EMERALD));
        inventory.setItem(2, new ItemStack(BREAD));
        p.openInventory(inventory);
        // Only a click on slot 2 is expected to count, as the ANVIL_USE miss on slot 0 shows.
        return new InventoryClickEvent(p.getOpenInventory(), slot, ClickType.LEFT);
    }

    /** Half a block along x per move. */
    private void walk(Player p, int halfBlocks) {
        for (int i = 0; i < halfBlocks; i++) {
            Location from = p.getLocation();
            Location to = new Location(from.getWorld(), from.getX() + 0.5, from.getY(), from.getZ());
            // The event fires before the teleport, so its from is where the player stands. Two
            // moves make one whole block.
            host.fire(new PlayerMoveEvent(p, from, to));
            p.teleport(to);
        }
    }
}
