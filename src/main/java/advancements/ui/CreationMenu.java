/*
 * Builds the 54-slot chest menu in which a player drafts an advancement, and applies that player's
 * clicks and chat replies to the draft. populateInventory draws each slot from the draft held in
 * the static sessions map. handleClick turns a clicked slot into a toggle, a counter step, a value
 * cycle or a chat prompt. handleInput applies the typed reply for the pending InputMode. Every
 * change is shown by building a new CreationMenu over the same draft and opening it. Save copies
 * the draft into a new definition under a unique id taken from its title and hands it to the
 * advancement manager, while cancel and clearSession drop the player's map entries.
 */
package advancements.ui;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.bukkit.Bukkit;
import org.bukkit.DyeColor;
import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.Sound;
import org.bukkit.World;
import org.bukkit.entity.Player;
import org.bukkit.entity.Villager;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.potion.PotionEffectType;

import skyxnetwork.premiumAdvancements.PremiumAdvancements;

/**
 * Each instance draws one player's draft once and is then thrown away. A change never redraws an
 * existing menu; it builds and opens a new CreationMenu, so the menu always reflects the draft as
 * it stood when that menu was built.
 */
public class CreationMenu {
    /**
     * The viewer whose UUID keys the static maps. Every lookup in populateInventory and open goes
     * through this player.
     */
    private final Player player;
    /**
     * The inventory is created once, with a title fixed at construction, and open() shows this
     * same object. A changed title therefore only appears in a new CreationMenu.
     */
    private final Inventory inventory;

    /**
     * Drafts and pending modes are static and keyed by player UUID, so they outlive any single
     * CreationMenu. Every reopen builds a new menu and inventory that read the same draft. The
     * modes are a plain HashMap, so they should only be used from the main server thread; the
     * drafts and editTargets are also read from the async chat thread, so they are concurrent.
     */
    static final Map<UUID, AdvancementDefinition> sessions = new ConcurrentHashMap<>();
    /**
     * A missing entry and NONE both mean that no chat reply is awaited. getInputMode folds both to
     * null for callers.
     */
    private static final Map<UUID, InputMode> inputModes = new HashMap<>();

    // For a draft that is EditAdvancementMenu's working copy: the advancement it edits. Such a
    // draft is shown under the edit title, so its clicks reach EditAdvancementMenu.
    static final Map<UUID, AdvancementDefinition> editTargets = new ConcurrentHashMap<>();

    /**
     * The constants other than NONE name the draft field that the next chat line will set.
     * handleInput has a case for every constant except NONE and WORLDS.
     */
    enum InputMode {
        NONE, TITLE, DESCRIPTION, TRIGGER, BLOCK, ITEM, ICON, ICON_CUSTOM_MODEL_DATA, REWARD_COMMAND, SOUND_TYPE, MONEY_AMOUNT, CUSTOM_MODEL_DATA, REQUIRES, PERMISSION, DIMENSION, ENTITY, PROFESSION, ENCHANTMENT_TYPE, POTION_EFFECT_TYPE, SHEEP_COLOR, BED_COLOR, CONNECTION_TARGET, WORLDS
    }

    /**
     * Chooses the title before building the inventory, because a Bukkit inventory title cannot be
     * changed afterwards.
     */
    public CreationMenu(Player player) {
        this.player = player;
        AdvancementDefinition editTarget = editTargets.get(player.getUniqueId());
        // With an edit target the title is the edit label followed by that advancement's title;
        // otherwise it is the configured create title from the messages file.
        String title = editTarget != null ? "\u00a78Edit: " + editTarget.getTitle() : PremiumAdvancements.getInstance().getMessages().get("gui.create-title");
        // A null holder with 54 slots gives a six-row chest. Slot numbers below run from 0 to 53,
        // with row = slot / 9 and column = slot % 9, so slot 28 sits in row 3, column 1.
        this.inventory = Bukkit.createInventory(null, 54, title);
        // The menu is drawn here in the constructor. On a player's very first open no session
        // exists yet, so every slot uses its null-session default ("Undefined", STONE, JOIN)
        // until open() creates the draft and draws the menu again.
        populateInventory();
    }

    /**
     * Writes each slot from the current draft and never clears a slot. Several trigger sections
     * write slots 20, 28 and 29, and a later section overwrites an earlier one, so the order of
     * the sections decides what a trigger finally shows. A slot left unwritten for the current
     * trigger stays empty, and handleClick ignores clicks on empty slots. This works because every
     * change is drawn into a fresh inventory.
     */
    private void populateInventory() {
        UUID playerUuid = player.getUniqueId();
        // The draft is null only during the first constructor draw, before open() has created one.
        // The null-guarded sections below then draw nothing, and only the title, description,
        // icon, trigger, reward toggle, save, cancel and border slots appear.
        AdvancementDefinition session = sessions.get(playerUuid);
        // The global action-bar switch is read once per draw. When it is off, slot 32 shows a
        // locked barrier and handleClick refuses to toggle the flag.
        boolean actionBarEnabled = PremiumAdvancements.getInstance().isActionBarGloballyEnabled();
        Messages messages = PremiumAdvancements.getInstance().getMessages();

        // Título
        inventory.setItem(
                10,
                ItemBuilder.create(
                        Material.NAME_TAG,
                        messages.get("creation.title-slot"),
                        messages.get("creation.title-current", "{title}",
                                (session != null ? session.getTitle() : "Undefined")
                        )
                )
        );

        // Descripción
        inventory.setItem(
                11,
                ItemBuilder.create(
                        Material.BOOK,
                        messages.get("creation.description-slot"),
                        messages.get("creation.description-current", "{description}",
                                (session != null ? session.getDescription() : "Undefined")
                        )
                )
        );

        // Icono
        inventory.setItem(
                12,
                ItemBuilder.create(
                        (session != null) ? session.getIcon() : Material.STONE,
                        messages.get("creation.icon-slot"),
                        messages.get("creation.icon-current", "{icon}",
                                (session != null) ? session.getIcon().name() : "STONE"
                        )
                )
        );

        // CMD del Icono
        if (session != null && session.hasIconCustomModelData()) {
            // The regex escape used here and the literal newline used elsewhere both split on the
            // same newline character, so each message line becomes one lore line.
            String[] cmdLore = messages.get("creation.icon-cmd-lore").split("\\n");
            // With a draft, slot 13 shows the icon's custom model data as a name tag that carries
            // the number. Without icon data it shows paper, as in the next branch.
            inventory.setItem(
                    13,
                    ItemBuilder.create(
                            Material.NAME_TAG,
                            messages.get("creation.icon-cmd-slot-enabled", "{cmd}", String.valueOf(session.getIconCustomModelData())),
                            cmdLore
                    )
            );
        } else if (session != null) {
            String[] cmdLore = messages.get("creation.icon-cmd-lore").split("\\n");
            inventory.setItem(
                    13,
                    ItemBuilder.create(
                            Material.PAPER,
                            messages.get("creation.icon-cmd-slot-disabled"),
                            cmdLore
                    )
            );
        }

        // Trigger
        String[] triggers = messages.get("creation.trigger-types").split("\n");
        // The lore is built as: the current trigger, a blank line, a heading, then one line per
        // configured trigger name. That list of names comes from the messages file and is separate
        // from the list handleInput accepts.
        List<String> triggerLore = new ArrayList<>();
        triggerLore.add(messages.get("creation.trigger-current", "{trigger}",
                (session != null ? session.getTrigger() : "JOIN")
        ));
        triggerLore.add("");
        triggerLore.add(messages.get("creation.trigger-available"));
        triggerLore.addAll(Arrays.asList(triggers));

        inventory.setItem(
                19,
                ItemBuilder.create(
                        Material.TRIPWIRE_HOOK,
                        messages.get("creation.trigger-slot"),
                        triggerLore.toArray(new String[0])
                )
        );

        // Bloque (si se requiere)
        if (session != null && (session.getTrigger().equals("BREAK_BLOCK") || session.getTrigger().equals("PLACE_BLOCK")
                || session.getTrigger().equals("HARVEST") || session.getTrigger().equals("SNIFF") || session.getTrigger().equals("CHOP_TREE"))) {
            // The icon is the first block the set's iterator returns, or a barrier when the filter
            // is empty. For example, blocks {OAK_LOG, BIRCH_LOG} show an OAK_LOG icon with the
            // lore "OAK_LOG, BIRCH_LOG".
            Material blockMaterial = session.hasBlocks() ? session.getBlocks().iterator().next() : Material.BARRIER;
            List<String> blockLore = new ArrayList<>();

            // An empty block filter is shown with the "any" message, meaning that no block
            // restricts the trigger.
            if (session.hasBlocks()) {
                blockLore.add(messages.get("creation.block-current", "{block}",
                        String.join(", ", session.getBlocks().stream().map(Enum::name).toList())
                ));
            } else {
                blockLore.add(messages.get("creation.block-any"));
            }

            blockLore.add("");
            // The control hints are split into lines and follow a blank spacer line, so they sit
            // below the current value.
            blockLore.addAll(Arrays.asList(messages.get("creation.block-controls").split("\n")));

            inventory.setItem(
                    28,
                    ItemBuilder.create(
                            blockMaterial,
                            messages.get("creation.block-slot"),
                            blockLore.toArray(new String[0])
                    )
            );

            // Cantidad (controles)
            String[] amountLore = messages.get("creation.amount-controls").split("\n");
            // The current count goes first and the hints follow. This slot 29 item is written
            // again, identically, by the shared amount section further down.
            List<String> amountLoreList = new ArrayList<>();
            amountLoreList.add(messages.get("creation.amount-current", "{amount}",
                    String.valueOf(session.getAmount())
            ));
            amountLoreList.addAll(Arrays.asList(amountLore));

            inventory.setItem(
                    29,
                    ItemBuilder.create(
                            Material.PAPER,
                            messages.get("creation.amount-slot"),
                            amountLoreList.toArray(new String[0])
                    )
            );
        }

        // Item (si se requiere)
        if (session != null && (session.getTrigger().equals("OBTAIN_ITEM") || session.getTrigger().equals("CRAFT_ITEM")
                || session.getTrigger().equals("SMELT_ITEM") || session.getTrigger().equals("FISH")
                || session.getTrigger().equals("CONSUME") || session.getTrigger().equals("EAT") || session.getTrigger().equals("DROP_ITEM")
                || session.getTrigger().equals("ARMOR_EQUIP") || session.getTrigger().equals("FILL_BUCKET")
                || session.getTrigger().equals("EMPTY_BUCKET"))) {
            // This follows the same rule as blocks: the first item type gives the icon and an
            // empty set shows a barrier with the "any" text. ENCHANT_ITEM is not in this list; it
            // draws slot 28 in its own section.
            Material itemMaterial = session.hasItemTypes() ? session.getItemTypes().iterator().next() : Material.BARRIER;
            List<String> itemLore = new ArrayList<>();

            // Item names are joined in the set's iteration order, e.g. "DIAMOND, EMERALD".
            if (session.hasItemTypes()) {
                itemLore.add(messages.get("creation.item-current", "{item}",
                        String.join(", ", session.getItemTypes().stream().map(Enum::name).toList())
                ));
            } else {
                itemLore.add(messages.get("creation.item-any"));
            }

            itemLore.add("");
            itemLore.addAll(Arrays.asList(messages.get("creation.item-controls").split("\n")));

            inventory.setItem(
                    28,
                    ItemBuilder.create(
                            itemMaterial,
                            messages.get("creation.item-slot"),
                            itemLore.toArray(new String[0])
                    )
            );
        }

        // Entidad (si se requiere)
        if (session != null && (session.getTrigger().equals("BREED") || session.getTrigger().equals("TAME")
                || session.getTrigger().equals("KILL") || session.getTrigger().equals("SHEAR") || session.getTrigger().equals("MILK"))) {
            // Usar spawn egg como icono
            Material entityMaterial = Material.BARRIER;
            // Entity names are stored without the spawn egg suffix, because handleInput strips it.
            // The icon rebuilds the material name, so SHEEP becomes SHEEP_SPAWN_EGG. A name with
            // no such material keeps the barrier.
            if (session.hasEntities()) {
                // Only the first entity picks the icon; the lore below still lists every entity.
                String entityType = session.getEntities().iterator().next();
                try {
                    entityMaterial = Material.valueOf(entityType + "_SPAWN_EGG");
                } catch (IllegalArgumentException ignored) {
                    // No se encontró spawn egg para este tipo
                }
            }
            List<String> entityLore = new ArrayList<>();

            if (session.hasEntities()) {
                // Entities are plain strings, so they are joined directly without mapping enum
                // names.
                entityLore.add(messages.get("creation.entity-current", "{entity}",
                        String.join(", ", session.getEntities())
                ));
            } else {
                entityLore.add(messages.get("creation.entity-any"));
            }

            entityLore.add("");
            entityLore.addAll(Arrays.asList(messages.get("creation.entity-controls").split("\n")));

            inventory.setItem(
                    28,
                    ItemBuilder.create(
                            entityMaterial,
                            messages.get("creation.entity-slot"),
                            entityLore.toArray(new String[0])
                    )
            );
        }

        // TRADE trigger
        if (session != null && session.getTrigger().equals("TRADE")) {
            // A null profession is shown as ANY. The lore line itself is chosen by hasProfession.
            String profType = session.getVillagerProfession() != null ? session.getVillagerProfession() : "ANY";
            inventory.setItem(28, ItemBuilder.create(
                    Material.VILLAGER_SPAWN_EGG,
                    messages.get("creation.profession-slot"),
                    session.hasProfession() ? messages.get("creation.profession-current", "{profession}", profType) : messages.get("creation.profession-any"),
                    "",
                    messages.get("creation.profession-click")
            ));
            // Amount
            String[] amountLore = messages.get("creation.amount-controls").split("\n");
            List<String> amountLoreList = new ArrayList<>();
            // For TRADE the count item is an emerald instead of paper. The controls are the same,
            // and handleClick slot 29 lists TRADE among the counted triggers.
            amountLoreList.add(messages.get("creation.amount-current", "{amount}", String.valueOf(session.getAmount())));
            amountLoreList.addAll(Arrays.asList(amountLore));
            
            inventory.setItem(
                    29,
                    ItemBuilder.create(
                            Material.EMERALD,
                            messages.get("creation.amount-slot"),
                            amountLoreList.toArray(new String[0])
                    )
            );
        }

        // Amount (si se requiere) - Usando controles (+1, +10, shift = reset)
        if (session != null && (session.getTrigger().equals("OBTAIN_ITEM") || session.getTrigger().equals("CRAFT_ITEM") ||
                session.getTrigger().equals("SMELT_ITEM") || session.getTrigger().equals("FISH") ||
                session.getTrigger().equals("BREED") || session.getTrigger().equals("TAME") ||
                session.getTrigger().equals("CONSUME") || session.getTrigger().equals("EAT") ||
                session.getTrigger().equals("DROP_ITEM") || session.getTrigger().equals("ARMOR_EQUIP") ||
                session.getTrigger().equals("FILL_BUCKET") || session.getTrigger().equals("EMPTY_BUCKET") ||
                session.getTrigger().equals("BREAK_BLOCK") || session.getTrigger().equals("PLACE_BLOCK") || session.getTrigger().equals("HARVEST") ||
                session.getTrigger().equals("SNIFF") || session.getTrigger().equals("CHOP_TREE") ||
                session.getTrigger().equals("SHEAR") || session.getTrigger().equals("MILK"))) {
            // This section covers the item, block, breeding and shear/milk triggers. KILL is not
            // in this list; its slot 29 comes from the generic amount section further down, where
            // it gets the sword icon.
            String[] amountLore = messages.get("creation.amount-controls").split("\n");
            List<String> amountLoreList = new ArrayList<>();
            amountLoreList.add(messages.get("creation.amount-current", "{amount}", String.valueOf(session.getAmount())));
            amountLoreList.addAll(Arrays.asList(amountLore));
            inventory.setItem(
                    29,
                    ItemBuilder.create(
                            Material.PAPER,
                            messages.get("creation.amount-slot"),
                            amountLoreList.toArray(new String[0])
                    )
            );

            // Custom Model Data toggle (not for SHEAR/MILK)
            if (!session.getTrigger().equals("SHEAR") && !session.getTrigger().equals("MILK")) {
                // Slot 20 holds the filter's custom model data. SHEAR gets its sheep colour there
                // from a later section instead, and MILK leaves slot 20 empty.
                if (session.hasCustomModelData()) {
                    String[] cmdLore = messages.get("creation.custom-model-data-lore").split("\n");
                    inventory.setItem(
                            20,
                            ItemBuilder.create(
                                    Material.NAME_TAG,
                                    messages.get("creation.custom-model-data-enabled", "{cmd}", String.valueOf(session.getCustomModelData())),
                                    cmdLore
                            )
                    );
                } else {
                    String[] cmdLore = messages.get("creation.custom-model-data-lore").split("\n");
                    inventory.setItem(
                            20,
                            ItemBuilder.create(
                                    Material.PAPER,
                                    messages.get("creation.custom-model-data-disabled"),
                                    cmdLore
                            )
                    );
                }
            }
        }

        // Dimension trigger
        if (session != null && session.getTrigger().equals("ENTER_DIMENSION")) {
            // Only the first line of the configured dimension lore is shown, after the current
            // value and a blank line.
            String[] dimLore = messages.get("creation.dimension-lore").split("\n");
            inventory.setItem(
                    28,
                    ItemBuilder.create(
                            Material.OBSIDIAN,
                            messages.get("creation.dimension-slot"),
                            session.hasDimension() ? messages.get("creation.dimension-current", 
                                    "{dimension}", session.getDimension()) : messages.get("creation.dimension-any"),
                            "",
                            dimLore[0]
                    )
            );
        }

        // Travel Distance mode
        if (session != null && session.getTrigger().equals("TRAVEL_DISTANCE")) {
            // A null travel mode is shown as TOTAL, which is also where the click cycle in
            // handleClick starts.
            String travelMode = session.getTravelMode() != null ? session.getTravelMode() : "TOTAL";
            // The mode lore lists the modes after the current one and a spacer line.
            String[] modeLore = messages.get("creation.travel-mode-lore").split("\n");
            List<String> modeLoreList = new ArrayList<>();
            modeLoreList.add(messages.get("creation.travel-mode-current", "{mode}", travelMode));
            modeLoreList.add("");
            modeLoreList.addAll(Arrays.asList(modeLore));
            inventory.setItem(
                    28,
                    ItemBuilder.create(
                            Material.LEATHER_BOOTS,
                            messages.get("creation.travel-mode-slot"),
                            modeLoreList.toArray(new String[0])
                    )
            );
            
            // Distance controls
            String[] amountLore = messages.get("creation.amount-controls").split("\n");
            List<String> amountLoreList = new ArrayList<>();
            // The distance is read from the draft's amount, so the slot 29 counter in handleClick
            // is the distance control for this trigger.
            amountLoreList.add(messages.get("creation.distance-current", "{distance}", String.valueOf(session.getAmount())));
            amountLoreList.addAll(Arrays.asList(amountLore));
            inventory.setItem(
                    29,
                    ItemBuilder.create(
                            Material.COMPASS,
                            messages.get("creation.distance-slot"),
                            amountLoreList.toArray(new String[0])
                    )
            );
        }

        // Enchant Item trigger
        if (session != null && session.getTrigger().equals("ENCHANT_ITEM")) {
            // ENCHANT_ITEM shows the single item from getItem rather than the item-type set, with
            // a barrier and the "any" text when that item is null.
            inventory.setItem(
                    28,
                    ItemBuilder.create(
                            session.getItem() != null ? session.getItem() : Material.BARRIER,
                            messages.get("creation.item-slot"),
                            session.getItem() != null ? messages.get("creation.item-current", "{item}", 
                                    session.getItem().name()) : messages.get("creation.item-any"),
                            "",
                            messages.get("creation.item-click")
                    )
            );
            // Amount
            String[] amountLore = messages.get("creation.amount-controls").split("\n");
            List<String> amountLoreList = new ArrayList<>();
            // Amount for ENCHANT_ITEM, drawn on an enchanting table.
            amountLoreList.add(messages.get("creation.amount-current", "{amount}", String.valueOf(session.getAmount())));
            amountLoreList.addAll(Arrays.asList(amountLore));
            inventory.setItem(
                    29,
                    ItemBuilder.create(
                            Material.ENCHANTING_TABLE,
                            messages.get("creation.amount-slot"),
                            amountLoreList.toArray(new String[0])
                    )
            );
        }

        // Enchant trigger
        if (session != null && session.getTrigger().equals("ENCHANT")) {
            // For ENCHANT, slot 20 holds the enchantment, slot 28 the minimum level and slot 29
            // the amount. The matching click branches come before the generic ones in handleClick.
            String[] enchantLore = messages.get("creation.enchantment-lore").split("\n");
            List<String> enchantLoreList = new ArrayList<>();
            // A null enchantment type means any enchantment.
            enchantLoreList.add(session.getEnchantmentType() != null ? messages.get("creation.enchantment-current", 
                    "{enchant}", session.getEnchantmentType()) : messages.get("creation.enchantment-any"));
            enchantLoreList.addAll(Arrays.asList(enchantLore));
            inventory.setItem(
                    20,
                    ItemBuilder.create(
                            Material.ENCHANTED_BOOK,
                            messages.get("creation.enchantment-slot"),
                            enchantLoreList.toArray(new String[0])
                    )
            );
            // Min Level Slot
            String[] levelLore = messages.get("creation.minimum-level-controls").split("\n");
            List<String> levelLoreList = new ArrayList<>();
            // The minimum level starts wherever the draft sets it. handleClick only raises it or
            // resets it to 0.
            levelLoreList.add(messages.get("creation.minimum-level-current", "{level}", String.valueOf(session.getMinimumLevel())));
            levelLoreList.addAll(Arrays.asList(levelLore));
            inventory.setItem(
                    28,
                    ItemBuilder.create(
                            Material.EXPERIENCE_BOTTLE,
                            messages.get("creation.minimum-level-slot"),
                            levelLoreList.toArray(new String[0])
                    )
            );
            // Amount Slot
            String[] amountLore = messages.get("creation.amount-controls").split("\n");
            List<String> amountLoreList = new ArrayList<>();
            amountLoreList.add(messages.get("creation.amount-current", "{amount}", String.valueOf(session.getAmount())));
            amountLoreList.addAll(Arrays.asList(amountLore));
            inventory.setItem(
                    29,
                    ItemBuilder.create(
                            Material.ENCHANTING_TABLE,
                            messages.get("creation.amount-slot"),
                            amountLoreList.toArray(new String[0])
                    )
            );
        }

        // Potion Effect trigger
        if (session != null && session.getTrigger().equals("POTION_EFFECT")) {
            // POTION_EFFECT uses the same layout as ENCHANT: the effect in slot 20, the minimum
            // amplifier in 28 and the amount in 29.
            String[] effectLore = messages.get("creation.potion-effect-lore").split("\n");
            List<String> effectLoreList = new ArrayList<>();
            // hasPotionEffect decides between showing the stored effect name and the "any" text.
            effectLoreList.add(session.hasPotionEffect() ? messages.get("creation.potion-effect-current", 
                    "{effect}", session.getPotionEffectType()) : messages.get("creation.potion-effect-any"));
            effectLoreList.addAll(Arrays.asList(effectLore));
            inventory.setItem(
                    20,
                    ItemBuilder.create(
                            Material.POTION,
                            messages.get("creation.potion-effect-slot"),
                            effectLoreList.toArray(new String[0])
                    )
            );
            // Amplifier
            String[] ampLore = messages.get("creation.amplifier-controls").split("\n");
            List<String> ampLoreList = new ArrayList<>();
            // The amplifier counter in handleClick goes +1 on a left click, +5 on a right click
            // and resets to 0 on a shift click.
            ampLoreList.add(messages.get("creation.amplifier-current", "{level}", String.valueOf(session.getMinimumAmplifier())));
            ampLoreList.addAll(Arrays.asList(ampLore));
            inventory.setItem(
                    28,
                    ItemBuilder.create(
                            Material.BLAZE_POWDER,
                            messages.get("creation.amplifier-slot"),
                            ampLoreList.toArray(new String[0])
                    )
            );
            // Amount
            String[] amountLore = messages.get("creation.amount-controls").split("\n");
            List<String> amountLoreList = new ArrayList<>();
            amountLoreList.add(messages.get("creation.amount-current", "{amount}", String.valueOf(session.getAmount())));
            amountLoreList.addAll(Arrays.asList(amountLore));
            inventory.setItem(
                    29,
                    ItemBuilder.create(
                            Material.BREWING_STAND,
                            messages.get("creation.amount-slot"),
                            amountLoreList.toArray(new String[0])
                    )
            );
        }

        // Death trigger
        if (session != null && session.getTrigger().equals("DEATH")) {
            // A null cause is shown as ANY. handleClick stores ANY as null, so the two always mean
            // the same thing.
            String deathCause = session.getDeathCause() != null ? session.getDeathCause() : "ANY";
            String[] deathLore = messages.get("creation.death-cause-lore").split("\n");
            List<String> deathLoreList = new ArrayList<>();
            // The current cause, a blank line, then the lore that explains the cycle.
            deathLoreList.add(messages.get("creation.death-cause-current", "{cause}", deathCause));
            deathLoreList.add("");
            deathLoreList.addAll(Arrays.asList(deathLore));
            inventory.setItem(
                    28,
                    ItemBuilder.create(
                            Material.SKELETON_SKULL,
                            messages.get("creation.death-cause-slot"),
                            deathLoreList.toArray(new String[0])
                    )
            );
            // Amount
            String[] amountLore = messages.get("creation.amount-controls").split("\n");
            List<String> amountLoreList = new ArrayList<>();
            amountLoreList.add(messages.get("creation.amount-current", "{amount}", String.valueOf(session.getAmount())));
            amountLoreList.addAll(Arrays.asList(amountLore));
            inventory.setItem(
                    29,
                    ItemBuilder.create(
                            Material.IRON_SWORD,
                            messages.get("creation.amount-slot"),
                            amountLoreList.toArray(new String[0])
                    )
            );
        }

        // Shear trigger
        if (session != null && session.getTrigger().equals("SHEAR")) {
            // For SHEAR this item takes slot 20, the slot that the custom model data toggle skips
            // for this trigger.
            String sheepColor = session.getSheepColor() != null ? session.getSheepColor() : "ANY";
            String[] sheepLore = messages.get("creation.sheep-color-lore").split("\n");
            List<String> sheepLoreList = new ArrayList<>();
            // hasSheepColor picks the line. The "ANY" fallback in sheepColor is only used if that
            // check and the stored value disagree.
            sheepLoreList.add(session.hasSheepColor() ? messages.get("creation.sheep-color-current", 
                    "{color}", sheepColor) : messages.get("creation.sheep-color-any"));
            sheepLoreList.add("");
            sheepLoreList.addAll(Arrays.asList(sheepLore));
            inventory.setItem(
                    20,
                    ItemBuilder.create(
                            Material.WHITE_WOOL,
                            messages.get("creation.sheep-color-slot"),
                            sheepLoreList.toArray(new String[0])
                    )
            );
        }

        // Sleep trigger
        if (session != null && session.getTrigger().equals("SLEEP")) {
            // SLEEP shows the bed colour in slot 20 and a sleep count in slot 29.
            String bedColor = session.getBedColor() != null ? session.getBedColor() : "ANY";
            String[] bedLore = messages.get("creation.bed-color-lore").split("\n");
            List<String> bedLoreList = new ArrayList<>();
            bedLoreList.add(session.hasBedColor() ? messages.get("creation.bed-color-current", 
                    "{color}", bedColor) : messages.get("creation.bed-color-any"));
            bedLoreList.add("");
            bedLoreList.addAll(Arrays.asList(bedLore));
            inventory.setItem(
                    20,
                    ItemBuilder.create(
                            Material.RED_BED,
                            messages.get("creation.bed-color-slot"),
                            bedLoreList.toArray(new String[0])
                    )
            );
            // Amount for sleeps
            String[] amountLore = messages.get("creation.amount-controls").split("\n");
            List<String> amountLoreList = new ArrayList<>();
            // The sleep count uses the shared amount controls, with a bed as the icon.
            amountLoreList.add(messages.get("creation.amount-current", "{amount}", String.valueOf(session.getAmount())));
            amountLoreList.addAll(Arrays.asList(amountLore));
            inventory.setItem(
                    29,
                    ItemBuilder.create(
                            Material.RED_BED,
                            messages.get("creation.amount-slot"),
                            amountLoreList.toArray(new String[0])
                    )
            );
        }

        // Amount para otros triggers (ANVIL_USE, GRINDSTONE_USE, COMPOSTER_USE, JUMP, RIPTIDE, etc.)
        if (session != null && (session.getTrigger().equals("ANVIL_USE") || session.getTrigger().equals("GRINDSTONE_USE") ||
                session.getTrigger().equals("KILL") || session.getTrigger().equals("DAMAGE_DEALT") ||
                session.getTrigger().equals("DAMAGE_TAKEN") || session.getTrigger().equals("JUMP") ||
                session.getTrigger().equals("RIPTIDE") || session.getTrigger().equals("COMPOSTER_USE") ||
                session.getTrigger().equals("RAID_WIN") || session.getTrigger().equals("TARGET_BLOCK") ||
                session.getTrigger().equals("BELL_RING") || session.getTrigger().equals("CROSSBOW_SHOT") ||
                session.getTrigger().equals("FIREWORK") || session.getTrigger().equals("GLIDE") ||
                session.getTrigger().equals("SWIM") || session.getTrigger().equals("CLIMB"))) {
            // This covers triggers that are counted but have no filter slot of their own. KILL
            // also appears in the entity section, which drew its slot 28.
            String[] amountLore = messages.get("creation.amount-controls").split("\n");
            List<String> amountLoreList = new ArrayList<>();
            amountLoreList.add(messages.get("creation.amount-current", "{amount}", String.valueOf(session.getAmount())));
            amountLoreList.addAll(Arrays.asList(amountLore));
            
            // Determinar icono según trigger
            Material icon = switch (session.getTrigger()) {
                case "ANVIL_USE" -> Material.ANVIL;
                case "GRINDSTONE_USE" -> Material.GRINDSTONE;
                case "COMPOSTER_USE" -> Material.COMPOSTER;
                case "FIREWORK" -> Material.FIREWORK_ROCKET;
                case "GLIDE" -> Material.ELYTRA;
                case "SWIM" -> Material.WATER_BUCKET;
                case "CLIMB" -> Material.LADDER;
                default -> Material.IRON_SWORD;
            };
            
            inventory.setItem(
                    29,
                    ItemBuilder.create(
                            icon,
                            messages.get("creation.amount-slot"),
                            amountLoreList.toArray(new String[0])
                    )
            );
        }

        // Posición X - OPCIONAL
        if (session != null) {
            // The hints are shared by the X and Y items. In handleClick a left click adds 0.5 (1.0
            // with shift) and a right click subtracts the same, stopping at 0.
            String[] posControls = messages.get("creation.position-controls").split("\n");
            List<String> posLoreX = new ArrayList<>();
            // The value is shown as Java prints a float, e.g. 1.5.
            posLoreX.add(messages.get("creation.position-current", "{position}", String.valueOf(session.getX())));
            posLoreX.add("");
            posLoreX.addAll(Arrays.asList(posControls));
            
            inventory.setItem(
                    21,
                    ItemBuilder.create(
                            Material.COMPASS,
                            messages.get("creation.position-x"),
                            posLoreX.toArray(new String[0])
                    )
            );
            
            // Posición Y
            List<String> posLoreY = new ArrayList<>();
            posLoreY.add(messages.get("creation.position-current", "{position}", String.valueOf(session.getY())));
            posLoreY.add("");
            posLoreY.addAll(Arrays.asList(posControls));
            
            inventory.setItem(
                    22,
                    ItemBuilder.create(
                            Material.COMPASS,
                            messages.get("creation.position-y"),
                            posLoreY.toArray(new String[0])
                    )
            );
            
            // Frame Type
            Material frameIcon = switch (session.getFrame()) {
                case "GOAL" -> Material.IRON_BLOCK;
                case "CHALLENGE" -> Material.GOLD_BLOCK;
                default -> Material.STONE;
            };
            
            // The available frame names come from the messages file and follow the current frame.
            String[] frameTypes = messages.get("creation.frame-types").split("\n");
            List<String> frameLore = new ArrayList<>();
            frameLore.add(messages.get("creation.frame-current", "{frame}", session.getFrame()));
            frameLore.add("");
            frameLore.addAll(Arrays.asList(frameTypes));
            
            inventory.setItem(
                    23,
                    ItemBuilder.create(
                            frameIcon,
                            messages.get("creation.frame-slot"),
                            frameLore.toArray(new String[0])
                    )
            );
        }

        // Pools de recompensa aleatoria
        if (session != null) {
            // Reward pools can only be turned on from the config file. This slot shows whether any
            // pools exist, and clicking it only sends a hint.
            String[] poolLore = messages.get("creation.reward-pools-lore").split("\\n");
            inventory.setItem(
                    24,
                    ItemBuilder.create(
                            (session.hasRewardPools()) ? Material.MAGMA_CREAM : Material.SLIME_BALL,
                            (session.hasRewardPools()) ? messages.get("creation.reward-pools-enabled") : messages.get("creation.reward-pools-disabled"),
                            poolLore
                    )
            );
        }

        // Toast - OPCIONAL
        if (session != null) {
            // Toast, chat announcement and action bar are plain on/off flags, each toggled by a
            // single click.
            String[] toastLore = messages.get("creation.toast-lore").split("\n");
            
            inventory.setItem(
                    30,
                    ItemBuilder.create(
                            (session.isShowToast()) ? Material.BELL : Material.IRON_BARS,
                            (session.isShowToast()) ? messages.get("creation.toast-on") : messages.get("creation.toast-off"),
                            toastLore
                    )
            );
            
            // Announce - OPCIONAL
            String[] announceLore = messages.get("creation.announce-lore").split("\n");
            
            inventory.setItem(
                    31,
                    ItemBuilder.create(
                            (session.isAnnounceChat()) ? Material.WRITABLE_BOOK : Material.BOOK,
                            (session.isAnnounceChat()) ? messages.get("creation.announce-on") : messages.get("creation.announce-off"),
                            announceLore
                    )
            );
            
            // Action Bar - OPCIONAL
            if (actionBarEnabled) {
                // The action-bar item shows the draft's flag only while the global switch is on.
                String[] actionBarLore = messages.get("creation.actionbar-lore").split("\n");
                
                inventory.setItem(
                        32,
                        ItemBuilder.create(
                                (session.isShowActionBar()) ? Material.PAPER : Material.MAP,
                                (session.isShowActionBar()) ? messages.get("creation.actionbar-on") : messages.get("creation.actionbar-off"),
                                actionBarLore
                        )
                );
            } else {
                // Mostrar como deshabilitado si está desactivado globalmente
                String[] actionBarLore = messages.get("creation.actionbar-disabled-lore").split("\n");

                // When the global switch is off, the draft's flag is hidden behind a barrier but
                // left unchanged.
                inventory.setItem(
                        32,
                        ItemBuilder.create(
                                Material.BARRIER,
                                messages.get("creation.actionbar-disabled"),
                                actionBarLore
                        )
                );
            }
            
            // Sound - OPCIONAL
            String soundName = session.getSound().name();
            float volume = session.getSoundVolume();
            float pitch = session.getSoundPitch();
            String[] soundLore = messages.get(
                    "creation.sound-lore",
                    "{sound}", soundName,
                    "{volume}", String.valueOf(volume),
                    "{pitch}", String.valueOf(pitch)
            ).split("\n");
            
            inventory.setItem(
                    33,
                    ItemBuilder.create(
                            (session.isSoundEnabled()) ? Material.NOTE_BLOCK : Material.MUSIC_DISC_13,
                            (session.isSoundEnabled()) ? messages.get("creation.sound-on") : messages.get("creation.sound-off"),
                            soundLore
                    )
            );
        }

        // Recompensa (habilitar/deshabilitar recompensas)
        String[] rewardLore = messages.get("creation.reward-lore").split("\n");
        
        // This slot is drawn even without a draft, and a null draft shows as rewards off.
        inventory.setItem(
                37,
                ItemBuilder.create(
                        (session != null && session.hasReward()) ? Material.EMERALD : Material.COAL,
                        (session != null && session.hasReward()) ? messages.get("creation.reward-on") : messages.get("creation.reward-off"),
                        rewardLore
                )
        );
        
        // Comandos de recompensa (solo si las recompensas están habilitadas)
        if (session != null && session.hasReward()) {
            // The command list appears in slot 38 only while rewards are enabled. handleClick
            // applies the same check before prompting.
            List<String> commandsLore = new ArrayList<>();
            commandsLore.add(messages.get("creation.reward-commands-lore-header"));
            
            if (session.getRewards().isEmpty()) {
                commandsLore.add(messages.get("creation.reward-commands-none"));
            } else {
                for (String cmd : session.getRewards()) {
                    // Each command is listed verbatim after a dash, in the order added.
                    commandsLore.add("\u00a7f- " + cmd);
                }
            }
            
            commandsLore.addAll(Arrays.asList(messages.get("creation.reward-commands-controls").split("\n")));
            
            inventory.setItem(
                    38,
                    ItemBuilder.create(
                            Material.COMMAND_BLOCK,
                            messages.get("creation.reward-commands"),
                            commandsLore.toArray(new String[0])
                    )
            );
        }
        
        // Dinero - OPCIONAL
        if (session != null && EconomyHelper.isAvailable()) {
            // Money is shown only when the economy helper reports a provider. The amount is
            // formatted by that helper, not by this menu.
            String formattedAmount = EconomyHelper.format(session.getMoneyAmount());
            String[] moneyLore = messages.get("creation.money-lore", "{amount}", formattedAmount).split("\n");
            
            inventory.setItem(
                    39,
                    ItemBuilder.create(
                            session.isMoneyEnabled() ? Material.GOLD_INGOT : Material.IRON_INGOT,
                            session.isMoneyEnabled() ? messages.get("creation.money-on") : messages.get("creation.money-off"),
                            moneyLore
                    )
            );
        } else if (session != null && !EconomyHelper.isAvailable()) {
            // Without an economy, slot 39 becomes a barrier. The draft's money settings are kept
            // but cannot be changed here.
            String[] noMoneyLore = messages.get("creation.money-unavailable-lore").split("\n");
            
            inventory.setItem(
                    39,
                    ItemBuilder.create(
                            Material.BARRIER,
                            messages.get("creation.money-unavailable"),
                            noMoneyLore
                    )
            );
        }

        // Recompensas - Items
        if (session != null) {
            // Item rewards are set in the config file. This slot only reflects whether any exist,
            // and its click only sends a hint.
            String[] itemsRewardLore = messages.get("creation.reward-items-lore").split("\\n");
            inventory.setItem(
                    14,
                    ItemBuilder.create(
                            session.hasRewardItems() ? Material.CHEST : Material.BARREL,
                            session.hasRewardItems() ? messages.get("creation.reward-items-enabled") : messages.get("creation.reward-items-disabled"),
                            itemsRewardLore
                    )
            );
            
            // Permisos
            String[] permsRewardLore = messages.get("creation.reward-permissions-lore").split("\\n");
            inventory.setItem(
                    15,
                    ItemBuilder.create(
                            session.hasRewardPermissions() ? Material.TRIPWIRE_HOOK : Material.LEVER,
                            session.hasRewardPermissions() ? messages.get("creation.reward-permissions-enabled") : messages.get("creation.reward-permissions-disabled"),
                            permsRewardLore
                    )
            );
            
            // PlayerPoints
            if (PremiumAdvancements.getInstance().getPlayerPointsHook().isEnabled()) {
                // When the points hook is on, the lore shows the draft's current points reward.
                String[] ppRewardLore = messages.get(
                        "creation.reward-points-lore",
                        "{amount}", String.valueOf(session.getRewardPlayerPoints())
                ).split("\\n");
                inventory.setItem(
                        16,
                        ItemBuilder.create(
                                session.hasRewardPlayerPoints() ? Material.SUNFLOWER : Material.POPPY,
                                session.hasRewardPlayerPoints() ? messages.get("creation.reward-points-on") : messages.get("creation.reward-points-off"),
                                ppRewardLore
                        )
                );
            } else {
                // With the hook off the slot is a barrier, and the draft's points value is not
                // shown.
                String[] ppRewardLore = messages.get("creation.reward-points-unavailable-lore").split("\\n");
                inventory.setItem(
                        16,
                        ItemBuilder.create(
                                Material.BARRIER,
                                messages.get("creation.reward-points-unavailable"),
                                ppRewardLore
                        )
                );
            }
            
            // Mundial
            String[] broadcastRewardLore = messages.get("creation.reward-broadcast-lore").split("\\n");
            // The broadcast flag is toggled by clicking slot 34.
            inventory.setItem(
                    34,
                    ItemBuilder.create(
                            session.isBroadcastEnabled() ? Material.BELL : Material.NOTE_BLOCK,
                            session.isBroadcastEnabled() ? messages.get("creation.reward-broadcast-enabled") : messages.get("creation.reward-broadcast-disabled"),
                            broadcastRewardLore
                    )
            );
        }

        // Configuraciones - Requisitos y Visibilidad Oculta
        if (session != null) {
            // Requisitos - OPCIONAL
            List<String> requiresLore = new ArrayList<>();
            // The header is followed by one line per required advancement id, or by the "none"
            // line when the list is empty.
            requiresLore.add(messages.get("creation.requires-lore-header"));
            
            if (session.getRequirements().isEmpty()) {
                requiresLore.add(messages.get("creation.requires-none"));
            } else {
                for (String requiredId : session.getRequirements()) {
                    requiresLore.add("\u00a7f- " + requiredId);
                }
            }
            
            requiresLore.addAll(Arrays.asList(messages.get("creation.requires-controls").split("\n")));
            
            // The chain icon is the same in both states; only the title shows whether requirements
            // are set.
            inventory.setItem(
                    40,
                    ItemBuilder.create(
                            Material.CHAIN,
                            session.hasRequirements() ? messages.get("creation.requires-on") : messages.get("creation.requires-off"),
                            requiresLore.toArray(new String[0])
                    )
            );
            
            // Mundos permitidos - OPCIONAL
            List<String> worldsLore = new ArrayList<>();
            // An empty world list is shown as "all worlds", so an empty list means the advancement
            // is not restricted by world.
            worldsLore.add(messages.get("creation.worlds-lore-header"));
            
            if (session.getWorlds().isEmpty()) {
                worldsLore.add(messages.get("creation.worlds-all"));
            } else {
                for (String worldName : session.getWorlds()) {
                    worldsLore.add("\u00a7f- " + worldName);
                }
            }

            worldsLore.addAll(Arrays.asList(messages.get("creation.worlds-controls").split("\n")));
            
            inventory.setItem(
                    42,
                    ItemBuilder.create(
                            Material.GRASS_BLOCK,
                            messages.get("creation.worlds-slot"),
                            worldsLore.toArray(new String[0])
                    )
            );
            
            // Permiso requerido - OPCIONAL
            String currentPerm = session.getPermission() != null ? session.getPermission() : "None";

            inventory.setItem(
                    43,
                    ItemBuilder.create(
                            session.hasPermission() ? Material.DIAMOND : Material.IRON_INGOT,
                            session.hasPermission() ? messages.get("creation.permission-on") : messages.get("creation.permission-off"),
                            messages.get("creation.permission-lore", "{permission}", currentPerm).split("\n")
                    )
            );
            
            // Visibilidad Oculta (Hidden Visibility) - solo se puede activar si tiene requisitos configurados
            List<String> hiddenLore = new ArrayList<>();
            // Hidden visibility is locked behind a barrier until at least one requirement exists.
            // handleClick slot 41 applies the same check.
            if (!session.hasRequirements()) {
                hiddenLore.add(messages.get("creation.hidden-locked"));
                inventory.setItem(
                        41,
                        ItemBuilder.create(
                                Material.BARRIER,
                                messages.get("creation.hidden-locked-title"),
                                hiddenLore.toArray(new String[0])
                        )
                );
            } else {
                hiddenLore.addAll(Arrays.asList(messages.get("creation.hidden-lore").split("\n")));
                inventory.setItem(
                        41,
                        ItemBuilder.create(
                                session.isHidden() ? Material.ENDER_EYE : Material.ENDER_PEARL,
                                session.isHidden() ? messages.get("creation.hidden-on") : messages.get("creation.hidden-off"),
                                hiddenLore.toArray(new String[0])
                        )
                );
            }

            // Connection Target - OPTIONAL
            List<String> connectionLore = new ArrayList<>();
            // These connection texts are written into the code, not read from the messages file.
            // Root is shown when no target id is set.
            boolean hasTarget = session.hasConnectionTarget();
            if (hasTarget) {
                connectionLore.add("\u00a77Connected to: \u00a7f" + session.getConnectionTarget());
            } else {
                connectionLore.add("\u00a77Connected to: \u00a7fRoot (default)");
            }
            connectionLore.add("");
            connectionLore.add("\u00a7eClick to change connection target");
            connectionLore.add("\u00a7eRight-click to clear");

            inventory.setItem(
                    44,
                    ItemBuilder.create(
                            hasTarget ? Material.CHAIN : Material.LEVER,
                            "\u00a76Visual Connection Target",
                            connectionLore.toArray(new String[0])
                    )
            );
        }

        // Guardar
        inventory.setItem(
                49,
                ItemBuilder.create(
                        Material.GREEN_WOOL,
                        messages.get("creation.save-button")
                )
        );
        
        // Cancelar
        inventory.setItem(
                53,
                ItemBuilder.create(
                        Material.RED_WOOL,
                        messages.get("creation.cancel-button")
                )
        );

        // Bordes
        ItemStack border = ItemBuilder.create(Material.GRAY_STAINED_GLASS_PANE, " ");
        // The border covers the top row (0 to 8), the left and right edges of rows 1 to 3 (9/17,
        // 18/26, 27/35), slot 36, and the bottom row except 49 (save) and 53 (cancel). No content
        // slot is in this list, so drawing the border last overwrites nothing.
        int[] borderSlots = {0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 17, 18, 26, 27, 35, 36, 45, 46, 47, 48, 50, 51, 52};
        for (int slot : borderSlots) {
            inventory.setItem(slot, border);
        }
    }

    /**
     * Creates the draft if the player has none, makes sure no prompt is pending, and shows this
     * menu's inventory.
     */
    public void open() {
        UUID playerUuid = player.getUniqueId();
        
        // Si es una nueva sesión, crear un avance temporal
        if (!sessions.containsKey(playerUuid)) {
            // The temporary id only labels the draft. Save builds a new definition under an id
            // taken from the title, so this id is not the one stored.
            String tempId = "temp_" + System.currentTimeMillis();
            // New drafts start as "Undefined" with a stone icon and the JOIN trigger, the same
            // values the null-draft view shows.
            sessions.put(playerUuid, new AdvancementDefinition(tempId, "Undefined", "Undefined", Material.STONE, "JOIN"));
            // The redraw is needed because the constructor drew this inventory before the draft
            // existed.
            populateInventory();
        }
        
        // Opening always clears any pending prompt, so a menu brought up by a click or a reply is
        // never waiting for chat.
        inputModes.put(playerUuid, InputMode.NONE);
        player.openInventory(inventory);
    }

    // Administración de sesiones
    public static boolean hasSession(UUID uuid) {
        return sessions.containsKey(uuid);
    }

    /**
     * Returns null for both a missing entry and NONE, so callers need only a null check to know
     * whether a reply is awaited.
     */
    public static InputMode getInputMode(UUID uuid) {
        InputMode mode = inputModes.get(uuid);
        return mode != null && mode != InputMode.NONE ? mode : null;
    }

    /**
     * Applies one chat reply to the draft according to the pending mode, tells the player the
     * result, then resets the mode and reopens a fresh menu. The TRIGGER reject path and the
     * CONNECTION_TARGET not-found path return early instead.
     */
    public static void handleInput(Player player, String input) {
        UUID uuid = player.getUniqueId();
        AdvancementDefinition session = sessions.get(uuid);
        Messages messages = PremiumAdvancements.getInstance().getMessages();
        
        // A reply from a player who has no draft is ignored.
        if (session == null) {
            return;
        }
        
        InputMode mode = inputModes.get(uuid);
        
        // A mode with no case here leaves the draft unchanged and falls through to the reset and
        // reopen at the end.
        switch (mode) {
            case TITLE:
                // The title is stored exactly as typed, without trimming. Save later turns it into
                // an id with toKey.
                session.setTitle(input);
                break;
            case DESCRIPTION:
                session.setDescription(input);
                break;
            case TRIGGER:
                // Trigger names are matched upper-cased, so "break_block" is accepted as
                // BREAK_BLOCK, while "mine" is rejected.
                String trigger = input.toUpperCase();
                if (Arrays.asList("JOIN", "BREAK_BLOCK", "PLACE_BLOCK", "KILL", "OBTAIN_ITEM", "CRAFT_ITEM",
                        "SMELT_ITEM", "ANVIL_USE", "GRINDSTONE_USE", "ENCHANT_ITEM", "ENCHANT", "ENTER_DIMENSION",
                        "TRAVEL_DISTANCE", "FISH", "BREED", "TAME", "CONSUME", "EAT", "HARVEST",
                        "TRADE", "POTION_EFFECT", "DEATH", "DAMAGE_DEALT", "DAMAGE_TAKEN", "JUMP",
                        "DROP_ITEM", "SHEAR", "MILK", "COMPOSTER_USE", "ARMOR_EQUIP", "FILL_BUCKET",
                        "EMPTY_BUCKET", "SNIFF", "RIPTIDE", "RAID_WIN", "TARGET_BLOCK", "BELL_RING",
                        "CROSSBOW_SHOT", "FIREWORK", "GLIDE", "SWIM", "CLIMB", "SLEEP",
                        "CHOP_TREE").contains(trigger)) {
                    session.setTrigger(trigger);
                    player.sendMessage(messages.getPrefix() + messages.get("messages.trigger-updated", "{trigger}", trigger));
                } else {
                    // On a rejected trigger the mode is reset and the menu reopened here, and the
                    // return skips the identical steps at the end.
                    player.sendMessage(messages.getPrefix() + messages.get("messages.trigger-invalid"));
                    inputModes.put(uuid, InputMode.NONE);
                    new CreationMenu(player).open();
                    return;
                }
                break;
            case BLOCK:
                // "any", "none" and "clear", in any case, empty the block filter instead of naming
                // a block.
                if (input.equalsIgnoreCase("any") || input.equalsIgnoreCase("none") || input.equalsIgnoreCase("clear")) {
                    session.clearBlocks();
                    player.sendMessage(messages.getPrefix() + messages.get("messages.filter-cleared", "{filter}", "block"));
                } else {
                    try {
                        // The name is upper-cased before lookup, so "oak_log" finds OAK_LOG. A
                        // name with a space, such as "oak log", throws and is reported as an
                        // invalid material.
                        Material material = Material.valueOf(input.toUpperCase());
                        // Materials that are not blocks, for example DIAMOND, are rejected with
                        // their own message.
                        if (material.isBlock()) {
                            // Validación de Cultivos para HARVEST
                            if (session.getTrigger().equals("HARVEST") && !BlockGroups.CROPS.contains(material)) {
                                player.sendMessage(messages.getPrefix() + messages.get("messages.block-not-crop"));
                                // The break leaves the switch, so the mode is still reset and the
                                // menu reopened; the block is simply not added. The SNIFF and
                                // CHOP_TREE checks below behave the same way.
                                break;
                            }
                            
                            // Validación de Sniffable para SNIFF
                            if (session.getTrigger().equals("SNIFF") && !BlockGroups.SNIFFABLE.contains(material)) {
                                player.sendMessage(messages.getPrefix() + messages.get("messages.block-not-sniffable"));
                                break;
                            }

                            // Validation for CHOP_TREE
                            if (session.getTrigger().equals("CHOP_TREE") && !BlockGroups.LOGS.contains(material)) {
                                player.sendMessage(messages.getPrefix() + messages.get("messages.block-not-log"));
                                break;
                            }

                            // Each accepted block is added to the filter, so several replies build
                            // up a list.
                            session.addBlock(material);
                            player.sendMessage(messages.getPrefix() + messages.get("messages.block-updated"));
                        } else {
                            player.sendMessage(messages.getPrefix() + messages.get("messages.block-not-valid"));
                        }
                    } catch (IllegalArgumentException e) {
                        player.sendMessage(messages.getPrefix() + messages.get("messages.invalid-material"));
                    }
                }
                break;
            case ITEM:
                if (input.equalsIgnoreCase("any") || input.equalsIgnoreCase("none") || input.equalsIgnoreCase("clear")) {
                    // Clearing the item filter also turns off its custom model data, because that
                    // value belongs to the filtered item.
                    session.clearItemTypes();
                    session.setCustomModelData(-1);
                    player.sendMessage(messages.getPrefix() + messages.get("messages.filter-cleared", "{filter}", "item"));
                } else {
                    try {
                        // Any material is accepted as an item type; there is no block-or-item
                        // check.
                        Material material = Material.valueOf(input.toUpperCase());
                        session.addItemType(material);
                        player.sendMessage(messages.getPrefix() + messages.get("messages.item-updated"));
                    } catch (IllegalArgumentException e) {
                        player.sendMessage(messages.getPrefix() + messages.get("messages.invalid-material"));
                    }
                }
                break;
            case ICON:
                try {
                    // The icon is any material name, upper-cased first.
                    Material material = Material.valueOf(input.toUpperCase());
                    session.setIcon(material);
                    player.sendMessage(messages.getPrefix() + messages.get("messages.icon-updated"));
                } catch (IllegalArgumentException e) {
                    player.sendMessage(messages.getPrefix() + messages.get("messages.invalid-material"));
                }
                break;
            case ICON_CUSTOM_MODEL_DATA:
                try {
                    // A negative number disables the icon data as -1, e.g. "-5" stores -1. Text
                    // such as "abc", or a value beyond int range such as "3000000000", throws
                    // NumberFormatException and is reported.
                    int cmd = Integer.parseInt(input);
                    if (cmd < 0) {
                        session.setIconCustomModelData(-1);
                        player.sendMessage(messages.getPrefix() + messages.get("messages.icon-cmd-disabled"));
                    } else {
                        session.setIconCustomModelData(cmd);
                        player.sendMessage(messages.getPrefix() + messages.get("messages.icon-cmd-updated", "{cmd}", String.valueOf(cmd)));
                    }
                } catch (NumberFormatException e) {
                    player.sendMessage(messages.getPrefix() + messages.get("messages.invalid-number-cmd"));
                }
                break;
            case REWARD_COMMAND:
                // Each reply appends one reward command verbatim, so adding several commands takes
                // several prompts.
                session.addRewardCommand(input);
                player.sendMessage(messages.getPrefix() + messages.get("messages.command-added"));
                break;
            case SOUND_TYPE:
                try {
                    // The sound is looked up by its upper-cased constant name. An unknown name
                    // throws IllegalArgumentException and is reported.
                    Sound sound = Sound.valueOf(input.toUpperCase());
                    session.setSound(sound);
                    player.sendMessage(messages.getPrefix() + messages.get("messages.sound-updated", "{sound}", sound.toString()));
                } catch (IllegalArgumentException e) {
                    player.sendMessage(messages.getPrefix() + messages.get("messages.invalid-sound"));
                }
                break;
            case MONEY_AMOUNT:
                try {
                    // Decimals are accepted, e.g. "12.5". A negative amount is reported and not
                    // stored, but the mode is still reset and the menu reopened.
                    double amount = Double.parseDouble(input);
                    if (amount < 0) {
                        player.sendMessage(messages.getPrefix() + messages.get("messages.amount-positive"));
                    } else {
                        session.setMoneyAmount(amount);
                        player.sendMessage(messages.getPrefix() + messages.get("messages.money-updated", "{amount}", EconomyHelper.format(amount)));
                    }
                } catch (NumberFormatException e) {
                    player.sendMessage(messages.getPrefix() + messages.get("messages.invalid-number"));
                }
                break;
            case CUSTOM_MODEL_DATA:
                try {
                    // This behaves like the icon data case: negative values store -1, and
                    // non-numbers or out-of-range numbers are reported.
                    int cmd = Integer.parseInt(input);
                    if (cmd < 0) {
                        session.setCustomModelData(-1);
                        player.sendMessage(messages.getPrefix() + messages.get("messages.custom-model-data-disabled"));
                    } else {
                        session.setCustomModelData(cmd);
                        player.sendMessage(messages.getPrefix() + messages.get("messages.custom-model-data-updated", "{cmd}", String.valueOf(cmd)));
                    }
                } catch (NumberFormatException e) {
                    player.sendMessage(messages.getPrefix() + messages.get("messages.invalid-number-cmd"));
                }
                break;
            case REQUIRES:
                // The id is trimmed and must name an advancement the manager already has.
                String reqId = input.trim();
                AdvancementUiManager manager = PremiumAdvancements.getInstance().getAdvancementManager();
                
                // Verificar si el advancement existe
                if (manager.getAdvancement(reqId) != null) {
                    // Only ids the manager already knows are accepted, and each id is kept once.
                    // The list from getRequirements() is changed in place.
                    if (!session.getRequirements().contains(reqId)) {
                        session.getRequirements().add(reqId);
                        player.sendMessage(messages.getPrefix() + messages.get("messages.requires-added", "{id}", reqId));
                    } else {
                        player.sendMessage(messages.getPrefix() + messages.get("messages.requires-already-added"));
                    }
                } else {
                    player.sendMessage(messages.getPrefix() + messages.get("messages.advancement-not-found", "{id}", reqId));
                }
                break;
            case PERMISSION:
                // The trimmed text is stored as the required permission without any lookup.
                String perm = input.trim();
                session.setPermission(perm);
                player.sendMessage(messages.getPrefix() + messages.get("messages.permission-updated", "{permission}", perm));
                break;
            case DIMENSION:
                // Dimension trigger
                String dimension = input.toUpperCase();
                if (dimension.equals("ANY") || dimension.equals("NONE") || dimension.equals("CLEAR")) {
                    session.setDimension(null);
                    player.sendMessage(messages.getPrefix() + messages.get("messages.filter-cleared", "{filter}", "dimension"));
                } else if (Arrays.asList("NORMAL", "NETHER", "THE_END").contains(dimension)) {
                    session.setDimension(dimension);
                    player.sendMessage(messages.getPrefix() + messages.get("messages.dimension-updated", "{dimension}", dimension));
                } else {
                    player.sendMessage(messages.getPrefix() + messages.get("messages.dimension-invalid"));
                }
                break;
                
            case ENTITY:
                if (input.equalsIgnoreCase("any") || input.equalsIgnoreCase("none") || input.equalsIgnoreCase("clear")) {
                    // Clearing entities also turns off the filter's custom model data.
                    session.clearEntities();
                    session.setCustomModelData(-1);
                    player.sendMessage(messages.getPrefix() + messages.get("messages.filter-cleared", "{filter}", "entity"));
                } else {
                    // Try to find spawn egg: either direct name or with _SPAWN_EGG suffix
                    String inputUpper = input.toUpperCase();
                    Material egg = null;
                    
                    // Try direct spawn egg name first
                    try {
                        egg = Material.valueOf(inputUpper);
                    } catch (IllegalArgumentException ignored) {}
                    
                    // If not found, try with _SPAWN_EGG suffix
                    if (egg == null || !egg.name().endsWith("_SPAWN_EGG")) {
                        try {
                            egg = Material.valueOf(inputUpper + "_SPAWN_EGG");
                        } catch (IllegalArgumentException ignored) {}
                    }
                    
                    if (egg != null && egg.name().endsWith("_SPAWN_EGG")) {
                        // The suffix is stripped before storing, so the filter holds entity names
                        // like SHEEP. populateInventory adds the suffix back to draw the icon.
                        String entityName = egg.name().replace("_SPAWN_EGG", "");
                        
                        // Validación para trigger SHEAR
                        if (session.getTrigger().equals("SHEAR")) {
                            // For SHEAR, only SHEEP, SNOW_GOLEM and MOOSHROOM are accepted. The
                            // break skips the add but still resets and reopens.
                            if (!entityName.equals("SHEEP") && !entityName.equals("SNOW_GOLEM") && !entityName.equals("MOOSHROOM")) {
                                player.sendMessage(messages.getPrefix() + messages.get("messages.invalid-shear-entity"));
                                break;
                            }
                        }
                        
                        // Validación para trigger MILK
                        if (session.getTrigger().equals("MILK")) {
                            // For MILK, only COW and MOOSHROOM are accepted.
                            if (!entityName.equals("COW") && !entityName.equals("MOOSHROOM")) {
                                player.sendMessage(messages.getPrefix() + messages.get("messages.invalid-milk-entity"));
                                break;
                            }
                        }
                        
                        session.addEntity(entityName);
                        // The confirmation echoes the upper-cased input, so typing "cow_spawn_egg"
                        // reports COW_SPAWN_EGG while COW is what gets stored.
                        player.sendMessage(messages.getPrefix() + messages.get("messages.entity-updated", "{entity}", inputUpper));
                    } else {
                        player.sendMessage(messages.getPrefix() + messages.get("messages.invalid-entity"));
                    }
                }
                break;
                
            case PROFESSION:
                // The profession is upper-cased and stored only if Villager.Profession.valueOf
                // finds it; the clear words store null.
                String profInput = input.toUpperCase();
                if (profInput.equals("ANY") || profInput.equals("NONE") || profInput.equals("CLEAR")) {
                    session.setVillagerProfession(null);
                    player.sendMessage(messages.getPrefix() + messages.get("messages.filter-cleared", "{filter}", "profession"));
                } else {
                    try {
                        Villager.Profession.valueOf(profInput);
                        session.setVillagerProfession(profInput);
                        player.sendMessage(messages.getPrefix() + messages.get("messages.profession-updated", "{profession}", profInput));
                    } catch (IllegalArgumentException e) {
                        player.sendMessage(messages.getPrefix() + messages.get("messages.profession-invalid"));
                    }
                }
                break;
            case ENCHANTMENT_TYPE:
                // Enchantment
                if (input.equalsIgnoreCase("any") || input.equalsIgnoreCase("none") || input.equalsIgnoreCase("clear")) {
                    // The clear words store null, which means any enchantment.
                    session.setEnchantmentType(null);
                    player.sendMessage(messages.getPrefix() + messages.get("messages.enchantment-cleared"));
                } else {
                    // The name is stored upper-cased as typed, e.g. "sharpness" becomes SHARPNESS;
                    // no lookup is made here.
                    session.setEnchantmentType(input.toUpperCase());
                    player.sendMessage(messages.getPrefix() + messages.get("messages.enchantment-updated", "{enchant}", input.toUpperCase()));
                }
                break;
            case POTION_EFFECT_TYPE:
                // Potion Effect
                if (input.equalsIgnoreCase("any") || input.equalsIgnoreCase("none") || input.equalsIgnoreCase("clear")) {
                    session.setPotionEffectType(null);
                    player.sendMessage(messages.getPrefix() + messages.get("messages.potion-effect-cleared"));
                } else {
                    String effectName = input.toUpperCase();
                    // The effect is checked through its minecraft-namespaced key in lower case, so
                    // "Speed" is looked up as minecraft:speed and stored as SPEED.
                    if (PotionEffectType.getByKey(NamespacedKey.minecraft(effectName.toLowerCase())) != null) {
                        session.setPotionEffectType(effectName);
                        player.sendMessage(messages.getPrefix() + messages.get("messages.potion-effect-updated", "{effect}", effectName));
                    } else {
                        player.sendMessage(messages.getPrefix() + messages.get("messages.invalid-potion-effect"));
                    }
                }
                break;
            case SHEEP_COLOR:
                // Sheep Color
                if (input.equalsIgnoreCase("any") || input.equalsIgnoreCase("none") || input.equalsIgnoreCase("clear")) {
                    session.setSheepColor(null);
                    player.sendMessage(messages.getPrefix() + messages.get("messages.sheep-color-cleared"));
                } else {
                    String colorName = input.toUpperCase();
                    try {
                        // A colour is accepted when it names a DyeColor constant, e.g.
                        // "light_blue" becomes LIGHT_BLUE. It is stored as that name string.
                        DyeColor.valueOf(colorName);
                        session.setSheepColor(colorName);
                        player.sendMessage(messages.getPrefix() + messages.get("messages.sheep-color-updated", "{color}", colorName));
                    } catch (IllegalArgumentException e) {
                        player.sendMessage(messages.getPrefix() + messages.get("messages.invalid-color"));
                    }
                }
                break;
            case BED_COLOR:
                // Bed Color
                if (input.equalsIgnoreCase("any") || input.equalsIgnoreCase("none") || input.equalsIgnoreCase("clear")) {
                    session.setBedColor(null);
                    player.sendMessage(messages.getPrefix() + messages.get("messages.bed-color-cleared"));
                } else {
                    String colorInput = input.toUpperCase();
                    try {
                        // Bed colours are checked the same way, with a separate "does not exist"
                        // message that echoes the input.
                        DyeColor.valueOf(colorInput);
                        session.setBedColor(colorInput);
                        player.sendMessage(messages.getPrefix() + messages.get("messages.bed-color-updated", "{color}", colorInput));
                    } catch (IllegalArgumentException e) {
                        player.sendMessage(messages.getPrefix() + messages.get("messages.bed-color-not-exists", "{color}", colorInput));
                    }
                }
                break;
            case CONNECTION_TARGET:
                // The id is trimmed. "none", "clear" and "root" store null, which connects to the
                // root.
                String targetId = input.trim();
                if (targetId.equalsIgnoreCase("none") || targetId.equalsIgnoreCase("clear") || targetId.equalsIgnoreCase("root")) {
                    session.setConnectionTarget(null);
                    player.sendMessage(messages.getPrefix() + "\u00a7aConnection target cleared. Will connect to root.");
                } else {
                    // Verify advancement exists
                    AdvancementUiManager advMgr = PremiumAdvancements.getInstance().getAdvancementManager();
                    if (advMgr.getAdvancement(targetId) != null) {
                        session.setConnectionTarget(targetId);
                        player.sendMessage(messages.getPrefix() + "\u00a7aConnection target set to \u00a7f'" + targetId + "'");
                    } else {
                        player.sendMessage(messages.getPrefix() + "\u00a7cAdvancement '" + targetId + "' not found!");
                        player.sendMessage(messages.getPrefix() + "\u00a7eEnter a valid advancement ID, or 'none'/'clear'/'root' to clear:");
                        // The return skips both the reset and the reopen, so the menu stays closed
                        // and the next chat line is read as another target id.
                        return; // Keep input mode active
                    }
                }
                break;
        }
        
        // The mode is reset before reopening, so a later chat line is not applied to this field a
        // second time.
        inputModes.put(uuid, InputMode.NONE);
        // Reabrir el menú
        new CreationMenu(player).open();
    }

    /**
     * Acts on a slot number of this menu. The item in the player's open top inventory is read only
     * so that clicks on empty slots can be ignored. Prompt slots record a mode, close the menu and
     * send the prompt. Other slots change the draft and open a fresh menu.
     */
    public static void handleClick(Player player, int slot, boolean isRightClick, boolean isShiftClick) {
        UUID uuid = player.getUniqueId();
        AdvancementDefinition session = sessions.get(uuid);
        boolean actionBarEnabled = PremiumAdvancements.getInstance().isActionBarGloballyEnabled();
        Messages messages = PremiumAdvancements.getInstance().getMessages();
        
        if (session == null) {
            return;
        }
        // A slot not drawn for the current trigger is empty, so its click stops here. For example,
        // slot 20 under MILK does nothing.
        ItemStack clickedItem = player.getOpenInventory().getTopInventory().getItem(slot);
        if (clickedItem == null || clickedItem.getType() == Material.AIR) return;
        
        switch (slot) {
            case 10 -> { // Título
                // The mode is recorded before the menu closes and the prompt is sent. handleInput
                // later finds it and applies the reply.
                inputModes.put(uuid, InputMode.TITLE);
                player.closeInventory();
                player.sendMessage(
                        messages.get("input.title")
                );
            }

            case 11 -> { // Descripción
                inputModes.put(uuid, InputMode.DESCRIPTION);
                player.closeInventory();
                player.sendMessage(
                        messages.get("input.description")
                );
            }

            case 12 -> { // Icono
                inputModes.put(uuid, InputMode.ICON);
                player.closeInventory();
                player.sendMessage(
                        messages.get("input.icon")
                );
            }

            case 13 -> { // CMD del Icono
                // Right-click turns the icon data off at once; left-click asks for a number.
                if (isRightClick) {
                    session.setIconCustomModelData(-1);
                    player.sendMessage(messages.getPrefix() + messages.get("messages.icon-cmd-disabled"));
                    new CreationMenu(player).open();
                } else {
                    inputModes.put(uuid, InputMode.ICON_CUSTOM_MODEL_DATA);
                    player.closeInventory();
                    player.sendMessage(messages.get("input.icon-cmd"));
                }
            }

            // Slots 14 to 16 only point to the config file and change nothing in the draft.
            case 14 -> { // Items - OPCIONAL
                // Los items se configuran en advancements.yml
                player.sendMessage(messages.getPrefix() + "\u00a7eConfigure item rewards in advancements.yml");
            }

            case 15 -> { // Permisos - OPCIONAL
                // Los permisos se configuran en advancements.yml
                player.sendMessage(messages.getPrefix() + "\u00a7eConfigure permission rewards in advancements.yml");
            }

            case 16 -> { // PlayerPoints - OPCIONAL
                // This only sends a message; the draft is not changed in either branch.
                PremiumAdvancements plugin = PremiumAdvancements.getInstance();
                if (plugin.getPlayerPointsHook().isEnabled()) {
                    player.sendMessage(messages.getPrefix() + "\u00a7eConfigure PlayerPoints rewards in advancements.yml");
                } else {
                    player.sendMessage(messages.getPrefix() + messages.get("messages.vault-not-installed"));
                }
            }

            case 19 -> { // Trigger
                // The trigger is typed in chat and checked against handleInput's list of accepted
                // names.
                inputModes.put(uuid, InputMode.TRIGGER);
                player.closeInventory();
                player.sendMessage(
                        messages.get("input.trigger")
                );
            }

            case 20 -> { // Configuraciones específicas del trigger
                // Slot 20 means something different per trigger, matching what populateInventory
                // drew there: sheep color for SHEAR, bed color for SLEEP, enchantment for ENCHANT,
                // effect for POTION_EFFECT, and custom model data for the item, block and breeding
                // triggers. Right-click clears the value and left-click prompts.
                if (session.getTrigger().equals("SHEAR")) {
                    if (isRightClick) {
                        session.setSheepColor(null);
                        player.sendMessage(messages.getPrefix() + messages.get("messages.sheep-color-cleared"));
                        new CreationMenu(player).open();
                    } else {
                        inputModes.put(uuid, InputMode.SHEEP_COLOR);
                        player.closeInventory();
                        player.sendMessage(messages.get("input.sheep-color"));
                    }
                } else if (session.getTrigger().equals("SLEEP")) {
                    if (isRightClick) {
                        session.setBedColor(null);
                        player.sendMessage(messages.getPrefix() + messages.get("messages.bed-color-cleared"));
                        new CreationMenu(player).open();
                    } else {
                        inputModes.put(uuid, InputMode.BED_COLOR);
                        player.closeInventory();
                        player.sendMessage(messages.get("input.bed-color"));
                    }
                } else if (session.getTrigger().equals("ENCHANT")) {
                    if (isRightClick) {
                        session.setEnchantmentType(null);
                        player.sendMessage(messages.getPrefix() + messages.get("messages.enchantment-cleared"));
                        new CreationMenu(player).open();
                    } else {
                        inputModes.put(uuid, InputMode.ENCHANTMENT_TYPE);
                        player.closeInventory();
                        player.sendMessage(messages.get("input.enchantment-type"));
                    }
                } else if (session.getTrigger().equals("POTION_EFFECT")) {
                    if (isRightClick) {
                        session.setPotionEffectType(null);
                        player.sendMessage(messages.getPrefix() + messages.get("messages.potion-effect-cleared"));
                        new CreationMenu(player).open();
                    } else {
                        inputModes.put(uuid, InputMode.POTION_EFFECT_TYPE);
                        player.closeInventory();
                        player.sendMessage(messages.get("input.potion-effect-type"));
                    }
                } else if (session.getTrigger().equals("OBTAIN_ITEM") || session.getTrigger().equals("CRAFT_ITEM") || 
                        session.getTrigger().equals("SMELT_ITEM") || session.getTrigger().equals("FISH") ||
                        session.getTrigger().equals("BREED") || session.getTrigger().equals("TAME") ||
                        session.getTrigger().equals("CONSUME") || session.getTrigger().equals("EAT") ||
                        session.getTrigger().equals("DROP_ITEM") || session.getTrigger().equals("ARMOR_EQUIP") ||
                        session.getTrigger().equals("FILL_BUCKET") || session.getTrigger().equals("EMPTY_BUCKET") ||
                        session.getTrigger().equals("BREAK_BLOCK") || session.getTrigger().equals("PLACE_BLOCK") || session.getTrigger().equals("HARVEST") ||
                        session.getTrigger().equals("SNIFF") || session.getTrigger().equals("CHOP_TREE")) {
                    // Alternar Custom Model Data
                    if (isRightClick) {
                        session.setCustomModelData(-1);
                        player.sendMessage(messages.getPrefix() + messages.get("messages.custom-model-data-disabled"));
                        new CreationMenu(player).open();
                    } else {
                        inputModes.put(uuid, InputMode.CUSTOM_MODEL_DATA);
                        player.closeInventory();
                        player.sendMessage(messages.get("input.custom-model-data"));
                    }
                }
            }

            case 21 -> { // Posición X
                // The step is 0.5, or 1.0 with shift. A right click subtracts and Math.max stops
                // at 0, so X = 0.5 with a shift right-click becomes 0, not -0.5. A left click has
                // no upper limit.
                float step = isShiftClick ? 1.0f : 0.5f;
                if (isRightClick) {
                    session.setX(Math.max(0, session.getX() - step));
                } else {
                    session.setX(session.getX() + step);
                }
                new CreationMenu(player).open();
            }

            case 22 -> { // Posición Y
                float step = isShiftClick ? 1.0f : 0.5f;
                if (isRightClick) {
                    session.setY(Math.max(0, session.getY() - step));
                } else {
                    session.setY(session.getY() + step);
                }
                new CreationMenu(player).open();
            }

            case 23 -> { // Tipo de Frame
                String currentFrame = session.getFrame();
                // The frame cycles TASK → GOAL → CHALLENGE → TASK, and any other stored value
                // restarts at TASK.
                String nextFrame = switch (currentFrame) {
                    case "TASK" -> "GOAL";
                    case "GOAL" -> "CHALLENGE";
                    case "CHALLENGE" -> "TASK";
                    default -> "TASK";
                };
                session.setFrame(nextFrame);
                new CreationMenu(player).open();
            }

            case 24 -> { // Pools de recompensa aleatoria
                // Pools are only set up in the config file; this click changes nothing.
                player.sendMessage(messages.getPrefix() + "\u00a7eConfigure random reward pools in advancements.yml");
            }

            case 28 -> { // Bloque/Item/Entidad/otros filtros
                // Nivel mínimo en ENCHANT
                if (session.getTrigger().equals("ENCHANT")) {
                    // Shift is checked before right, so a shift right-click resets the level to 0.
                    // A right click adds 5 and a left click adds 1, so 3 becomes 8 on a right
                    // click. The return keeps the filter branches below from also running.
                    if (isShiftClick) {
                        session.setMinimumLevel(0);
                    } else if (isRightClick) {
                        session.setMinimumLevel(session.getMinimumLevel() + 5);
                    } else {
                        session.setMinimumLevel(session.getMinimumLevel() + 1);
                    }
                    new CreationMenu(player).open();
                    return;
                }
                // Amplificador en POTION_EFFECT
                if (session.getTrigger().equals("POTION_EFFECT")) {
                    // The amplifier uses the same counter rules as the level: shift resets to 0,
                    // right adds 5, left adds 1.
                    if (isShiftClick) {
                        session.setMinimumAmplifier(0);
                    } else if (isRightClick) {
                        session.setMinimumAmplifier(session.getMinimumAmplifier() + 5);
                    } else {
                        session.setMinimumAmplifier(session.getMinimumAmplifier() + 1);
                    }
                    new CreationMenu(player).open();
                    return;
                }
                // Modo de viaje en TRAVEL_DISTANCE
                if (session.getTrigger().equals("TRAVEL_DISTANCE")) {
                    // Ciclo modo
                    String currentMode = session.getTravelMode() != null ? session.getTravelMode() : "TOTAL";
                    // The mode cycles TOTAL → WALKING → BOAT → TOTAL. A null mode counts as TOTAL,
                    // so the first click stores WALKING.
                    String nextMode = switch (currentMode) {
                        case "TOTAL" -> "WALKING";
                        case "WALKING" -> "BOAT";
                        case "BOAT" -> "TOTAL";
                        default -> "TOTAL";
                    };
                    session.setTravelMode(nextMode);
                    player.sendMessage(messages.getPrefix() + messages.get("messages.travel-mode-updated", "{mode}", nextMode));
                    new CreationMenu(player).open();
                    return;
                }
                if (session.getTrigger().equals("BREAK_BLOCK") || session.getTrigger().equals("PLACE_BLOCK") || session.getTrigger().equals("HARVEST") || session.getTrigger().equals("SNIFF") || session.getTrigger().equals("CHOP_TREE")) {
                    // Shift clears the whole block filter, a right click removes the last block,
                    // and a left click prompts for another block.
                    if (isShiftClick) {
                        session.clearBlocks();
                        player.sendMessage(messages.getPrefix() + messages.get("messages.block-cleared"));
                        new CreationMenu(player).open();
                    } else if (isRightClick) {
                        if (session.hasBlocks()) {
                            // The set is copied to a list to reach its last element in iteration
                            // order, so {STONE, DIRT} loses DIRT.
                            Material lastBlock = new ArrayList<>(session.getBlocks()).get(session.getBlocks().size() - 1);
                            session.removeBlock(lastBlock);
                            player.sendMessage(messages.getPrefix() + messages.get("messages.block-removed", "{block}", lastBlock.name()));
                        }
                        new CreationMenu(player).open();
                    } else {
                        inputModes.put(uuid, InputMode.BLOCK);
                        player.closeInventory();
                        player.sendMessage(messages.get("input.block"));
                    }
                } else if (session.getTrigger().equals("OBTAIN_ITEM") || session.getTrigger().equals("ENCHANT_ITEM") ||
                        session.getTrigger().equals("SMELT_ITEM") || session.getTrigger().equals("CRAFT_ITEM") ||
                        session.getTrigger().equals("FISH") || session.getTrigger().equals("CONSUME") || session.getTrigger().equals("EAT") ||
                        session.getTrigger().equals("DROP_ITEM") || session.getTrigger().equals("ARMOR_EQUIP") ||
                        session.getTrigger().equals("FILL_BUCKET") || session.getTrigger().equals("EMPTY_BUCKET")) {
                    // This list includes ENCHANT_ITEM, so its slot 28 opens the item prompt. Shift
                    // clears, right removes the last item type, and left prompts.
                    if (isShiftClick) {
                        session.clearItemTypes();
                        player.sendMessage(messages.getPrefix() + messages.get("messages.item-cleared"));
                        new CreationMenu(player).open();
                    } else if (isRightClick) {
                        if (session.hasItemTypes()) {
                            Material lastItem = new ArrayList<>(session.getItemTypes()).get(session.getItemTypes().size() - 1);
                            session.removeItemType(lastItem);
                            player.sendMessage(messages.getPrefix() + messages.get("messages.item-removed", "{item}", lastItem.name()));
                        }
                        new CreationMenu(player).open();
                    } else {
                        inputModes.put(uuid, InputMode.ITEM);
                        player.closeInventory();
                        player.sendMessage(messages.get("input.item"));
                    }
                } else if (session.getTrigger().equals("BREED") || session.getTrigger().equals("TAME") || 
                        session.getTrigger().equals("KILL") || session.getTrigger().equals("SHEAR") || session.getTrigger().equals("MILK")) {
                    // Manejo de entity
                    if (isShiftClick) {
                        // Entity clicks follow the same shift, right and left rules, and include
                        // KILL.
                        session.clearEntities();
                        player.sendMessage(messages.getPrefix() + messages.get("messages.entity-cleared"));
                        new CreationMenu(player).open();
                    } else if (isRightClick) {
                        if (session.hasEntities()) {
                            String lastEntity = new ArrayList<>(session.getEntities()).get(session.getEntities().size() - 1);
                            session.removeEntity(lastEntity);
                            player.sendMessage(messages.getPrefix() + messages.get("messages.entity-removed", "{entity}", lastEntity));
                        }
                        new CreationMenu(player).open();
                    } else {
                        inputModes.put(uuid, InputMode.ENTITY);
                        player.closeInventory();
                        player.sendMessage(messages.get("input.entity"));
                    }
                } else if (session.getTrigger().equals("TRADE")) {
                    // TRADE always prompts; the profession is cleared by typing one of the clear
                    // words.
                    inputModes.put(uuid, InputMode.PROFESSION);
                    player.closeInventory();
                    player.sendMessage(messages.get("input.profession"));
                } else if (session.getTrigger().equals("ENTER_DIMENSION")) {
                    // Dimension trigger
                    inputModes.put(uuid, InputMode.DIMENSION);
                    player.closeInventory();
                    player.sendMessage(messages.get("input.dimension"));
                } else if (session.getTrigger().equals("DEATH")) {
                    // Ciclo de causas de muerte
                    String currentCause = session.getDeathCause() != null ? session.getDeathCause() : "ANY";
                    // The cause cycles ANY → FALL → LAVA → PVP → MOB → ANY. Reaching ANY stores
                    // null, so a MOB click clears the filter.
                    String nextCause = switch (currentCause) {
                        case "ANY" -> "FALL";
                        case "FALL" -> "LAVA";
                        case "LAVA" -> "PVP";
                        case "PVP" -> "MOB";
                        default -> "ANY";
                    };
                    if (nextCause.equals("ANY")) {
                        session.setDeathCause(null);
                        player.sendMessage(messages.getPrefix() + messages.get("messages.filter-cleared", "{filter}", "death cause"));
                    } else {
                        session.setDeathCause(nextCause);
                        player.sendMessage(messages.getPrefix() + messages.get("messages.death-cause-updated", "{cause}", nextCause));
                    }
                    new CreationMenu(player).open();
                }
            }

            // Shift resets the amount to 1, a right click adds 10 and a left click adds 1, so 1
            // becomes 11 on a right click. JOIN and ENTER_DIMENSION are not listed, so their
            // amount cannot be changed here.
            case 29 -> { // Amount (todos los triggers que usen cantidad)
                // Verificar si el trigger usa cantidad para activarse
                if (session.getTrigger().equals("BREAK_BLOCK") || session.getTrigger().equals("PLACE_BLOCK") || 
                        session.getTrigger().equals("HARVEST") || session.getTrigger().equals("SNIFF") ||
                        session.getTrigger().equals("CHOP_TREE") || session.getTrigger().equals("OBTAIN_ITEM") || session.getTrigger().equals("CRAFT_ITEM") || 
                        session.getTrigger().equals("SMELT_ITEM") || session.getTrigger().equals("ANVIL_USE") ||
                        session.getTrigger().equals("GRINDSTONE_USE") || session.getTrigger().equals("ENCHANT_ITEM") || 
                        session.getTrigger().equals("ENCHANT") ||
                        session.getTrigger().equals("POTION_EFFECT") || session.getTrigger().equals("TRAVEL_DISTANCE") ||
                        session.getTrigger().equals("FISH") || session.getTrigger().equals("BREED") || session.getTrigger().equals("TAME") ||
                        session.getTrigger().equals("KILL") ||
                        session.getTrigger().equals("CONSUME") || session.getTrigger().equals("EAT") ||
                        session.getTrigger().equals("DROP_ITEM") || session.getTrigger().equals("ARMOR_EQUIP") ||
                        session.getTrigger().equals("FILL_BUCKET") || session.getTrigger().equals("EMPTY_BUCKET") ||
                        session.getTrigger().equals("TRADE") || session.getTrigger().equals("DEATH") ||
                        session.getTrigger().equals("DAMAGE_DEALT") || session.getTrigger().equals("DAMAGE_TAKEN") ||
                        session.getTrigger().equals("JUMP") || session.getTrigger().equals("RIPTIDE") ||
                        session.getTrigger().equals("SHEAR") || session.getTrigger().equals("MILK") ||
                        session.getTrigger().equals("COMPOSTER_USE") || session.getTrigger().equals("RAID_WIN") ||
                        session.getTrigger().equals("TARGET_BLOCK") || session.getTrigger().equals("BELL_RING") ||
                        session.getTrigger().equals("CROSSBOW_SHOT") || session.getTrigger().equals("FIREWORK") ||
                        session.getTrigger().equals("GLIDE") || session.getTrigger().equals("SWIM") ||
                        session.getTrigger().equals("CLIMB") || session.getTrigger().equals("SLEEP")) {
                    if (isShiftClick) {
                        session.setAmount(1);
                    } else if (isRightClick) {
                        session.setAmount(session.getAmount() + 10);
                    } else {
                        session.setAmount(session.getAmount() + 1);
                    }
                    new CreationMenu(player).open();
                }
            }

            case 30 -> { // Toast
                // Toggles flip the draft's flag and reopen the menu, which draws the new state.
                session.setShowToast(!session.isShowToast());
                new CreationMenu(player).open();
            }
            
            case 31 -> { // Anuncio
                session.setAnnounceChat(!session.isAnnounceChat());
                new CreationMenu(player).open();
            }
            
            case 32 -> { // Action Bar
                // Toggling works only while the global switch is on; otherwise the player is told
                // it is disabled.
                if (actionBarEnabled) {
                    session.setShowActionBar(!session.isShowActionBar());
                    new CreationMenu(player).open();
                } else {
                    player.sendMessage(messages.getPrefix() + messages.get("messages.actionbar-disabled-global"));
                }
            }
            
            case 33 -> { // Sonido - Click derecho para configurar, izquierdo para alternar
                // A right click prompts for a sound name, and a left click flips sound on or off.
                if (isRightClick) {
                    inputModes.put(uuid, InputMode.SOUND_TYPE);
                    player.closeInventory();
                    player.sendMessage(
                            messages.get("input.sound-type")
                    );
                } else {
                    session.setSoundEnabled(!session.isSoundEnabled());
                    new CreationMenu(player).open();
                }
            }

            case 34 -> { // Recompensa Mundial
                // The broadcast flag is flipped; the broadcast message itself is not edited here.
                session.setBroadcastEnabled(!session.isBroadcastEnabled());
                new CreationMenu(player).open();
            }

            case 37 -> { // Recompensa - OPCIONAL
                // Turning rewards off hides slot 38 but keeps the stored commands, so they
                // reappear when rewards are turned on again.
                session.setHasReward(!session.hasReward());
                new CreationMenu(player).open();
            }

            case 38 -> { // Comandos de recompensa - OPCIONAL (solo si las recompensas están habilitadas)
                // A click here does nothing while rewards are off, which matches the slot being
                // undrawn then.
                if (session.hasReward()) {
                    inputModes.put(uuid, InputMode.REWARD_COMMAND);
                    player.closeInventory();
                    player.sendMessage(
                            messages.get("input.reward-command")
                    );
                }
            }

            case 39 -> { // Dinero - OPCIONAL
                // A right click prompts for an amount and a left click toggles money. Without an
                // economy the slot only answers with a message.
                if (EconomyHelper.isAvailable()) {
                    if (isRightClick) {
                        inputModes.put(uuid, InputMode.MONEY_AMOUNT);
                        player.closeInventory();
                        player.sendMessage(
                                messages.get("input.money-amount")
                        );
                    } else {
                        session.setMoneyEnabled(!session.isMoneyEnabled());
                        new CreationMenu(player).open();
                    }
                } else {
                    player.sendMessage(messages.getPrefix() + messages.get("messages.vault-not-installed"));
                }
            }

            case 40 -> { // Requisitos - OPCIONAL
                if (isRightClick) {
                    // A right click empties the requirements list in place, and slot 41 is then
                    // drawn as locked.
                    session.getRequirements().clear();
                    player.sendMessage(messages.getPrefix() + messages.get("creation.requires-cleared"));
                    new CreationMenu(player).open();
                } else {
                    inputModes.put(uuid, InputMode.REQUIRES);
                    player.closeInventory();
                    player.sendMessage(
                            messages.get("input.requires")
                    );
                }
            }

            case 41 -> { // Visibilidad Oculta (Hidden Visibility) - solo si tiene requisitos
                // Hidden can only be toggled while at least one requirement exists.
                if (!session.hasRequirements()) {
                    player.sendMessage(messages.getPrefix() + messages.get("messages.hidden-requires-requirements"));
                } else {
                    session.setHidden(!session.isHidden());
                    new CreationMenu(player).open();
                }
            }

            case 42 -> { // Mundos permitidos - OPCIONAL
                if (isRightClick) {
                    // A right click empties the world list, which populateInventory then shows as
                    // "all worlds".
                    session.getWorlds().clear();
                    player.sendMessage(messages.getPrefix() + messages.get("creation.worlds-cleared"));
                    new CreationMenu(player).open();
                } else {
                    // The WORLDS mode keeps the draft when the menu closes, until "done" reopens
                    // it; the replies themselves go to ChatInputListener, not handleInput.
                    inputModes.put(uuid, InputMode.WORLDS);
                    player.closeInventory();
                    player.sendMessage(
                            messages.get("creation.worlds-list-header")
                    );
                    // Each loaded world name goes on its own line, giving the player names to
                    // type.
                    StringBuilder worldList = new StringBuilder();
                    // The player gets the names of all loaded worlds to type, and the edit goes
                    // through ChatInputListener.worldEditTargets (or worldEditPairs) instead of
                    // handleInput.
                    for (World world : Bukkit.getWorlds()) {
                        worldList.append("\n\u00a7f- ").append(world.getName());
                    }
                    player.sendMessage(worldList.toString());
                    player.sendMessage(
                            messages.get("creation.worlds-add-remove")
                    );
                    player.sendMessage(
                            messages.get("creation.worlds-finish")
                    );
                    
                    // Usar el mapa de soporte de Chat/Input
                    AdvancementDefinition editTarget = editTargets.get(uuid);
                    // The draft and the edit target are captured at click time, so the delayed
                    // task files these same objects even if the maps change during the one tick
                    // before it runs.
                    Bukkit.getScheduler().runTaskLater(PremiumAdvancements.getInstance(), () -> {
                        // The draft is put into the world-edit map on the next server tick rather
                        // than during this click, so the entry is added after the closeInventory
                        // call above has run. An edit's working copy goes with the advancement
                        // its edit menu reopens on.
                        if (editTarget != null) {
                            ChatInputListener.worldEditPairs.put(uuid, Map.entry(session, editTarget));
                            return;
                        }
                        ChatInputListener.worldEditTargets.put(uuid, session);
                    }, 1L);
                }
            }

            case 43 -> { // Permiso requerido - OPCIONAL
                if (isRightClick) {
                    session.setPermission(null);
                    player.sendMessage(messages.getPrefix() + "\u00a7cPermission requirement removed!");
                    new CreationMenu(player).open();
                } else {
                    inputModes.put(uuid, InputMode.PERMISSION);
                    player.closeInventory();
                    player.sendMessage(
                            messages.get("input.permission")
                    );
                }
            }

            case 44 -> { // Connection Target - OPTIONAL
                if (isRightClick) {
                    session.setConnectionTarget(null);
                    player.sendMessage(messages.getPrefix() + "\u00a7aConnection target cleared. Will connect to root.");
                    new CreationMenu(player).open();
                } else {
                    inputModes.put(uuid, InputMode.CONNECTION_TARGET);
                    player.closeInventory();
                    player.sendMessage("\u00a7eEnter the ID of the advancement to visually connect to:");
                    player.sendMessage("\u00a77(Type 'none', 'clear', or 'root' to clear)");
                }
            }

            case 49 -> { // Guardar
                // Generar ID único para la copia
                String baseId = toKey(session.getTitle());
                // The id starts from the title key and gets a numbered suffix until the manager
                // has no advancement under it. If "my_quest" is taken, "my_quest_1" is tried, then
                // "my_quest_2", and so on.
                String advancementId = baseId;
                int counter = 1;
                AdvancementUiManager manager = PremiumAdvancements.getInstance().getAdvancementManager();
                // Each loop pass asks the manager again, so only the first free suffix is used.
                while (manager.getAdvancement(advancementId) != null) {
                    advancementId = baseId + "_" + counter;
                    counter++;
                }

                // Crear la NUEVA instancia que se guardará
                AdvancementDefinition newAdvancement = new AdvancementDefinition(advancementId, session.getTitle(), session.getDescription(), session.getIcon(), session.getTrigger());

                // Copiar TODAS las configuraciones y filtros al nuevo objeto
                copyDraft(session, newAdvancement);

                // Añadir el nuevo logro al gestor
                manager.addAdvancement(newAdvancement);
                
                // Limpiar sesión
                sessions.remove(uuid);
                // Dropping the draft and the mode means the next open() starts a fresh draft. The
                // saved definition is the separate copy handed to the manager.
                inputModes.remove(uuid);
                
                player.sendMessage(messages.get("messages.created"));
                // The menu closes after the confirmation. No new menu is opened because the draft
                // is gone.
                player.closeInventory();
            }

            case 53 -> { // Cancelar
                // Cancel discards the draft, the mode and any edit target, and nothing is stored.
                sessions.remove(uuid);
                inputModes.remove(uuid);
                editTargets.remove(uuid);
                player.sendMessage(messages.get("messages.cancelled"));
                player.closeInventory();
            }
        }
    }

    /**
     * Turns a title into an id. "Diamond Hunter #2" is lower-cased, loses "#" to become "diamond
     * hunter 2", and has its spaces joined into "diamond_hunter_2". "  Hi  " becomes "_hi_" and
     * then "hi" once the leading and trailing underscores are trimmed.
     */
    private static String toKey(String name) {
        // A null or empty title falls back to "adv_" followed by the current millisecond time.
        if (name == null || name.isEmpty()) return "adv_" + System.currentTimeMillis();
        // Quitar caracteres especiales y unir las palabras con '_'
        String key = name.toLowerCase()
                .replaceAll("[^a-z0-9 ]", "")
                .replaceAll("\\s+", "_")
                .replaceAll("_+", "_")
                .replaceAll("^_|_$", "");
        // A title that keeps no character, such as one in another alphabet, gets an "adv_" id too.
        return key.isEmpty() ? "adv_" + System.currentTimeMillis() : key;
    }

    /**
     * Copies every setting except the id, title, description, icon and trigger, which the caller
     * passes to the constructor. The rewards, requirements and worlds lists, and the three filter
     * sets, go into new collections. The reward items, permissions and pools are handed over as
     * their getters return them.
     */
    static void copyDraft(AdvancementDefinition source, AdvancementDefinition target) {
        // Info básica ya se copia en el constructor del newAdvancement
        target.setIconCustomModelData(source.getIconCustomModelData());
        // The single block and item are copied alongside the block and item-type sets below.
        // ENCHANT_ITEM reads the single item.
        target.setBlock(source.getBlock());
        target.setItem(source.getItem());
        target.setCustomModelData(source.getCustomModelData());
        target.setAmount(source.getAmount());
        target.setHasReward(source.hasReward());
        target.setRewards(new ArrayList<>(source.getRewards()));
        target.setX(source.getX());
        target.setY(source.getY());
        target.setFrame(source.getFrame());
        target.setShowToast(source.isShowToast());
        target.setAnnounceChat(source.isAnnounceChat());
        target.setShowActionBar(source.isShowActionBar());
        target.setSoundEnabled(source.isSoundEnabled());
        target.setSound(source.getSound());
        target.setSoundVolume(source.getSoundVolume());
        target.setSoundPitch(source.getSoundPitch());
        target.setMoneyEnabled(source.isMoneyEnabled());
        target.setMoneyAmount(source.getMoneyAmount());
        target.setRequirements(new ArrayList<>(source.getRequirements()));
        target.setWorlds(new ArrayList<>(source.getWorlds()));
        target.setPermission(source.getPermission());
        target.setTravelMode(source.getTravelMode());
        // The distance and the amount are copied separately, even though the travel menu shows and
        // edits the amount.
        target.setDistanceRequired(source.getDistanceRequired());
        target.setDimension(source.getDimension());
        target.setVillagerProfession(source.getVillagerProfession());
        target.setEnchantmentType(source.getEnchantmentType());
        target.setMinimumLevel(source.getMinimumLevel());
        target.setPotionEffectType(source.getPotionEffectType());
        target.setMinimumAmplifier(source.getMinimumAmplifier());
        target.setDeathCause(source.getDeathCause());
        target.setSheepColor(source.getSheepColor());
        target.setBedColor(source.getBedColor());
        target.setRewardItems(source.getRewardItems());
        target.setRewardPermissions(source.getRewardPermissions());
        target.setRewardPlayerPoints(source.getRewardPlayerPoints());

        target.setRewardPools(source.getRewardPools());
        target.setBroadcastEnabled(source.isBroadcastEnabled());
        target.setBroadcastMessage(source.getBroadcastMessage());

        // Copiar filtros (in their order, so an edit writes them back to the file unchanged)
        target.setBlocks(new LinkedHashSet<>(source.getBlocks()));
        target.setItemTypes(new LinkedHashSet<>(source.getItemTypes()));
        target.setEntities(new LinkedHashSet<>(source.getEntities()));
        // Hidden is copied together with the requirements it depends on, so the target keeps the
        // pairing the menu enforced.
        target.setHidden(source.isHidden());

        // Copy connection target
        target.setConnectionTarget(source.getConnectionTarget());
    }

    /**
     * Removes all three per-player entries: the draft, the pending mode and the edit target.
     */
    public static void clearSession(UUID uuid) {
        sessions.remove(uuid);
        inputModes.remove(uuid);
        editTargets.remove(uuid);
    }
}
