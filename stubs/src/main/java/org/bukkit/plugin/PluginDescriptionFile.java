// Stand-in for the server API (org.bukkit.plugin): what a plugin.yml declares.
package org.bukkit.plugin;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.bukkit.permissions.Permission;
import org.bukkit.permissions.PermissionDefault;
import org.yaml.snakeyaml.LoaderOptions;
import org.yaml.snakeyaml.Yaml;
import org.yaml.snakeyaml.constructor.SafeConstructor;

public final class PluginDescriptionFile {

    private final Map<String, Object> data;

    @SuppressWarnings("unchecked")
    public PluginDescriptionFile(InputStream stream) {
        Object loaded = new Yaml(new SafeConstructor(new LoaderOptions())).load(stream);
        // Real Bukkit throws the checked InvalidDescriptionException here and also requires a
        // version; this stub throws IllegalArgumentException and lets a missing version read as
        // empty.
        if (!(loaded instanceof Map) || ((Map<String, Object>) loaded).get("name") == null
                || ((Map<String, Object>) loaded).get("main") == null) {
            throw new IllegalArgumentException("plugin.yml needs a name and a main class");
        }
        this.data = (Map<String, Object>) loaded;
    }

    public String getName() {
        // Real Bukkit replaces spaces in the name with underscores; this stub returns it
        // unchanged.
        return String.valueOf(data.get("name"));
    }

    public String getMain() {
        return String.valueOf(data.get("main"));
    }

    public String getVersion() {
        return String.valueOf(data.getOrDefault("version", ""));
    }

    public String getFullName() {
        return getName() + " v" + getVersion();
    }

    @SuppressWarnings("unchecked")
    public Map<String, Map<String, Object>> getCommands() {
        Object commands = data.get("commands");
        Map<String, Map<String, Object>> out = new LinkedHashMap<>();
        if (commands instanceof Map<?, ?> m) {
            m.forEach((k, v) -> out.put(String.valueOf(k), v instanceof Map ? (Map<String, Object>) v : new LinkedHashMap<>()));
        }
        return out;
    }

    /** The permissions section: each node with its default (op when unset) and children. */
    public List<Permission> getPermissions() {
        List<Permission> out = new ArrayList<>();
        if (data.get("permissions") instanceof Map<?, ?> perms) {
            perms.forEach((name, v) -> {
                Map<?, ?> node = v instanceof Map<?, ?> m ? m : Map.of();
                Map<String, Boolean> children = new LinkedHashMap<>();
                if (node.get("children") instanceof Map<?, ?> c) {
                    c.forEach((child, val) -> children.put(String.valueOf(child), Boolean.TRUE.equals(val)));
                }
                Object def = node.get("default");
                out.add(new Permission(String.valueOf(name), def == null ? PermissionDefault.OP
                        : PermissionDefault.getByName(String.valueOf(def)), children));
            });
        }
        return out;
    }
}
