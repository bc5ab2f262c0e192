// Stand-in for the server API (org.bukkit.projectiles): something that can shoot a projectile.
package org.bukkit.projectiles;

public interface ProjectileSource {
}
