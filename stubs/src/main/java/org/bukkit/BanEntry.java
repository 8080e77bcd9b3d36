// Stand-in for the Paper/Bukkit API: one entry of a ban list.
package org.bukkit;

import java.util.Date;

public class BanEntry {
    private final String reason;
    private final Date expiration;

    public BanEntry(String reason, Date expiration) {
        this.reason = reason;
        this.expiration = expiration;
    }

    public String getReason() { return reason; }
    /** null for a permanent ban. */
    public Date getExpiration() { return expiration; }
}
