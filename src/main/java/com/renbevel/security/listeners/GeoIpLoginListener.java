/*
 * Screens connecting players by the GeoIP lookup of their address before they join. LOWEST
 * priority runs it ahead of other handlers of this asynchronous pre-login event.
 */
package com.renbevel.security.listeners;

import com.renbevel.security.ReversSecurity;
import com.renbevel.security.manager.GeoIpManager;

import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.player.AsyncPlayerPreLoginEvent;

public class GeoIpLoginListener implements Listener {

    private final ReversSecurity plugin;

    public GeoIpLoginListener(ReversSecurity plugin) {
        this.plugin = plugin;
    }

    @EventHandler(priority = EventPriority.LOWEST)
    public void onAsyncPreLogin(AsyncPlayerPreLoginEvent event) {
        if (!plugin.getSettings().isSecurityModuleEnabled() || !plugin.getSettings().isGeoIpEnabled()) return;

        String ip = event.getAddress().getHostAddress();
        GeoIpManager.GeoIpResult result = plugin.getGeoIpManager().lookup(ip);

        // A failed lookup refuses the login only when block-on-failure is set; otherwise the
        // player is let through without the country or VPN tests.
        if (!result.success()) {
            if (plugin.getSettings().isGeoIpBlockOnFailure()) {
                event.disallow(AsyncPlayerPreLoginEvent.Result.KICK_OTHER,
                        plugin.getConfigManager().message("security.geoip-unavailable"));
            }
            return;
        }
        if (!plugin.getGeoIpManager().isCountryAllowed(result.countryCode())) {
            event.disallow(AsyncPlayerPreLoginEvent.Result.KICK_OTHER,
                    plugin.getConfigManager().message("security.country-blocked"));
            return;
        }
        // The VPN or proxy flag refuses the login only when VPN blocking is enabled.
        if (result.vpnOrProxy() && plugin.getSettings().isGeoIpBlockVpn()) {
            event.disallow(AsyncPlayerPreLoginEvent.Result.KICK_OTHER,
                    plugin.getConfigManager().message("security.vpn-blocked"));
        }
    }
}
