/*
 * Handles /alts for a staff player. Console senders, players without revers.staff, a disabled alts
 * module and a wrong argument count each get their own message. Otherwise it resolves the named
 * player and asks DatabaseManager for the accounts linked to that UUID. An empty list is answered
 * in chat; a non-empty one is handed to AltsGui at the first page.
 */
package com.renbevel.security.commands;

import com.renbevel.security.ReversSecurity;
import com.renbevel.security.gui.AltsGui;

import java.util.List;

import org.bukkit.Bukkit;
import org.bukkit.OfflinePlayer;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

/**
 * /alts <player>: opens the GUI of accounts that share the player's last IP.
 */
public class AltsCommand implements CommandExecutor {

    private final ReversSecurity plugin;

    public AltsCommand(ReversSecurity plugin) {
        this.plugin = plugin;
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        // Only a Player can be shown an inventory, so any other sender gets the staff-command
        // message instead.
        if (!(sender instanceof Player player)) {
            sender.sendMessage(plugin.getConfigManager().message("commands.staff"));
            return true;
        }

        if (!player.hasPermission("revers.staff")) {
            player.sendMessage(plugin.getConfigManager().message("general.no-permission"));
            return true;
        }

        if (!plugin.getSettings().isAltsEnabled()) {
            player.sendMessage(plugin.getConfigManager().message("general.module-disabled"));
            return true;
        }

        if (args.length != 1) {
            player.sendMessage(plugin.getConfigManager().message("commands.alts"));
            return true;
        }

        // getOfflinePlayer returns an object even for a name that was never seen, so the check
        // below rejects names that neither joined before nor are online now.
        OfflinePlayer target = Bukkit.getOfflinePlayer(args[0]);
        if (!target.hasPlayedBefore() && !target.isOnline()) {
            player.sendMessage(plugin.getConfigManager().message("general.player-not-found"));
            return true;
        }

        // getName can be null for an offline profile; the typed argument is then used in messages
        // and the GUI title.
        String name = target.getName() != null ? target.getName() : args[0];
        List<String> alts = plugin.getDatabaseManager().getAlts(target.getUniqueId());
        if (alts.isEmpty()) {
            player.sendMessage(plugin.getConfigManager().message("alts.none").replace("{player}", name));
            return true;
        }

        // Page 0 is the first page; AltsGui clamps any page outside the range.
        AltsGui.open(player, name, alts, 0);
        return true;
    }
}
