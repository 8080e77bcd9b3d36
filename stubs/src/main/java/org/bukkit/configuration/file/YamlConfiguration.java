// Stand-in for the Paper/Bukkit API: a configuration read from and written to YAML through SnakeYAML.
package org.bukkit.configuration.file;

import java.io.*;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Map;
import org.bukkit.configuration.ConfigurationSection;
import org.yaml.snakeyaml.DumperOptions;
import org.yaml.snakeyaml.Yaml;
import org.yaml.snakeyaml.error.YAMLException;

public class YamlConfiguration extends FileConfiguration {
    private final YamlConfigurationOptions options = new YamlConfigurationOptions();

    public YamlConfigurationOptions options() { return options; }

    /** An empty configuration when the file is missing or unreadable. */
    public static YamlConfiguration loadConfiguration(File file) {
        if (!file.isFile()) return new YamlConfiguration();
        try (Reader r = Files.newBufferedReader(file.toPath(), StandardCharsets.UTF_8)) {
            return loadConfiguration(r);
        } catch (IOException e) {
            System.err.println("Cannot load " + file + ": " + e);
            return new YamlConfiguration();
        }
    }

    public static YamlConfiguration loadConfiguration(Reader reader) {
        YamlConfiguration c = new YamlConfiguration();
        try {
            if (new Yaml().load(reader) instanceof Map<?, ?> m) c.load(m);
        } catch (YAMLException e) {
            System.err.println("Cannot load configuration: " + e.getMessage());
        }
        return c;
    }

    @Override
    public void save(File file) throws IOException {
        // Writes missing defaults into this configuration, so they remain set after saving; Bukkit
        // adds them only to the saved text.
        if (options.copyDefaults && defaults != null) {
            for (String k : defaults.getKeys(true)) {
                Object v = defaults.get(k);
                if (!(v instanceof ConfigurationSection) && !isSet(k)) set(k, v);
            }
        }
        DumperOptions d = new DumperOptions();
        d.setDefaultFlowStyle(DumperOptions.FlowStyle.BLOCK);
        d.setIndent(2);
        d.setWidth(4096);
        String text = map.isEmpty() ? "" : new Yaml(d).dump((Map<?, ?>) plain(this));
        String head = options.header == null ? "" : "# " + options.header.replace("\n", "\n# ") + "\n\n";
        File parent = file.getAbsoluteFile().getParentFile();
        parent.mkdirs();
        Files.writeString(file.toPath(), head + text, StandardCharsets.UTF_8);
    }
}
