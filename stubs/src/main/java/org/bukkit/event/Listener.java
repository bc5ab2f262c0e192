// Stand-in for the server API (org.bukkit.event): marks a class holding @EventHandler methods.
package org.bukkit.event;

public interface Listener {
}
