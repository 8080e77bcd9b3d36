/*
 * Handles staff notes through three subcommands that share one permission check. remove works on a
 * numeric note id alone and needs no player. add and list resolve the player first. add stores the
 * joined text with the sender's name through DatabaseManager, while list prints a header with the
 * count and then one formatted line per stored note.
 */
package com.renbevel.security.commands;

import com.renbevel.security.ReversSecurity;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.bukkit.Bukkit;
import org.bukkit.OfflinePlayer;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;

/**
 * /note add <player> <text>, /note list <player> and /note remove <id>: staff notes on a player.
 */
public class NoteCommand implements CommandExecutor {

    private final ReversSecurity plugin;

    public NoteCommand(ReversSecurity plugin) {
        this.plugin = plugin;
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        if (!sender.hasPermission("revers.staff")) {
            sender.sendMessage(plugin.getConfigManager().message("general.no-permission"));
            return true;
        }

        // With fewer than two arguments the action is empty, matches no subcommand and falls
        // through to the usage message, which also guarantees args[1] exists below.
        String action = args.length >= 2 ? args[0].toLowerCase() : "";
        if (action.equals("remove")) {
            try {
                // A non-numeric id such as "abc" throws NumberFormatException and gets the
                // invalid-id message instead.
                int id = Integer.parseInt(args[1]);
                plugin.getDatabaseManager().deletePlayerNote(id);
                sender.sendMessage(plugin.getConfigManager().message("notes.removed").replace("{id}", String.valueOf(id)));
            } catch (NumberFormatException exception) {
                sender.sendMessage(plugin.getConfigManager().message("notes.invalid-id"));
            }
            return true;
        }

        // list passes with any count of two or more arguments, and add only when text follows the
        // name, so "/note add Steve" gets the usage message.
        if (!(action.equals("list") || (action.equals("add") && args.length >= 3))) {
            sender.sendMessage(plugin.getConfigManager().message("commands.note"));
            return true;
        }

        OfflinePlayer target = Bukkit.getOfflinePlayer(args[1]);
        if (!target.hasPlayedBefore() && !target.isOnline()) {
            sender.sendMessage(plugin.getConfigManager().message("general.player-not-found"));
            return true;
        }
        // getName can be null for an offline profile; the typed name is then used in replies.
        String name = target.getName() != null ? target.getName() : args[1];

        if (action.equals("add")) {
            // The note text is every word after the player name, joined with single spaces.
            String text = String.join(" ", Arrays.copyOfRange(args, 2, args.length));
            plugin.getDatabaseManager().addPlayerNote(target.getUniqueId(), sender.getName(), text);
            sender.sendMessage(plugin.getConfigManager().message("notes.added").replace("{player}", name));
            return true;
        }

        // Each note is a map of strings; the keys read below are id, staff, created_at and note.
        List<Map<String, String>> notes = plugin.getDatabaseManager().getPlayerNotes(target.getUniqueId());
        if (notes.isEmpty()) {
            sender.sendMessage(plugin.getConfigManager().message("notes.none").replace("{player}", name));
            return true;
        }
        sender.sendMessage(plugin.getConfigManager().message("notes.header")
                .replace("{player}", name)
                .replace("{count}", String.valueOf(notes.size())));
        // The pattern formats in the JVM's default time zone, and created_at is read as epoch
        // milliseconds by new Date(long).
        SimpleDateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy HH:mm");
        for (Map<String, String> note : notes) {
            // Each placeholder is filled from the same note map, so one line per note follows the
            // header in the order the database returned them.
            sender.sendMessage(plugin.getConfigManager().message("notes.format")
                    .replace("{id}", note.get("id"))
                    .replace("{staff}", note.get("staff"))
                    .replace("{date}", dateFormat.format(new Date(Long.parseLong(note.get("created_at")))))
                    .replace("{note}", note.get("note")));
        }
        return true;
    }
}
