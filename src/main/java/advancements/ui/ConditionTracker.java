package advancements.ui;

import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.bukkit.entity.Player;

/**
 * Per-player advancement progress as the stats menu and the placeholders read it. A player's
 * progress is loaded from storage on first use and kept up to date by saveProgress; the saved
 * values are what was last written to storage through this tracker.
 */
public class ConditionTracker {

    private final DatabaseManager database;
    private final Map<UUID, Map<String, Integer>> progress = new ConcurrentHashMap<>();
    private final Map<UUID, Map<String, Integer>> saved = new ConcurrentHashMap<>();

    public ConditionTracker(DatabaseManager database) {
        this.database = database;
    }

    public int getProgress(Player player, String id) {
        return progressOf(player).getOrDefault(id, 0);
    }

    public void saveProgress(Player player, String id, int step) {
        progressOf(player).put(id, step);
        saved.computeIfAbsent(player.getUniqueId(), uuid -> new ConcurrentHashMap<>()).put(id, step);
        database.setProgress(player.getUniqueId(), id, step);
    }

    public int getSavedProgress(Player player, String id) {
        return saved.getOrDefault(player.getUniqueId(), Map.of()).getOrDefault(id, 0);
    }

    // Storage is cleared by the caller; here only the in-memory values go.
    public void reset(Player player, String id) {
        for (Map<UUID, Map<String, Integer>> values : List.of(progress, saved)) {
            Map<String, Integer> playerValues = values.get(player.getUniqueId());
            if (playerValues != null) {
                playerValues.remove(id);
            }
        }
    }

    public void resetAll(Player player) {
        progress.put(player.getUniqueId(), new ConcurrentHashMap<>());
        saved.remove(player.getUniqueId());
    }

    public void unloadPlayer(Player player) {
        progress.remove(player.getUniqueId());
    }

    public void clearCache(Player player) {
        saved.remove(player.getUniqueId());
    }

    // Loads the player's stored progress the first time it is needed.
    private Map<String, Integer> progressOf(Player player) {
        return progress.computeIfAbsent(player.getUniqueId(),
                uuid -> new ConcurrentHashMap<>(database.getAllProgress(uuid)));
    }
}
