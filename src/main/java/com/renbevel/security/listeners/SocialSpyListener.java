/*
 * Sends private-message commands to staff who have social spy turned on. Any command starting with
 * /msg, /tell or /w followed by a space, matched case-insensitively, is sent with the sender's
 * name and the full command text to every other online player who holds revers.staff and has the
 * spy toggle set. The command itself is not cancelled and still runs.
 */
package com.renbevel.security.listeners;

import com.renbevel.security.ReversSecurity;

import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerCommandPreprocessEvent;

public class SocialSpyListener implements Listener {
    private final ReversSecurity plugin;

    public SocialSpyListener(ReversSecurity plugin) {
        this.plugin = plugin;
    }

    @EventHandler
    public void onPrivateMessage(PlayerCommandPreprocessEvent event) {
        String messageRaw = event.getMessage();
        // The lowercase copy is used only for the prefix test, and the relayed text keeps its
        // case. The trailing space in each prefix means "/warp" is not matched, and neither is a
        // bare "/msg" with no arguments.
        String messageLower = messageRaw.toLowerCase();

        // Check if it's a private message command
        if (!(messageLower.startsWith("/msg ") || messageLower.startsWith("/tell ") || messageLower.startsWith("/w ")))
            return;

        Player sender = event.getPlayer();

        // Broadcast to staff with social spy enabled
        plugin.getServer().getOnlinePlayers().stream()
                .filter(p -> !p.getUniqueId().equals(sender.getUniqueId()))
                .filter(p -> p.hasPermission("revers.staff"))
                .filter(p -> plugin.getStaffModeManager().isSocialSpyEnabled(p.getUniqueId()))
                .forEach(staff -> {
                    // {message} receives the whole command, including the slash and the recipient,
                    // such as "/msg Alex hi", and not just the text.
                    staff.sendMessage(plugin.getConfigManager().message("social-spy.format")
                            .replace("{player}", sender.getName())
                            .replace("{message}", messageRaw));
                });
    }
}
