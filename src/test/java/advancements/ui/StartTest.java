/*
 * Checks that the running plugin has written each bundled file to its data folder, loaded three
 * example advancements and made its manager and database ready.
 */
package advancements.ui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;

import org.junit.jupiter.api.Test;

class StartTest extends PluginTestBase {

    @Test
    void startWritesTheBundledFilesAndLoadsTheExamples() {
        for (String file : new String[] {"config.yml", "adv-gui.yml", "advancements.yml", "languages/en.yml", "data.db"}) {
            // The file name is the failure message, naming the missing one.
            assertTrue(new File(dataFolder, file).exists(), file);
        }
        assertEquals(3, plugin.getAdvancementManager().getAdvancements().size());
        assertTrue(plugin.getAdvancementManager().isInitialized());
        assertTrue(plugin.getDatabaseManager().isDatabaseAvailable());
    }
}
