package com.renbevel.security.utils;

import org.bukkit.ChatColor;

/**
 * Translates '&' colour codes into Minecraft section-sign codes.
 */
public final class ColorUtil {

    private ColorUtil() {
    }

    public static String colorize(String text) {
        return ChatColor.translateAlternateColorCodes('&', text);
    }
}
