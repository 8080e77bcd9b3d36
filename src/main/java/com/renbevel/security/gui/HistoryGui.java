/*
 * Builds and opens a paged, 27-slot chest view of one player's records, split into five tabs. open
 * loads the active tab's list, clamps the page, then fills three rows: tab buttons and filler on
 * top, up to nine record items in the middle, and filler, info and arrows at the bottom. Every tab
 * button shows a count, so each call to open queries the database manager for the active tab and
 * then again once per tab through countEntries. The view has a null holder and a title carrying
 * the tab and the 1-based page.
 */
package com.renbevel.security.gui;

import com.renbevel.security.ReversSecurity;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

public class HistoryGui {

    private static final int GUI_SIZE = 27;
    private static final int CONTENT_START = 9; // fila 2 (slots 9-17)
    private static final int CONTENT_SIZE = 9;
    /**
     * Bottom-row slots: the arrows sit two slots either side of the info item at 22.
     */
    private static final int SLOT_PREV = 20;
    private static final int SLOT_INFO = 22;
    private static final int SLOT_NEXT = 24;
    
    /**
     * TABS and TAB_MATERIALS are parallel by index, and each name must match the string cases in
     * loadEntries, createEntryItem and both icon switches.
     */
    private static final String[] TABS = {"Bans", "Mutes", "Kicks", "Warns", "Notas"};
    private static final Material[] TAB_MATERIALS = {
        Material.BARRIER, Material.NAME_TAG, Material.IRON_DOOR, Material.BOOK, Material.PAPER
    };

    public static void open(ReversSecurity plugin, Player viewer, UUID targetUuid, String targetName, String activeTab, int page) {
        // Obtener datos según tab
        List<Map<String, String>> entries = loadEntries(plugin, targetUuid, activeTab);
        // Ceiling division with a floor of one page, e.g. 19 entries give ceil(19 / 9) = 3 pages,
        // and 0 entries still give 1 so an empty view opens.
        int totalPages = Math.max(1, (int) Math.ceil((double) entries.size() / CONTENT_SIZE));
        // Clamps the request into 0..totalPages-1, e.g. page 5 with 3 pages becomes 2 and -1
        // becomes 0; startIdx below relies on this range.
        page = Math.max(0, Math.min(page, totalPages - 1));

        // An unknown tab falls back to this icon, and loadEntries returns an empty list for it.
        String activeIcon = switch (activeTab) {
            case "Bans" -> "⚒";
            case "Mutes" -> "✖";
            case "Kicks" -> "◆";
            case "Warns" -> "⚠";
            case "Notas" -> "✎";
            default -> "◆";
        };

        String title = "§8✦ " + activeIcon + " " + targetName + " §7T:" + activeTab + " P:" + (page + 1) + "/" + totalPages;
        
        Inventory inv = Bukkit.createInventory(null, GUI_SIZE, title);

        // === TABS (fila 1, slots 0-4) ===
        for (int i = 0; i < TABS.length; i++) {
            boolean isActive = TABS[i].equals(activeTab);
            // Only the active tab shows its own material; the others render as gray panes.
            ItemStack tabItem = new ItemStack(isActive ? TAB_MATERIALS[i] : Material.GRAY_STAINED_GLASS_PANE);
            ItemMeta meta = tabItem.getItemMeta();
            if (meta != null) {
                String tabIcon = switch (TABS[i]) {
                    case "Bans" -> "⚒";
                    case "Mutes" -> "✖";
                    case "Kicks" -> "◆";
                    case "Warns" -> "⚠";
                    case "Notas" -> "✎";
                    default -> "◆";
                };
                meta.setDisplayName((isActive ? "§f" : "§7") + tabIcon + " " + TABS[i]);
                List<String> lore = new ArrayList<>();
                // countEntries loads each tab's full list again, including the active tab already
                // held in entries.
                lore.add("§7" + countEntries(plugin, targetUuid, TABS[i]) + " registros");
                if (!isActive) lore.add("§eClick para ver");
                meta.setLore(lore);
                tabItem.setItemMeta(meta);
            }
            inv.setItem(i, tabItem);
        }

        // Fill separador (fila 1 restante)
        for (int i = TABS.length; i < CONTENT_START; i++) {
            inv.setItem(i, createPane());
        }

        // === CONTENIDO (fila 2, slots 9-17) ===
        int startIdx = page * CONTENT_SIZE;
        // Slices one page, e.g. 19 entries on page index 2 give startIdx 18 and endIdx 19, so one
        // item lands in slot 9.
        int endIdx = Math.min(startIdx + CONTENT_SIZE, entries.size());
        int slot = CONTENT_START;
        
        for (int i = startIdx; i < endIdx; i++) {
            Map<String, String> entry = entries.get(i);
            inv.setItem(slot, createEntryItem(activeTab, entry));
            slot++;
        }

        // Rellenar slots vacíos en fila 2
        for (int i = slot; i < CONTENT_START + CONTENT_SIZE; i++) {
            inv.setItem(i, createPane());
        }

        // === NAVEGACIÓN (fila 3) ===
        for (int i = CONTENT_START + CONTENT_SIZE; i < GUI_SIZE; i++) {
            inv.setItem(i, createPane());
        }

        // Info central
        ItemStack info = new ItemStack(Material.PAPER);
        ItemMeta infoMeta = info.getItemMeta();
        if (infoMeta != null) {
            infoMeta.setDisplayName("§e" + activeTab);
            List<String> lore = new ArrayList<>();
            lore.add("§7Jugador: §f" + targetName);
            lore.add("§7Registros: §f" + entries.size());
            lore.add("§7Página: §f" + (page + 1) + "/" + totalPages);
            infoMeta.setLore(lore);
            info.setItemMeta(infoMeta);
        }
        inv.setItem(SLOT_INFO, info);

        // Flecha anterior
        if (page > 0) {
            ItemStack prev = new ItemStack(Material.ARROW);
            ItemMeta prevMeta = prev.getItemMeta();
            if (prevMeta != null) {
                prevMeta.setDisplayName("§a◀ Anterior");
                prev.setItemMeta(prevMeta);
            }
            inv.setItem(SLOT_PREV, prev);
        }

        // Flecha siguiente
        if (page < totalPages - 1) {
            ItemStack next = new ItemStack(Material.ARROW);
            ItemMeta nextMeta = next.getItemMeta();
            if (nextMeta != null) {
                nextMeta.setDisplayName("§aSiguiente ▶");
                next.setItemMeta(nextMeta);
            }
            inv.setItem(SLOT_NEXT, next);
        }

        viewer.openInventory(inv);
    }

    /**
     * Bans, mutes and kicks come from one sanctions query filtered by type, while warnings and
     * notes have their own queries; any other tab name yields an immutable empty list.
     */
    private static List<Map<String, String>> loadEntries(ReversSecurity plugin, UUID targetUuid, String tab) {
        switch (tab) {
            case "Bans":
                return plugin.getDatabaseManager().getPlayerSanctions(targetUuid, "BAN");
            case "Mutes":
                return plugin.getDatabaseManager().getPlayerSanctions(targetUuid, "MUTE");
            case "Kicks":
                return plugin.getDatabaseManager().getPlayerSanctions(targetUuid, "KICK");
            case "Warns":
                return plugin.getDatabaseManager().getPlayerWarnings(targetUuid);
            case "Notas":
                return plugin.getDatabaseManager().getPlayerNotes(targetUuid);
            default:
                return List.of();
        }
    }

    private static int countEntries(ReversSecurity plugin, UUID targetUuid, String tab) {
        return loadEntries(plugin, targetUuid, tab).size();
    }

    private static ItemStack createEntryItem(String tab, Map<String, String> entry) {
        Material material = switch (tab) {
            case "Bans" -> Material.BARRIER;
            case "Mutes" -> Material.NAME_TAG;
            case "Kicks" -> Material.IRON_DOOR;
            case "Warns" -> Material.BOOK;
            case "Notas" -> Material.PAPER;
            default -> Material.PAPER;
        };
        
        ItemStack item = new ItemStack(material);
        ItemMeta meta = item.getItemMeta();
        if (meta != null) {
            // Notes carry their text under "note" instead of "reason".
            String reason = entry.getOrDefault("reason", entry.getOrDefault("note", "Sin razón"));
            String staff = entry.getOrDefault("staff", "Consola");
            // created_at is read as epoch milliseconds; a missing value becomes 0, which formats
            // as the epoch start in the server's time zone, and non-numeric text throws
            // NumberFormatException.
            long createdAt = Long.parseLong(entry.getOrDefault("created_at", "0"));
            String date = new SimpleDateFormat("dd/MM/yyyy HH:mm").format(new Date(createdAt));
            // Only the exact string "1" counts as active; a missing key or any other value shows
            // as inactive.
            String status = "1".equals(entry.get("active")) ? "§a✓ Activo" : "§7✗ Inactivo";
            
            // String concatenation turns a missing id into the text "null".
            meta.setDisplayName("§e#" + entry.get("id") + " §7- " + reason);
            List<String> lore = new ArrayList<>();
            lore.add("§7Staff: §f" + staff);
            lore.add("§7Razón: §f" + reason);
            lore.add("§7Fecha: §f" + date);
            lore.add("§7Estado: " + status);
            meta.setLore(lore);
            item.setItemMeta(meta);
        }
        return item;
    }

    /**
     * Returns a new pane on each call, so every filler slot receives its own stack.
     */
    private static ItemStack createPane() {
        ItemStack pane = new ItemStack(Material.GRAY_STAINED_GLASS_PANE);
        ItemMeta meta = pane.getItemMeta();
        if (meta != null) {
            meta.setDisplayName(" ");
            pane.setItemMeta(meta);
        }
        return pane;
    }
}
