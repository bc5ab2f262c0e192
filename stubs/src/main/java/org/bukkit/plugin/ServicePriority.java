// Stand-in for the server API (org.bukkit.plugin): the rank of a service provider.
package org.bukkit.plugin;

public enum ServicePriority {
    Lowest, Low, Normal, High, Highest
}
