/*
 * Shows a one-screen summary of a named player for senders with revers.staff. Ping, health, food,
 * game mode, world and coordinates come from the online Player, and each stays --- while the
 * player is offline. Mute, freeze and active-warning state come from the moderation and warning
 * managers. The database manager supplies sanction, warning and note history as lists of string
 * maps. The output is a header, status, sanctions, note count, the first ban and first mute rows
 * if present, and a footer.
 */
package com.renbevel.security.commands;

import com.renbevel.security.ReversSecurity;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.OfflinePlayer;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

/**
 * Comando /whois: Muestra TODA la información de un jugador en UNA sola pantalla
 */
public class WhoisCommand implements CommandExecutor {

    private final ReversSecurity plugin;

    public WhoisCommand(ReversSecurity plugin) {
        this.plugin = plugin;
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        if (!sender.hasPermission("revers.staff")) {
            sender.sendMessage(plugin.getConfigManager().message("general.no-permission"));
            return true;
        }

        if (args.length < 1) {
            sender.sendMessage(plugin.getConfigManager().message("commands.whois"));
            return true;
        }

        String targetName = args[0];
        OfflinePlayer target = Bukkit.getOfflinePlayer(targetName);

        if (!target.hasPlayedBefore() && !target.isOnline()) {
            sender.sendMessage(plugin.getConfigManager().message("general.player-not-found"));
            return true;
        }

        UUID uuid = target.getUniqueId();
        // The typed name is shown when getName returns null.
        String name = target.getName() != null ? target.getName() : targetName;

        // === INFO GENERAL ===
        String status;
        String gamemode = "---";
        String world = "---";
        String coords = "---";
        String ping = "---";
        String health = "---";
        String food = "---";

        Player online = target.getPlayer();
        // getPlayer gives null for an offline player, so both checks guard the live fields and the
        // offline branch leaves them as ---.
        if (target.isOnline() && online != null) {
            status = plugin.getConfigManager().message("whois.online");
            gamemode = online.getGameMode().name();
            world = online.getWorld().getName();
            // Coordinates are rounded to whole blocks, so an x of 10.6 prints as 11.
            coords = String.format("%.0f, %.0f, %.0f", online.getLocation().getX(), online.getLocation().getY(), online.getLocation().getZ());
            ping = String.valueOf(online.getPing());
            // Health shows one decimal, and the max health is appended as a plain double, giving
            // for example 14.5/20.0.
            health = String.format("%.1f", online.getHealth()) + "/" + online.getMaxHealth();
            food = String.valueOf(online.getFoodLevel()) + "/20";
        } else {
            status = plugin.getConfigManager().message("whois.offline");
        }

        // === SANCIONES ===
        boolean muted = plugin.getModerationManager().isMuted(uuid);
        boolean frozen = plugin.getModerationManager().isFrozen(uuid);
        int warnings = plugin.getWarningManager().getActiveWarningCount(uuid);

        // === OBTENER HISTORIAL DE SANCIONES ===
        List<Map<String, String>> bans = plugin.getDatabaseManager().getPlayerSanctions(uuid, "BAN");
        List<Map<String, String>> mutes = plugin.getDatabaseManager().getPlayerSanctions(uuid, "MUTE");
        List<Map<String, String>> kicks = plugin.getDatabaseManager().getPlayerSanctions(uuid, "KICK");
        List<Map<String, String>> warns = plugin.getDatabaseManager().getPlayerWarnings(uuid);
        List<Map<String, String>> notes = plugin.getDatabaseManager().getPlayerNotes(uuid);

        // Bans, mutes, kicks and warning rows are added together, so 1 ban, 2 mutes, 0 kicks and 3
        // warnings give 6. Notes are not included.
        String totalSanctions = String.valueOf(bans.size() + mutes.size() + kicks.size() + warns.size());

        // === ENVIAR TODO ===
        sender.sendMessage(plugin.getConfigManager().message("whois.header")
            .replace("{player}", name)
            .replace("{uuid}", uuid.toString()));

        sender.sendMessage(plugin.getConfigManager().message("whois.status")
            .replace("{status}", status)
            .replace("{ping}", ping)
            .replace("{health}", health)
            .replace("{food}", food)
            .replace("{gamemode}", gamemode)
            .replace("{world}", world)
            .replace("{coords}", coords));

        sender.sendMessage(plugin.getConfigManager().message("whois.sanctions")
            .replace("{muted}", muted ? "§cSí" : "§aNo")
            .replace("{frozen}", frozen ? "§cSí" : "§aNo")
            .replace("{warnings}", String.valueOf(warnings))
            .replace("{total}", totalSanctions));

        sender.sendMessage(plugin.getConfigManager().message("whois.notes-count")
            .replace("{notes}", String.valueOf(notes.size())));

        // Mostrar último baneo si hay
        Map<String, String> latestBan = bans.isEmpty() ? null : bans.get(0);
        if (latestBan != null) {
            // A missing created_at falls back to 0 and is read as epoch milliseconds. Only an
            // active value of exactly "1" is labelled active; any other value or none shows
            // inactive.
            long createdAt = Long.parseLong(latestBan.getOrDefault("created_at", "0"));
            String date = new SimpleDateFormat("dd/MM/yyyy HH:mm").format(new Date(createdAt));
            String activeStatus = "1".equals(latestBan.get("active")) ? "§aActivo" : "§7Inactivo";
            sender.sendMessage(plugin.getConfigManager().message("whois.last-ban")
                .replace("{reason}", latestBan.getOrDefault("reason", "-"))
                .replace("{staff}", latestBan.getOrDefault("staff", "-"))
                .replace("{date}", date)
                .replace("{status}", activeStatus));
        }

        // Mostrar último muteo si hay
        Map<String, String> latestMute = mutes.isEmpty() ? null : mutes.get(0);
        // The first mute row goes through the same date parsing and active check as the ban block
        // above.
        if (latestMute != null) {
            long createdAt = Long.parseLong(latestMute.getOrDefault("created_at", "0"));
            String date = new SimpleDateFormat("dd/MM/yyyy HH:mm").format(new Date(createdAt));
            String activeStatus = "1".equals(latestMute.get("active")) ? "§aActivo" : "§7Inactivo";
            sender.sendMessage(plugin.getConfigManager().message("whois.last-mute")
                .replace("{reason}", latestMute.getOrDefault("reason", "-"))
                .replace("{staff}", latestMute.getOrDefault("staff", "-"))
                .replace("{date}", date)
                .replace("{status}", activeStatus));
        }

        // The footer is sent whether or not any ban or mute rows exist.
        sender.sendMessage(plugin.getConfigManager().message("whois.footer"));
        return true;
    }
}
