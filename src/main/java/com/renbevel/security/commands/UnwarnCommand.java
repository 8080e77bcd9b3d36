/*
 * Handles the unwarn command for senders with revers.admin. It resolves the named player, then
 * removes either one warning by numeric id or the player's latest warning, depending on the second
 * argument. Both paths call the warning manager, which returns a future of a success flag. The
 * callback reports the result to the sender and, if the player is online, to the player.
 */
package com.renbevel.security.commands;

import com.renbevel.security.ReversSecurity;

import org.bukkit.Bukkit;
import org.bukkit.OfflinePlayer;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

public class UnwarnCommand implements CommandExecutor {

    private final ReversSecurity plugin;

    public UnwarnCommand(ReversSecurity plugin) {
        this.plugin = plugin;
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        // Permission is checked before the arguments, so a sender without revers.admin always gets
        // no-permission. Returning true in every branch stops Bukkit from printing the command's
        // own usage text.
        if (!sender.hasPermission("revers.admin")) {
            sender.sendMessage(plugin.getConfigManager().message("general.no-permission"));
            return true;
        }

        if (args.length < 1) {
            sender.sendMessage(plugin.getConfigManager().message("warnings.unwarn-usage"));
            return true;
        }

        String targetName = args[0];
        OfflinePlayer target = Bukkit.getOfflinePlayer(targetName);

        // A name counts as known if the server has seen that player before or the player is online
        // now.
        if (!target.hasPlayedBefore() && !target.isOnline()) {
            sender.sendMessage(plugin.getConfigManager().message("general.player-not-found"));
            return true;
        }

        // Console and other non-player senders appear as Console in the message the player
        // receives.
        String staffName = sender instanceof Player player ? player.getName() : "Console";

        if (args.length >= 2) {
            // The second argument is parsed as an integer first, so 3 removes warning id 3. If
            // parsing fails, last or última in any case removes the latest warning, and any other
            // text gives invalid-id.
            try {
                int warningId = Integer.parseInt(args[1]);
                removeWarningById(sender, target, warningId, staffName);
            } catch (NumberFormatException e) {
                if (args[1].equalsIgnoreCase("última") || args[1].equalsIgnoreCase("last")) {
                    removeLastWarning(sender, target, staffName);
                } else {
                    sender.sendMessage(plugin.getConfigManager().message("warnings.invalid-id"));
                }
            }
        } else {
            removeLastWarning(sender, target, staffName);
        }

        return true;
    }

    private void removeWarningById(CommandSender sender, OfflinePlayer target, int warningId, String staffName) {
        // Messages are sent from the callback when the removal future completes. A false result
        // means no warning with that id was removed.
        plugin.getWarningManager().removeWarning(target.getUniqueId(), warningId).thenAccept(success -> {
            if (success) {
                sender.sendMessage(plugin.getConfigManager().message("warnings.unwarn-success-id")
                    .replace("{player}", target.getName())
                    .replace("{id}", String.valueOf(warningId)));

                if (target.isOnline()) {
                    target.getPlayer().sendMessage(plugin.getConfigManager().message("warnings.unwarn-received")
                        .replace("{staff}", staffName)
                        .replace("{id}", String.valueOf(warningId)));
                }
            } else {
                sender.sendMessage(plugin.getConfigManager().message("warnings.unwarn-not-found")
                    .replace("{id}", String.valueOf(warningId)));
            }
        });
    }

    private void removeLastWarning(CommandSender sender, OfflinePlayer target, String staffName) {
        // Here a false result is reported as the player having no warnings to remove.
        plugin.getWarningManager().removeLastWarning(target.getUniqueId()).thenAccept(success -> {
            if (success) {
                sender.sendMessage(plugin.getConfigManager().message("warnings.unwarn-success-last")
                    .replace("{player}", target.getName()));

                if (target.isOnline()) {
                    target.getPlayer().sendMessage(plugin.getConfigManager().message("warnings.unwarn-received-last")
                        .replace("{staff}", staffName));
                }
            } else {
                sender.sendMessage(plugin.getConfigManager().message("warnings.no-warnings-to-remove")
                    .replace("{player}", target.getName()));
            }
        });
    }
}
