package advancements.ui;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.bukkit.plugin.Plugin;

/**
 * The SQL shared by the SQLite and MySQL/MariaDB backends. Subclasses supply the connection and
 * the two insert statements whose conflict syntax differs between the engines.
 */
public abstract class SqlDatabase implements AdvancementDatabase {

    protected final Plugin plugin;

    protected SqlDatabase(Plugin plugin) {
        this.plugin = plugin;
    }

    /** Inserts (player, advancement, completed_at) and leaves an existing row as it is. */
    protected abstract String insertCompletionSql();

    /** Inserts (player, advancement, step) or overwrites the step of an existing row. */
    protected abstract String upsertProgressSql();

    /** Column type of advancement ids; ids compare case-sensitively in both engines. */
    protected abstract String idColumnType();

    @FunctionalInterface
    private interface RowReader<T> {
        T read(ResultSet rs) throws SQLException;
    }

    @Override
    public void createTables() {
        // Column types both engines accept; the primary keys make a second grant or progress row
        // for the same player and advancement a conflict instead of a duplicate.
        update("CREATE TABLE IF NOT EXISTS advancement_completions ("
                + "player VARCHAR(36) NOT NULL, advancement " + idColumnType() + " NOT NULL, "
                + "completed_at BIGINT NOT NULL, PRIMARY KEY (player, advancement))");
        update("CREATE TABLE IF NOT EXISTS advancement_progress ("
                + "player VARCHAR(36) NOT NULL, advancement " + idColumnType() + " NOT NULL, "
                + "step INT NOT NULL, PRIMARY KEY (player, advancement))");
    }

    @Override
    public void grantAdvancement(UUID player, String advancementId) {
        update(insertCompletionSql(), player.toString(), advancementId, System.currentTimeMillis());
    }

    @Override
    public void revokeAdvancement(UUID player, String advancementId) {
        update("DELETE FROM advancement_completions WHERE player = ? AND advancement = ?", player.toString(), advancementId);
    }

    @Override
    public boolean hasAdvancement(UUID player, String advancementId) {
        return query("SELECT 1 FROM advancement_completions WHERE player = ? AND advancement = ?", false,
                ResultSet::next, player.toString(), advancementId);
    }

    @Override
    public List<String> getAdvancements(UUID player) {
        return query("SELECT advancement FROM advancement_completions WHERE player = ? ORDER BY completed_at", List.of(), rs -> {
            List<String> ids = new ArrayList<>();
            while (rs.next()) {
                ids.add(rs.getString(1));
            }
            return ids;
        }, player.toString());
    }

    @Override
    public void setProgress(UUID player, String advancementId, int step) {
        update(upsertProgressSql(), player.toString(), advancementId, step);
    }

    @Override
    public int getProgress(UUID player, String advancementId) {
        return query("SELECT step FROM advancement_progress WHERE player = ? AND advancement = ?", 0,
                rs -> rs.next() ? rs.getInt(1) : 0, player.toString(), advancementId);
    }

    @Override
    public void resetProgress(UUID player, String advancementId) {
        update("DELETE FROM advancement_progress WHERE player = ? AND advancement = ?", player.toString(), advancementId);
    }

    @Override
    public Map<String, Integer> getAllProgress(UUID player) {
        return query("SELECT advancement, step FROM advancement_progress WHERE player = ?", Map.of(), rs -> {
            Map<String, Integer> progress = new HashMap<>();
            while (rs.next()) {
                progress.put(rs.getString(1), rs.getInt(2));
            }
            return progress;
        }, player.toString());
    }

    @Override
    public int getCompletedCount(UUID player) {
        return query("SELECT COUNT(*) FROM advancement_completions WHERE player = ?", 0,
                rs -> rs.next() ? rs.getInt(1) : 0, player.toString());
    }

    @Override
    public Map<UUID, Integer> getCompletedCounts() {
        return query("SELECT player, COUNT(*) FROM advancement_completions GROUP BY player", Map.of(), rs -> {
            Map<UUID, Integer> counts = new HashMap<>();
            while (rs.next()) {
                counts.put(UUID.fromString(rs.getString(1)), rs.getInt(2));
            }
            return counts;
        });
    }

    @Override
    public String getLastAdvancement(UUID player) {
        // The newest completion is the first entry of the newest-first timestamps.
        return getTimestamps(player).keySet().stream().findFirst().orElse(null);
    }

    @Override
    public Map<String, Long> getTimestamps(UUID player) {
        return query("SELECT advancement, completed_at FROM advancement_completions WHERE player = ? ORDER BY completed_at DESC",
                Map.of(), rs -> {
                    Map<String, Long> times = new LinkedHashMap<>();
                    while (rs.next()) {
                        times.put(rs.getString(1), rs.getLong(2));
                    }
                    return times;
                }, player.toString());
    }

    // Runs one parameterised query; on an SQL error it logs and gives the fallback value.
    private <T> T query(String sql, T fallback, RowReader<T> reader, Object... params) {
        try (Connection connection = getConnection();
             PreparedStatement statement = prepare(connection, sql, params);
             ResultSet rs = statement.executeQuery()) {
            return reader.read(rs);
        } catch (SQLException e) {
            logError(e);
            return fallback;
        }
    }

    private void update(String sql, Object... params) {
        try (Connection connection = getConnection();
             PreparedStatement statement = prepare(connection, sql, params)) {
            statement.executeUpdate();
        } catch (SQLException e) {
            logError(e);
        }
    }

    // A statement left open by a failed bind is closed with its connection.
    private PreparedStatement prepare(Connection connection, String sql, Object... params) throws SQLException {
        PreparedStatement statement = connection.prepareStatement(sql);
        for (int i = 0; i < params.length; i++) {
            statement.setObject(i + 1, params[i]);
        }
        return statement;
    }

    private void logError(SQLException e) {
        plugin.getLogger().warning(ConsoleMessages.error("Database error: " + e.getMessage()));
    }
}
