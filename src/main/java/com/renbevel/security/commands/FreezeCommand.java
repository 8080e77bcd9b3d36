/*
 * Toggles a freeze on an online player. Using it on a frozen player lifts the freeze. Otherwise
 * the player is frozen through ModerationManager and told by message, sound and title. When the
 * configured auto-unfreeze time is positive, a delayed task lifts the freeze later, but only if
 * the same freeze record is still stored. Manual and timed lifts both go through the private
 * unfreeze helper, so the player's feedback is the same either way.
 */
package com.renbevel.security.commands;

import com.renbevel.security.ReversSecurity;
import com.renbevel.security.manager.ModerationManager;
import com.renbevel.security.utils.ColorUtil;

import java.util.Arrays;

import org.bukkit.Bukkit;
import org.bukkit.OfflinePlayer;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

/**
 * /freeze <player> [reason]: freezes an online player, or unfreezes one already frozen, the same
 * way as the staff stick in StaffToolListener.
 */
public class FreezeCommand implements CommandExecutor {

    private final ReversSecurity plugin;

    public FreezeCommand(ReversSecurity plugin) {
        this.plugin = plugin;
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        if (!sender.hasPermission("revers.staff")) {
            sender.sendMessage(plugin.getConfigManager().message("general.no-permission"));
            return true;
        }

        if (args.length < 1) {
            sender.sendMessage(plugin.getConfigManager().message("commands.freeze"));
            return true;
        }

        // Only an online player can be frozen. getPlayer gives null for an offline one, so both
        // checks together guard every later call on target.
        OfflinePlayer offline = Bukkit.getOfflinePlayer(args[0]);
        Player target = offline.getPlayer();
        if (!offline.isOnline() || target == null) {
            sender.sendMessage(plugin.getConfigManager().message("general.player-not-found"));
            return true;
        }

        ModerationManager moderation = plugin.getModerationManager();
        // A frozen target is unfrozen instead, so the command works as a toggle and any reason
        // words are ignored on this path.
        if (moderation.isFrozen(target.getUniqueId())) {
            unfreeze(target);
            sender.sendMessage(plugin.getConfigManager().message("moderation.freeze-disabled").replace("{player}", target.getName()));
            return true;
        }

        String reason = args.length > 1 ? String.join(" ", Arrays.copyOfRange(args, 1, args.length)) : "No especificada";
        moderation.freezePlayer(target, sender.getName(), reason);
        sender.sendMessage(plugin.getConfigManager().message("moderation.freeze-enabled").replace("{player}", target.getName()));
        target.sendMessage(plugin.getConfigManager().message("moderation.you-frozen"));
        plugin.getSoundManager().playFreeze(target);
        // The title fades in over 10 ticks, stays 70 and fades out over 20, which is 100 ticks or
        // about five seconds at 20 ticks a second.
        target.sendTitle(ColorUtil.colorize(plugin.getConfigManager().message("moderation.freeze-title")), ColorUtil.colorize(plugin.getConfigManager().message("moderation.freeze-subtitle")), 10, 70, 20);

        // Zero or a negative value turns the timed lift off.
        int autoUnfreezeSeconds = plugin.getSettings().getModerationAutoUnfreezeSeconds();
        if (autoUnfreezeSeconds > 0) {
            // The freeze info identifies this freeze: if it was lifted (or lifted and made again)
            // in the meantime, the task leaves the player alone.
            ModerationManager.FreezeInfo info = moderation.getFreezeInfo(target.getUniqueId());
            // Seconds become ticks at 20 per second, so 300 seconds schedules the task 6000 ticks
            // later.
            plugin.getServer().getScheduler().runTaskLater(plugin, () -> {
                // == compares identity, so the task acts only when the stored object is the very
                // one captured when this freeze was made.
                if (moderation.getFreezeInfo(target.getUniqueId()) == info) unfreeze(target);
            }, autoUnfreezeSeconds * 20L);
        }
        return true;
    }

    /**
     * Lifts the freeze and gives the player the unfreeze message and sound; the caller sends any
     * message to staff.
     */
    private void unfreeze(Player target) {
        plugin.getModerationManager().unfreezePlayer(target);
        target.sendMessage(plugin.getConfigManager().message("moderation.you-unfrozen"));
        plugin.getSoundManager().playUnfreeze(target);
    }
}
