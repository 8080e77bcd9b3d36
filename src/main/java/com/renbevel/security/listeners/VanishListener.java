/*
 * Shields vanished players using the staff mode manager's vanish and staff-mode flags, blocking
 * some of their item pickups and all damage dealt to them by entities.
 */
package com.renbevel.security.listeners;

import com.renbevel.security.ReversSecurity;

import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.entity.EntityPickupItemEvent;

public class VanishListener implements Listener {

    private final ReversSecurity plugin;

    public VanishListener(ReversSecurity plugin) {
        this.plugin = plugin;
    }

    @EventHandler
    public void onPickup(EntityPickupItemEvent event) {
        if (event.getEntity() instanceof Player player) {
            if (plugin.getStaffModeManager().isVanished(player.getUniqueId())) {
                // Pickup is blocked only for a vanished player who is not also in staff mode; a
                // vanished staff-mode player still picks items up.
                if (!plugin.getStaffModeManager().isInStaffMode(player.getUniqueId())) {
                    event.setCancelled(true);
                }
            }
        }
    }

    @EventHandler
    public void onDamage(EntityDamageByEntityEvent event) {
        if (event.getEntity() instanceof Player victim) {
            // Only damage caused by an entity is cancelled here.
            if (plugin.getStaffModeManager().isVanished(victim.getUniqueId())) {
                event.setCancelled(true);
            }
        }
    }
}
