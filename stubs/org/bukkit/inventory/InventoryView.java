// Stand-in for the game server API, which no registry serves here: only what the plugin calls.
package org.bukkit.inventory;

/** An inventory as a player sees it open, under its title. */
public class InventoryView {
    private final Inventory top;
    private final Inventory bottom;

    public InventoryView(Inventory top, Inventory bottom) {
        this.top = top;
        this.bottom = bottom;
    }

    public Inventory getTopInventory() {
        return top;
    }

    /** The viewer's own inventory. */
    public Inventory getBottomInventory() {
        return bottom;
    }

    public String getTitle() {
        return top.title;
    }
}
