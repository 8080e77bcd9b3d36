// Stand-in for the Paper/Bukkit API: a flat world (solid below y=64, air above unless set).
package org.bukkit;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import org.bukkit.block.Block;
import org.bukkit.entity.Player;

public class World {
    private final String name;
    private final Map<String, Material> blocks = new ConcurrentHashMap<>();

    public World(String name) { this.name = name; }

    public String getName() { return name; }

    public List<Player> getPlayers() {
        return Bukkit.getOnlinePlayers().stream().filter(p -> p.getWorld() == this).map(p -> (Player) p).toList();
    }

    public Location getSpawnLocation() { return new Location(this, 0.5, 64, 0.5); }

    public Block getBlockAt(int x, int y, int z) { return new Block(this, x, y, z); }

    public Block getBlockAt(Location l) { return getBlockAt(l.getBlockX(), l.getBlockY(), l.getBlockZ()); }

    /**
     * Has no chunks or generator: an unset position gives stone below y 63, grass at 63 and air
     * above.
     */
    public Material getType(int x, int y, int z) {
        return blocks.getOrDefault(x + "," + y + "," + z, y < 63 ? Material.STONE : y == 63 ? Material.GRASS_BLOCK : Material.AIR);
    }

    public void setType(int x, int y, int z, Material type) { blocks.put(x + "," + y + "," + z, type); }
}
