// Stand-in for the Paper/Bukkit API: an entity with a name, an id and a location.
package org.bukkit.entity;

import java.util.UUID;
import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.util.BoundingBox;
import standin.StandInServer;

public class Entity {
    protected final StandInServer server;
    private final String name;
    private final UUID id;
    private Location location;

    public Entity(StandInServer server, String name, UUID id, Location location) {
        this.server = server;
        this.name = name;
        this.id = id;
        this.location = location.clone();
    }

    public String getName() { return name; }
    public UUID getUniqueId() { return id; }
    public Location getLocation() { return location.clone(); }
    public World getWorld() { return location.getWorld(); }

    public boolean teleport(Location to) {
        location = to.clone();
        return true;
    }

    /** 0.6 wide and 1.8 high, standing on the location. */
    public BoundingBox getBoundingBox() {
        Location l = location;
        return new BoundingBox(l.getX() - 0.3, l.getY(), l.getZ() - 0.3, l.getX() + 0.3, l.getY() + 1.8, l.getZ() + 0.3);
    }
}
