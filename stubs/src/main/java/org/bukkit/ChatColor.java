// Stand-in for the Paper/Bukkit API: colour code helpers.
package org.bukkit;

/**
 * Unlike Bukkit's enum, this has no colour constants, only the two static helpers.
 */
public final class ChatColor {
    private ChatColor() {}

    public static String translateAlternateColorCodes(char alt, String text) {
        char[] c = text.toCharArray();
        for (int i = 0; i < c.length - 1; i++) {
            if (c[i] == alt && "0123456789AaBbCcDdEeFfKkLlMmNnOoRrXx".indexOf(c[i + 1]) >= 0) {
                c[i] = '\u00a7';
                c[i + 1] = Character.toLowerCase(c[i + 1]);
            }
        }
        return new String(c);
    }

    public static String stripColor(String text) {
        return text == null ? null : text.replaceAll("(?i)\u00a7[0-9A-FK-ORX]", "");
    }
}
