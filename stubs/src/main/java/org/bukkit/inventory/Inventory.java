// Stand-in for the Paper/Bukkit API: a fixed number of item slots.
package org.bukkit.inventory;

import java.util.Arrays;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.entity.Entity;

/**
 * getLocation handles entity holders only, so block holders get null, unlike Bukkit.
 */
public class Inventory {
    private final ItemStack[] items;
    private final InventoryHolder holder;
    final String title;

    public Inventory(InventoryHolder holder, int size, String title) {
        this.holder = holder;
        this.items = new ItemStack[size];
        this.title = title;
    }

    public int getSize() { return items.length; }
    public InventoryHolder getHolder() { return holder; }
    /** The holder's location when the holder is an entity, otherwise null. */
    public Location getLocation() { return holder instanceof Entity e ? e.getLocation() : null; }
    public ItemStack getItem(int slot) { return items[slot]; }
    public void setItem(int slot, ItemStack item) { items[slot] = item; }
    public ItemStack[] getContents() { return items.clone(); }
    public void clear() { Arrays.fill(items, null); }

    /**
     * Longer arrays are cut here, where Bukkit throws IllegalArgumentException.
     */
    public void setContents(ItemStack[] contents) {
        clear();
        System.arraycopy(contents, 0, items, 0, Math.min(contents.length, items.length));
    }

    public int firstEmpty() {
        for (int i = 0; i < items.length; i++) if (items[i] == null || items[i].getType() == Material.AIR) return i;
        return -1;
    }
}
