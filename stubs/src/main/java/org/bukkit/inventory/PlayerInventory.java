// Stand-in for the Paper/Bukkit API: a player's 36 slots, 4 armour slots and held slot.
package org.bukkit.inventory;

import org.bukkit.Material;
import org.bukkit.entity.HumanEntity;

public class PlayerInventory extends Inventory {
    private ItemStack[] armor = new ItemStack[4];
    private int held;

    public PlayerInventory(HumanEntity holder) { super(holder, 36, "Inventory"); }

    @Override
    public HumanEntity getHolder() { return (HumanEntity) super.getHolder(); }
    public ItemStack[] getArmorContents() { return armor.clone(); }
    /** null clears the armour. */
    public void setArmorContents(ItemStack[] items) { armor = items == null ? new ItemStack[4] : java.util.Arrays.copyOf(items, 4); }
    public int getHeldItemSlot() { return held; }
    public void setHeldItemSlot(int slot) { held = slot; }
    /** Never null: an AIR item when the hand is empty. */
    public ItemStack getItemInMainHand() { return getItem(held) == null ? new ItemStack(Material.AIR) : getItem(held); }
    public void setItemInMainHand(ItemStack item) { setItem(held, item); }
}
