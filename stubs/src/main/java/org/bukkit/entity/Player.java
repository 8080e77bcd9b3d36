// Stand-in for the Paper/Bukkit API: an online player.
package org.bukkit.entity;

import java.net.InetSocketAddress;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import org.bukkit.*;
import org.bukkit.command.CommandSender;
import org.bukkit.plugin.Plugin;
import standin.StandInServer;

/**
 * Prints messages, titles and sounds to the console instead of sending them to a client.
 */
public class Player extends HumanEntity implements CommandSender, OfflinePlayer {
    private final InetSocketAddress address;
    private final boolean playedBefore;
    private final Set<UUID> hidden = ConcurrentHashMap.newKeySet();
    private volatile boolean online = true;
    private boolean allowFlight, flying;
    private float flySpeed = 0.1f;

    public Player(StandInServer server, String name, UUID id, Location location, InetSocketAddress address, boolean playedBefore) {
        super(server, name, id, location);
        this.address = address;
        this.playedBefore = playedBefore;
    }

    @Override
    public void sendMessage(String message) { server.print("[" + getName() + "] " + message); }
    @Override
    public boolean hasPermission(String permission) { return server.hasPermission(this, permission); }
    @Override
    public boolean isOnline() { return online; }
    /** Called by the server when the player leaves. */
    public void setOffline() { online = false; }
    @Override
    public boolean hasPlayedBefore() { return playedBefore; }
    @Override
    public Player getPlayer() { return online ? this : null; }
    public InetSocketAddress getAddress() { return address; }
    public int getPing() { return 0; }
    public boolean getAllowFlight() { return allowFlight; }
    public boolean isFlying() { return flying; }
    public void setFlying(boolean value) { flying = value; }
    public float getFlySpeed() { return flySpeed; }
    public void setFlySpeed(float value) { flySpeed = value; }

    public void setAllowFlight(boolean value) {
        allowFlight = value;
        if (!value) flying = false;
    }

    /** True when the block below the feet is solid and the feet are within 0.01 of its top. */
    public boolean isOnGround() {
        Location l = getLocation();
        // Worked out from the position, unlike Paper, which keeps the client's flag: at y 64.5 on
        // a slab it gives false.
        double top = Math.round(l.getY());
        return Math.abs(l.getY() - top) < 0.01 && getWorld().getType(l.getBlockX(), (int) top - 1, l.getBlockZ()).isSolid();
    }

    public void kickPlayer(String reason) {
        server.print("[" + getName() + " kicked] " + reason);
        server.quit(this);
    }

    /**
     * Ignores the plug-in, so one showPlayer undoes hides by all plug-ins, unlike Bukkit.
     */
    public void hidePlayer(Plugin plugin, Player other) {
        if (hidden.add(other.getUniqueId())) server.print("[" + getName() + " hides] " + other.getName());
    }

    public void showPlayer(Plugin plugin, Player other) {
        if (hidden.remove(other.getUniqueId())) server.print("[" + getName() + " shows] " + other.getName());
    }

    public boolean canSee(Player other) { return !hidden.contains(other.getUniqueId()); }

    public void sendTitle(String title, String subtitle, int fadeIn, int stay, int fadeOut) {
        server.print("[" + getName() + " title] " + (title == null ? "" : title) + " | " + (subtitle == null ? "" : subtitle));
    }

    public void playSound(Location location, Sound sound, float volume, float pitch) {
        server.print("[" + getName() + " sound] " + sound.name());
    }
}
