/*
 * Reconciles a player's advancement progress between the plugin's database and the advancement API
 * when the API finishes loading that player, and writes progress back when the player quits. On
 * load, advancements the database lists as completed are incremented to full. Stored partial
 * progress is then replayed up to the saved value. After that, the API's progression for each
 * stored partial entry is passed to the condition tracker. On quit, progress above the tracker's
 * saved value is written to the database before the tracker unloads and clears the player.
 */
package advancements.ui;

import com.fren_gor.ultimateAdvancementAPI.events.PlayerLoadingCompletedEvent;
import com.fren_gor.ultimateAdvancementAPI.exceptions.UserNotLoadedException;

import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerQuitEvent;

import skyxnetwork.premiumAdvancements.PremiumAdvancements;

public class PlayerProgressListener implements Listener {

    /**
     * MONITOR priority runs this after the other handlers of the loading event.
     */
    @EventHandler(priority = EventPriority.MONITOR)
    public void onPlayerLoadCompleted(PlayerLoadingCompletedEvent event) {
        Player player = event.getPlayer();
        DatabaseManager db = PremiumAdvancements.getInstance().getDatabaseManager();
        ConditionTracker tracker = PremiumAdvancements.getInstance().getAdvancementManager().getTracker();

        // Ids the database holds as completed for this player; they are used here and also to skip
        // entries in both later loops.
        List<String> playerAdvancements = db.getAdvancements(player.getUniqueId());
        
        // Completed advancements the API does not show as granted get amount increments,
        // e.g. 5 for a maximum of 5.
        for (String advId : playerAdvancements) {
            AdvancementDefinition adv = PremiumAdvancements.getInstance().getAdvancementManager().getAdvancement(advId);
            if (adv != null && adv.getUiAdvancement() != null) {
                if (!adv.getUiAdvancement().isGranted(player)) {
                    int targetProgress = adv.getAmount();
                    for (int i = 0; i < targetProgress; i++) {
                        adv.getUiAdvancement().incrementProgression(player);
                    }
                }
            }
        }

        Map<String, Integer> allProgress = db.getAllProgress(player.getUniqueId());
        
        for (Map.Entry<String, Integer> entry : allProgress.entrySet()) {
            String advId = entry.getKey();
            int savedProgress = entry.getValue();
            
            if (playerAdvancements.contains(advId)) {
                continue;
            }
            
            AdvancementDefinition adv = PremiumAdvancements.getInstance().getAdvancementManager().getAdvancement(advId);
            if (adv == null || adv.getUiAdvancement() == null) continue;
            
            // Entries saved as zero or less are not replayed.
            if (savedProgress <= 0) {
                continue;
            }

            int currentProgression = adv.getUiAdvancement().getProgression(player);
            int targetProgress = adv.getAmount();
            
            // Progress is only raised, never lowered, and only for saved values strictly below the
            // goal; a saved value equal to the amount is not replayed here. Because saved is below
            // target, the min always gives saved minus current. For example, with amount 10,
            // current 3 and saved 7, 4 increments bring progression to 7.
            if (savedProgress > currentProgression && savedProgress < targetProgress) {
                int stepsToRestore = Math.min(savedProgress - currentProgression, 
                                              targetProgress - currentProgression);
                for (int i = 0; i < stepsToRestore; i++) {
                    adv.getUiAdvancement().incrementProgression(player);
                }
                PremiumAdvancements.getInstance().getLogger().info(
                    "Restored progress for " + player.getName() + " on '" + adv.getTitle() + 
                    "': " + savedProgress + "/" + targetProgress);
            }
        }

        // A second pass over the same entries reads progression after the replay and hands it to
        // the tracker. Entries saved as zero are included here when the API already shows progress
        // for them.
        for (Map.Entry<String, Integer> entry : allProgress.entrySet()) {
            String advId = entry.getKey();
            if (playerAdvancements.contains(advId)) continue;
            
            AdvancementDefinition adv = PremiumAdvancements.getInstance().getAdvancementManager().getAdvancement(advId);
            if (adv == null || adv.getUiAdvancement() == null) continue;
            
            int currentProgression = adv.getUiAdvancement().getProgression(player);
            if (currentProgression > 0) {
                tracker.saveProgress(player, advId, currentProgression);
            }
        }
    }

    @EventHandler
    public void onPlayerQuit(PlayerQuitEvent event) {
        Player player = event.getPlayer();
        UUID playerId = player.getUniqueId();

        InventoryClickListener.clearPageIndex(playerId);

        ConditionTracker tracker = PremiumAdvancements.getInstance().getAdvancementManager().getTracker();

        // Walks every defined advancement, not just those with stored rows, and skips any that are
        // already granted.
        for (AdvancementDefinition adv : PremiumAdvancements.getInstance().getAdvancementManager().getAdvancements().values()) {
            if (adv.getUiAdvancement() == null) continue;
            
            try {
                if (adv.getUiAdvancement().isGranted(player)) continue;

                int currentProgression = adv.getUiAdvancement().getProgression(player);
                int savedProgress = tracker.getSavedProgress(player, adv.getId());

                // Writes only when progression has grown past the tracker's saved value and is
                // still below the goal. For example, with amount 10, saved 4 and current 6, the
                // value 6 is stored.
                if (currentProgression > savedProgress && currentProgression < adv.getAmount()) {
                    PremiumAdvancements.getInstance().getDatabaseManager().setProgress(playerId, adv.getId(), currentProgression);
                }
            } catch (UserNotLoadedException e) {
                // The player's advancement data is not loaded; nothing to save
            }
        }

        try {
            Thread.sleep(50L);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }

        // The loop above reads the tracker's saved values, so the player is unloaded and their
        // cache cleared only after it finishes.
        tracker.unloadPlayer(player);
        tracker.clearCache(player);
    }
}
