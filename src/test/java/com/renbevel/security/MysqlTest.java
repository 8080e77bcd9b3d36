/*
 * Runs the plug-in against a MySQL server named by the RS_MYSQL_* environment variables and
 * replays a console script of joins and moderation commands. It then checks both the whois output
 * and the rows left in the four tables. The test is skipped when RS_MYSQL_HOST is unset, and it
 * empties the tables first because that database outlives the test's temporary folder.
 */
package com.renbevel.security;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeTrue;

import java.sql.Statement;
import java.util.List;

import org.junit.jupiter.api.Test;

/** MySQL storage against the MySQL-protocol server that .ci/run starts (RS_MYSQL_* variables). */
class MysqlTest extends PluginTest {

    @Test
    void sanctionsWarningsIpsAndNotesLandInMysql() throws Exception {
        // This turns a missing host into a skipped test instead of a failure. The other variables
        // are read only after this check, and RS_MYSQL_PORT must parse as an integer or parseInt
        // throws.
        assumeTrue(System.getenv("RS_MYSQL_HOST") != null, "RS_MYSQL_HOST not set");
        start(config -> {
            config.set("database.type", "mysql");
            config.set("database.mysql.host", System.getenv("RS_MYSQL_HOST"));
            config.set("database.mysql.port", Integer.parseInt(System.getenv("RS_MYSQL_PORT")));
            config.set("database.mysql.database", System.getenv("RS_MYSQL_DATABASE"));
            config.set("database.mysql.username", System.getenv("RS_MYSQL_USER"));
            config.set("database.mysql.password", System.getenv("RS_MYSQL_PASSWORD"));
        });
        // With the default config StartupTest expects SQLITE here, so this line proves the mysql
        // settings took effect.
        assertTrue(output().contains("Base de Datos: MYSQL"));
        try (Statement statement = plugin.getDatabaseManager().getConnection().createStatement()) {
            // Unlike the SQLite file in the temporary folder, the MySQL tables keep rows from
            // earlier runs, and the exact row lists asserted below would pick them up.
            for (String table : List.of("sanctions", "warnings", "player_ips", "player_notes")) {
                statement.execute("DELETE FROM " + table);
            }
        }
        // Bob is seen at two addresses and shares the first with Ana. The console warns, notes and
        // bans him, then removes the last warning, so whois must show one note and two sanctions.
        String out = run("@Bob join 10.2.0.1", "@Ana join 10.2.0.1", "@Bob quit", "@Bob join 10.2.0.2", "warn Bob spam",
                "note add Bob sospechoso", "ban Bob griefing", "unwarn Bob last", "whois Bob");
        assertTrue(out.contains("Notas: 1") && out.contains("Sanciones totales: 2"), out);
        assertTrue(out.contains("Último baneo: griefing | Staff: CONSOLE"), out);
        // Only the ban stays active, and the removed warning keeps its row with active 0, as the
        // next line checks.
        assertEquals(List.of("BAN"), rows("SELECT type FROM sanctions WHERE target_name = 'Bob' AND active = 1"));
        assertEquals(List.of("0"), rows("SELECT active FROM warnings WHERE target_name = 'Bob'"));
        assertEquals(List.of("sospechoso"), rows("SELECT note FROM player_notes"));
        // The whole table must hold exactly these two addresses, sorted as strings.
        assertEquals(List.of("10.2.0.1", "10.2.0.2"), rows("SELECT ip FROM player_ips ORDER BY ip"));
    }
}
