/*
 * Toggles staff mode for a revers.staff holder and hides the change from ordinary players.
 * Entering staff mode broadcasts a fake leave message, and leaving it broadcasts a fake join
 * message; both are shown only to online players without revers.staff. The staff mode manager owns
 * the on/off state and reports the new value from toggleStaffMode. /staff help prints a guide
 * built entirely from config message keys instead of toggling.
 */
package com.renbevel.security.commands;

import com.renbevel.security.ReversSecurity;

import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

public class StaffCommand implements CommandExecutor {

    private final ReversSecurity plugin;

    public StaffCommand(ReversSecurity plugin) {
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

        // /staff help — show comprehensive guide
        if (args.length > 0 && args[0].equalsIgnoreCase("help")) {
            sendStaffHelp(player);
            return true;
        }

        // true means staff mode has just been turned on.
        boolean enabled = plugin.getStaffModeManager().toggleStaffMode(player);
        if (enabled) {
            String leaveMsg = plugin.getConfigManager().message("staff.staff-fake-leave")
                    .replace("{player}", player.getName());
            // Staff are filtered out so they are not told that a colleague left. Other players see
            // the usual leave text, with {player} replaced by the staff member's name.
            plugin.getServer().getOnlinePlayers().stream()
                    .filter(p -> !p.hasPermission("revers.staff"))
                    .forEach(p -> p.sendMessage(leaveMsg));
            player.sendMessage(plugin.getConfigManager().message("staff.staff-mode-enabled"));
        } else {
            String joinMsg = plugin.getConfigManager().message("staff.staff-fake-join")
                    .replace("{player}", player.getName());
            plugin.getServer().getOnlinePlayers().stream()
                    .filter(p -> !p.hasPermission("revers.staff"))
                    .forEach(p -> p.sendMessage(joinMsg));
            player.sendMessage(plugin.getConfigManager().message("staff.staff-mode-disabled"));
        }
        return true;
    }

    /**
     * Blank lines separate the header, command and tool sections; the footer key is sent both
     * after the title and at the very end.
     */
    private void sendStaffHelp(Player player) {
        player.sendMessage(plugin.getConfigManager().message("staff.help-header"));
        player.sendMessage(plugin.getConfigManager().message("staff.help-title"));
        player.sendMessage(plugin.getConfigManager().message("staff.help-footer"));
        player.sendMessage("");
        player.sendMessage(plugin.getConfigManager().message("staff.help-staff"));
        player.sendMessage(plugin.getConfigManager().message("staff.help-vanish"));
        player.sendMessage(plugin.getConfigManager().message("staff.help-staff-help"));
        player.sendMessage(plugin.getConfigManager().message("staff.staff-help-line"));
        player.sendMessage(plugin.getConfigManager().message("staff.staff-help-line2"));
        player.sendMessage("");
        player.sendMessage(plugin.getConfigManager().message("staff.help-tools-title"));
        player.sendMessage(plugin.getConfigManager().message("staff.help-compass"));
        player.sendMessage(plugin.getConfigManager().message("staff.help-stick"));
        player.sendMessage(plugin.getConfigManager().message("staff.help-blazerod"));
        player.sendMessage(plugin.getConfigManager().message("staff.help-book"));
        player.sendMessage(plugin.getConfigManager().message("staff.help-clock"));
        player.sendMessage(plugin.getConfigManager().message("staff.help-netherstar"));
        player.sendMessage(plugin.getConfigManager().message("staff.help-feather"));
        player.sendMessage(plugin.getConfigManager().message("staff.help-redstonetorch"));
        player.sendMessage("");
        player.sendMessage(plugin.getConfigManager().message("staff.help-footer"));
    }
}
