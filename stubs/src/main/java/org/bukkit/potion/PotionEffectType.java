// Stand-in for the Paper/Bukkit API: the potion effect types the plug-in uses.
package org.bukkit.potion;

public enum PotionEffectType { SLOW, BLINDNESS, INVISIBILITY }
