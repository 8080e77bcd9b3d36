/*
 * Checks loaded settings for database, ore-alert and Discord values that are unusable, and returns
 * readable problem lines instead of throwing. validate gathers every problem in one pass, so a
 * config with three faults yields three lines. logWarnings then writes them to the plugin log, or
 * writes a single info line when the list is empty. The Discord checks read the plugin's current
 * settings rather than the argument, so those settings must be loaded first.
 */
package com.renbevel.security.manager;

import com.renbevel.security.ReversSecurity;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.bukkit.Material;

public class ConfigValidator {

    private final ReversSecurity plugin;

    public ConfigValidator(ReversSecurity plugin) {
        this.plugin = plugin;
    }

    public List<String> validate(ConfigSettings settings) {
        List<String> issues = new ArrayList<>();

        // The type is accepted when it is sqlite in any letter case or the settings report MySQL;
        // any other value, such as postgres, is flagged once.
        if (!"sqlite".equalsIgnoreCase(settings.getDatabaseType()) && !settings.isMysql()) {
            issues.add("database.type inválido. Valores permitidos: sqlite o mysql.");
        }

        // Connection fields are checked only for MySQL, and blank means empty or whitespace-only;
        // the password is not checked.
        if (settings.isMysql()) {
            if (settings.getMysqlHost().isBlank()) {
                issues.add("database.mysql.host está vacío.");
            }
            // The port must be from 1 to 65535, so both 0 and 70000 fail.
            if (settings.getMysqlPort() <= 0 || settings.getMysqlPort() > 65535) {
                issues.add("database.mysql.port fuera de rango (1-65535).");
            }
            if (settings.getMysqlDatabase().isBlank()) {
                issues.add("database.mysql.database está vacío.");
            }
            if (settings.getMysqlUsername().isBlank()) {
                issues.add("database.mysql.username está vacío.");
            }
        }

        if (settings.getOreWindowMinutes() <= 0) {
            issues.add("modules.ore-alert.window-minutes debe ser mayor que 0.");
        }

        if (settings.getOreThresholds().isEmpty()) {
            issues.add("modules.ore-alert.tracked-ores está vacío.");
        } else {
            // Each tracked ore needs a positive threshold; a map with two zero thresholds gives
            // two separate messages.
            for (Map.Entry<Material, Integer> entry : settings.getOreThresholds().entrySet()) {
                if (entry.getValue() <= 0) {
                    issues.add("El umbral de " + entry.getKey().name() + " debe ser mayor a 0.");
                }
            }
        }

        // Five fixed channel names are checked, each adding up to two messages.
        validateDiscordChannelColor("anticheat", issues);
        validateDiscordChannelColor("ore-alerts", issues);
        validateDiscordChannelColor("staff-actions", issues);
        validateDiscordChannelColor("report", issues);
        validateDiscordChannelColor("staff-sos", issues);

        return issues;
    }

    public void logWarnings(List<String> warnings) {
        if (warnings.isEmpty()) {
            plugin.getLogger().info("Validación de configuración completada sin advertencias.");
            return;
        }
        plugin.getLogger().warning("Se detectaron " + warnings.size() + " advertencias en config.yml:");
        for (String warning : warnings) {
            plugin.getLogger().warning("- " + warning);
        }
    }

    private void validateDiscordChannelColor(String channel, List<String> issues) {
        ConfigSettings.DiscordChannelSettings settings = plugin.getSettings().getDiscordChannel(channel);
        // A missing or disabled channel is skipped, so its colour and webhook may be left blank.
        if (settings == null || !settings.enabled()) {
            return;
        }

        if (!isValidColor(settings.embedColor())) {
            issues.add("discord." + channel + ".embed-color inválido: " + settings.embedColor());
        }

        if (settings.webhookUrl().isBlank()) {
            issues.add("discord." + channel + ".webhook-url está vacío y el canal está habilitado.");
        }
    }

    private boolean isValidColor(String raw) {
        // Null and whitespace-only values are invalid; the value is trimmed before parsing, which
        // parseColor relies on.
        String value = raw == null ? "" : raw.trim();
        if (value.isBlank()) {
            return false;
        }
        // Any value parseColor rejects counts as invalid, including hex too large for an int:
        // #FFFFFFFF overflows and fails, while #FF0000 gives 16711680.
        try {
            parseColor(value);
            return true;
        } catch (NumberFormatException exception) {
            return false;
        }
    }

    /** Reads a trimmed colour in one of the accepted forms; WebhookManager sends what this reads. */
    static int parseColor(String value) {
        // A leading # or 0x/0X means hexadecimal and anything else is read as decimal, so 0x00FF00
        // and 65280 give the same value; a bare # or 0x throws NumberFormatException.
        if (value.startsWith("#")) {
            return Integer.parseInt(value.substring(1), 16);
        }
        if (value.startsWith("0x") || value.startsWith("0X")) {
            return Integer.parseInt(value.substring(2), 16);
        }
        return Integer.parseInt(value);
    }
}
