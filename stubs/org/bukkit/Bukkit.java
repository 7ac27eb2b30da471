// Stand-in for the game server API, which no registry serves here: only what the plugin calls.
package org.bukkit;

import java.util.Collection;
import java.util.List;
import java.util.UUID;

import org.bukkit.entity.HumanEntity;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;

public final class Bukkit {
    static Server server;

    private Bukkit() {
    }

    public static Server getServer() {
        return server;
    }

    public static Collection<Player> getOnlinePlayers() {
        return List.copyOf(server.players.values());
    }

    /** The online player of that name, whatever its case, or null. */
    public static Player getPlayer(String name) {
        return server.players.get(name.toLowerCase());
    }

    public static Player getPlayer(UUID uuid) {
        return server.players.values().stream().filter(player -> player.getUniqueId().equals(uuid)).findFirst().orElse(null);
    }

    public static Inventory createInventory(HumanEntity holder, int size, String title) {
        return new Inventory(size, title);
    }
}
