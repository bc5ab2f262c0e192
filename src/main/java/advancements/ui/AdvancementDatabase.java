/*
 * Defines the storage contract for per-player advancement state: granted advancement ids, a
 * numeric step per advancement, completed counts, the last advancement and a Long value per
 * advancement id, plus connection lifecycle and table creation.
 */
package advancements.ui;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public interface AdvancementDatabase {

    boolean isConnected();

    void createTables();

    void close();

    Connection getConnection() throws SQLException;

    void grantAdvancement(UUID player, String advancementId);

    void revokeAdvancement(UUID player, String advancementId);

    boolean hasAdvancement(UUID player, String advancementId);

    List<String> getAdvancements(UUID player);

    void setProgress(UUID player, String advancementId, int step);

    int getProgress(UUID player, String advancementId);

    void resetProgress(UUID player, String advancementId);

    Map<String, Integer> getAllProgress(UUID player);

    int getCompletedCount(UUID player);

    /**
     * Returns counts for all stored players in one map keyed by UUID, unlike the single-player
     * getCompletedCount.
     */
    Map<UUID, Integer> getCompletedCounts();

    String getLastAdvancement(UUID player);

    Map<String, Long> getTimestamps(UUID player);
}
