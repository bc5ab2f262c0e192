package advancements.ui;

import java.io.File;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.plugin.Plugin;

/**
 * Player-facing texts from languages/en.yml in the data folder. A key missing from the file
 * gives the key itself, so a gap shows up in game instead of failing.
 */
public class Messages {

    private static final String FILE = "languages/en.yml";

    private final Plugin plugin;
    private YamlConfiguration language;

    public Messages(Plugin plugin) {
        this.plugin = plugin;
        reload();
    }

    /** Re-reads the file, writing the bundled copy first when it is missing. */
    public void reload() {
        File file = new File(plugin.getDataFolder(), FILE);
        if (!file.exists()) {
            plugin.saveResource(FILE, false);
        }
        this.language = YamlConfiguration.loadConfiguration(file);
    }

    public String get(String key) {
        String value = language.getString(key);
        return value != null ? value : key;
    }

    /** The text with each placeholder replaced by the value after it, e.g. "{id}", id. */
    public String get(String key, String... placeholderValuePairs) {
        String text = get(key);
        for (int i = 0; i + 1 < placeholderValuePairs.length; i += 2) {
            text = text.replace(placeholderValuePairs[i], String.valueOf(placeholderValuePairs[i + 1]));
        }
        return text;
    }

    public String format(String key, String... placeholderValuePairs) {
        return getPrefix() + get(key, placeholderValuePairs);
    }

    public String getPrefix() {
        return language.getString("prefix", "");
    }
}
