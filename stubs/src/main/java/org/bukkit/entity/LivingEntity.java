// Stand-in for the Paper/Bukkit API: an entity with health, eyes and potion effects.
package org.bukkit.entity;

import java.util.*;
import java.util.concurrent.ConcurrentHashMap;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.block.Block;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;
import org.bukkit.util.Vector;
import standin.StandInServer;

public class LivingEntity extends Entity {
    private double health = 20;
    private final Map<PotionEffectType, PotionEffect> effects = new ConcurrentHashMap<>();

    public LivingEntity(StandInServer server, String name, UUID id, Location location) {
        super(server, name, id, location);
    }

    public double getHealth() { return health; }
    /**
     * Accepts any value, unlike Bukkit, which throws IllegalArgumentException below 0 or above the
     * maximum.
     */
    public void setHealth(double health) { this.health = health; }
    public double getMaxHealth() { return 20; }
    public Location getEyeLocation() { return getLocation().add(0, 1.62, 0); }

    public boolean addPotionEffect(PotionEffect effect) {
        effects.put(effect.getType(), effect);
        return true;
    }

    public void removePotionEffect(PotionEffectType type) { effects.remove(type); }
    public boolean hasPotionEffect(PotionEffectType type) { return effects.containsKey(type); }

    /** Walks along the look direction until a block not in transparent (null: only AIR) or the distance. */
    public Block getTargetBlock(Set<Material> transparent, int maxDistance) {
        Location eye = getEyeLocation();
        Vector d = eye.getDirection();
        Block last = eye.getBlock();
        // No cap on maxDistance here, unlike Bukkit, which limits it to 120.
        for (double t = 0; t <= maxDistance; t += 0.05) {
            Block b = eye.clone().add(d.getX() * t, d.getY() * t, d.getZ() * t).getBlock();
            if (transparent == null ? b.getType() != Material.AIR : !transparent.contains(b.getType())) return b;
            last = b;
        }
        return last;
    }
}
