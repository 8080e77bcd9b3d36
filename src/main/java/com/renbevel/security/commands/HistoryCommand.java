/*
 * Handles /history for a staff player while the history module is on. It maps the typed name to a
 * UUID by scanning usernames.yml case-insensitively. When no stored name matches, it falls back to
 * the server's offline-player lookup. It then opens HistoryGui for that UUID on the Bans tab at
 * page 0.
 */
package com.renbevel.security.commands;

import com.renbevel.security.ReversSecurity;
import com.renbevel.security.gui.HistoryGui;

import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.OfflinePlayer;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.entity.Player;

/**
 * /history <player>: opens the history GUI on the Bans tab. The player is found by the names kept
 * in usernames.yml first, then through the server.
 */
public class HistoryCommand implements CommandExecutor {

    private final ReversSecurity plugin;

    public HistoryCommand(ReversSecurity plugin) {
        this.plugin = plugin;
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        if (!(sender instanceof Player player)) {
            sender.sendMessage(plugin.getConfigManager().message("commands.staff"));
            return true;
        }

        if (!player.hasPermission("revers.staff")) {
            player.sendMessage(plugin.getConfigManager().message("general.no-permission"));
            return true;
        }

        if (!plugin.getSettings().isHistoryEnabled()) {
            player.sendMessage(plugin.getConfigManager().message("general.module-disabled"));
            return true;
        }

        if (args.length != 1) {
            player.sendMessage(plugin.getConfigManager().message("commands.history"));
            return true;
        }

        // uuid stays null until a match is found. name starts as the typed argument and is
        // replaced by the stored or server spelling for display.
        UUID uuid = null;
        String name = args[0];
        FileConfiguration usernames = plugin.getConfigManager().getConfig("usernames.yml");
        // Keys are UUID strings with the last known name as value, as ConfigManager.saveUsername
        // writes them; getKeys(false) gives only top-level keys.
        for (String key : usernames.getKeys(false)) {
            // The case-insensitive match lets "steve" find an entry stored as "Steve", whose
            // stored spelling is then shown. The first match ends the scan.
            if (name.equalsIgnoreCase(usernames.getString(key))) {
                uuid = UUID.fromString(key);
                name = usernames.getString(key);
                break;
            }
        }

        // The server lookup runs only when no stored name matched, and it still rejects a name
        // that never joined and isn't online.
        if (uuid == null) {
            OfflinePlayer target = Bukkit.getOfflinePlayer(args[0]);
            if (!target.hasPlayedBefore() && !target.isOnline()) {
                player.sendMessage(plugin.getConfigManager().message("general.player-not-found"));
                return true;
            }
            uuid = target.getUniqueId();
            if (target.getName() != null) name = target.getName();
        }

        HistoryGui.open(plugin, player, uuid, name, "Bans", 0);
        return true;
    }
}
