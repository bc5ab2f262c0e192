/*
 * Steps run in a fixed order: the tab grant, the database record, the tracker progress set to the
 * full amount, then each reward kind whose flag is set, and last the broadcast, sound and action
 * bar. Reward and pool commands run as the console with %player% replaced by the player's name.
 * Pool draws use ThreadLocalRandom, and a drawn command may be scheduled to run later. A failed
 * money deposit only logs a warning, and the rewards after it are still given.
 */
package advancements.ui;

import com.fren_gor.ultimateAdvancementAPI.advancement.BaseAdvancement;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ThreadLocalRandom;

import net.md_5.bungee.api.ChatMessageType;
import net.md_5.bungee.api.chat.TextComponent;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;

import skyxnetwork.premiumAdvancements.PremiumAdvancements;

/**
 * Completes an advancement for a player: grants it in the tab, records it in the database and
 * gives every reward it defines. Callers check beforehand that it is not completed yet.
 */
public class GrantHandler {

    private final PremiumAdvancements plugin;

    public GrantHandler(PremiumAdvancements plugin) {
        this.plugin = plugin;
    }

    public void grant(Player player, AdvancementDefinition advancement) {
        BaseAdvancement ui = advancement.getUiAdvancement();
        // The tab grant happens only when a UI advancement exists and the player doesn't have it
        // yet, so an advancement already granted there is not granted twice.
        if (ui != null && !ui.isGranted(player)) {
            ui.grant(player);
        }
        plugin.getDatabaseManager().grantAdvancement(player.getUniqueId(), advancement.getId());
        // A given advancement reads as complete in the stats and placeholders, as one reached by play.
        plugin.getAdvancementManager().getTracker().saveProgress(player, advancement.getId(), advancement.getAmount());

        if (advancement.hasReward()) {
            for (String command : advancement.getRewards()) {
                runCommand(player, command);
            }
        }
        if (advancement.hasMoneyReward() && !EconomyHelper.deposit(player, advancement.getMoneyAmount())) {
            plugin.getLogger().warning("Money reward of '" + advancement.getId() + "' could not be paid to "
                + player.getName() + " (no economy or deposit refused)");
        }
        if (advancement.hasRewardItems()) {
            // Items that don't fit into the inventory are not given.
            for (RewardItem item : advancement.getRewardItems()) {
                player.getInventory().addItem(item.toItemStack());
            }
        }
        // Permissions need both the enable flag and hasRewardPermissions to hold; either one alone
        // gives nothing.
        if (advancement.isRewardPermissionEnabled() && advancement.hasRewardPermissions()) {
            for (String permission : advancement.getRewardPermissions()) {
                plugin.getLuckPermsHook().grantPermission(player, permission);
            }
        }
        if (advancement.hasRewardPlayerPoints()) {
            plugin.getPlayerPointsHook().givePoints(player, advancement.getRewardPlayerPoints());
        }
        if (advancement.hasRewardPools()) {
            for (RewardPool pool : advancement.getRewardPools()) {
                runPool(player, pool);
            }
        }

        if (advancement.isBroadcastEnabled()) {
            String message = advancement.getBroadcastMessage();
            // A null or empty custom message falls back to the default text, and a custom message
            // only gets %player% replaced.
            Bukkit.broadcastMessage(message == null || message.isEmpty()
                ? "§e" + player.getName() + " §7completed §a" + advancement.getTitle()
                : message.replace("%player%", player.getName()));
        }
        if (advancement.isSoundEnabled() && advancement.getSound() != null) {
            player.playSound(player.getLocation(), advancement.getSound(), advancement.getSoundVolume(), advancement.getSoundPitch());
        }
        // The action bar needs both the advancement's own flag and the plug-in-wide switch.
        if (advancement.isShowActionBar() && plugin.isActionBarGloballyEnabled()) {
            player.spigot().sendMessage(ChatMessageType.ACTION_BAR,
                TextComponent.fromLegacyText("§aAdvancement completed: §e" + advancement.getTitle()));
        }
    }

    /**
     * Draws up to picks commands by weight, each at most once. A drawn command then runs only if it
     * passes its chance roll, after its delay in ticks when it has one.
     */
    private void runPool(Player player, RewardPool pool) {
        ThreadLocalRandom random = ThreadLocalRandom.current();
        // Drawn commands are removed from this copy, so the pool's own list stays untouched.
        List<RewardPool.WeightedCommand> left = new ArrayList<>(pool.getCommands());
        for (int pick = 0; pick < pool.getPicks() && !left.isEmpty(); pick++) {
            int total = 0;
            for (RewardPool.WeightedCommand command : left) {
                // Negative weights count as zero, so a command with such a weight can never be
                // drawn.
                total += Math.max(0, command.getWeight());
            }
            // When every remaining weight is zero nothing can be drawn, so the rest of the picks
            // are dropped.
            if (total <= 0) {
                return;
            }
            // Example: with weights 3, 0 and 2 the total is 5. Rolls 0 to 2 go below zero at the
            // first command. Roll 3 leaves 0, stays at 0 after the zero weight, then reaches -2
            // and draws the third.
            int roll = random.nextInt(total);
            RewardPool.WeightedCommand drawn = null;
            for (RewardPool.WeightedCommand command : left) {
                roll -= Math.max(0, command.getWeight());
                if (roll < 0) {
                    drawn = command;
                    break;
                }
            }
            // Removing the drawn command keeps each one to at most one draw per grant. The pick
            // counts even if the chance roll below fails.
            left.remove(drawn);

            // nextDouble lies in [0, 1), so a chance of 1.0 always runs the command and a chance
            // of 0 or less never does.
            if (random.nextDouble() >= drawn.getChance()) {
                continue;
            }
            String command = drawn.getCommand();
            if (drawn.getDelay() > 0) {
                // The delay is in server ticks. The task keeps this Player object and the command
                // string, and it runs later on the main thread.
                Bukkit.getScheduler().runTaskLater(plugin, () -> runCommand(player, command), drawn.getDelay());
            } else {
                runCommand(player, command);
            }
        }
    }

    private void runCommand(Player player, String command) {
        // The command runs as the console sender, so the player's own permissions don't limit it;
        // only %player% is substituted.
        Bukkit.dispatchCommand(Bukkit.getConsoleSender(), command.replace("%player%", player.getName()));
    }
}
