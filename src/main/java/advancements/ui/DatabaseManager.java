/*
 * Chooses and opens the advancement store once at construction from the database section of the
 * plugin config, then forwards each data call to it. A database.type of mysql or mariadb selects
 * MysqlDatabase; any other value, or none, selects SqliteDatabase. If the store reports no
 * connection it is discarded, after which reads fall back to false, zero, empty collections or
 * null, grant and revoke log warnings, other writes do nothing and getConnection throws. close
 * releases the store and leaves the manager in that same unavailable state.
 */
package advancements.ui;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.bukkit.plugin.Plugin;

public class DatabaseManager {

    private final Plugin plugin;
    private AdvancementDatabase database;
    /**
     * Set even when the connection then fails, so getType can report MYSQL while
     * isDatabaseAvailable is false.
     */
    private DatabaseType type;

    public DatabaseManager(Plugin plugin) {
        this.plugin = plugin;
        setUp();
    }

    /**
     * Config values are read only here, so later config changes do not reach this manager. Host,
     * port and database name are only logged in this method, not passed on.
     */
    private void setUp() {
        String dbType = plugin.getConfig()
                .getString("database.type", "sqlite").toLowerCase();

        plugin.getLogger().info(ConsoleMessages.divider());
        plugin.getLogger().info(ConsoleMessages.header("         Database Configuration"));
        plugin.getLogger().info(ConsoleMessages.divider());

        // Lower-casing the type makes the match case-insensitive, so MySQL and MARIADB both pick
        // the MySQL branch, while a misspelled value silently falls to SQLite.
        switch (dbType) {
            case "mysql", "mariadb" -> {
                type = DatabaseType.MYSQL;
                plugin.getLogger().info(ConsoleMessages.info("Type: \u001B[33mMySQL/MariaDB\u001B[0m"));
                String host = plugin.getConfig().getString("database.host", "localhost");
                int port = plugin.getConfig().getInt("database.port", 3306);
                String database = plugin.getConfig().getString("database.database", "premiumadvancements");
                plugin.getLogger().info(ConsoleMessages.info("Host: \u001B[33m" + host + ":" + port + "\u001B[0m"));
                plugin.getLogger().info(ConsoleMessages.info("Database: \u001B[33m" + database + "\u001B[0m"));
                plugin.getLogger().info(ConsoleMessages.info("Connection Pool: \u001B[33mHikariCP\u001B[0m"));
                this.database = new MysqlDatabase(plugin);
            }
            default -> {
                type = DatabaseType.SQLITE;
                plugin.getLogger().info(ConsoleMessages.info("Type: \u001B[33mSQLite (File-based)\u001B[0m"));
                plugin.getLogger().info(ConsoleMessages.info("Location: \u001B[33mplugins/PremiumAdvancements/data.db\u001B[0m"));
                plugin.getLogger().info(ConsoleMessages.warning("For production servers, consider using MySQL!"));
                this.database = new SqliteDatabase(plugin);
            }
        }

        plugin.getLogger().info("\u001B[33m  → Connecting to database...\u001B[0m");

        // The connection is checked before createTables, and a failed store is dropped by nulling
        // the field; every public method tests that field, so none forwards to an unconnected
        // store.
        if (!database.isConnected()) {
            plugin.getLogger().severe(ConsoleMessages.error("CRITICAL: Database connection failed!"));
            plugin.getLogger().severe(ConsoleMessages.info("Player progression will NOT be saved!"));
            plugin.getLogger().severe(ConsoleMessages.info("Check your database configuration"));
            database = null;
        } else {
            plugin.getLogger().info(ConsoleMessages.success("Connection established"));
            plugin.getLogger().info("\u001B[33m  → Creating tables if needed...\u001B[0m");
            database.createTables();
            plugin.getLogger().info(ConsoleMessages.success("Database ready"));
        }

        plugin.getLogger().info(ConsoleMessages.divider());
    }

    /**
     * Grant and revoke warn when the store is unavailable, so lost writes show up in the log.
     */
    public void grantAdvancement(UUID player, String advancementId) {
        if (database != null) {
            database.grantAdvancement(player, advancementId);
        } else {
            plugin.getLogger().warning(ConsoleMessages.warning("Cannot grant advancement - database unavailable"));
        }
    }

    public void revokeAdvancement(UUID player, String advancementId) {
        if (database != null) {
            database.revokeAdvancement(player, advancementId);
        } else {
            plugin.getLogger().warning(ConsoleMessages.warning("Cannot revoke advancement - database unavailable"));
        }
    }

    public boolean hasAdvancement(UUID player, String advancementId) {
        if (database != null) {
            return database.hasAdvancement(player, advancementId);
        }
        // Without a store every player counts as lacking the advancement.
        return false;
    }

    public List<String> getAdvancements(UUID player) {
        if (database != null) {
            return database.getAdvancements(player);
        }
        // List.of and Map.of fallbacks are immutable, so callers must copy them before modifying.
        return List.of();
    }

    /**
     * setProgress and resetProgress drop the call without any log when the store is unavailable.
     */
    public void setProgress(UUID player, String advancementId, int step) {
        if (database != null) {
            database.setProgress(player, advancementId, step);
        }
    }

    public int getProgress(UUID player, String advancementId) {
        if (database != null) {
            return database.getProgress(player, advancementId);
        }
        return 0;
    }

    public void resetProgress(UUID player, String advancementId) {
        if (database != null) {
            database.resetProgress(player, advancementId);
        }
    }

    public Map<String, Integer> getAllProgress(UUID player) {
        if (database != null) {
            return database.getAllProgress(player);
        }
        return Map.of();
    }

    public int getCompletedCount(UUID player) {
        if (database != null) {
            return database.getCompletedCount(player);
        }
        return 0;
    }

    public Map<UUID, Integer> getCompletedCounts() {
        if (database != null) {
            return database.getCompletedCounts();
        }
        return Map.of();
    }

    public String getLastAdvancement(UUID player) {
        if (database != null) {
            return database.getLastAdvancement(player);
        }
        // Returns null when the store is unavailable, so callers must handle null.
        return null;
    }

    public Map<String, Long> getTimestamps(UUID player) {
        if (database != null) {
            return database.getTimestamps(player);
        }
        return Map.of();
    }

    /**
     * The field is cleared only after close succeeds; if close throws, the store stays referenced
     * and later calls are still forwarded to it.
     */
    public void close() {
        if (database != null) {
            try {
                database.close();
                database = null;
            } catch (Exception e) {
                plugin.getLogger().warning("Error closing database: " + e.getMessage());
            }
        }
    }

    /**
     * Unlike the other methods this has no fallback and reports an unavailable store as an
     * SQLException.
     */
    public Connection getConnection() throws SQLException {
        if (database != null) {
            return database.getConnection();
        }
        throw new SQLException("Database not initialized");
    }

    public DatabaseType getType() {
        return type;
    }

    public boolean isDatabaseAvailable() {
        return database != null;
    }

    public enum DatabaseType {
        SQLITE, MYSQL
    }
}
