/*
 * Handles /unban from any sender with revers.staff. It needs exactly one name and a player who has
 * joined before or is online. It then asks the server's name ban list whether that name is banned
 * and replies not-banned if it isn't. Otherwise ModerationManager lifts the ban and the sender
 * gets a confirmation.
 */
package com.renbevel.security.commands;

import com.renbevel.security.ReversSecurity;

import org.bukkit.BanList;
import org.bukkit.Bukkit;
import org.bukkit.OfflinePlayer;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;

/**
 * /unban <player>: lifts a name ban and deactivates its row.
 */
public class UnbanCommand implements CommandExecutor {

    private final ReversSecurity plugin;

    public UnbanCommand(ReversSecurity plugin) {
        this.plugin = plugin;
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        if (!sender.hasPermission("revers.staff")) {
            sender.sendMessage(plugin.getConfigManager().message("general.no-permission"));
            return true;
        }

        if (args.length != 1) {
            sender.sendMessage(plugin.getConfigManager().message("commands.unban"));
            return true;
        }

        OfflinePlayer target = Bukkit.getOfflinePlayer(args[0]);
        if (!target.hasPlayedBefore() && !target.isOnline()) {
            sender.sendMessage(plugin.getConfigManager().message("general.player-not-found"));
            return true;
        }

        // unbanPlayer reports success for any named player, so the ban list is asked first.
        if (!Bukkit.getBanList(BanList.Type.NAME).isBanned(target.getName())) {
            sender.sendMessage(plugin.getConfigManager().message("moderation.not-banned")
                    .replace("{player}", target.getName()));
            return true;
        }

        // Reached only when the name is on the server's ban list.
        plugin.getModerationManager().unbanPlayer(target);
        sender.sendMessage(plugin.getConfigManager().message("moderation.unban-success")
                .replace("{player}", target.getName()));
        return true;
    }
}
