package advancements.ui;

import com.zaxxer.hikari.HikariConfig;
import com.zaxxer.hikari.HikariDataSource;

import java.sql.Connection;
import java.sql.SQLException;

import org.bukkit.plugin.Plugin;

/**
 * MySQL or MariaDB storage through a HikariCP pool, configured from config.yml's database
 * section. Connections come from the pool and go back to it when the caller closes them.
 */
public class MysqlDatabase extends SqlDatabase {

    private HikariDataSource dataSource;

    public MysqlDatabase(Plugin plugin) {
        super(plugin);
        String host = plugin.getConfig().getString("database.host", "localhost");
        int port = plugin.getConfig().getInt("database.port", 3306);
        String database = plugin.getConfig().getString("database.database", "premiumadvancements");

        // The server ships the MariaDB driver, which speaks to MySQL and MariaDB alike but only
        // takes jdbc:mariadb: URLs, so both database types use it.
        HikariConfig config = new HikariConfig();
        config.setDriverClassName("org.mariadb.jdbc.Driver");
        config.setJdbcUrl("jdbc:mariadb://" + host + ":" + port + "/" + database);
        config.setUsername(plugin.getConfig().getString("database.username", "root"));
        config.setPassword(plugin.getConfig().getString("database.password", ""));
        config.setPoolName("advancements-db");
        // Fail within a few seconds when the server is down or refuses the login.
        config.setConnectionTimeout(5000);
        config.addDataSourceProperty("connectTimeout", "5000");

        // A failed first connection is logged, not thrown: dataSource stays null and
        // isConnected() is false, so DatabaseManager degrades.
        try {
            dataSource = new HikariDataSource(config);
        } catch (RuntimeException e) {
            Throwable cause = e.getCause() != null ? e.getCause() : e;
            plugin.getLogger().severe(ConsoleMessages.error("Could not connect to MySQL/MariaDB at "
                    + host + ":" + port + ": " + cause.getMessage()));
        }
    }

    @Override
    protected String insertCompletionSql() {
        return "INSERT INTO advancement_completions (player, advancement, completed_at) VALUES (?, ?, ?) "
                + "ON DUPLICATE KEY UPDATE completed_at = completed_at";
    }

    @Override
    protected String upsertProgressSql() {
        return "INSERT INTO advancement_progress (player, advancement, step) VALUES (?, ?, ?) "
                + "ON DUPLICATE KEY UPDATE step = VALUES(step)";
    }

    // The binary collation makes ids compare case-sensitively, as they do in SQLite and in the
    // advancement map.
    @Override
    protected String idColumnType() {
        return "VARCHAR(128) CHARACTER SET utf8mb4 COLLATE utf8mb4_bin";
    }

    @Override
    public boolean isConnected() {
        return dataSource != null && !dataSource.isClosed();
    }

    @Override
    public void close() {
        if (dataSource != null) {
            dataSource.close();
        }
    }

    @Override
    public Connection getConnection() throws SQLException {
        return dataSource.getConnection();
    }
}
