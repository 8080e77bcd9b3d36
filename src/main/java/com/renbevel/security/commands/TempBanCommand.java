/*
 * Handles /tempban from any sender with revers.staff. It needs a name and a duration, and it
 * accepts only a player who has joined before or is online. It turns the duration text into a
 * length through TimeUtil and passes the timed ban to ModerationManager with the sender's name and
 * a reason made from any further words.
 */
package com.renbevel.security.commands;

import com.renbevel.security.ReversSecurity;
import com.renbevel.security.utils.TimeUtil;

import java.util.Arrays;

import org.bukkit.Bukkit;
import org.bukkit.OfflinePlayer;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;

/**
 * /tempban <player> <duration> [reason]: name ban that lapses after the duration.
 */
public class TempBanCommand implements CommandExecutor {

    private final ReversSecurity plugin;

    public TempBanCommand(ReversSecurity plugin) {
        this.plugin = plugin;
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        if (!sender.hasPermission("revers.staff")) {
            sender.sendMessage(plugin.getConfigManager().message("general.no-permission"));
            return true;
        }

        if (args.length < 2) {
            sender.sendMessage(plugin.getConfigManager().message("commands.tempban"));
            return true;
        }

        OfflinePlayer target = Bukkit.getOfflinePlayer(args[0]);
        if (!target.hasPlayedBefore() && !target.isOnline()) {
            sender.sendMessage(plugin.getConfigManager().message("general.player-not-found"));
            return true;
        }

        // A parsed length of zero or below is rejected, and the text as typed is echoed back in
        // the invalid-duration message.
        long duration = TimeUtil.parseDuration(args[1]);
        if (duration <= 0) {
            sender.sendMessage(plugin.getConfigManager().message("moderation.invalid-duration")
                    .replace("{duration}", args[1]));
            return true;
        }

        // Reason words start at index 2 because index 1 holds the duration; "/tempban Steve 7d
        // griefing" gives the reason "griefing".
        String reason = args.length > 2 ? String.join(" ", Arrays.copyOfRange(args, 2, args.length)) : "No especificada";
        plugin.getModerationManager().tempbanPlayer(target, sender.getName(), reason, duration);
        // The confirmation shows the duration as typed, such as "7d", not the parsed value.
        sender.sendMessage(plugin.getConfigManager().message("moderation.tempban-success")
                .replace("{player}", target.getName())
                .replace("{duration}", args[1])
                .replace("{reason}", reason));
        return true;
    }
}
