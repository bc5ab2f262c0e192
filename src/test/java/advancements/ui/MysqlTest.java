/*
 * Runs the plug-in against a local MariaDB server, only when PADV_MYSQL is set to 1. It checks
 * that data stored through the database is read back after a restart, and that a failed connection
 * still leaves the commands working. prepare empties both tables through plain JDBC, then writes a
 * config that points the plug-in at that database with the current password field.
 */
package advancements.ui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.List;

import org.bukkit.entity.Player;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.condition.EnabledIfEnvironmentVariable;

/** The MySQL/MariaDB backend against the local MariaDB that .ci/mariadb-setup.sh starts. */
@EnabledIfEnvironmentVariable(named = "PADV_MYSQL", matches = "1")
class MysqlTest extends PluginTestBase {

    /**
     * prepare reads this field when it writes the config, so a test can change it and call prepare
     * again before a restart.
     */
    private String password = "padv";

    @Override
    protected void prepare() throws IOException {
        try (Connection c = DriverManager.getConnection("jdbc:mariadb://127.0.0.1:3306/premiumadvancements", "padv", "padv");
             Statement s = c.createStatement()) {
            // Dropping the tables before the plug-in starts keeps rows from earlier runs out of
            // values such as the completed count below.
            s.execute("DROP TABLE IF EXISTS advancement_completions");
            s.execute("DROP TABLE IF EXISTS advancement_progress");
        } catch (SQLException e) {
            // The SQLException is wrapped because prepare may only throw IOException.
            throw new IOException(e);
        }
        write("config.yml", "database:\n  type: mariadb\n  host: 127.0.0.1\n  port: 3306\n"
                + "  database: premiumadvancements\n  username: padv\n  password: " + password + "\n");
    }

    @Test
    void completionsAndProgressStayAcrossARestart() {
        assertEquals(DatabaseManager.DatabaseType.MYSQL, plugin.getDatabaseManager().getType());
        Player p1 = join("p1");
        run(console, "padv give p1 first_join");
        // Progress is saved straight through the tracker, with no events, so the 4 read after the
        // restart can only come from the database.
        plugin.getAdvancementManager().getTracker().saveProgress(p1, "stone_miner", 4);
        restart();
        join("p1");
        List<String> list = run(console, "padv list p1");
        assertTrue(list.stream().anyMatch(l -> l.contains("(first_join)")), list.toString());
        assertEquals(4, plugin.getDatabaseManager().getProgress(p1.getUniqueId(), "stone_miner"));
        // The count is 1 because only first_join was given.
        assertEquals(1, plugin.getDatabaseManager().getCompletedCounts().get(p1.getUniqueId()));
    }

    @Test
    void aWrongPasswordStillStartsWithAnEmptyList() throws IOException {
        password = "wrong";
        // The base class calls prepare only before the first start, so it runs again here to drop
        // the tables and rewrite the config with the changed password.
        prepare();
        restart();
        assertFalse(plugin.getDatabaseManager().isDatabaseAvailable());
        join("p1");
        // With no database, list still answers with a line naming p1, and storage returns no
        // advancements.
        assertTrue(run(console, "padv list p1").stream().anyMatch(l -> l.contains("p1")));
        assertTrue(plugin.getDatabaseManager().getAdvancements(host.player("p1").getUniqueId()).isEmpty());
    }
}
