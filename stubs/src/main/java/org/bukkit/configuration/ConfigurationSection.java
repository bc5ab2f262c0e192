// Stand-in for the server API (org.bukkit.configuration): a section of keyed values; paths use '.'.
package org.bukkit.configuration;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ConfigurationSection {

    /** Keys in the order they were read or set. */
    protected final Map<String, Object> map = new LinkedHashMap<>();
    private final String name;

    protected ConfigurationSection() {
        this.name = "";
    }

    protected ConfigurationSection(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public Set<String> getKeys(boolean deep) {
        return new LinkedHashSet<>(getValues(deep).keySet());
    }

    /** With deep, sections appear themselves and their values again under "section.key". */
    public Map<String, Object> getValues(boolean deep) {
        Map<String, Object> out = new LinkedHashMap<>();
        collect(out, "", deep);
        return out;
    }

    private void collect(Map<String, Object> out, String prefix, boolean deep) {
        for (Map.Entry<String, Object> e : map.entrySet()) {
            out.put(prefix + e.getKey(), e.getValue());
            if (deep && e.getValue() instanceof ConfigurationSection s) {
                s.collect(out, prefix + e.getKey() + ".", true);
            }
        }
    }

    public boolean contains(String path) {
        return get(path) != null;
    }

    /**
     * Bukkit's get falls back to a value from the root's defaults; this stub keeps no defaults, so
     * a missing path gives null and each one-argument getter its fixed fallback.
     */
    public Object get(String path) {
        return get(path, null);
    }

    public Object get(String path, Object def) {
        if (path.isEmpty()) {
            return this;
        }
        ConfigurationSection section = this;
        // The separator is fixed at '.', whereas Bukkit reads it from the root's options.
        String[] parts = path.split("\\.", -1);
        for (int i = 0; i < parts.length - 1; i++) {
            if (!(section.map.get(parts[i]) instanceof ConfigurationSection next)) {
                return def;
            }
            section = next;
        }
        Object val = section.map.get(parts[parts.length - 1]);
        return val == null ? def : val;
    }

    /**
     * Sets a value, making the sections on the way; null removes it. A map or another section
     * becomes a section of this configuration.
     */
    public void set(String path, Object value) {
        int dot = path.lastIndexOf('.');
        ConfigurationSection section = this;
        if (dot >= 0) {
            section = getConfigurationSection(path.substring(0, dot));
            if (section == null) {
                if (value == null) {
                    return;
                }
                section = createSection(path.substring(0, dot));
            }
        }
        String key = path.substring(dot + 1);
        if (value == null) {
            section.map.remove(key);
        } else if (value instanceof ConfigurationSection other) {
            section.createSection(key, other.getValues(false));
        } else if (value instanceof Map<?, ?> m) {
            section.createSection(key, m);
        } else {
            section.map.put(key, value);
        }
    }

    public ConfigurationSection createSection(String path) {
        int dot = path.indexOf('.');
        if (dot >= 0) {
            ConfigurationSection next = getConfigurationSection(path.substring(0, dot));
            if (next == null) {
                next = createSection(path.substring(0, dot));
            }
            return next.createSection(path.substring(dot + 1));
        }
        ConfigurationSection created = new ConfigurationSection(path);
        map.put(path, created);
        return created;
    }

    public ConfigurationSection createSection(String path, Map<?, ?> values) {
        ConfigurationSection section = createSection(path);
        for (Map.Entry<?, ?> e : values.entrySet()) {
            section.set(String.valueOf(e.getKey()), e.getValue());
        }
        return section;
    }

    public ConfigurationSection getConfigurationSection(String path) {
        return get(path) instanceof ConfigurationSection s ? s : null;
    }

    public boolean isConfigurationSection(String path) {
        return get(path) instanceof ConfigurationSection;
    }

    public String getString(String path) {
        return getString(path, null);
    }

    public String getString(String path, String def) {
        // Bukkit returns a section's toString here rather than the default; this stub gives def
        // for a section.
        Object val = get(path);
        return val == null || val instanceof ConfigurationSection ? def : val.toString();
    }

    public int getInt(String path) {
        return getInt(path, 0);
    }

    public int getInt(String path, int def) {
        return get(path) instanceof Number n ? n.intValue() : def;
    }

    public double getDouble(String path) {
        return getDouble(path, 0.0);
    }

    public double getDouble(String path, double def) {
        return get(path) instanceof Number n ? n.doubleValue() : def;
    }

    public boolean getBoolean(String path) {
        return getBoolean(path, false);
    }

    public boolean getBoolean(String path, boolean def) {
        return get(path) instanceof Boolean b ? b : def;
    }

    public List<?> getList(String path) {
        return getList(path, null);
    }

    public List<?> getList(String path, List<?> def) {
        return get(path) instanceof List<?> l ? l : def;
    }

    /** The list's strings and plain values as text; empty when the value is missing or not a list. */
    public List<String> getStringList(String path) {
        List<String> result = new ArrayList<>();
        List<?> list = getList(path);
        if (list != null) {
            for (Object o : list) {
                if (o instanceof String || o instanceof Number || o instanceof Boolean || o instanceof Character) {
                    result.add(String.valueOf(o));
                }
            }
        }
        return result;
    }

    /** The section as plain maps and lists, for writing. */
    protected Map<String, Object> toPlainMap() {
        Map<String, Object> out = new LinkedHashMap<>();
        for (Map.Entry<String, Object> e : map.entrySet()) {
            out.put(e.getKey(), e.getValue() instanceof ConfigurationSection s ? s.toPlainMap() : e.getValue());
        }
        return out;
    }
}
