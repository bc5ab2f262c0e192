// Stand-in for the server API (org.bukkit.inventory): something a player can trade with.
package org.bukkit.inventory;

public interface Merchant {
}
