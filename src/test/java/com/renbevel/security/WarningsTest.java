/*
 * Covers warnings and the join handling tied to them. Three active warnings mute an online player
 * at once; an offline player is muted on his next join, even after a restart. Warnings can be
 * listed and removed by id or by latest. Joins store the IP and name, tell a muted player, alert
 * staff and keep vanish. has() asserts several substrings in turn, and each failure shows the
 * missing part and the full output.
 */
package com.renbevel.security;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.util.List;

import org.bukkit.potion.PotionEffectType;
import org.junit.jupiter.api.Test;

class WarningsTest extends PluginTest {

    /**
     * Prefix that every plug-in message in these assertions starts with.
     */
    static final String P = "[ReversSecurity] ";

    static void has(String out, String... parts) {
        for (String part : parts) assertTrue(out.contains(part), part + "\n---\n" + out);
    }

    /** Job 15: the third warning of an online player mutes him. */
    @Test
    void warnMutesOnlinePlayerAtThreshold() throws Exception {
        run("@Alex join", "@Alex perm revers.staff", "@Bob join");
        has(run("@Alex /warn Bob spam"), "[Alex] " + P + "Has advertido a Bob. Razón: spam (1/3)",
                "[Bob] " + P + "Has recibido una advertencia de Alex. Razón: spam (1/3)");
        // Warnings below the threshold create no sanction row.
        assertEquals(List.of(), rows("SELECT id FROM sanctions"));
        String out = run("@Alex /warn Bob flood", "@Alex /warn Bob insultos de verdad");
        has(out, "Razón: insultos de verdad (3/3)", "[Bob title] SILENCIADO",
                "[Alex] " + P + "Bob ha sido silenciado automáticamente al llegar a 3 advertencias.");
        assertEquals(List.of("spam", "flood", "insultos de verdad"), rows("SELECT reason FROM warnings WHERE active = 1 ORDER BY id"));
        // The automatic mute is recorded with "Sistema" as the staff name.
        assertEquals(List.of("Sistema"), rows("SELECT staff_name FROM sanctions WHERE type = 'MUTE' AND active = 1"));
        has(run("@Bob chat hola"), "[Bob] (cancelled)");
    }

    /** Job 16: the list shows each warning's status and the footer counts. */
    @Test
    void warningsListsStatusAndCounts() throws Exception {
        // Bob has warnings #1 and #2. Removing #1 leaves it listed but inactive, and Dan has none.
        run("@Alex join", "@Alex perm revers.staff", "@Alex perm revers.admin", "@Bob join", "@Dan join",
                "@Alex /warn Bob spam", "@Alex /warn Bob flood", "@Alex /unwarn Bob 1");
        String out = run("@Alex /warnings Bob");
        has(out, "Advertencias de Bob (2)", "#2 flood | Staff: Alex |", "| Activa", "#1 spam | Staff: Alex |", "| Expirada",
                "Activas: 1 / Total: 2");
        // Newer warnings are listed first.
        assertTrue(out.indexOf("#2 flood") < out.indexOf("#1 spam"), out);
        has(run("@Alex /warnings Dan"), "[Alex] " + P + "Dan no tiene advertencias.");
        // An extra argument gives the usage line instead of a list.
        has(run("@Alex /warnings Bob x"), "Uso: /warnings <jugador>");
    }

    /** Job 17 and its rules: by id, twice, by last/última, a bad id, another player's id, and the cached count. */
    @Test
    void unwarnByIdLastBadIdAndForeignId() throws Exception {
        // The ids come out as Bob 1, Carl 2, Bob 3, Bob 4. Alex does not have revers.admin yet, so
        // the first /unwarn is refused.
        run("@Alex join", "@Alex perm revers.staff", "@Bob join", "@Carl join",
                "@Alex /warn Bob a", "@Alex /warn Carl b", "@Alex /warn Bob c", "@Alex /warn Bob d");
        has(run("@Alex /unwarn Bob 1"), "[Alex] " + P + "No tienes permiso");
        run("@Alex perm revers.admin");
        // #2 exists but belongs to Carl, so it is reported as missing for Bob.
        has(run("@Alex /unwarn Bob 2"), "[Alex] " + P + "No existe la advertencia #2 para ese jugador.");
        has(run("@Alex /unwarn Bob dos"), "El id de la advertencia debe ser un número");
        has(run("@Alex /unwarn Bob 1"), "[Alex] " + P + "Se ha quitado la advertencia #1 a Bob.",
                "[Bob] " + P + "Alex te ha quitado la advertencia #1.");
        has(run("@Alex /unwarn Bob 1"), "[Alex] " + P + "No existe la advertencia #1 para ese jugador.");
        // "last" takes Bob's newest active warning, #4. The table then reads #1 off, #2 (Carl) on,
        // #3 on, #4 off.
        has(run("@Alex /unwarn Bob last"), "Se ha quitado la última advertencia a Bob.",
                "[Bob] " + P + "Alex te ha quitado tu última advertencia.");
        assertEquals(List.of("0", "1", "1", "0"), rows("SELECT active FROM warnings ORDER BY id"));
        // The accented "última" also works, here from the console, and removes #3. Bob then has
        // nothing left, so the next /unwarn says so.
        run("unwarn Bob última");
        has(run("@Alex /unwarn Bob"), "Bob no tiene advertencias activas que quitar.");
        assertEquals(List.of("0", "1", "0", "0"), rows("SELECT active FROM warnings ORDER BY id"));
        // The new warning counts 1/3, so the count follows active warnings only, including those
        // removed just before.
        has(run("@Alex /warn Bob e"), "Razón: e (1/3)");
    }

    /** Job 26: IP and name stored, a muted joiner told, staff alerted, vanish hidden and re-applied. */
    @Test
    void joinStoresIpTellsMutedAlertsStaffAndKeepsVanish() throws Exception {
        run("@Alex join", "@Alex perm revers.staff", "@Alex perm revers.vanish", "@Alex /vanish", "@Carl join");
        // Bob joins after Alex vanished and is hidden from him at once.
        has(run("@Bob join 10.1.2.3"), "[Bob hides] Alex");
        assertEquals(List.of("10.1.2.3"), rows("SELECT ip FROM player_ips WHERE uuid = '" + server.player("Bob").getUniqueId() + "'"));
        // The joiner's name is also written to usernames.yml.
        assertTrue(Files.readString(folder.resolve("plugins/ReversSecurity/usernames.yml")).contains("Bob"));
        // Carl becomes staff only now, while Bob is offline, yet he must still get the join alert
        // below.
        run("@Alex /mute Bob 10m spam", "@Bob quit", "@Carl perm revers.staff");
        run("@Bob join");
        // The join notices come after a delay, so 20 ticks are run before the output is read; run
        // alone would not include them.
        server.tick(20);
        settle();
        String out = output();
        has(out, "[Bob] " + P + "Estás silenciado",
                "[Alex] " + P + "Bob se ha conectado con sanciones activas. Silenciado: Sí Congelado: No Advertencias: 0",
                "[Carl] " + P + "Bob se ha conectado");
        // Bob is staff-alerted about himself nowhere, since he is not staff.
        assertFalse(out.contains("[Bob] " + P + "Bob se ha conectado"), out);
        // After Alex rejoins, invisibility is applied again and the next joiner is hidden from
        // him.
        run("@Alex quit", "@Alex join");
        assertTrue(server.player("Alex").hasPotionEffect(PotionEffectType.INVISIBILITY));
        has(run("@Dan join"), "[Dan hides] Alex");
    }

    /** Rule: warnings given while offline (and kept over a restart) mute the player when he joins. */
    @Test
    void thresholdReachedOfflineMutesOnJoin() throws Exception {
        run("@Bob join", "@Bob quit");
        // Console warnings for an offline player reach the threshold but create no mute yet.
        run("warn Bob a", "warn Bob b", "warn Bob c");
        assertEquals(List.of(), rows("SELECT id FROM sanctions"));
        // The restart leaves the warnings in the database, so only the next join can apply the
        // mute.
        restart(config -> {});
        run("@Alex join", "@Alex perm revers.staff");
        String out = run("@Bob join");
        // The mute is not applied during the join itself; it comes after the same delay of ticks
        // as the other join notices.
        assertFalse(out.contains("silenciado"), out);
        server.tick(20);
        settle();
        out = output();
        has(out, "[Bob] " + P + "Has sido silenciado automáticamente por tener 3/3 advertencias activas.", "[Bob title] SILENCIADO",
                "[Alex] " + P + "Bob ha sido silenciado automáticamente al llegar a 3 advertencias.",
                "Silenciado: Sí Congelado: No Advertencias: 3");
        // The mute reason records how many active warnings triggered it.
        assertEquals(List.of("Advertencias activas al conectarse (3/3)"), rows("SELECT reason FROM sanctions WHERE type = 'MUTE'"));
    }
}
