/*
 * Handles clicks in the alts list inventory, which it recognises by its title prefix, cancelling
 * every click and drag there. The previous and next items reopen the GUI at the adjacent page. The
 * target name and the 1-based page number are parsed back out of the title, and the alt list is
 * fetched again from the database on each page turn.
 */
package com.renbevel.security.listeners;

import com.renbevel.security.ReversSecurity;
import com.renbevel.security.gui.AltsGui;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.World;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryDragEvent;

/**
 * Maneja clicks en el GUI de alts.
 */
public class AltsGuiListener implements Listener {

    private final ReversSecurity plugin;

    public AltsGuiListener(ReversSecurity plugin) {
        this.plugin = plugin;
    }

    @EventHandler
    public void onClick(InventoryClickEvent event) {
        // Verificar si es nuestro GUI
        if (!event.getView().getTitle().startsWith("§8Alts: ")) return;

        event.setCancelled(true);

        if (event.getCurrentItem() == null) return;
        if (!event.getCurrentItem().hasItemMeta()) return;

        String itemName = event.getCurrentItem().getItemMeta().getDisplayName();
        Player clicker = (Player) event.getView().getPlayer();

        // Obtener título antes de usarlo
        String title = event.getView().getTitle();
        // The title must hold the name between the prefix and " §7(", followed by "(<page>/";
        // "(2/5)" yields page index 1.
        String targetName = title.substring("§8Alts: ".length(), title.indexOf(" §7("));
        
        // Obtener página actual del título
        int pageStart = title.lastIndexOf("(") + 1;
        int pageEnd = title.indexOf("/", pageStart);
        int currentPage = 0;
        try {
            // A non-numeric page number leaves index 0, the first page.
            currentPage = Integer.parseInt(title.substring(pageStart, pageEnd).trim()) - 1;
        } catch (NumberFormatException ignored) {}

        if (itemName.equals("§a← Anterior")) {
            if (currentPage > 0) {
                List<String> alts = getAltUuids(targetName);
                AltsGui.open(clicker, targetName, alts, currentPage - 1);
            }
            return;
        } else if (itemName.equals("§aSiguiente →")) {
            List<String> alts = getAltUuids(targetName);
            // With 23 alts and a page size of 10, maxPages is 3, so Next works only from indices 0
            // and 1. An empty list still counts as one page.
            int maxPages = Math.max(1, (int) Math.ceil((double) alts.size() / AltsGui.PER_PAGE));
            if (currentPage + 1 < maxPages) {
                AltsGui.open(clicker, targetName, alts, currentPage + 1);
            }
            return;
        }
    }

    /**
     * Prefers an online player with exactly that name in any world and otherwise falls back to the
     * offline-player lookup by name; the alts are copied into a new list.
     */
    private List<String> getAltUuids(String targetName) {
        UUID uuid = null;
        for (World world : Bukkit.getWorlds()) {
            for (Player p : world.getPlayers()) {
                if (p.getName().equals(targetName)) {
                    uuid = p.getUniqueId();
                    break;
                }
            }
            if (uuid != null) break;
        }
        if (uuid == null) {
            uuid = Bukkit.getOfflinePlayer(targetName).getUniqueId();
        }
        return new ArrayList<>(plugin.getDatabaseManager().getAlts(uuid));
    }

    @EventHandler
    public void onDrag(InventoryDragEvent event) {
        if (event.getView().getTitle().startsWith("§8Alts: ")) {
            event.setCancelled(true);
        }
    }
}
