/*
 * Handles /unmute from any sender with revers.staff. It takes exactly one name, accepts only a
 * player who has joined before or is online, and asks ModerationManager to lift the mute, whose
 * boolean result picks the reply.
 */
package com.renbevel.security.commands;

import com.renbevel.security.ReversSecurity;

import org.bukkit.Bukkit;
import org.bukkit.OfflinePlayer;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;

/**
 * /unmute <player>: lifts an active mute.
 */
public class UnmuteCommand implements CommandExecutor {

    private final ReversSecurity plugin;

    public UnmuteCommand(ReversSecurity plugin) {
        this.plugin = plugin;
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        if (!sender.hasPermission("revers.staff")) {
            sender.sendMessage(plugin.getConfigManager().message("general.no-permission"));
            return true;
        }

        if (args.length != 1) {
            sender.sendMessage(plugin.getConfigManager().message("commands.unmute"));
            return true;
        }

        OfflinePlayer target = Bukkit.getOfflinePlayer(args[0]);
        if (!target.hasPlayedBefore() && !target.isOnline()) {
            sender.sendMessage(plugin.getConfigManager().message("general.player-not-found"));
            return true;
        }

        // One call both lifts and reports: a false result gets the not-muted message, and a true
        // one falls through to the success message.
        if (!plugin.getModerationManager().unmutePlayer(target)) {
            sender.sendMessage(plugin.getConfigManager().message("moderation.not-muted")
                    .replace("{player}", target.getName()));
            return true;
        }

        sender.sendMessage(plugin.getConfigManager().message("moderation.unmute-success")
                .replace("{player}", target.getName()));
        return true;
    }
}
