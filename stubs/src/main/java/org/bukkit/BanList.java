// Stand-in for the Paper/Bukkit API: the name ban list (in memory).
package org.bukkit;

import java.util.*;
import java.util.concurrent.ConcurrentHashMap;

public class BanList {
    public enum Type { NAME }

    private final Map<String, BanEntry> entries = new ConcurrentHashMap<>();

    public BanEntry addBan(String target, String reason, Date expires, String source) {
        BanEntry e = new BanEntry(reason, expires);
        entries.put(target.toLowerCase(Locale.ROOT), e);
        return e;
    }

    public void pardon(String target) { entries.remove(target.toLowerCase(Locale.ROOT)); }

    /** The entry of a ban still in force, or null (a lapsed ban is removed). */
    public BanEntry getBanEntry(String target) {
        String key = target.toLowerCase(Locale.ROOT);
        BanEntry e = entries.get(key);
        if (e != null && e.getExpiration() != null && e.getExpiration().before(new Date())) {
            entries.remove(key);
            return null;
        }
        return e;
    }

    public boolean isBanned(String target) { return getBanEntry(target) != null; }
}
