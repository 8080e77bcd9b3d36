/*
 * Handles /ban from any sender with revers.staff, console included. It checks that a name was
 * given and that the named player has joined before or is online. It then builds the reason,
 * passes the ban to ModerationManager with the sender's name as staff, and confirms to the sender.
 */
package com.renbevel.security.commands;

import com.renbevel.security.ReversSecurity;

import java.util.Arrays;

import org.bukkit.Bukkit;
import org.bukkit.OfflinePlayer;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;

/**
 * /ban <player> [reason]: permanent name ban. The anti-cheat auto-ban runs it from the console
 * with the reason after the name.
 */
public class BanCommand implements CommandExecutor {

    private final ReversSecurity plugin;

    public BanCommand(ReversSecurity plugin) {
        this.plugin = plugin;
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        if (!sender.hasPermission("revers.staff")) {
            sender.sendMessage(plugin.getConfigManager().message("general.no-permission"));
            return true;
        }

        if (args.length < 1) {
            sender.sendMessage(plugin.getConfigManager().message("commands.ban"));
            return true;
        }

        OfflinePlayer target = Bukkit.getOfflinePlayer(args[0]);
        if (!target.hasPlayedBefore() && !target.isOnline()) {
            sender.sendMessage(plugin.getConfigManager().message("general.player-not-found"));
            return true;
        }

        // Every word after the name is joined with single spaces, so "/ban Steve x-ray use" gives
        // the reason "x-ray use". With no further words, the fixed default text is used.
        String reason = args.length > 1 ? String.join(" ", Arrays.copyOfRange(args, 1, args.length)) : "No especificada";
        // sender.getName() is recorded as the staff name, so a console ban carries the console
        // sender's name.
        plugin.getModerationManager().banPlayer(target, sender.getName(), reason);
        sender.sendMessage(plugin.getConfigManager().message("moderation.ban-success")
                .replace("{player}", target.getName())
                .replace("{reason}", reason));
        return true;
    }
}
