/*
 * Answers PlaceholderAPI requests under the premiumadvancements identifier by matching the text
 * after that prefix. It reads data from the plugin's database manager, its advancement manager and
 * that manager's condition tracker. Exact names such as completed, total, percent, latest and
 * ranking are checked alongside prefixed forms that take an advancement id after the underscore.
 * The checks run in order and the first match returns; unknown text yields null.
 */
package advancements.ui;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import me.clip.placeholderapi.expansion.PlaceholderExpansion;

import org.bukkit.entity.Player;

import skyxnetwork.premiumAdvancements.PremiumAdvancements;

/**
 * Expansión de PlaceholderAPI para PremiumAdvancements.
 * Soporta placeholders por jugador
 * y por ID específico (progreso y estado de un advancement concreto).
 */
public class PlaceholderHook extends PlaceholderExpansion {

    private final PremiumAdvancements plugin;

    public PlaceholderHook(PremiumAdvancements plugin) {
        this.plugin = plugin;
    }

    @Override
    public String getIdentifier() {
        return "premiumadvancements";
    }

    @Override
    public String getAuthor() {
        return "ExampleAuthor";
    }

    @Override
    public String getVersion() {
        return plugin.getDescription().getVersion();
    }

    @Override
    public boolean persist() {
        // Returning true keeps the expansion registered when PlaceholderAPI reloads.
        return true;
    }

    @Override
    public List<String> getPlaceholders() {
        return Arrays.asList(
            "%premiumadvancements_completed%",
            "%premiumadvancements_total%",
            "%premiumadvancements_progress_<id>%",
            "%premiumadvancements_completed_<id>%",
            "%premiumadvancements_percent%",
            "%premiumadvancements_percent_<id>%",
            "%premiumadvancements_latest%",
            "%premiumadvancements_ranking%"
        );
    }

    @Override
    public String onPlaceholderRequest(Player player, String params) {
        // Every value here depends on a player, so a request without one yields an empty string
        // rather than null.
        if (player == null) {
            return "";
        }

        AdvancementUiManager advManager = plugin.getAdvancementManager();
        ConditionTracker tracker = advManager.getTracker();
        DatabaseManager db = plugin.getDatabaseManager();
        UUID uuid = player.getUniqueId();

        // ── %premiumadvancements_completed% ──
        if (params.equals("completed")) {
            return String.valueOf(db.getCompletedCount(uuid));
        }

        // ── %premiumadvancements_total% ──
        if (params.equals("total")) {
            return String.valueOf(advManager.getAdvancements().size());
        }

        // ── %premiumadvancements_progress_<id>% ──
        if (params.startsWith("progress_")) {
            // Everything after the prefix is taken as the id, e.g. progress_abc gives abc. An id
            // with no definition returns 0/0.
            String id = params.substring("progress_".length());
            AdvancementDefinition adv = advManager.getAdvancement(id);
            if (adv == null) {
                return "0/0";
            }
            int progress = tracker.getProgress(player, id);
            int required = adv.getAmount();
            return progress + "/" + required;
        }

        // ── %premiumadvancements_completed_<id>% ──
        if (params.startsWith("completed_")) {
            String id = params.substring("completed_".length());
            // Reads completion from the database rather than the tracker.
            boolean has = db.hasAdvancement(uuid, id);
            return has ? "true" : "false";
        }

        // ── %premiumadvancements_percent% ──
        if (params.equals("percent")) {
            int total = advManager.getAdvancements().size();
            // Avoids dividing by zero when no advancements are defined.
            if (total == 0) {
                return "0";
            }
            int completed = db.getCompletedCount(uuid);
            // Rounds to the nearest whole percent, e.g. 2 of 3 completed is 66.67, shown as 67.
            return String.valueOf((int) Math.round(completed * 100.0 / total));
        }

        // ── %premiumadvancements_percent_<id>% ──
        if (params.startsWith("percent_")) {
            String id = params.substring("percent_".length());
            AdvancementDefinition adv = advManager.getAdvancement(id);
            if (adv == null) {
                return "0";
            }
            int required = adv.getAmount();
            // An amount of zero would divide by zero, so the result is 0.
            if (required == 0) {
                return "0";
            }
            int progress = tracker.getProgress(player, id);
            // Example: 3 of 8 gives 37.5, which is rounded to 38.
            return String.valueOf((int) Math.round(progress * 100.0 / required));
        }

        // ── %premiumadvancements_latest% ──
        if (params.equals("latest")) {
            String lastId = db.getLastAdvancement(uuid);
            if (lastId == null) {
                return "None";
            }
            AdvancementDefinition adv = advManager.getAdvancement(lastId);
            // Shows the title when a definition matches the stored id, and falls back to the raw
            // id when none does.
            return adv != null ? adv.getTitle() : lastId;
        }

        // ── %premiumadvancements_ranking% ──
        if (params.equals("ranking")) {
            int playerCount = db.getCompletedCount(uuid);
            Map<UUID, Integer> allCompleted = db.getCompletedCounts();
            // Rank is one plus the number of players with strictly more completions, so ties share
            // a rank. With counts 7, 5 and 5, both players at 5 get rank 2.
            int rank = 1;
            for (Map.Entry<UUID, Integer> entry : allCompleted.entrySet()) {
                if (entry.getValue() > playerCount) {
                    rank++;
                }
            }
            return String.valueOf(rank);
        }

        return null; // placeholder desconocido
    }
}
