package com.renbevel.security.listeners;

import com.renbevel.security.ReversSecurity;
import com.renbevel.security.gui.FreezeGui;
import com.renbevel.security.manager.ModerationManager;

import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryCloseEvent;
import org.bukkit.event.inventory.InventoryDragEvent;

/**
 * Listener para interacciones con el GUI de freeze.
 *
 * Responsabilidades:
 * - Cancelar todas las interacciones con el inventario de freeze.
 * - Reabrir el GUI si el jugador lo cierra.
 */
public class FreezeGuiListener implements Listener {

    private final ReversSecurity plugin;

    public FreezeGuiListener(ReversSecurity plugin) {
        this.plugin = plugin;
    }

    /**
     * Cancela clicks en el inventario de freeze.
     */
    @EventHandler
    public void onClick(InventoryClickEvent event) {
        // getInventory is the view's top inventory, so clicks in the player's own slots are
        // cancelled too while the freeze view is open.
        if (FreezeGui.isFreezeGui(event.getInventory(), event.getView().getTitle())) {
            event.setCancelled(true);
        }
    }

    /**
     * Cancela arrastres en el inventario de freeze.
     */
    @EventHandler
    public void onDrag(InventoryDragEvent event) {
        if (FreezeGui.isFreezeGui(event.getInventory(), event.getView().getTitle())) {
            event.setCancelled(true);
        }
    }

    /**
     * Al cerrar el inventario, si el jugador sigue freeze, lo reabre automáticamente.
     */
    @EventHandler
    public void onClose(InventoryCloseEvent event) {
        if (!(event.getPlayer() instanceof Player player)) return;

        if (!FreezeGui.isFreezeGui(event.getInventory(), event.getView().getTitle())) return;

        // Players who are no longer frozen can close the GUI normally.
        if (!plugin.getModerationManager().isFrozen(player.getUniqueId())) return;

        // Reabrir tras 1 tick (evita problemas con el cierre del inventario)
        plugin.getServer().getScheduler().runTask(plugin, () -> {
            ModerationManager.FreezeInfo info =
                    plugin.getModerationManager().getFreezeInfo(player.getUniqueId());
            // Checked again inside the task, because the player may be unfrozen or the info
            // cleared before it runs.
            if (info != null && plugin.getModerationManager().isFrozen(player.getUniqueId())) {
                FreezeGui.open(player, info.staff(), info.reason());
            }
        });
    }
}
