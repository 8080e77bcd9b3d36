/*
 * Sends notifications to Discord webhooks. sendConfiguredEmbed looks up the channel's settings and
 * builds a JSON body with a username, an optional avatar and one embed. The embed's title and
 * colour come from the settings and its fields come from the placeholders. The body is posted from
 * an asynchronous scheduler task through one shared HttpClient. A status of 300 or above and any
 * exception are logged as warnings and never reach the caller.
 */
package com.renbevel.security.manager;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.renbevel.security.ReversSecurity;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.util.Map;
import java.util.TreeMap;

/**
 * Posts one Discord embed per call to the webhook configured for a channel.
 */
public class WebhookManager {

    /**
     * Used when the configured colour can't be parsed; 0x8A2BE2 is 9055202 in decimal, the integer
     * form sent in the embed.
     */
    private static final int DEFAULT_COLOR = 0x8A2BE2;

    private final ReversSecurity plugin;
    /**
     * One client serves every post; HttpClient instances are meant to be shared across threads.
     */
    private final HttpClient client = HttpClient.newHttpClient();

    public WebhookManager(ReversSecurity plugin) {
        this.plugin = plugin;
    }

    /**
     * Does nothing for an unknown or disabled channel or a blank URL. Otherwise the embed has one
     * field per placeholder, sorted by name, and is posted on a scheduler thread.
     */
    public void sendConfiguredEmbed(String channel, Map<String, String> placeholders) {
        ConfigSettings.DiscordChannelSettings settings = plugin.getSettings().getDiscordChannel(channel);
        // The channel is skipped without any message when its settings are missing, it is
        // disabled, or its URL is blank.
        if (settings == null || !settings.enabled() || settings.webhookUrl().isBlank()) return;

        JsonArray fields = new JsonArray();
        // TreeMap orders keys naturally, so placeholders given as staff and player appear as
        // player then staff, whatever the caller's map order.
        for (Map.Entry<String, String> entry : new TreeMap<>(placeholders).entrySet()) {
            JsonObject field = new JsonObject();
            field.addProperty("name", entry.getKey());
            field.addProperty("value", entry.getValue());
            // inline true lets Discord place fields side by side instead of one per row.
            field.addProperty("inline", true);
            fields.add(field);
        }
        JsonObject embed = new JsonObject();
        embed.addProperty("title", settings.embedTitle());
        embed.addProperty("color", parseColor(settings.embedColor()));
        embed.add("fields", fields);
        JsonArray embeds = new JsonArray();
        embeds.add(embed);

        JsonObject body = new JsonObject();
        body.addProperty("username", settings.username());
        // avatar_url is left out entirely when blank, rather than sent as an empty value.
        if (!settings.avatarUrl().isBlank()) body.addProperty("avatar_url", settings.avatarUrl());
        body.add("embeds", embeds);

        // The body and URL are built on the calling thread, and only the network send runs on the
        // scheduler thread, so the caller never waits on Discord.
        String url = settings.webhookUrl();
        plugin.getServer().getScheduler().runTaskAsynchronously(plugin, () -> {
            try {
                HttpRequest request = HttpRequest.newBuilder(URI.create(url))
                        .header("Content-Type", "application/json")
                        .POST(HttpRequest.BodyPublishers.ofString(body.toString()))
                        .build();
                // The response body is discarded; only the status code is checked.
                HttpResponse<Void> response = client.send(request, HttpResponse.BodyHandlers.discarding());
                // Any status of 300 or above, such as 404 or 429, is logged once and not retried.
                if (response.statusCode() >= 300) {
                    plugin.getLogger().warning("Webhook " + channel + " respondió con el código " + response.statusCode());
                }
            } catch (Exception exception) {
                plugin.getLogger().warning("No se pudo enviar el webhook " + channel + ": " + exception);
            }
        });
    }

    /** Reads "#RRGGBB", "0xRRGGBB" or a decimal number, the forms ConfigValidator accepts. */
    private static int parseColor(String raw) {
        try {
            // A null value is passed as an empty string, the value is trimmed, and any
            // NumberFormatException from the validator falls back to DEFAULT_COLOR.
            return ConfigValidator.parseColor(raw == null ? "" : raw.trim());
        } catch (NumberFormatException exception) {
            return DEFAULT_COLOR;
        }
    }
}
