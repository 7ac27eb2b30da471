// Stand-in for the game server API, which no registry serves here: only what the plugin calls.
// A flat world: the ground material below y=64, AIR from y=64 up, unless a block was set.
package org.bukkit;

import java.io.PrintStream;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.bukkit.block.Block;

public class World {
    public enum Environment { NORMAL, NETHER }

    private final String name;
    private final Environment environment;
    private final Material ground;
    private final PrintStream out;
    private final Map<List<Integer>, Material> blocks = new HashMap<>();

    public World(String name, Environment environment, Material ground, PrintStream out) {
        this.name = name;
        this.environment = environment;
        this.ground = ground;
        this.out = out;
    }

    public String getName() {
        return name;
    }

    public Environment getEnvironment() {
        return environment;
    }

    public Block getBlockAt(int x, int y, int z) {
        return new Block(this, x, y, z);
    }

    /** The highest block that is not air in the column of that location, down to y=-64. */
    public Block getHighestBlockAt(Location location) {
        int x = (int) Math.floor(location.getX());
        int z = (int) Math.floor(location.getZ());
        int y = 63;
        for (List<Integer> position : blocks.keySet()) {
            if (position.get(0) == x && position.get(2) == z) {
                y = Math.max(y, position.get(1));
            }
        }
        while (y > -64 && getType(x, y, z).isAir()) {
            y--;
        }
        return getBlockAt(x, y, z);
    }

    public Material getType(int x, int y, int z) {
        return blocks.getOrDefault(List.of(x, y, z), y < 64 ? ground : Material.AIR);
    }

    /** Prints each change, as a player with x-ray would see it. */
    public void setType(int x, int y, int z, Material type) {
        blocks.put(List.of(x, y, z), type);
        out.println("block " + name + " " + x + " " + y + " " + z + " " + type);
    }
}
