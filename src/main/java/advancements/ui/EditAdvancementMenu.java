package advancements.ui;

import java.util.UUID;

import org.bukkit.entity.Player;

import skyxnetwork.premiumAdvancements.PremiumAdvancements;

/**
 * Edits an existing advancement through the creation menu's controls. The player's draft in
 * CreationMenu is a working copy of the advancement, marked in CreationMenu.editTargets, so the
 * creation menu draws it under the "§8Edit: " title and its clicks and chat replies come here.
 * Save writes the copy back under the same id; cancel drops it.
 */
public class EditAdvancementMenu {
    private final Player player;
    private final AdvancementDefinition advancement;

    public EditAdvancementMenu(Player player, AdvancementDefinition advancement) {
        this.player = player;
        this.advancement = advancement;
    }

    public void open() {
        UUID uuid = player.getUniqueId();
        // A new working copy is made unless this player is already editing this advancement, as
        // when "done" after the worlds edit reopens the menu.
        if (CreationMenu.editTargets.get(uuid) != advancement || !CreationMenu.hasSession(uuid)) {
            AdvancementDefinition copy = new AdvancementDefinition(advancement.getId(), advancement.getTitle(),
                    advancement.getDescription(), advancement.getIcon(), advancement.getTrigger());
            CreationMenu.copyDraft(advancement, copy);
            CreationMenu.sessions.put(uuid, copy);
            CreationMenu.editTargets.put(uuid, advancement);
        }
        new CreationMenu(player).open();
    }

    public static boolean hasSession(UUID uuid) {
        return CreationMenu.editTargets.containsKey(uuid);
    }

    public static CreationMenu.InputMode getInputMode(UUID uuid) {
        return hasSession(uuid) ? CreationMenu.getInputMode(uuid) : null;
    }

    public static void handleInput(Player player, String input) {
        CreationMenu.handleInput(player, input);
    }

    /**
     * Save (49) is the edit's own; every other slot, cancel (53) included, is the creation menu's
     * control. No control uses the middle button.
     */
    public static void handleClick(Player player, int slot, boolean isRightClick, boolean isShiftClick, boolean isMiddleClick) {
        UUID uuid = player.getUniqueId();
        if (!hasSession(uuid)) {
            return;
        }
        if (slot == 49) {
            save(player);
            return;
        }
        CreationMenu.handleClick(player, slot, isRightClick, isShiftClick);
    }

    public static void discardSession(UUID uuid) {
        if (hasSession(uuid)) {
            CreationMenu.clearSession(uuid);
        }
    }

    private static void save(Player player) {
        UUID uuid = player.getUniqueId();
        AdvancementDefinition copy = CreationMenu.sessions.get(uuid);
        Messages messages = PremiumAdvancements.getInstance().getMessages();
        AdvancementUiManager manager = PremiumAdvancements.getInstance().getAdvancementManager();
        CreationMenu.clearSession(uuid);

        // The copy goes into the advancement the manager holds under the same id, so the fields
        // this menu doesn't show (input and output items, ...) stay as they are. One deleted
        // meanwhile is not made again: that would be creating it past the trial limit.
        AdvancementDefinition target = manager.getAdvancement(copy.getId());
        if (target == null) {
            player.sendMessage(messages.format("messages.advancement-not-found", "{id}", copy.getId()));
            player.closeInventory();
            return;
        }
        target.setTitle(copy.getTitle());
        target.setDescription(copy.getDescription());
        target.setIcon(copy.getIcon());
        target.setTrigger(copy.getTrigger());
        CreationMenu.copyDraft(copy, target);
        manager.forceSave();

        player.sendMessage(messages.getPrefix() + "\u00a7aAdvancement '" + copy.getId() + "' saved. Run /padv reload to see it in-game.");
        player.closeInventory();
    }
}
