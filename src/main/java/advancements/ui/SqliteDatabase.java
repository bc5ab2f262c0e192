package advancements.ui;

import java.io.File;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;

import org.bukkit.plugin.Plugin;

/**
 * SQLite storage in the file data.db of the plugin's data folder. Each call opens its own
 * connection to the file, which the caller closes.
 */
public class SqliteDatabase extends SqlDatabase {

    private final String url;
    private boolean connected;

    public SqliteDatabase(Plugin plugin) {
        super(plugin);
        File folder = plugin.getDataFolder();
        folder.mkdirs();
        this.url = "jdbc:sqlite:" + new File(folder, "data.db").getAbsolutePath();

        // One test connection decides isConnected; a failure is logged instead of thrown so
        // DatabaseManager can degrade.
        try (Connection ignored = getConnection()) {
            connected = true;
        } catch (SQLException e) {
            plugin.getLogger().severe(ConsoleMessages.error("Could not open SQLite database: " + e.getMessage()));
        }
    }

    @Override
    protected String insertCompletionSql() {
        return "INSERT OR IGNORE INTO advancement_completions (player, advancement, completed_at) VALUES (?, ?, ?)";
    }

    @Override
    protected String upsertProgressSql() {
        return "INSERT INTO advancement_progress (player, advancement, step) VALUES (?, ?, ?) "
                + "ON CONFLICT (player, advancement) DO UPDATE SET step = excluded.step";
    }

    @Override
    protected String idColumnType() {
        return "VARCHAR(128)";
    }

    @Override
    public boolean isConnected() {
        return connected;
    }

    @Override
    public void close() {
        connected = false;
    }

    @Override
    public Connection getConnection() throws SQLException {
        return DriverManager.getConnection(url);
    }
}
