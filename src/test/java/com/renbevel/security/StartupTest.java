/*
 * Checks a default enable and one failed enable. With the default config the plug-in writes its
 * data files, creates four SQLite tables, prints a banner and registers every command. With a
 * MySQL port nothing listens on, it turns itself off without an exception reaching the server.
 */
package com.renbevel.security;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.util.List;

import org.junit.jupiter.api.Test;

class StartupTest extends PluginTest {

    @Test
    void enableWritesFilesCreatesTablesAndRegistersCommands() throws Exception {
        start(config -> {});
        // start resets the captured output before enabling, so this holds just the startup banner.
        String banner = output();
        File data = folder.resolve("plugins/ReversSecurity").toFile();
        // reverssecurity.db appearing in the data folder is the SQLite database used by default.
        for (String file : List.of("config.yml", "messages.yml", "countries.yml", "reverssecurity.db")) {
            assertTrue(new File(data, file).isFile(), file);
        }
        // Names starting with sqlite_ are SQLite's internal tables, so they are excluded to leave
        // only the plug-in's tables, sorted.
        assertEquals(List.of("player_ips", "player_notes", "sanctions", "warnings"),
                rows("SELECT name FROM sqlite_master WHERE type = 'table' AND name NOT LIKE 'sqlite_%' ORDER BY name"));
        assertTrue(banner.contains("REVERS SECURITY"), banner);
        assertTrue(banner.contains("Versión: 1.0.0"), banner);
        assertTrue(banner.contains("Base de Datos: SQLITE"), banner);
        assertTrue(banner.contains("Validación: Sin errores."), banner);
        for (String command : List.of("staff", "vanish", "ban", "mute", "kick", "freeze", "warn", "warnings", "unwarn",
                "unmute", "revers", "staffchat", "report", "ss", "alts", "history", "tempban", "unban", "clearchat",
                "note", "whois")) {
            assertTrue(server.getPluginCommand(command) != null, command);
        }
        // The enabled plug-in must actually answer a command, not just have it registered.
        assertTrue(run("@Alex join", "@Alex perm revers.staff", "@Alex /staff").contains("[Alex]"));
    }

    /** Rule: with no database to connect to, the plugin disables itself without an error trace. */
    @Test
    void unreachableDatabaseDisablesThePlugin() throws Exception {
        // Port 1 gives a connection that cannot succeed, while the host stays at its config
        // default.
        start(config -> { config.set("database.type", "mysql"); config.set("database.mysql.port", 1); });
        String out = output();
        assertTrue(out.contains("Error inicializando base de datos") && !plugin.isEnabled(), out);
        // That text marks an exception escaping enable, so its absence shows the failure was
        // handled inside the plug-in.
        assertFalse(out.contains("Error occurred while enabling"), out);
    }
}
