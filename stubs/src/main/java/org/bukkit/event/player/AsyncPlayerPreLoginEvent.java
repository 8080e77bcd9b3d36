// Stand-in for the Paper/Bukkit API: a login about to happen; handlers may refuse it.
package org.bukkit.event.player;

import java.net.InetAddress;
import java.util.UUID;
import org.bukkit.event.Event;

public class AsyncPlayerPreLoginEvent extends Event {
    public enum Result { ALLOWED, KICK_FULL, KICK_BANNED, KICK_WHITELIST, KICK_OTHER }

    private final String name;
    private final InetAddress address;
    private final UUID id;
    private Result result = Result.ALLOWED;
    private String kickMessage = "";

    public AsyncPlayerPreLoginEvent(String name, InetAddress address, UUID id) {
        this.name = name;
        this.address = address;
        this.id = id;
    }

    public String getName() { return name; }
    public InetAddress getAddress() { return address; }
    public UUID getUniqueId() { return id; }
    public Result getLoginResult() { return result; }
    public String getKickMessage() { return kickMessage; }

    /**
     * This is the only way to change the result here; Bukkit also has allow and setters.
     */
    public void disallow(Result result, String message) {
        this.result = result;
        this.kickMessage = message;
    }
}
