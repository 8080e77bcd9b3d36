/*
 * Builds a 54-slot chest view of one player's linked accounts. Up to 45 heads per page fill slots
 * 0 to 44, with page arrows in the bottom row. open clamps the page, titles the inventory with the
 * target name and page position, fills one head per UUID on that page, and opens it for the
 * viewer.
 */
package com.renbevel.security.gui;

import java.util.List;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

/**
 * Paged view of a player's alts. AltsGuiListener parses the title and the arrow names, so both
 * must stay as they are here.
 */
public class AltsGui {

    public static final int PER_PAGE = 45;
    private static final int SLOT_PREV = 45;
    private static final int SLOT_NEXT = 53;

    /** alts holds UUID strings; a page outside the range is clamped. */
    public static void open(Player viewer, String targetName, List<String> alts, int page) {
        // The page count rounds up and is at least one: 0 alts give 1 page, 45 give 1 and 46 give
        // 2.
        int pages = Math.max(1, (int) Math.ceil((double) alts.size() / PER_PAGE));
        // Clamped to 0..pages-1, so asking for page 5 when there are 2 pages opens index 1.
        page = Math.max(0, Math.min(page, pages - 1));
        Inventory inv = Bukkit.createInventory(null, 54, "§8Alts: " + targetName + " §7(" + (page + 1) + "/" + pages + ")");

        // With 50 alts on the second page (index 1), start is 45 and the loop covers indices 45 to
        // 49, placed in slots 0 to 4.
        int start = page * PER_PAGE;
        for (int i = start; i < Math.min(start + PER_PAGE, alts.size()); i++) {
            String uuid = alts.get(i);
            // Each entry must be a UUID string for fromString. A name the server doesn't know
            // falls back to showing the raw UUID.
            String name = Bukkit.getOfflinePlayer(UUID.fromString(uuid)).getName();
            inv.setItem(i - start, item(Material.PLAYER_HEAD, "§e" + (name != null ? name : uuid), List.of("§7UUID: §f" + uuid)));
        }
        // The previous arrow appears only past the first page and the next arrow only before the
        // last, so a single page shows neither.
        if (page > 0) inv.setItem(SLOT_PREV, item(Material.ARROW, "§a← Anterior", null));
        if (page < pages - 1) inv.setItem(SLOT_NEXT, item(Material.ARROW, "§aSiguiente →", null));

        viewer.openInventory(inv);
    }

    /**
     * Sets the display name and, when given, the lore. If getItemMeta returns null, the plain item
     * is returned without them.
     */
    private static ItemStack item(Material material, String name, List<String> lore) {
        ItemStack item = new ItemStack(material);
        ItemMeta meta = item.getItemMeta();
        if (meta != null) {
            meta.setDisplayName(name);
            if (lore != null) meta.setLore(lore);
            item.setItemMeta(meta);
        }
        return item;
    }
}
