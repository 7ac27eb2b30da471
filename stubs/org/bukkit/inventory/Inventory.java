// Stand-in for the game server API, which no registry serves here: only what the plugin calls.
package org.bukkit.inventory;

public class Inventory {
    private final ItemStack[] contents;
    final String title;

    public Inventory(int size, String title) {
        this.contents = new ItemStack[size];
        this.title = title;
    }

    public ItemStack[] getContents() {
        return contents.clone();
    }

    public void setContents(ItemStack[] items) {
        System.arraycopy(items, 0, contents, 0, contents.length);
    }

    public ItemStack getItem(int slot) {
        return contents[slot];
    }

    public void setItem(int slot, ItemStack item) {
        contents[slot] = item;
    }
}
