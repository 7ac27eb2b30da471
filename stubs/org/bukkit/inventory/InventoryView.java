// Stand-in for the game server API, which no registry serves here: only what the plugin calls.
package org.bukkit.inventory;

/** An inventory as a player sees it open, under its title. */
public class InventoryView {
    private final Inventory top;

    public InventoryView(Inventory top) {
        this.top = top;
    }

    public Inventory getTopInventory() {
        return top;
    }

    public String getTitle() {
        return top.title;
    }
}
