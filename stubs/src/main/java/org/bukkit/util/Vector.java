// Stand-in for the Paper/Bukkit API: a mutable 3D vector.
package org.bukkit.util;

import org.bukkit.Location;
import org.bukkit.World;

/**
 * Without Bukkit's equals and hashCode, two vectors here compare by identity, not by coordinates.
 */
public class Vector {
    private double x, y, z;

    public Vector(double x, double y, double z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public double getX() { return x; }
    public double getY() { return y; }
    public double getZ() { return z; }
    public double length() { return Math.sqrt(dot(this)); }
    public double dot(Vector o) { return x * o.x + y * o.y + z * o.z; }

    public Vector subtract(Vector o) {
        x -= o.x;
        y -= o.y;
        z -= o.z;
        return this;
    }

    public Vector normalize() {
        double l = length();
        x /= l;
        y /= l;
        z /= l;
        return this;
    }

    public Location toLocation(World world) { return new Location(world, x, y, z); }
}
