// Stand-in for the Paper/Bukkit API: a block position in a world.
package org.bukkit.block;

import org.bukkit.*;

/**
 * This is a class here, while Bukkit's Block is an interface.
 */
public class Block {
    private final World world;
    private final int x, y, z;

    public Block(World world, int x, int y, int z) {
        this.world = world;
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public World getWorld() { return world; }
    public Material getType() { return world.getType(x, y, z); }
    public void setType(Material type) { world.setType(x, y, z, type); }
    public boolean isLiquid() { return getType() == Material.WATER || getType() == Material.LAVA; }
    public Block getRelative(BlockFace face) { return world.getBlockAt(x + face.getModX(), y + face.getModY(), z + face.getModZ()); }
    public Location getLocation() { return new Location(world, x, y, z); }
}
