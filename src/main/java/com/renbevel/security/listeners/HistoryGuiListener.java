/*
 * Handles clicks in the punishment history inventory, which it recognises by a title containing
 * "§7T:". Every click and drag there is cancelled. The title is then parsed back into the target's
 * name, the active tab and the page. A tab button reopens HistoryGui.open at page 0 of that tab,
 * and an arrow button reopens the current tab one page back or forward. The target's UUID is
 * resolved from the parsed name before any button is checked.
 */
package com.renbevel.security.listeners;

import com.renbevel.security.ReversSecurity;
import com.renbevel.security.gui.HistoryGui;

import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.World;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryDragEvent;
import org.bukkit.inventory.ItemStack;

public class HistoryGuiListener implements Listener {
    private final ReversSecurity plugin;

    public HistoryGuiListener(ReversSecurity plugin) {
        this.plugin = plugin;
    }

    @EventHandler
    public void onClick(InventoryClickEvent event) {
        String title = event.getView().getTitle();
        if (!title.contains("§7T:")) return; // Identifier for history GUI

        // The click is cancelled before the item check, so clicks on empty slots or on items
        // without meta still cannot move anything.
        event.setCancelled(true);
        if (event.getCurrentItem() == null || !event.getCurrentItem().hasItemMeta()) return;

        // The viewer of an inventory view is a HumanEntity, so this cast assumes the GUI is only
        // opened for players.
        Player viewer = (Player) event.getView().getPlayer();
        String targetName = extractTargetName(title);
        String currentTab = getActiveTab(title);
        int currentPage = extractPage(title);

        // Resolve target UUID
        UUID targetUUID = null;

        // Try online players first
        for (World world : Bukkit.getWorlds()) {
            for (Player p : world.getPlayers()) {
                // This is an exact, case-sensitive name match over the players of every loaded
                // world, and it stops at the first hit.
                if (p.getName().equals(targetName)) {
                    targetUUID = p.getUniqueId();
                    break;
                }
            }
            if (targetUUID != null) break;
        }

        // Not online: fall back to the offline player lookup
        if (targetUUID == null) {
            // If no online player has that exact name, the UUID comes from Bukkit's offline-player
            // lookup by name.
            targetUUID = Bukkit.getOfflinePlayer(targetName).getUniqueId();
        }

        ItemStack clicked = event.getCurrentItem();
        String name = clicked.getItemMeta().getDisplayName();

        // Handle Tab Clicks
        String[] tabs = { "Bans", "Mutes", "Kicks", "Warns", "Notas" };
        for (int i = 0; i < tabs.length; i++) {
            // Tab buttons are matched by the end of their display name, so a coloured name such as
            // "§eMutes" still selects "Mutes". A tab switch always restarts at page 0.
            if (name.endsWith(tabs[i])) {
                HistoryGui.open(plugin, viewer, targetUUID, targetName, tabs[i], 0);
                return;
            }
        }

        // Handle Pagination
        if (name.contains("◀")) { // Previous
            // currentPage is 0-based, so a title ending in "P:2/5" reopens page 0 for previous and
            // page 2 for next. No bounds are applied here.
            HistoryGui.open(plugin, viewer, targetUUID, targetName, currentTab, currentPage - 1);
        } else if (name.contains("▶")) { // Next
            HistoryGui.open(plugin, viewer, targetUUID, targetName, currentTab, currentPage + 1);
        }
    }

    @EventHandler
    public void onDrag(InventoryDragEvent event) {
        // Drags are blocked by the same title marker, because a drag across slots fires this event
        // and not a click.
        if (event.getView().getTitle().contains("§7T:")) {
            event.setCancelled(true);
        }
    }

    private String extractTargetName(String title) {
        // The name sits between the "✦" marker (or the first space) and "§7T:"
        int startIdx = title.indexOf("✦");
        if (startIdx == -1)
            startIdx = title.indexOf(" ");

        int endIdx = title.indexOf("§7T:");
        if (endIdx == -1)
            return "Desconocido";

        // The index skips the marker and the character after it. For "✦ Steve §7T:Bans P:1/3", the
        // text from index 2 to "§7T:" trims to "Steve". If that text holds a space, as in
        // "Historial Steve", only the second word is kept.
        String raw = title.substring(startIdx + 2, endIdx).trim();
        if (raw.contains(" ")) {
            return raw.split(" ")[1];
        }
        return raw;
    }

    private int extractPage(String title) {
        // The page in the title is 1-based; returned 0-based
        int pIdx = title.lastIndexOf("P:");
        if (pIdx == -1)
            return 0;
        // The page is the text between the last "P:" and the last "/". "P:3/7" gives "3", which
        // returns 2.
        String pageStr = title.substring(pIdx + 2, title.lastIndexOf("/"));
        try {
            return Integer.parseInt(pageStr.trim()) - 1;
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private String getActiveTab(String title) {
        // This is the first "T:" in the title, normally the one right after "§7". "§7T:Kicks
        // P:1/2" gives "Kicks". A title without "T:" falls back to "Bans".
        int tIdx = title.indexOf("T:");
        if (tIdx == -1)
            return "Bans";

        // The tab name ends at the next space after "T:"
        int endIdx = title.indexOf(" ", tIdx);
        if (endIdx == -1) {
            endIdx = title.length();
        }

        return title.substring(tIdx + 2, endIdx).trim();
    }
}
