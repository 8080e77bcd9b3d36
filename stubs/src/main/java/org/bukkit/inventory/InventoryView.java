// Stand-in for the Paper/Bukkit API: an open inventory window (top inventory plus the viewer's own).
package org.bukkit.inventory;

import org.bukkit.entity.HumanEntity;

public class InventoryView {
    private final HumanEntity player;
    private final Inventory top;

    public InventoryView(HumanEntity player, Inventory top) {
        this.player = player;
        this.top = top;
    }

    public HumanEntity getPlayer() { return player; }
    public Inventory getTopInventory() { return top; }
    public Inventory getBottomInventory() { return player.getInventory(); }
    public String getTitle() { return top.title; }

    /** Raw slots count the top inventory first, then the viewer's slots 9-35 and the hotbar 0-8. */
    public ItemStack getItem(int rawSlot) {
        return rawSlot < top.getSize() ? top.getItem(rawSlot) : getBottomInventory().getItem(bottom(rawSlot));
    }

    public void setItem(int rawSlot, ItemStack item) {
        if (rawSlot < top.getSize()) top.setItem(rawSlot, item);
        else getBottomInventory().setItem(bottom(rawSlot), item);
    }

    private int bottom(int rawSlot) {
        int i = rawSlot - top.getSize();
        return i < 27 ? i + 9 : i - 27;
    }
}
