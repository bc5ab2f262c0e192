// Stand-in for the server API (org.bukkit.permissions): a declared permission node.
package org.bukkit.permissions;

import java.util.Map;

public class Permission {

    private final String name;
    private final PermissionDefault defaultValue;
    private final Map<String, Boolean> children;

    /**
     * A null default stays null here, whereas Bukkit uses OP and copies the children.
     */
    public Permission(String name, PermissionDefault defaultValue, Map<String, Boolean> children) {
        this.name = name;
        this.defaultValue = defaultValue;
        this.children = children;
    }

    public String getName() {
        return name;
    }

    public PermissionDefault getDefault() {
        return defaultValue;
    }

    public Map<String, Boolean> getChildren() {
        return children;
    }
}
