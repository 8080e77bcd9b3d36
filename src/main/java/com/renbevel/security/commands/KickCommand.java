/*
 * Handles /kick from any sender with revers.staff. It needs at least a name and requires that
 * player to be online. It joins the remaining words into a reason, passes the kick to
 * ModerationManager with the sender's name, and confirms to the sender with the player's name and
 * the reason.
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
 * /kick <player> [reason]: disconnects an online player with the kick screen.
 */
public class KickCommand implements CommandExecutor {

    private final ReversSecurity plugin;

    public KickCommand(ReversSecurity plugin) {
        this.plugin = plugin;
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        if (!sender.hasPermission("revers.staff")) {
            sender.sendMessage(plugin.getConfigManager().message("general.no-permission"));
            return true;
        }

        if (args.length < 1) {
            sender.sendMessage(plugin.getConfigManager().message("commands.kick"));
            return true;
        }

        // Only an online player can be kicked.
        OfflinePlayer target = Bukkit.getOfflinePlayer(args[0]);
        // kickPlayer receives the Player object, so getPlayer must also return one; isOnline alone
        // does not give that object.
        if (!target.isOnline() || target.getPlayer() == null) {
            sender.sendMessage(plugin.getConfigManager().message("general.player-not-found"));
            return true;
        }

        // With "/kick Steve spam bots" the reason is "spam bots"; with no words after the name,
        // the fixed default text is used.
        String reason = args.length > 1 ? String.join(" ", Arrays.copyOfRange(args, 1, args.length)) : "No especificada";
        plugin.getModerationManager().kickPlayer(target.getPlayer(), sender.getName(), reason);
        sender.sendMessage(plugin.getConfigManager().message("moderation.kick-success")
                .replace("{player}", target.getName())
                .replace("{reason}", reason));
        return true;
    }
}
