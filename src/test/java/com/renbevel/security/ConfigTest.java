/*
 * Covers loading, validating and reloading the plugin's YAML configuration. Most tests either
 * start the plugin with overrides, or change files on disk with edit and then run the reload
 * command. They then check the console log, chat output, the SQLite connection and the saved data
 * files. Two tests call ConfigSettings.from or ConfigValidator directly on YAML built in memory.
 * Validation issues show up in two places: as a bulleted list in the startup banner and as WARNING
 * lines on reload.
 */
package com.renbevel.security;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.renbevel.security.manager.ConfigSettings;
import com.renbevel.security.manager.ConfigValidator;

import java.io.File;
import java.nio.file.Files;
import java.sql.Connection;
import java.util.List;
import java.util.Map;

import org.bukkit.Material;
import org.bukkit.configuration.file.YamlConfiguration;
import org.junit.jupiter.api.Test;

class ConfigTest extends PluginTest {

    /**
     * Data files sit under the plugin folder inside the test server's folder.
     */
    private File data(String name) {
        return folder.resolve("plugins/ReversSecurity/" + name).toFile();
    }

    /**
     * Writes to disk only; the running plugin sees the change after a reload or restart.
     */
    private void edit(String file, String path, Object value) throws Exception {
        YamlConfiguration yaml = YamlConfiguration.loadConfiguration(data(file));
        yaml.set(path, value);
        yaml.save(data(file));
    }

    @Test
    void badValuesAreListedInBannerAndLogOnReload() throws Exception {
        // Five separate mistakes, each breaking a different rule, so both the banner and the log
        // must count 5.
        start(c -> {
            c.set("database.type", "postgres");
            c.set("modules.ore-alert.window-minutes", 0);
            c.set("modules.ore-alert.tracked-ores", Map.of("diamond_ore", 0));
            c.set("discord.report.enabled", true);
            c.set("discord.report.embed-color", "violeta");
        });
        // The banner is read from the output gathered while the plugin started.
        String banner = output();
        List<String> issues = List.of("database.type inválido. Valores permitidos: sqlite o mysql.",
                "modules.ore-alert.window-minutes debe ser mayor que 0.", "modules.ore-alert.tracked-ores está vacío.",
                "discord.report.embed-color inválido: violeta",
                "discord.report.webhook-url está vacío y el canal está habilitado.");
        assertTrue(banner.contains("Validación: 5 aviso(s):"), banner);
        for (String issue : issues) assertTrue(banner.contains("  • " + issue), banner);
        String log = run("revers reload");
        assertTrue(log.contains("[ReversSecurity] WARNING: Se detectaron 5 advertencias en config.yml:"), log);
        for (String issue : issues) assertTrue(log.contains("[ReversSecurity] WARNING: - " + issue), log);
    }

    @Test
    void reloadRereadsFilesReopensDatabaseAndKeepsPlacedOres() throws Exception {
        // Bob places this diamond ore himself, so it is recorded as player-placed and must survive
        // the reload.
        run("@Alex join", "@Alex perm revers.staff", "@Bob join", "@Bob place diamond_ore 0 64 3");
        // The staff permission alone does not allow reload; revers.admin is granted further down.
        assertTrue(run("@Alex /revers reload").contains("[Alex] [ReversSecurity] No tienes permiso para usar este comando."));
        assertTrue(run("warn Bob spam").contains("(1/3)"));
        Connection before = plugin.getDatabaseManager().getConnection();
        // The warning row is deactivated directly in the database, bypassing the plugin. The new
        // (1/4) count after reload shows the in-memory counts were rebuilt from the table.
        before.createStatement().executeUpdate("UPDATE warnings SET active = 0");
        // Four edits across two files: warning threshold 4, a new prefix, diamond ore threshold 1
        // and a new reload message. All must take effect after the single reload.
        edit("config.yml", "modules.warnings.threshold", 4);
        edit("config.yml", "settings.prefix", "[RS] ");
        edit("config.yml", "modules.ore-alert.tracked-ores.diamond_ore", 1);
        edit("messages.yml", "general.reload-success", "{prefix}Recargado.");
        String out = run("@Alex perm revers.admin", "@Alex /revers reload");
        assertTrue(out.contains("[Alex] [RS] Recargado."), out);
        assertTrue(out.contains("[ReversSecurity] INFO: Validación de configuración completada sin advertencias."), out);
        assertTrue(out.contains("[ReversSecurity] INFO: Conectado a SQLite correctamente."), out);
        // Reload closes the old connection and opens a new one instead of reusing it.
        assertTrue(before.isClosed() && !plugin.getDatabaseManager().getConnection().isClosed());
        // The placed-ore set is written to oredata.yml as world:x:y:z keys.
        assertTrue(Files.readString(data("oredata.yml").toPath()).contains("world:0:64:3"));
        // The cache was rebuilt from the table, so the deactivated warning no longer counts.
        assertTrue(run("warn Bob spam").contains("[RS] Has advertido a Bob. Razón: spam (1/4)"));
        // Placed ore still does not count; a natural one now alerts at the new threshold of 1.
        assertFalse(run("setblock diamond_ore 0 64 3", "@Bob break 0 64 3").contains("Minerales"));
        assertTrue(run("setblock diamond_ore 1 60 0", "@Bob break 1 60 0").contains("[Alex] [RS] [Minerales] Bob ha minado 1"));
        // A reload that cannot reach the database stops the plugin instead of reporting success.
        edit("config.yml", "database.type", "mysql");
        edit("config.yml", "database.mysql.port", 1);
        out = run("@Alex /revers reload");
        assertFalse(out.contains("Recargado.") || plugin.isEnabled(), out);
    }

    @Test
    void stopClosesDatabaseAndSavesOresAndVanish() throws Exception {
        run("@Alex join", "@Alex perm revers.vanish", "@Alex /vanish", "@Alex place diamond_ore 0 64 3");
        Connection connection = plugin.getDatabaseManager().getConnection();
        // Stopping the server must close the database and write both the ore data and the vanish
        // data.
        server.stop();
        assertTrue(connection.isClosed());
        assertTrue(Files.readString(data("oredata.yml").toPath()).contains("world:0:64:3"));
        String alex = server.getOfflinePlayer("Alex").getUniqueId().toString();
        assertTrue(Files.readString(data("vanishdata.yml").toPath()).contains(alex));
        // After the restart, the vanish state is read back from the file, so Bob is told to hide
        // Alex when Alex joins.
        restart(c -> {});
        String out = run("@Bob join", "@Alex join");
        assertTrue(out.contains("[Bob hides] Alex"), out);
    }

    @Test
    void oreThresholdParsing() {
        // An empty configuration yields the defaults: diamond ore 5 and ancient debris 2.
        assertEquals(Map.of(Material.DIAMOND_ORE, 5, Material.ANCIENT_DEBRIS, 2),
                ConfigSettings.from(new YamlConfiguration()).getOreThresholds());
        YamlConfiguration yaml = new YamlConfiguration();
        // Zero or negative thresholds and unknown material names are dropped, and names match
        // regardless of case. A non-numeric value falls back to 5. Once the section exists, the
        // defaults are not merged back in, so diamond ore disappears.
        yaml.set("modules.ore-alert.tracked-ores",
                Map.of("diamond_ore", 0, "gold_ore", -2, "Emerald_Ore", 4, "mithril_ore", 3, "ancient_debris", "x"));
        assertEquals(Map.of(Material.EMERALD_ORE, 4, Material.ANCIENT_DEBRIS, 5), ConfigSettings.from(yaml).getOreThresholds());
    }

    @Test
    void validatorMysqlFieldsAndColourForms() throws Exception {
        YamlConfiguration yaml = new YamlConfiguration();
        // A mixed-case type still counts as MySQL, so only the four MySQL fields are flagged; a
        // blank host counts as empty.
        yaml.set("database.type", "MySQL");
        yaml.set("database.mysql.host", " ");
        yaml.set("database.mysql.port", 70000);
        yaml.set("database.mysql.database", "");
        yaml.set("database.mysql.username", "");
        // The plugin is started only so that a ConfigValidator can be built; it checks the local
        // yaml, not the plugin's file.
        start(c -> {});
        // The expected issues are compared as a list, so they must come in the order host, port,
        // database, username.
        assertEquals(List.of("database.mysql.host está vacío.", "database.mysql.port fuera de rango (1-65535).",
                "database.mysql.database está vacío.", "database.mysql.username está vacío."),
                new ConfigValidator(plugin).validate(ConfigSettings.from(yaml)));
        // Three accepted colour forms (#hex, 0x hex and decimal) and one with a bad hex digit, one
        // per channel. Each channel is enabled with a URL, so only a colour can produce a warning.
        String[] colours = {"#FF00AA", "0xFF00AA", "16711850", "#FF00AZ"};
        String[] channels = {"anticheat", "report", "staff-sos", "ore-alerts"};
        for (int i = 0; i < 4; i++) {
            edit("config.yml", "discord." + channels[i] + ".enabled", true);
            edit("config.yml", "discord." + channels[i] + ".webhook-url", "http://127.0.0.1:1/hook");
            edit("config.yml", "discord." + channels[i] + ".embed-color", colours[i]);
        }
        String log = run("revers reload");
        // Exactly one warning: only the ore-alerts colour is rejected.
        assertTrue(log.contains("WARNING: Se detectaron 1 advertencias") && log.contains("WARNING: - discord.ore-alerts.embed-color inválido: #FF00AZ"), log);
    }
}
