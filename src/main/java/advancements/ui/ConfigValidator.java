/*
 * Checks three YAML files in the plugin data folder in a fixed order and logs each result through
 * ConsoleMessages. A missing file is written from the plugin's bundled copy. A file that exists is
 * loaded and probed for required sections and keys. If a check fails, the file is deleted and the
 * bundled copy is written in its place, which discards every edit made to it. Only structure is
 * checked; values and their types are not.
 */
package advancements.ui;

import java.io.File;

import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.plugin.Plugin;

/**
 * Configuration validator for plugin files
 */
public class ConfigValidator {

    /**
     * Supplies the data folder, the logger and the methods that write bundled resources.
     */
    private final Plugin plugin;

    public ConfigValidator(Plugin plugin) {
        this.plugin = plugin;
    }

    /**
     * Validates all plugin configuration files
     */
    public void validate() {
        // Runs the three file checks between fixed log banners. Each check handles its own file,
        // so one regeneration does not stop the next check.
        plugin.getLogger().info(ConsoleMessages.separator());
        plugin.getLogger().info(ConsoleMessages.header("            Configuration Validation"));
        plugin.getLogger().info(ConsoleMessages.separator());
        
        validateConfigFile();
        validateGuiFile();
        validateAdvancementsFile();
        
        plugin.getLogger().info(ConsoleMessages.separator());
        plugin.getLogger().info(ConsoleMessages.success("Configuration validation completed!"));
        plugin.getLogger().info(ConsoleMessages.separator());
    }

    /**
     * Validates config.yml
     */
    private void validateConfigFile() {
        File configFile = new File(plugin.getDataFolder(), "config.yml");
        
        if (!configFile.exists()) {
            plugin.getLogger().warning(ConsoleMessages.warning("config.yml not found - Creating default..."));
            // The bundled default config.yml is written only because the file is absent here.
            plugin.saveDefaultConfig();
            plugin.getLogger().info(ConsoleMessages.success("config.yml created successfully"));
            return;
        }

        FileConfiguration config = YamlConfiguration.loadConfiguration(configFile);
        boolean needsReset = false;

        // The else-if means a missing database section skips the database.type check, so only one
        // warning is logged for that case.
        if (!config.isConfigurationSection("database")) {
            plugin.getLogger().warning(ConsoleMessages.warning("config.yml missing 'database' section"));
            needsReset = true;
        } else if (!config.contains("database.type")) {
            plugin.getLogger().warning(ConsoleMessages.warning("config.yml missing 'database.type'"));
            needsReset = true;
        }

        if (needsReset) {
            plugin.getLogger().warning(ConsoleMessages.error("config.yml is corrupted - Regenerating..."));
            // The file is deleted first because saveDefaultConfig does not overwrite an existing
            // file. reloadConfig then makes the plugin's in-memory config match the regenerated
            // file.
            configFile.delete();
            plugin.saveDefaultConfig();
            plugin.reloadConfig();
            plugin.getLogger().info(ConsoleMessages.success("config.yml regenerated successfully"));
        } else {
            plugin.getLogger().info(ConsoleMessages.success("config.yml is valid"));
        }
    }

    /**
     * Validates adv-gui.yml
     */
    private void validateGuiFile() {
        File guiFile = new File(plugin.getDataFolder(), "adv-gui.yml");
        
        if (!guiFile.exists()) {
            plugin.getLogger().warning(ConsoleMessages.warning("adv-gui.yml not found - Creating default..."));
            plugin.saveResource("adv-gui.yml", false);
            plugin.getLogger().info(ConsoleMessages.success("adv-gui.yml created successfully"));
            return;
        }

        FileConfiguration gui = YamlConfiguration.loadConfiguration(guiFile);
        boolean needsReset = false;

        // The tab and root checks run independently, so both warnings can appear before a single
        // regeneration.
        if (!gui.isConfigurationSection("tab")) {
            plugin.getLogger().warning(ConsoleMessages.warning("adv-gui.yml missing 'tab' section"));
            needsReset = true;
        }

        if (!gui.isConfigurationSection("root")) {
            plugin.getLogger().warning(ConsoleMessages.warning("adv-gui.yml missing 'root' section"));
            needsReset = true;
        } else {
            // All four root keys must be present. A missing root.background alone is enough to
            // force regeneration.
            if (!gui.contains("root.icon") || !gui.contains("root.title") || 
                !gui.contains("root.description") || !gui.contains("root.background")) {
                plugin.getLogger().warning(ConsoleMessages.warning("adv-gui.yml missing required root properties"));
                needsReset = true;
            }
        }

        if (needsReset) {
            plugin.getLogger().warning(ConsoleMessages.error("adv-gui.yml is corrupted - Regenerating..."));
            // With replace set to false, saveResource would not overwrite the old file, so
            // deleting it first is what makes the rewrite happen.
            guiFile.delete();
            plugin.saveResource("adv-gui.yml", false);
            plugin.getLogger().info(ConsoleMessages.success("adv-gui.yml regenerated successfully"));
        } else {
            plugin.getLogger().info(ConsoleMessages.success("adv-gui.yml is valid"));
        }
    }

    /**
     * Validates advancements.yml
     */
    private void validateAdvancementsFile() {
        File advFile = new File(plugin.getDataFolder(), "advancements.yml");
        
        if (!advFile.exists()) {
            plugin.getLogger().warning(ConsoleMessages.warning("advancements.yml not found - Creating from resources..."));
            plugin.saveResource("advancements.yml", false);
            plugin.getLogger().info(ConsoleMessages.success("advancements.yml created from plugin resources"));
            return;
        }

        FileConfiguration adv = YamlConfiguration.loadConfiguration(advFile);
        
        // The short-circuit || calls getConfigurationSection only when the section exists, which
        // avoids a null result. A section with no child keys is treated as corrupted as well.
        if (!adv.isConfigurationSection("advancements") || 
            adv.getConfigurationSection("advancements").getKeys(false).isEmpty()) {
            
            plugin.getLogger().warning(ConsoleMessages.error("advancements.yml is empty or corrupted - Regenerating..."));
            advFile.delete();
            plugin.saveResource("advancements.yml", false);
            plugin.getLogger().info(ConsoleMessages.success("advancements.yml regenerated from plugin resources"));
        } else {
            // Counts only the direct children of advancements, so three advancement entries log 3
            // whatever they contain.
            int advCount = adv.getConfigurationSection("advancements").getKeys(false).size();
            plugin.getLogger().info(ConsoleMessages.success("advancements.yml is valid (\u001b[36m" + advCount + "\u001b[32m advancements found)\u001b[0m"));
        }
    }
}
