/*
 * Relays staff chat. A revers.staff holder's arguments are joined into one message, formatted
 * through staff-chat.format and sent to each online player holding revers.staff, and a copy is
 * written to the server log. A first argument of toggle is handled separately: it flips a
 * per-player staff chat mode kept by the staff mode manager.
 */
package com.renbevel.security.commands;

import com.renbevel.security.ReversSecurity;

import java.util.Map;

import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

public class StaffChatCommand implements CommandExecutor {

    private final ReversSecurity plugin;

    public StaffChatCommand(ReversSecurity plugin) {
        this.plugin = plugin;
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        if (!sender.hasPermission("revers.staff")) {
            sender.sendMessage(plugin.getConfigManager().message("general.no-permission"));
            return true;
        }

        if (args.length == 0) {
            sender.sendMessage(plugin.getConfigManager().message("staff-chat.usage"));
            return true;
        }

        // /staffchat toggle — player-only
        if (args[0].equalsIgnoreCase("toggle")) {
            if (sender instanceof Player player) {
                // toggleStaffChat returns the new state, which picks the enabled or disabled
                // message.
                boolean enabled = plugin.getStaffModeManager().toggleStaffChat(player.getUniqueId());
                if (enabled) {
                    player.sendMessage(plugin.getConfigManager().message("staff-chat.toggle-enabled"));
                } else {
                    player.sendMessage(plugin.getConfigManager().message("staff-chat.toggle-disabled"));
                }
            } else {
                sender.sendMessage("Este comando solo puede usarlo un jugador.");
            }
            return true;
        }

        // /staffchat <mensaje> — sin importar si está en toggle o no, puede usar ambos
        String message = String.join(" ", args);
        Map<String, String> placeholders = Map.of(
                "player", sender.getName(),
                "message", message
        );
        String formatted = plugin.getConfigManager().message("staff-chat.format", placeholders);
        plugin.getServer().getOnlinePlayers().stream()
                .filter(p -> p.hasPermission("revers.staff"))
                .forEach(p -> p.sendMessage(formatted));
        plugin.getLogger().info("[StaffChat] " + sender.getName() + ": " + message);
        return true;
    }
}
