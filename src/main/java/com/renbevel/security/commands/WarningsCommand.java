/*
 * Lists every stored warning of a named player for senders with revers.staff. The warning manager
 * loads the list as a future. Its callback prints a header with the total and one formatted line
 * per warning, showing id, staff, reason, creation date and an active or expired label. A footer
 * then compares the active count to the total.
 */
package com.renbevel.security.commands;

import com.renbevel.security.ReversSecurity;
import com.renbevel.security.manager.WarningManager;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.OfflinePlayer;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;

/**
 * Comando /warnings: Muestra todos los avisos (activos e inactivos) de un jugador
 */
public class WarningsCommand implements CommandExecutor {

    private final ReversSecurity plugin;

    public WarningsCommand(ReversSecurity plugin) {
        this.plugin = plugin;
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        if (!sender.hasPermission("revers.staff")) {
            sender.sendMessage(plugin.getConfigManager().message("general.no-permission"));
            return true;
        }

        // Exactly one argument is required; extra arguments also get the usage message.
        if (args.length != 1) {
            sender.sendMessage(plugin.getConfigManager().message("warnings.warnings-usage"));
            return true;
        }

        String targetName = args[0];
        OfflinePlayer target = Bukkit.getOfflinePlayer(targetName);

        if (!target.hasPlayedBefore() && !target.isOnline()) {
            sender.sendMessage(plugin.getConfigManager().message("general.player-not-found"));
            return true;
        }

        UUID targetUuid = target.getUniqueId();

        plugin.getWarningManager().getWarnings(targetUuid).thenAccept(warnings -> {
            // An empty list stops after the no-warnings line, so neither the header nor the footer
            // is sent.
            if (warnings.isEmpty()) {
                sender.sendMessage(plugin.getConfigManager().message("warnings.no-warnings")
                    .replace("{player}", target.getName()));
                return;
            }

            sender.sendMessage(plugin.getConfigManager().message("warnings.header")
                .replace("{player}", target.getName())
                .replace("{count}", String.valueOf(warnings.size())));

            // One formatter is built per callback and reused in the loop. getCreatedAt is read as
            // epoch milliseconds and shown as day/month/year hour:minute in the server's default
            // time zone.
            SimpleDateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy HH:mm");

            for (WarningManager.Warning warning : warnings) {
                String status = warning.isActive() ? "§aActiva" : "§cExpirada";
                String createdDate = dateFormat.format(new Date(warning.getCreatedAt()));

                String message = plugin.getConfigManager().message("warnings.format")
                    .replace("{id}", String.valueOf(warning.getId()))
                    .replace("{staff}", warning.getStaffName())
                    .replace("{reason}", warning.getReason())
                    .replace("{date}", createdDate)
                    .replace("{status}", status);

                sender.sendMessage(message);
            }

            // Active warnings are counted again over the same list. For example, three warnings
            // with one still active give active 1 and total 3 in the footer.
            int activeCount = (int) warnings.stream().filter(WarningManager.Warning::isActive).count();
            sender.sendMessage(plugin.getConfigManager().message("warnings.footer")
                .replace("{active}", String.valueOf(activeCount))
                .replace("{total}", String.valueOf(warnings.size())));
        });

        return true;
    }
}
