/*
 * Lets a player report another online player to staff. After the permission, argument and
 * self-report checks, it enforces a per-reporter cooldown and truncates the reason. It then sends
 * a chat alert to each online revers.staff holder and a configured webhook embed. One placeholder
 * map, with reporter, target, reason and time, feeds both the chat message and the webhook. The
 * cooldown map stores each reporter's expiry time in milliseconds and is written only after a
 * report succeeds, so rejected attempts never start a cooldown.
 */
package com.renbevel.security.commands;

import com.renbevel.security.ReversSecurity;

import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.util.Arrays;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.bukkit.Bukkit;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

public class ReportCommand implements CommandExecutor {

    private final ReversSecurity plugin;

    /** Per-player cooldown tracked in memory. */
    private final Map<UUID, Long> cooldowns = new ConcurrentHashMap<>();

    public ReportCommand(ReversSecurity plugin) {
        this.plugin = plugin;
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        if (!(sender instanceof Player player)) {
            sender.sendMessage(plugin.getConfigManager().message("commands.staff"));
            return true;
        }

        if (!player.hasPermission("revers.report")) {
            player.sendMessage(plugin.getConfigManager().message("general.no-permission"));
            return true;
        }

        // Minimum: target + at least one word of reason
        if (args.length < 2) {
            player.sendMessage(plugin.getConfigManager().message("report.usage"));
            return true;
        }

        // The target must be online; an offline name falls through every strategy in resolvePlayer
        // and yields null.
        Player target = resolvePlayer(args[0]);
        if (target == null) {
            player.sendMessage(plugin.getConfigManager().message("general.player-not-found"));
            return true;
        }

        // Cannot report yourself
        if (target.equals(player)) {
            player.sendMessage(plugin.getConfigManager().message("report.self"));
            return true;
        }

        // Read from the raw config on each use, with 60 as the default, so a changed value applies
        // as soon as the config is reloaded.
        long cooldownSeconds = plugin.getConfig().getLong("modules.report.cooldown-seconds", 60);
        // Expiry minus now: a player with no entry gets 0 minus now, which is negative, so the
        // check passes. With 59,500 ms left, the message shows 59 because integer division drops
        // the fraction.
        long remaining = cooldowns.getOrDefault(player.getUniqueId(), 0L) - System.currentTimeMillis();
        if (remaining > 0) {
            player.sendMessage(plugin.getConfigManager().message("report.cooldown")
                    .replace("{seconds}", String.valueOf(remaining / 1000)));
            return true;
        }

        // Everything after the target name is joined with single spaces.
        String reason = String.join(" ", Arrays.copyOfRange(args, 1, args.length));
        int maxLength = plugin.getSettings().getReportMaxReasonLength();
        // Over-long reasons are cut, not rejected: with a cap of 100, a 130-character reason keeps
        // its first 100 characters.
        if (reason.length() > maxLength) {
            reason = reason.substring(0, maxLength);
        }

        Map<String, String> placeholders = Map.of(
                "reporter", player.getName(),
                "target", target.getName(),
                "reason", reason,
                "time", LocalTime.now().format(DateTimeFormatter.ofPattern("HH:mm:ss"))
        );

        // Alert online staff via chat
        String alert = plugin.getConfigManager().message("report.alert-chat", placeholders);
        plugin.getServer().getOnlinePlayers().stream()
                .filter(p -> p.hasPermission("revers.staff"))
                .forEach(p -> p.sendMessage(alert));

        // Dispatch webhook
        plugin.getWebhookManager().sendConfiguredEmbed("report", placeholders);

        // The cooldown starts only here, after the alert and the webhook, as now plus the
        // configured seconds; a 60-second setting stores now + 60,000 ms.
        cooldowns.put(player.getUniqueId(), System.currentTimeMillis() + cooldownSeconds * 1000L);
        player.sendMessage(plugin.getConfigManager().message("report.success"));
        plugin.getSoundManager().playReport(player);
        return true;
    }

    /**
     * Resolves a username to an online player using three strategies in order:
     * exact match → partial/prefix match → case-insensitive full scan.
     */
    private Player resolvePlayer(String name) {
        Player exact = Bukkit.getPlayerExact(name);
        if (exact != null) return exact;

        // Bukkit.getPlayer matches by name prefix, so a partial name can resolve to a player whose
        // name only starts with it.
        Player partial = Bukkit.getPlayer(name);
        if (partial != null) return partial;

        // The last resort is a case-insensitive comparison against the full name of each online
        // player.
        for (Player online : Bukkit.getOnlinePlayers()) {
            if (online.getName().equalsIgnoreCase(name)) return online;
        }
        return null;
    }
}
