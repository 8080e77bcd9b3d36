// Stand-in for the Paper/Bukkit API: the materials the plug-in and the flat world use.
package org.bukkit;

import java.util.Locale;

public enum Material {
    AIR, WATER, LAVA, REDSTONE_TORCH,
    // solid blocks: STONE .. PLAYER_HEAD
    STONE, GRASS_BLOCK, DIAMOND_ORE, DEEPSLATE_DIAMOND_ORE, EMERALD_ORE, DEEPSLATE_EMERALD_ORE, GOLD_ORE,
    DEEPSLATE_GOLD_ORE, ANCIENT_DEBRIS, PACKED_ICE, BARRIER, IRON_DOOR, RED_STAINED_GLASS_PANE,
    GRAY_STAINED_GLASS_PANE, PLAYER_HEAD,
    // items
    ARROW, BOOK, PAPER, NAME_TAG, STICK, BLAZE_ROD, CLOCK, COMPASS, NETHER_STAR, FEATHER;

    public boolean isSolid() { return compareTo(STONE) >= 0 && compareTo(PLAYER_HEAD) <= 0; }

    public static Material matchMaterial(String name) {
        String n = name.trim().toUpperCase(Locale.ROOT).replaceFirst("^MINECRAFT:", "").replaceAll("[ -]+", "_");
        try {
            return valueOf(n);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }
}
