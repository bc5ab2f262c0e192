// Stand-in for the server API (org.bukkit.permissions): who holds a permission by default.
package org.bukkit.permissions;

public enum PermissionDefault {
    TRUE, FALSE, OP, NOT_OP;

    public boolean getValue(boolean op) {
        return switch (this) {
            case TRUE -> true;
            case FALSE -> false;
            case OP -> op;
            case NOT_OP -> !op;
        };
    }

    /** Reads plugin.yml's spellings: true, false, op, not op (and their variants). */
    public static PermissionDefault getByName(String name) {
        return switch (name.toLowerCase().replaceAll("[^a-z!]", "")) {
            case "true" -> TRUE;
            case "false" -> FALSE;
            case "op", "isop", "operator", "isoperator", "admin", "isadmin" -> OP;
            case "!op", "notop", "!operator", "notoperator", "!admin", "notadmin" -> NOT_OP;
            default -> throw new IllegalArgumentException("Unknown permission default: " + name);
        };
    }
}
