/*
 * Handles /warn from any sender with revers.staff while the warnings module is on. It needs a name
 * and at least one word of reason, resolves the player, and hands the warning to WarningManager,
 * which returns a future. All replies are built in that future's callback. A failure gives the
 * sender the failed message. Success shows the active count and the configured threshold to the
 * sender and, if the target is online, to the target along with the warn sound.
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
 * /warn <player> <reason>: adds a warning; WarningManager mutes an online player at the
 * threshold.
 */
public class WarnCommand implements CommandExecutor {

    private final ReversSecurity plugin;

    public WarnCommand(ReversSecurity plugin) {
        this.plugin = plugin;
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        if (!sender.hasPermission("revers.staff")) {
            sender.sendMessage(plugin.getConfigManager().message("general.no-permission"));
            return true;
        }

        if (!plugin.getSettings().isWarningsEnabled()) {
            sender.sendMessage(plugin.getConfigManager().message("general.module-disabled"));
            return true;
        }

        // The reason is required here, so two arguments is the minimum and there is no default
        // reason text.
        if (args.length < 2) {
            sender.sendMessage(plugin.getConfigManager().message("commands.warn"));
            return true;
        }

        OfflinePlayer target = Bukkit.getOfflinePlayer(args[0]);
        if (!target.hasPlayedBefore() && !target.isOnline()) {
            sender.sendMessage(plugin.getConfigManager().message("general.player-not-found"));
            return true;
        }

        // Every word after the name forms the reason, so "/warn Steve spam in chat" gives "spam in
        // chat".
        String reason = String.join(" ", Arrays.copyOfRange(args, 1, args.length));
        String staffName = sender.getName();
        // Replies are sent once the warning is stored, after onCommand has returned.
        plugin.getWarningManager().addWarning(target, staffName, reason).thenAccept(success -> {
            if (!success) {
                sender.sendMessage(plugin.getConfigManager().message("warnings.warn-failed"));
                return;
            }
            // The count is read inside the callback, after addWarning has completed, and shown
            // beside the configured threshold, as in "3" of "5".
            String count = String.valueOf(plugin.getWarningManager().getActiveWarningCount(target.getUniqueId()));
            String threshold = String.valueOf(plugin.getSettings().getWarningThreshold());
            sender.sendMessage(plugin.getConfigManager().message("warnings.warn-success")
                    .replace("{player}", target.getName())
                    .replace("{reason}", reason)
                    .replace("{count}", count)
                    .replace("{threshold}", threshold));

            // The target may have left while the warning was being stored. getPlayer is null for
            // an offline player, so both checks guard the calls below.
            if (target.isOnline() && target.getPlayer() != null) {
                target.getPlayer().sendMessage(plugin.getConfigManager().message("warnings.warn-received")
                        .replace("{staff}", staffName)
                        .replace("{reason}", reason)
                        .replace("{count}", count)
                        .replace("{threshold}", threshold));
                plugin.getSoundManager().playWarn(target.getPlayer());
            }
        });
        return true;
    }
}
