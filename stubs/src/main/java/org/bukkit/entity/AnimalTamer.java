// Stand-in for the server API (org.bukkit.entity): something that can own a tamed animal.
package org.bukkit.entity;

public interface AnimalTamer {
}
