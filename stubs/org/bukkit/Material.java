// Stand-in for the game server API, which no registry serves here: only what the plugin calls.
package org.bukkit;

public enum Material {
    AIR, STONE, NETHERRACK, DIAMOND_ORE, ANCIENT_DEBRIS, ELYTRA, BARRIER, FEATHER, ARROW, RED_WOOL, RED_BANNER,
    BIRCH_SIGN, RED_STAINED_GLASS, BLACK_STAINED_GLASS_PANE;

    public boolean isAir() {
        return this == AIR;
    }

    /** The material of that enum name, or null when there is none. */
    public static Material getMaterial(String name) {
        try {
            return valueOf(name);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }
}
