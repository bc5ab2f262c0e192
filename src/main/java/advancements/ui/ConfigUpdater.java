/*
 * Keeps the plugin's YAML files in its data folder in step with the copies bundled in the jar,
 * backing up a file before changing it. For config.yml and adv-gui.yml only keys absent on disk
 * are added, then the file is rewritten and comment lines from the bundled copy are reattached;
 * language files are replaced wholesale when their key sets differ. Per-file counts gathered in
 * shared maps during a run feed the closing report. A .config-version file holding the plugin
 * version lets callers decide whether to run the update and record that it ran.
 */
package advancements.ui;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.plugin.Plugin;

public class ConfigUpdater {

    private final Plugin plugin;
    private final File backupsFolder;
    private final File languagesFolder;
    /**
     * Added-key count per changed file, keyed by the config file name or by languages/ plus the
     * language file name; written by the update methods and read by printUpdateReport.
     */
    private final Map<String, Integer> updatedKeyCounts = new LinkedHashMap<>();
    /**
     * Removed-key count, written only for language files and always alongside an entry in
     * updatedKeyCounts.
     */
    private final Map<String, Integer> removedKeyCounts = new LinkedHashMap<>();
    /**
     * Insertion-ordered, so getUpdatedFileNames lists files in the order they were changed.
     */
    private final Set<String> updatedFiles = new LinkedHashSet<>();
    /**
     * Gives backup names a timestamp that sorts chronologically as text, down to the second.
     */
    private final SimpleDateFormat backupDateFormat = new SimpleDateFormat("yyyy-MM-dd_HH-mm-ss");

    /**
     * Creates the backups and languages folders up front so later copies into them have a target
     * directory.
     */
    public ConfigUpdater(Plugin plugin) {
        this.plugin = plugin;
        this.backupsFolder = new File(plugin.getDataFolder(), "backups");
        this.languagesFolder = new File(plugin.getDataFolder(), "languages");

        if (!backupsFolder.exists()) {
            backupsFolder.mkdirs();
        }
        if (!languagesFolder.exists()) {
            languagesFolder.mkdirs();
        }
    }

    /**
     * Runs the two config merges, then the two language updates, then one report covering all
     * four. Errors while updating an existing file are caught and logged inside its method, so the
     * remaining files are still processed.
     */
    public void runUpdate() {
        plugin.getLogger().info(ConsoleMessages.separator());
        plugin.getLogger().info(ConsoleMessages.header("         Configuration Update System"));
        plugin.getLogger().info(ConsoleMessages.separator());

        // Only the count maps are reset per run; updatedFiles is not, so hasUpdatedFiles and
        // getUpdatedFileNames reflect every run made on this instance.
        updatedKeyCounts.clear();
        removedKeyCounts.clear();

        updateConfigFile("config.yml");
        updateConfigFile("adv-gui.yml");

        updateLanguageFile("en.yml");
        updateLanguageFile("fr.yml");

        printUpdateReport();
        plugin.getLogger().info(ConsoleMessages.separator());
    }

    /**
     * A missing file is created from the bundled copy and does not appear in the report; an
     * existing one is backed up, merged with addMissingKeys and rewritten only if a key was added.
     */
    private void updateConfigFile(String fileName) {
        File configFile = new File(plugin.getDataFolder(), fileName);

        if (!configFile.exists()) {
            plugin.getLogger().info(ConsoleMessages.info("Creating \u001B[33m" + fileName + "\u001B[0m from resources..."));
            plugin.saveResource(fileName, false);
            plugin.getLogger().info(ConsoleMessages.success(fileName + " created"));
            return;
        }

        try {
            // The backup is taken before anything is compared, so it exists even when the file
            // needs no change; that case deletes it below.
            File backupFile = createBackup(configFile);
            plugin.getLogger().info(ConsoleMessages.info("Backup created: \u001B[36m" + backupFile.getName() + "\u001B[0m"));

            YamlConfiguration currentConfig = YamlConfiguration.loadConfiguration(configFile);
            FileConfiguration defaultConfig = loadDefaultConfig(fileName);

            if (defaultConfig == null) {
                plugin.getLogger().warning(ConsoleMessages.warning("No default " + fileName + " in resources, skipping..."));
                return;
            }

            // Counts every path, sections included, so the difference after the merge includes a
            // new section and each key inside it: adding a section holding two leaf keys raises
            // the count by three.
            int oldKeysCount = collectKeys(currentConfig).size();

            if (addMissingKeys(currentConfig, defaultConfig, "")) {
                saveWithComments(configFile, currentConfig, fileName);

                int newKeysCount = collectKeys(currentConfig).size();
                int addedKeys = newKeysCount - oldKeysCount;

                updatedKeyCounts.put(fileName, addedKeys);

                plugin.getLogger().info(ConsoleMessages.success(fileName + " updated (\u001B[32m+" + addedKeys + " keys\u001B[0m)"));
                updatedFiles.add(fileName);
            } else {
                // Nothing was added, so the backup is an unchanged copy and is removed; only files
                // that really changed keep a backup.
                backupFile.delete();
                plugin.getLogger().info(ConsoleMessages.info(fileName + " is up to date"));
            }

        } catch (Exception e) {
            plugin.getLogger().severe(ConsoleMessages.error("Failed to update " + fileName + ": " + e.getMessage()));
            e.printStackTrace();
        }
    }

    /**
     * A missing language file is copied from the bundled languages folder; without such a resource
     * no file is created and no success message follows. An existing file is replaced in full only
     * when its key set differs from the bundled one.
     */
    private void updateLanguageFile(String langFile) {
        File langFileObj = new File(languagesFolder, langFile);

        File parentDir = langFileObj.getParentFile();
        if (!parentDir.exists()) {
            parentDir.mkdirs();
        }

        if (!langFileObj.exists()) {
            plugin.getLogger().info(ConsoleMessages.info("Creating languages/\u001B[33m" + langFile + "\u001B[0m..."));
            try (InputStream in = plugin.getResource("languages/" + langFile)) {
                if (in != null) {
                    Files.copy(in, langFileObj.toPath());
                    plugin.getLogger().info(ConsoleMessages.success("languages/" + langFile + " created"));
                }
            } catch (IOException e) {
                plugin.getLogger().warning(ConsoleMessages.warning("Failed to create " + langFile));
            }
            return;
        }

        try {
            YamlConfiguration currentLang = YamlConfiguration.loadConfiguration(langFileObj);
            FileConfiguration defaultLang = loadDefaultConfig("languages/" + langFile);

            if (defaultLang == null) {
                plugin.getLogger().warning(ConsoleMessages.warning("No default " + langFile + " in resources"));
                return;
            }

            // Only key paths are compared, never values, so bundled text that changed under the
            // same keys leaves the file as up to date. With disk keys {a, b, c} and bundled keys
            // {a, b, d}, missing is {d} and removed is {c}, reported as +1 / -1.
            Set<String> currentKeys = collectKeys(currentLang);
            Set<String> defaultKeys = collectKeys(defaultLang);

            Set<String> missing = new HashSet<>(defaultKeys);
            missing.removeAll(currentKeys);

            Set<String> removed = new HashSet<>(currentKeys);
            removed.removeAll(defaultKeys);

            if (missing.isEmpty() && removed.isEmpty()) {
                plugin.getLogger().info(ConsoleMessages.info("languages/" + langFile + " is up to date"));
                return;
            }

            // Named after the full file name plus .backup_ and the timestamp, so en.yml becomes
            // en.yml.backup_ followed by the time, a name that does not end in .yml.
            File backupFile = new File(backupsFolder, langFile + ".backup_" + backupDateFormat.format(new Date()));
            Files.copy(langFileObj.toPath(), backupFile.toPath(),
                    StandardCopyOption.REPLACE_EXISTING);
            plugin.getLogger().info(ConsoleMessages.info("Backup created: \u001B[36m" + backupFile.getName() + "\u001B[0m"));

            // The disk file is overwritten by the bundled copy in full, so edited translations
            // survive only in the backup just made, which is why the report asks users to re-apply
            // them.
            try (InputStream in = plugin.getResource("languages/" + langFile)) {
                if (in != null) {
                    Files.copy(in, langFileObj.toPath(),
                            StandardCopyOption.REPLACE_EXISTING);
                }
            }

            // The languages/ prefix here is what printUpdateReport uses to detect language
            // changes, while updatedFiles gets the bare file name.
            updatedKeyCounts.put("languages/" + langFile, missing.size());
            removedKeyCounts.put("languages/" + langFile, removed.size());
            updatedFiles.add(langFile);

            plugin.getLogger().info(ConsoleMessages.success(langFile + " updated (\u001B[32m+" + missing.size() + " / \u001B[31m-" + removed.size() + "\u001B[0m)"));
            plugin.getLogger().info("\u001B[33m  ⚠ Your custom translations were backed up to: \u001B[36m" + backupFile.getName() + "\u001B[0m");

        } catch (Exception e) {
            plugin.getLogger().severe(ConsoleMessages.error("Failed to update " + langFile + ": " + e.getMessage()));
            e.printStackTrace();
        }
    }

    /**
     * Walks the bundled defaults one level at a time and adds any key or whole section the loaded
     * file lacks; values already on disk and keys found only on disk stay untouched. The return
     * value, true if anything was added, decides whether the file is saved.
     */
    private boolean addMissingKeys(FileConfiguration currentConfig, FileConfiguration defaultConfig, String prefix) {
        boolean modified = false;

        for (String key : defaultConfig.getKeys(false)) {
            String fullKey = prefix.isEmpty() ? key : prefix + "." + key;

            if (defaultConfig.isConfigurationSection(key)) {
                if (!currentConfig.isConfigurationSection(key)) {
                    // Also taken when the disk holds a plain value where the defaults hold a
                    // section, in which case the plain value is replaced by the copied default
                    // section.
                    currentConfig.createSection(key, defaultConfig.getConfigurationSection(key).getValues(true));
                    plugin.getLogger().info("\u001B[33m  + Added section: \u001B[37m" + fullKey + "\u001B[0m");
                    modified = true;
                } else {
                    // Nested levels go to the ConfigurationSection overload. Only the root call
                    // lands here, hence the empty-prefix check.
                    if (addMissingKeys(currentConfig.getConfigurationSection(key),
                            defaultConfig.getConfigurationSection(key), fullKey)) {
                        modified = true;
                    }
                }
            } else {
                // Only absent leaves are filled in; a leaf present on disk keeps its user value
                // whatever it is.
                if (!currentConfig.contains(key)) {
                    currentConfig.set(key, defaultConfig.get(key));
                    plugin.getLogger().info("\u001B[33m  + Added key: \u001B[37m" + fullKey + "\u001B[36m = " + defaultConfig.get(key) + "\u001B[0m");
                    modified = true;
                }
            }
        }

        return modified;
    }

    /**
     * Same merge for levels below the top; it is only reached with a non-empty parent path, so
     * fullKey is always dot-joined, as in gui.items.title.
     */
    private boolean addMissingKeys(ConfigurationSection currentSection, ConfigurationSection defaultSection, String prefix) {
        boolean modified = false;

        for (String key : defaultSection.getKeys(false)) {
            String fullKey = prefix + "." + key;

            if (defaultSection.isConfigurationSection(key)) {
                if (!currentSection.isConfigurationSection(key)) {
                    currentSection.createSection(key, defaultSection.getConfigurationSection(key).getValues(true));
                    plugin.getLogger().info("\u001B[33m  + Added section: \u001B[37m" + fullKey + "\u001B[0m");
                    modified = true;
                } else {
                    if (addMissingKeys(currentSection.getConfigurationSection(key),
                            defaultSection.getConfigurationSection(key), fullKey)) {
                        modified = true;
                    }
                }
            } else {
                if (!currentSection.contains(key)) {
                    currentSection.set(key, defaultSection.get(key));
                    plugin.getLogger().info("\u001B[33m  + Added key: \u001B[37m" + fullKey + "\u001B[36m = " + defaultSection.get(key) + "\u001B[0m");
                    modified = true;
                }
            }
        }

        return modified;
    }

    /**
     * Comment blocks are read from the bundled resource first, the merged config is saved, then
     * the saved file is reread and the blocks are inserted above matching key lines; with no
     * blocks found the saved file is left as written.
     */
    private void saveWithComments(File configFile, FileConfiguration config, String resourceName) throws IOException {
        Map<String, List<String>> comments = readCommentBlocks(resourceName);

        config.save(configFile);

        if (!comments.isEmpty()) {
            reinsertComments(configFile, comments);
        }
    }

    // Maps each key in the bundled resource to the comment lines directly above it
    private Map<String, List<String>> readCommentBlocks(String resourceName) {
        Map<String, List<String>> comments = new LinkedHashMap<>();
        try (InputStream in = plugin.getResource(resourceName);
             BufferedReader reader = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8))) {

            // Comment lines accumulate in currentBlock until the next line containing a colon;
            // blank lines neither end nor reset the block, so a comment separated from its key by
            // a blank line still attaches to it.
            List<String> currentBlock = new ArrayList<>();
            String line;
            String pendingKey = "";

            while ((line = reader.readLine()) != null) {
                String trimmed = line.trim();

                if (trimmed.startsWith("#")) {
                    // The untrimmed line is stored so reinserted comments keep the indentation
                    // they had in the bundled file.
                    currentBlock.add(line);
                } else if (!trimmed.isEmpty() && trimmed.contains(":")) {
                    if (!currentBlock.isEmpty()) {
                        // The key is the text before the first colon with no parent path, so
                        // nested keys sharing a name map to one entry and the later block replaces
                        // the earlier one. A block with no key line after it, such as one at the
                        // end of the file, is dropped.
                        String key = trimmed.split(":")[0].trim();
                        comments.put(key, new ArrayList<>(currentBlock));
                        currentBlock.clear();
                    }
                }
            }
        } catch (Exception ignored) {
        }
        // Any read failure, including a missing resource that leaves the reader without a stream,
        // ends the scan and returns whatever blocks were collected, possibly none.
        return comments;
    }

    /**
     * Inserts the stored block above every saved line, at any depth, whose text before the first
     * colon matches a key. Example: a bundled "# Enable debug" above "debug: false" is placed
     * above the saved "debug: true" line.
     */
    private void reinsertComments(File configFile, Map<String, List<String>> comments) throws IOException {
        List<String> lines = Files.readAllLines(configFile.toPath(), StandardCharsets.UTF_8);
        List<String> newLines = new ArrayList<>();

        for (String line : lines) {
            String trimmed = line.trim();
            if (!trimmed.isEmpty() && trimmed.contains(":")) {
                String key = trimmed.split(":")[0].trim();
                if (comments.containsKey(key)) {
                    newLines.addAll(comments.get(key));
                }
            }
            newLines.add(line);
        }

        Files.write(configFile.toPath(), newLines, StandardCharsets.UTF_8);
    }

    /**
     * Returns the bundled resource parsed as YAML, or null when it cannot be read; a missing
     * resource makes getResource return null and building the reader fail, which lands in the
     * catch.
     */
    private FileConfiguration loadDefaultConfig(String resourceName) {
        try (InputStream resourceStream = plugin.getResource(resourceName);
             InputStreamReader reader = new InputStreamReader(resourceStream, StandardCharsets.UTF_8)) {
            return YamlConfiguration.loadConfiguration(reader);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Copies the file into the backups folder with its .yml removed, an underscore and the
     * timestamp appended, then .yml again, so config.yml becomes config_ plus the time plus .yml.
     * Existing files are replaced, so two backups of one file within the same second keep only the
     * later copy.
     */
    private File createBackup(File file) throws IOException {
        String timestamp = backupDateFormat.format(new Date());
        String backupName = file.getName().replace(".yml", "") + "_" + timestamp + ".yml";
        File backupFile = new File(backupsFolder, backupName);
        Files.copy(file.toPath(), backupFile.toPath(),
                StandardCopyOption.REPLACE_EXISTING);
        return backupFile;
    }

    /**
     * Returns every dotted path, sections and leaves alike: a holding b: 1 and c holding d: 2
     * yields a, a.b, a.c and a.c.d.
     */
    private Set<String> collectKeys(FileConfiguration config) {
        Set<String> keys = new HashSet<>();
        collectKeys(config, "", keys);
        return keys;
    }

    private void collectKeys(ConfigurationSection section, String prefix, Set<String> keys) {
        for (String key : section.getKeys(false)) {
            String fullKey = prefix.isEmpty() ? key : prefix + "." + key;
            keys.add(fullKey);
            if (section.isConfigurationSection(key)) {
                collectKeys(section.getConfigurationSection(key), fullKey, keys);
            }
        }
    }

    /**
     * Reads the counts left by the update methods, so it must run after them; the all-up-to-date
     * message appears only when neither map received an entry during this run.
     */
    private void printUpdateReport() {
        plugin.getLogger().info(ConsoleMessages.separator());
        plugin.getLogger().info(ConsoleMessages.header("            Update Report"));
        plugin.getLogger().info(ConsoleMessages.separator());

        if (updatedKeyCounts.isEmpty() && removedKeyCounts.isEmpty()) {
            plugin.getLogger().info("\u001B[32m  ✓ All configuration files are up to date!\u001B[0m");
        } else {
            plugin.getLogger().info("\u001B[32m  ✓ Configuration update completed!\u001B[0m");
            plugin.getLogger().info("");
            plugin.getLogger().info("\u001B[37m  Summary:\u001B[0m");

            int totalAddedKeys = 0;
            int totalRemovedKeys = 0;

            // Iterates only the added-key map and looks removals up per file, which misses none
            // because removals are only written together with an added entry. Example: en.yml +2 /
            // -1 and config.yml +3 give a total of +5 keys added / -1 removed.
            for (Map.Entry<String, Integer> entry : updatedKeyCounts.entrySet()) {
                String fileName = entry.getKey();
                int addedKeys = entry.getValue();
                int removedKeys = removedKeyCounts.getOrDefault(fileName, 0);

                plugin.getLogger().info("\u001B[33m    • \u001B[37m" + fileName + ": \u001B[32m+" + addedKeys + " new keys" +
                        (removedKeys > 0 ? "\u001B[31m / -" + removedKeys + " removed" : "") + "\u001B[0m");

                totalAddedKeys += addedKeys;
                totalRemovedKeys += removedKeys;
            }

            plugin.getLogger().info("");
            plugin.getLogger().info("\u001B[32m  Total: \u001B[33m+" + totalAddedKeys + " keys added" +
                    (totalRemovedKeys > 0 ? "\u001B[31m / -" + totalRemovedKeys + " removed" : "") + "\u001B[0m");
            plugin.getLogger().info("\u001B[36m  Backups saved in: \u001B[37mplugins/PremiumAdvancements/backups/\u001B[0m");

            // Language entries are recognised solely by the languages/ prefix set in
            // updateLanguageFile.
            boolean hasLanguageUpdates = updatedKeyCounts.keySet().stream().anyMatch(f -> f.startsWith("languages/"));
            if (hasLanguageUpdates) {
                plugin.getLogger().info("");
                plugin.getLogger().info("\u001B[1;33m  ⚠ LANGUAGE FILES UPDATED!\u001B[0m");
                plugin.getLogger().info("\u001B[33m  Your custom translations were backed up.\u001B[0m");
                plugin.getLogger().info("\u001B[33m  Please re-apply your custom translations from the backup files.\u001B[0m");
            }
        }
    }

    /**
     * Keeps the ten most recently modified .yml files in the backups folder and deletes the rest,
     * oldest first. With 13 such files, sorting by modification time ascending puts the three
     * oldest at indices 0 to 2, and those are deleted. listFiles yields null when the folder
     * cannot be listed, and then nothing happens.
     */
    public void pruneBackups() {
        File[] backups = backupsFolder.listFiles((dir, name) -> name.endsWith(".yml"));
        if (backups != null && backups.length > 10) {
            Arrays.sort(backups, Comparator.comparingLong(File::lastModified));
            int toDelete = backups.length - 10;
            for (int i = 0; i < toDelete; i++) {
                if (backups[i].delete()) {
                    plugin.getLogger().info(ConsoleMessages.info("Deleted old backup: " + backups[i].getName()));
                }
            }
        }
    }

    /**
     * Returns true when .config-version is missing, unreadable or, after trimming, differs from
     * the plugin description version; only the mismatch case logs both versions. Until
     * markConfigVersion writes the current version, this keeps reporting outdated.
     */
    public boolean isConfigVersionOutdated() {
        try {
            File versionFile = new File(plugin.getDataFolder(), ".config-version");
            String pluginVersion = plugin.getDescription().getVersion();

            if (!versionFile.exists()) {
                return true;
            }

            String lastKnownVersion = new String(Files.readAllBytes(versionFile.toPath()), StandardCharsets.UTF_8).trim();
            boolean needsUpdate = !lastKnownVersion.equals(pluginVersion);

            if (needsUpdate) {
                plugin.getLogger().info("\u001B[33m  Configuration version: \u001B[37m" + lastKnownVersion + "\u001B[0m");
                plugin.getLogger().info("\u001B[33m  Plugin version: \u001B[37m" + pluginVersion + "\u001B[0m");
                plugin.getLogger().info("\u001B[33m  → Update needed!\u001B[0m");
            }

            return needsUpdate;
        } catch (Exception e) {
            return true;
        }
    }

    /**
     * Writes the bare version string; the reader trims, so line endings do not matter. A write
     * failure only logs a warning.
     */
    public void markConfigVersion() {
        try {
            File versionFile = new File(plugin.getDataFolder(), ".config-version");
            String pluginVersion = plugin.getDescription().getVersion();
            Files.write(versionFile.toPath(), pluginVersion.getBytes(StandardCharsets.UTF_8));
            plugin.getLogger().info(ConsoleMessages.success("Configuration version marked as: \u001B[36m" + pluginVersion + "\u001B[0m"));
        } catch (Exception e) {
            plugin.getLogger().warning(ConsoleMessages.warning("Failed to update config version file"));
        }
    }

    /**
     * Both report names gathered across all runUpdate calls on this instance, bare names for
     * language files such as en.yml and plain names for config files.
     */
    public boolean hasUpdatedFiles() {
        return !updatedFiles.isEmpty();
    }

    public String getUpdatedFileNames() {
        return String.join(", ", updatedFiles);
    }
}
