package advancements.ui;

import com.fren_gor.ultimateAdvancementAPI.advancement.BaseAdvancement;

import java.util.UUID;

import org.bukkit.entity.Player;

import skyxnetwork.premiumAdvancements.PremiumAdvancements;

/**
 * Turns trigger hits into progress: counts them while the advancement's conditions hold and it is
 * not completed yet, mirrors them in the tab and the ConditionTracker, and completes the
 * advancement through the GrantHandler when its amount is reached.
 */
public class ProgressManager {

    private final PremiumAdvancements plugin;
    private final GrantHandler grantHandler;

    public ProgressManager(PremiumAdvancements plugin) {
        this.plugin = plugin;
        this.grantHandler = new GrantHandler(plugin);
    }

    public GrantHandler getGrantHandler() {
        return grantHandler;
    }

    public void addProgress(Player player, AdvancementDefinition advancement, int amount) {
        DatabaseManager db = plugin.getDatabaseManager();
        String id = advancement.getId();
        if (amount <= 0 || db.hasAdvancement(player.getUniqueId(), id) || !conditionsMet(player, advancement, db)) {
            return;
        }

        ConditionTracker tracker = plugin.getAdvancementManager().getTracker();
        int current = tracker.getProgress(player, id);
        int newStep = Math.min(current + amount, advancement.getAmount());

        // The tab counts one step per call, so it gets as many increments as the tracker rose.
        BaseAdvancement ui = advancement.getUiAdvancement();
        if (ui != null) {
            for (int i = current; i < newStep; i++) {
                ui.incrementProgression(player);
            }
        }
        // Completion is recorded in the database (and the tracker) by the grant, so the check
        // above stops any second completion.
        if (newStep >= advancement.getAmount()) {
            grantHandler.grant(player, advancement);
        } else {
            tracker.saveProgress(player, id, newStep);
        }
    }

    /** The player's world is allowed, the permission is held and every required id is completed. */
    private boolean conditionsMet(Player player, AdvancementDefinition advancement, DatabaseManager db) {
        if (advancement.hasWorlds() && !advancement.getWorlds().contains(player.getWorld().getName())) {
            return false;
        }
        if (advancement.hasPermission() && !player.hasPermission(advancement.getPermission())) {
            return false;
        }
        UUID uuid = player.getUniqueId();
        if (advancement.hasRequirements()) {
            for (String required : advancement.getRequirements()) {
                if (!db.hasAdvancement(uuid, required)) {
                    return false;
                }
            }
        }
        return true;
    }
}
