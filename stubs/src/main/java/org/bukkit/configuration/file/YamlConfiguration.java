// Stand-in for the server API (org.bukkit.configuration.file): a configuration read and written as YAML (SnakeYAML).
package org.bukkit.configuration.file;

import java.io.File;
import java.io.IOException;
import java.io.Reader;
import java.io.StringWriter;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Map;
import java.util.logging.Level;

import org.bukkit.Bukkit;
import org.yaml.snakeyaml.DumperOptions;
import org.yaml.snakeyaml.LoaderOptions;
import org.yaml.snakeyaml.Yaml;
import org.yaml.snakeyaml.constructor.SafeConstructor;

public class YamlConfiguration extends FileConfiguration {

    private static Yaml yaml() {
        DumperOptions dump = new DumperOptions();
        dump.setIndent(2);
        dump.setDefaultFlowStyle(DumperOptions.FlowStyle.BLOCK);
        dump.setAllowUnicode(true);
        dump.setSplitLines(false);
        LoaderOptions load = new LoaderOptions();
        load.setCodePointLimit(Integer.MAX_VALUE);
        return new Yaml(new SafeConstructor(load), new org.yaml.snakeyaml.representer.Representer(dump), dump, load);
    }

    @Override
    public String saveToString() {
        Map<String, Object> plain = toPlainMap();
        return plain.isEmpty() ? "" : yaml().dump(plain);
    }

    /** Replaces the contents with the YAML text; a top level that is not a map is an error. */
    public void loadFromString(String contents) {
        Object top = yaml().load(contents);
        map.clear();
        if (top == null) {
            return;
        }
        if (!(top instanceof Map<?, ?> m)) {
            throw new IllegalArgumentException("Top level is not a Map.");
        }
        for (Map.Entry<?, ?> e : m.entrySet()) {
            set(String.valueOf(e.getKey()), e.getValue());
        }
    }

    /** A missing file gives an empty configuration; a broken one, an empty one and a logged error, as on the server. */
    public static YamlConfiguration loadConfiguration(File file) {
        YamlConfiguration config = new YamlConfiguration();
        if (!file.isFile()) {
            return config;
        }
        try {
            config.loadFromString(Files.readString(file.toPath(), StandardCharsets.UTF_8));
        } catch (Exception e) {
            Bukkit.getLogger().log(Level.SEVERE, "Cannot load " + file, e);
        }
        return config;
    }

    public static YamlConfiguration loadConfiguration(Reader reader) {
        YamlConfiguration config = new YamlConfiguration();
        try {
            StringWriter text = new StringWriter();
            reader.transferTo(text);
            config.loadFromString(text.toString());
        } catch (IOException | RuntimeException e) {
            Bukkit.getLogger().log(Level.SEVERE, "Cannot load configuration from stream", e);
        }
        return config;
    }
}
