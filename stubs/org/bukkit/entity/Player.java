// Stand-in for the game server API, which no registry serves here: only what the plugin calls.
// A player of the stand-in server: it prints what it is sent and what it opens.
package org.bukkit.entity;

import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.util.HashSet;
import java.util.Set;
import java.util.UUID;
import java.util.stream.Collectors;

import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.potion.PotionEffectType;
import org.bukkit.util.Vector;

public class Player implements HumanEntity {
    private final String name;
    private final Set<String> permissions;
    private final PrintStream out;
    private Location location;
    public Vector velocity = new Vector(0, 0, 0);
    public boolean flying;
    public boolean gliding;
    public boolean online = true;
    public final Set<PotionEffectType> potionEffects = new HashSet<>();
    public final Inventory inventory;
    private InventoryView openInventory;

    public Player(String name, Set<String> permissions, Location location, PrintStream out) {
        this.name = name;
        this.permissions = permissions;
        this.location = location;
        this.out = out;
        this.inventory = new Inventory(36, name);
    }

    @Override
    public String getName() {
        return name;
    }

    /** From the name, the same on every start, as on an offline server. */
    public UUID getUniqueId() {
        return UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
    }

    @Override
    public boolean hasPermission(String permission) {
        // Only the exact names in the given set count here, with none of the operator status or
        // permission defaults that Bukkit applies.
        return permissions.contains(permission);
    }

    @Override
    public void sendMessage(String message) {
        out.println("[" + name + "] " + ChatColor.stripColor(message));
    }

    /** A copy: moving it does not move the player. */
    public Location getLocation() {
        return location.clone();
    }

    public World getWorld() {
        return location.getWorld();
    }

    /**
     * This always succeeds and only moves the player, while Bukkit's teleport fires a teleport
     * event and can return false.
     */
    public boolean teleport(Location location) {
        this.location = location.clone();
        return true;
    }

    public Vector getVelocity() {
        return velocity;
    }

    public boolean isFlying() {
        return flying;
    }

    public boolean isGliding() {
        return gliding;
    }

    public boolean hasPotionEffect(PotionEffectType type) {
        return potionEffects.contains(type);
    }

    public boolean isOnline() {
        return online;
    }

    public InventoryView getOpenInventory() {
        return openInventory;
    }

    /** Prints the title and each slot whose item has a name. */
    public InventoryView openInventory(Inventory inventory) {
        openInventory = new InventoryView(inventory, this.inventory);
        out.println("[" + name + "] opened " + ChatColor.stripColor(openInventory.getTitle()));
        ItemStack[] contents = inventory.getContents();
        for (int slot = 0; slot < contents.length; slot++) {
            ItemMeta meta = contents[slot] == null ? null : contents[slot].getItemMeta();
            if (meta != null && meta.getDisplayName() != null && !meta.getDisplayName().isEmpty()) {
                out.println("  " + slot + " " + contents[slot].getType() + " " + ChatColor.stripColor(meta.getDisplayName())
                        + (meta.getLore() == null ? "" : meta.getLore().stream().filter(line -> !line.isEmpty())
                        .map(line -> " | " + ChatColor.stripColor(line)).collect(Collectors.joining())));
            }
        }
        return openInventory;
    }

    @Override
    public void closeInventory() {
        if (openInventory != null) {
            out.println("[" + name + "] closed " + ChatColor.stripColor(openInventory.getTitle()));
            openInventory = null;
        }
    }
}
