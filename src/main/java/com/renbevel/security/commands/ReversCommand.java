/*
 * Handles /revers reload for senders with revers.admin. Any other argument list gets the usage
 * message. A reload calls the plugin's reloadPluginConfiguration and confirms only if the plugin
 * is still enabled afterwards.
 */
package com.renbevel.security.commands;

import com.renbevel.security.ReversSecurity;

import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;

/**
 * /revers reload: re-reads every configuration file.
 */
public class ReversCommand implements CommandExecutor {

    private final ReversSecurity plugin;

    public ReversCommand(ReversSecurity plugin) {
        this.plugin = plugin;
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        if (!sender.hasPermission("revers.admin")) {
            sender.sendMessage(plugin.getConfigManager().message("general.no-permission"));
            return true;
        }

        // Exactly one argument is accepted, compared case-insensitively, so "RELOAD" also reloads.
        if (args.length != 1 || !args[0].equalsIgnoreCase("reload")) {
            sender.sendMessage(plugin.getConfigManager().message("commands.revers"));
            return true;
        }

        plugin.reloadPluginConfiguration();
        // A reload that loses the database disables the plugin; the error is in the console.
        if (plugin.isEnabled()) sender.sendMessage(plugin.getConfigManager().message("general.reload-success"));
        return true;
    }
}
