/*
 * Tracks ore blocks that players placed, so mining them is not counted, and counts natural ore
 * mined per player and ore type within a sliding time window. Placed positions are held in memory
 * as world:x:y:z strings and saved to and loaded from the "placed-ores" list in oredata.yml. Each
 * mined timestamp list is trimmed on every new record.
 */
package com.renbevel.security.manager;

import com.renbevel.security.ReversSecurity;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.bukkit.Location;
import org.bukkit.configuration.file.FileConfiguration;

public class OreAlertManager {

    public record OreResult(boolean thresholdReached, int amount) {}

    private final ReversSecurity plugin;
    /**
     * Holds keys such as "world:10:64:-5" as produced by serialize.
     */
    private final Set<String> placedOreBlocks = ConcurrentHashMap.newKeySet();
    private final Map<UUID, Map<String, LinkedList<Long>>> minedOreTimeline = new ConcurrentHashMap<>();

    public OreAlertManager(ReversSecurity plugin) {
        this.plugin = plugin;
    }

    public void loadPlacedBlocks() {
        placedOreBlocks.clear();
        FileConfiguration oreData = plugin.getConfigManager().getConfig("oredata.yml");
        List<String> serialized = oreData.getStringList("placed-ores");
        placedOreBlocks.addAll(serialized);
    }

    public void savePlacedBlocks() {
        FileConfiguration oreData = plugin.getConfigManager().getConfig("oredata.yml");
        oreData.set("placed-ores", new LinkedList<>(placedOreBlocks));
        plugin.getConfigManager().save("oredata.yml");
    }

    public void trackPlacedOre(Location location) {
        placedOreBlocks.add(serialize(location));
    }

    /**
     * Returns true once for a tracked placed block and forgets it, so a later block at the same
     * spot counts as natural.
     */
    public boolean consumeIfPlaced(Location location) {
        return placedOreBlocks.remove(serialize(location));
    }

    /**
     * Adds the current time, then drops timestamps older than the window, counting this mine as
     * well. With threshold 5 and window 60000, the fifth mine of one ore type within 60 seconds
     * returns thresholdReached true; an entry exactly windowMillis old is still kept.
     */
    public OreResult recordNaturalMine(UUID uuid, String oreType, int threshold, long windowMillis) {
        Map<String, LinkedList<Long>> playerData = minedOreTimeline.computeIfAbsent(uuid, key -> new HashMap<>());
        LinkedList<Long> timestamps = playerData.computeIfAbsent(oreType, key -> new LinkedList<>());

        long now = System.currentTimeMillis();
        timestamps.add(now);

        while (!timestamps.isEmpty() && (now - timestamps.getFirst()) > windowMillis) {
            timestamps.removeFirst();
        }

        int currentAmount = timestamps.size();
        return new OreResult(currentAmount >= threshold, currentAmount);
    }

    private String serialize(Location location) {
        return location.getWorld().getName() + ":" + location.getBlockX() + ":" + location.getBlockY() + ":" + location.getBlockZ();
    }
}
