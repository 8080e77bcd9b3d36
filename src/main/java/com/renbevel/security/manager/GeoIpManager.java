/*
 * Looks up an IP's country, and whether it is a proxy or hosting address, through a public JSON
 * Geo-IP HTTP service. It also decides whether a country code passes the whitelist or blacklist in
 * countries.yml. lookup blocks the calling thread for up to the connect and request timeouts and
 * folds I/O errors into a failed GeoIpResult. isCountryAllowed fetches the lists from the config
 * manager on each call.
 */
package com.renbevel.security.manager;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.renbevel.security.ReversSecurity;

import java.io.IOException;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.time.Duration;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class GeoIpManager {

    private final ReversSecurity plugin;
    /**
     * One client is reused for every lookup, with a 5-second connect timeout.
     */
    private final HttpClient client;

    /**
     * A failed result still reports UNKNOWN and vpnOrProxy false, so callers must check success
     * before trusting the other fields.
     */
    public record GeoIpResult(boolean success, String countryCode, boolean vpnOrProxy, String reason) {
        public static GeoIpResult success(String countryCode, boolean vpnOrProxy) {
            return new GeoIpResult(true, countryCode, vpnOrProxy, "");
        }

        public static GeoIpResult failed(String reason) {
            return new GeoIpResult(false, "UNKNOWN", false, reason);
        }
    }

    public GeoIpManager(ReversSecurity plugin) {
        this.plugin = plugin;
        this.client = HttpClient.newBuilder()
                .connectTimeout(Duration.ofSeconds(5))
                .build();
    }

    public GeoIpResult lookup(String ip) {
        try {
            // The fields parameter limits the JSON to the status, message, country, proxy and
            // hosting keys, and the 6-second timeout bounds the wait for the response.
            HttpRequest request = HttpRequest.newBuilder()
                    .uri(URI.create("http://ip-api.com/json/" + ip + "?fields=status,message,countryCode,proxy,hosting"))
                    .timeout(Duration.ofSeconds(6))
                    .GET()
                    .build();

            HttpResponse<String> response = client.send(request, HttpResponse.BodyHandlers.ofString());
            JsonObject json = JsonParser.parseString(response.body()).getAsJsonObject();

            String status = json.get("status").getAsString();
            // Any status other than success becomes a failed result with a fixed reason; the
            // requested message field is not read.
            if (!"success".equalsIgnoreCase(status)) {
                return GeoIpResult.failed("API no disponible");
            }

            String countryCode = json.has("countryCode") ? json.get("countryCode").getAsString() : "UNKNOWN";
            boolean proxy = json.has("proxy") && json.get("proxy").getAsBoolean();
            // Hosting counts as VPN or proxy, so proxy false and hosting true still give
            // vpnOrProxy true.
            boolean hosting = json.has("hosting") && json.get("hosting").getAsBoolean();

            return GeoIpResult.success(countryCode, proxy || hosting);
        } catch (IOException | InterruptedException exception) {
            plugin.getLogger().warning("Error consultando Geo-IP: " + exception.getMessage());
            return GeoIpResult.failed("Error de conexión Geo-IP");
        }
    }

    /**
     * With use-whitelist true, only listed codes pass, so UNKNOWN is rejected unless listed.
     * Otherwise every code passes except those in the blacklist. For example, an entry es matches
     * the code ES because both sides are upper-cased.
     */
    public boolean isCountryAllowed(String countryCode) {
        List<String> whitelist = plugin.getConfigManager().getConfig("countries.yml").getStringList("whitelist");
        List<String> blacklist = plugin.getConfigManager().getConfig("countries.yml").getStringList("blacklist");
        boolean whitelistEnabled = plugin.getConfigManager().getConfig("countries.yml").getBoolean("use-whitelist", false);

        Set<String> normalizedWhitelist = normalize(whitelist);
        Set<String> normalizedBlacklist = normalize(blacklist);
        String normalizedCountry = countryCode.toUpperCase();

        if (whitelistEnabled) {
            return normalizedWhitelist.contains(normalizedCountry);
        }

        return !normalizedBlacklist.contains(normalizedCountry);
    }

    /**
     * Upper-cases each entry; duplicates that differ only in case collapse into one set element.
     */
    private Set<String> normalize(List<String> countries) {
        Set<String> result = new HashSet<>();
        for (String country : countries) {
            result.add(country.toUpperCase());
        }
        return result;
    }
}
