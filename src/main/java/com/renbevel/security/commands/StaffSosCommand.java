/*
 * Lets a staff member send an SOS. The joined arguments become the reason, which goes to each
 * online revers.staff holder as a chat alert and to the staff-sos webhook embed. The sender then
 * gets a confirmation and a sound. A per-player cooldown, stored as an expiry time in
 * milliseconds, limits how often each player can send one.
 */
package com.renbevel.security.commands;

import com.renbevel.security.ReversSecurity;

import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

public class StaffSosCommand implements CommandExecutor {

    private final ReversSecurity plugin;

    /** Per-player cooldown tracked in memory. */
    private final Map<UUID, Long> cooldowns = new ConcurrentHashMap<>();

    public StaffSosCommand(ReversSecurity plugin) {
        this.plugin = plugin;
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        if (!(sender instanceof Player player)) {
            sender.sendMessage(plugin.getConfigManager().message("commands.staff"));
            return true;
        }

        if (!player.hasPermission("revers.staff")) {
            player.sendMessage(plugin.getConfigManager().message("general.no-permission"));
            return true;
        }

        if (args.length == 0) {
            player.sendMessage(plugin.getConfigManager().message("staff-sos.usage"));
            return true;
        }

        long cooldownSeconds = plugin.getSettings().getStaffSosCooldownSeconds();
        // A cooldown of zero or less turns the limit off entirely: nothing is checked here and
        // nothing is stored below.
        if (cooldownSeconds > 0) {
            // With a 30-second cooldown and an SOS sent 12,400 ms ago, 17,600 ms remain and the
            // message shows 17.
            long remaining = cooldowns.getOrDefault(player.getUniqueId(), 0L) - System.currentTimeMillis();
            if (remaining > 0) {
                player.sendMessage(plugin.getConfigManager().message("staff-sos.cooldown")
                        .replace("{seconds}", String.valueOf(remaining / 1000)));
                return true;
            }
        }

        String reason = String.join(" ", args);
        Map<String, String> placeholders = Map.of(
                "player", player.getName(),
                "reason", reason,
                "time", LocalTime.now().format(DateTimeFormatter.ofPattern("HH:mm:ss"))
        );

        // Alert all online staff via chat
        String alert = plugin.getConfigManager().message("staff-sos.alert-chat", placeholders);
        plugin.getServer().getOnlinePlayers().stream()
                .filter(p -> p.hasPermission("revers.staff"))
                .forEach(p -> p.sendMessage(alert));

        // Dispatch webhook
        plugin.getWebhookManager().sendConfiguredEmbed("staff-sos", placeholders);

        // Stored only after a successful send, so calls rejected for missing arguments or an
        // active cooldown never extend it.
        if (cooldownSeconds > 0) {
            cooldowns.put(player.getUniqueId(), System.currentTimeMillis() + cooldownSeconds * 1000L);
        }

        player.sendMessage(plugin.getConfigManager().message("staff-sos.sent"));
        plugin.getSoundManager().playSos(player);
        return true;
    }
}
