package com.renbevel.security.listeners;

import com.renbevel.security.ReversSecurity;

import java.util.Map;

import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.AsyncPlayerChatEvent;

/**
 * Listener para el sistema de chat de staff
 */
public class StaffChatListener implements Listener {
    private final ReversSecurity plugin;

    public StaffChatListener(ReversSecurity plugin) {
        this.plugin = plugin;
    }

    /**
     * Runs at default priority, before ModerationListener's HIGHEST mute check. Muted staff with
     * the toggle on still reach staff chat. The message goes to every online holder of
     * revers.staff, the sender included, whatever their own toggle.
     */
    @EventHandler
    public void onChat(AsyncPlayerChatEvent event) {
        Player player = event.getPlayer();

        // Verificar si el jugador es staff
        if (!player.hasPermission("revers.staff")) {
            return;
        }

        // Verificar si el chat de staff está activado para este jugador
        if (!plugin.getStaffModeManager().isStaffChatToggled(player.getUniqueId())) {
            return;
        }

        // Cancelar el mensaje normal
        event.setCancelled(true);

        // Obtener el formato y reemplazar placeholders
        Map<String, String> placeholders = Map.of(
                "player", player.getName(),
                "message", event.getMessage());
        String formattedMessage = plugin.getConfigManager().message("staff-chat.format", placeholders);

        // Enviar a todos los staff
        plugin.getServer().getOnlinePlayers().stream()
                .filter(p -> p.hasPermission("revers.staff"))
                .forEach(p -> p.sendMessage(formattedMessage));

        // Log en consola
        plugin.getLogger().info("[StaffChat] " + player.getName() + ": " + event.getMessage());
    }
}
