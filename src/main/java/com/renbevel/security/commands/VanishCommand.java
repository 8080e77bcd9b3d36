/*
 * Toggles vanish for a player with revers.vanish. It reads the current state from the staff mode
 * manager and flips it. Every online player without revers.staff then sees a fake leave or join
 * message, depending on the direction. Finally the staff member gets a confirmation and a sound.
 */
package com.renbevel.security.commands;

import com.renbevel.security.ReversSecurity;

import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

public class VanishCommand implements CommandExecutor {

    private final ReversSecurity plugin;

    public VanishCommand(ReversSecurity plugin) {
        this.plugin = plugin;
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        // Only players can vanish; any other sender gets the commands.staff message.
        if (!(sender instanceof Player player)) {
            sender.sendMessage(plugin.getConfigManager().message("commands.staff"));
            return true;
        }

        if (!player.hasPermission("revers.vanish")) {
            player.sendMessage(plugin.getConfigManager().message("general.no-permission"));
            return true;
        }

        boolean isVanished = plugin.getStaffModeManager().isVanished(player.getUniqueId());
        plugin.getStaffModeManager().setVanished(player, !isVanished);

        // isVanished holds the state from before the toggle, so false here means the player has
        // just become vanished and non-staff see the fake leave line.
        if (!isVanished) {
            // ENTRANDO EN VANISH
            // Mensaje falso de salida UNA SOLA VEZ
            String leaveMessage = plugin.getConfigManager().message("staff.vanish-fake-leave")
                .replace("{player}", player.getName());
            plugin.getServer().getOnlinePlayers().stream()
                .filter(p -> !p.hasPermission("revers.staff"))
                .forEach(p -> p.sendMessage(leaveMessage));
            player.sendMessage(plugin.getConfigManager().message("staff.vanish-enabled"));
            plugin.getSoundManager().playVanishOn(player);
        } else {
            // SALIENDO DE VANISH
            // Mensaje falso de entrada UNA SOLA VEZ
            String joinMessage = plugin.getConfigManager().message("staff.vanish-fake-join")
                .replace("{player}", player.getName());
            // Players holding revers.staff are skipped. The toggling player gets the fake line too
            // unless they also hold revers.staff.
            plugin.getServer().getOnlinePlayers().stream()
                .filter(p -> !p.hasPermission("revers.staff"))
                .forEach(p -> p.sendMessage(joinMessage));
            player.sendMessage(plugin.getConfigManager().message("staff.vanish-disabled"));
            plugin.getSoundManager().playVanishOff(player);
        }

        return true;
    }
}
