// Stand-in for the server API (org.bukkit): a loaded world, known by name and environment.
package org.bukkit;

import java.util.HashMap;
import java.util.Map;

import org.bukkit.block.Block;

public class World {

    public enum Environment {
        NORMAL, NETHER, THE_END, CUSTOM
    }

    private final String name;
    private final Environment environment;
    private final Map<String, Block> blocks = new HashMap<>();

    public World(String name, Environment environment) {
        this.name = name;
        this.environment = environment;
    }

    public String getName() {
        return name;
    }

    public Environment getEnvironment() {
        return environment;
    }

    /** The block at those coordinates: AIR until its type is set. */
    public Block getBlockAt(int x, int y, int z) {
        return blocks.computeIfAbsent(x + "," + y + "," + z, k -> new Block(new Location(this, x, y, z), Material.AIR));
    }

    @Override
    public String toString() {
        return "CraftWorld{name=" + name + "}";
    }
}
