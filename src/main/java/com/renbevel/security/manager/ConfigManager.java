package com.renbevel.security.manager;

import com.renbevel.security.ReversSecurity;
import com.renbevel.security.utils.ColorUtil;

import java.io.File;
import java.io.IOException;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;

/**
 * Writes the default files into the data folder and keeps every YAML file of that folder loaded
 * once, by file name. config.yml itself is read through the plugin's getConfig().
 */
public class ConfigManager {

    private static final String[] DEFAULT_FILES = {"config.yml", "messages.yml", "countries.yml"};

    private final ReversSecurity plugin;
    private final Map<String, FileConfiguration> files = new ConcurrentHashMap<>();

    public ConfigManager(ReversSecurity plugin) {
        this.plugin = plugin;
    }

    public void load() {
        for (String name : DEFAULT_FILES) {
            if (!new File(plugin.getDataFolder(), name).exists()) {
                plugin.saveResource(name, false);
            }
        }
        reloadAll();
    }

    /** Drops every loaded file, so each one is read again from disk on its next use. */
    public void reloadAll() {
        plugin.reloadConfig();
        files.clear();
    }

    /** A file missing from the data folder gives an empty configuration. */
    public FileConfiguration getConfig(String file) {
        return files.computeIfAbsent(file, name -> {
            File path = new File(plugin.getDataFolder(), name);
            return path.exists() ? YamlConfiguration.loadConfiguration(path) : new YamlConfiguration();
        });
    }

    public void save(String file) {
        try {
            getConfig(file).save(new File(plugin.getDataFolder(), file));
        } catch (IOException exception) {
            plugin.getLogger().warning("No se pudo guardar " + file + ": " + exception.getMessage());
        }
    }

    /**
     * The text of the key in messages.yml with {prefix} filled in and colour codes translated. A
     * missing key returns the key itself.
     */
    public String message(String key) {
        String text = getConfig("messages.yml").getString(key, key);
        return ColorUtil.colorize(text.replace("{prefix}", plugin.getSettings().getPrefix()));
    }

    /** Placeholder values are inserted after the colour codes are translated, so they stay as given. */
    public String message(String key, Map<String, String> placeholders) {
        String text = message(key);
        for (Map.Entry<String, String> entry : placeholders.entrySet()) {
            text = text.replace("{" + entry.getKey() + "}", entry.getValue());
        }
        return text;
    }

    /** Keeps the player's last known name under their UUID in usernames.yml. */
    public void saveUsername(UUID uuid, String name) {
        getConfig("usernames.yml").set(uuid.toString(), name);
        save("usernames.yml");
    }
}
