/*
 * Drives the anti-cheat module through scripted player moves, hits and block placements, then
 * searches the returned output for the alert lines that staff receive. Each test calls start with
 * config overrides under the AC prefix, then join, which makes Alex staff so that Alex's chat
 * carries every alert. The assertions match exact alert text, so wording and number formatting are
 * part of what is checked. One test also reads the sanctions table to confirm an automatic ban.
 */
package com.renbevel.security;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.bukkit.GameMode;
import org.junit.jupiter.api.Test;

class AntiCheatTest extends PluginTest {

    /**
     * Prefix for every anti-cheat key; the trailing dot lets each test append the leaf path
     * directly.
     */
    private static final String AC = "modules.anti-cheat.";

    /** Alex is staff; the others join as plain players. */
    private void join(String... players) throws Exception {
        // Alex joins and gets the staff permission before anyone else, so every later alert has a
        // recipient.
        run("@Alex join", "@Alex perm revers.staff");
        for (String p : players) run("@" + p + " join");
    }

    @Test
    void movementChecksAlertStaff() throws Exception {
        // Cooldown 0 lets back-to-back alerts of one check all show. With auto-ban.fly at 0, Bob
        // stays online through the many Fly alerts below.
        start(c -> { c.set(AC + "alerts.cooldown-ms", 0); c.set(AC + "auto-ban.fly", 0); });
        join("Bob");
        // Each step moves exactly one block along X, which is the 1.000 blocks per tick the Speed
        // alert reports.
        String out = run("@Bob move 1.5 64 0.5", "@Bob move 2.5 64 0.5", "@Bob move 3.5 64 0.5");
        assertTrue(out.contains("[Alex] [ReversSecurity] [AC] Bob - Speed: Velocidad anómala: 1.000 bloques/tick"), out);
        // Rising from Y 64 to 70 in a single move gives the reported vertical speed of 6.000 after
        // one air tick.
        out = run("@Bob move 3.5 70 0.5");
        assertTrue(out.contains("[Alex] [ReversSecurity] [AC] Bob - Fly: Vuelo sospechoso: 1 ticks en aire, velocidad vertical: 6.000"), out);
        // Hovering in place, inside one block: the 16th air move alerts.
        for (int i = 2; i <= 16; i++) {
            // The same position every time, so vertical speed is 0 and only the air-tick count
            // grows.
            out = run("@Bob move 3.5 70 0.5");
            assertEquals(i == 16, out.contains("Hover sospechoso"), i + out);
        }
        assertTrue(out.contains("[Alex] [ReversSecurity] [AC] Bob - Fly: Hover sospechoso: 16 ticks en aire, velocidad vertical: 0.000"), out);
        // Falling fast is no fly; the landing step stays inside one block and is still seen.
        assertFalse(run("@Bob move 3.5 64.9 0.5").contains("[AC]"));
        // Landing after the drop from 70 to 64 gives the 6.0-block fall. Fly must not fire on this
        // step.
        out = run("@Bob move 3.5 64 0.5");
        assertTrue(out.contains("[Alex] [ReversSecurity] [AC] Bob - NoFall: Caída de 6.0 bloques sin recibir daño"), out);
        assertFalse(out.contains("Fly"), out);
    }

    @Test
    void combatChecksReachAndKillaura() throws Exception {
        // A low max-cps makes the second quick hit raise a CPS alert while the first does not.
        start(c -> c.set(AC + "thresholds.max-cps", 4));
        join("Bob");
        // Bob stands 5 blocks south of Alex, facing away (yaw 0 looks south).
        run("@Bob move 0.5 64 5.5");
        String out = run("@Bob hit Alex");
        // One hit can raise two alerts at once: the distance for Reach and the facing angle for
        // Killaura.
        assertTrue(out.contains("[Alex] [ReversSecurity] [AC] Bob - Reach: Golpeó a Alex a 5.05 bloques de distancia"), out);
        assertTrue(out.contains("Bob - Killaura: Ángulo de ataque imposible: 180.0 grados"), out);
        assertFalse(out.contains("CPS"), out);
        out = run("@Bob hit Alex");
        assertTrue(out.contains("[Alex] [ReversSecurity] [AC] Bob - Killaura: CPS anómalo:"), out);
    }

    @Test
    void scaffoldAndTowerOnPlacement() throws Exception {
        // Low limits, so that four quick placements trip Scaffold and three placements with air
        // below trip Tower.
        start(c -> { c.set(AC + "thresholds.max-blocks-per-second", 4); c.set(AC + "thresholds.max-tower-blocks", 3); });
        join("Bob");
        // Three placements stay silent; the fourth, on the next call, produces the Scaffold alert.
        String out = run("@Bob place stone 2 64 0", "@Bob place stone 3 64 0", "@Bob place stone 4 64 0");
        assertFalse(out.contains("[AC]"), out);
        out = run("@Bob place stone 5 64 0");
        assertTrue(out.contains("[Alex] [ReversSecurity] [AC] Bob - Scaffold: Colocación rápida: 4 bloques/segundo"), out);
        // Blocks with air below count towards tower; the third within 2 s alerts.
        out = run("@Bob place stone 2 70 0", "@Bob place stone 4 70 0", "@Bob place stone 6 70 0");
        assertTrue(out.contains("[Alex] [ReversSecurity] [AC] Bob - Tower: Construcción vertical: 3 bloques en"), out);
    }

    /** Rule: a check switched off stays silent while the other placement check still runs. */
    @Test
    void disabledPlacementCheckStaysSilent() throws Exception {
        // Scaffold is off while its limit is low enough that two placements would otherwise alert.
        start(c -> { c.set(AC + "checks.scaffold", false); c.set(AC + "thresholds.max-blocks-per-second", 2); });
        join("Bob");
        String out = run("@Bob place stone 2 64 0", "@Bob place stone 3 64 0");
        assertFalse(out.contains("[AC]"), out);
    }

    @Test
    void autoBanAtConfiguredAlertCount() throws Exception {
        // auto-ban.fly 2 bans Bob on his second Fly alert. Cooldown 0 keeps that second alert from
        // being held back.
        start(c -> { c.set(AC + "alerts.cooldown-ms", 0); c.set(AC + "auto-ban.fly", 2); });
        join("Bob");
        String out = run("@Bob move 0.5 70 0.5");
        assertTrue(out.contains("Bob - Fly:") && !out.contains("[Bob kicked]"), out);
        // Another 6-block rise gives the second alert. That alert triggers the ban message, the
        // staff notice, the kick, an active sanctions row and a refused rejoin.
        out = run("@Bob move 0.5 76 0.5");
        assertTrue(out.contains("Has baneado a Bob. Razón: AutoBan: Fly (Violaciones: 2)"), out);
        assertTrue(out.contains("[Alex] [ReversSecurity] Bob ha sido baneado automáticamente por Fly."), out);
        assertTrue(out.contains("[Bob kicked]"), out);
        assertEquals(List.of("AutoBan: Fly (Violaciones: 2)"), rows("SELECT reason FROM sanctions WHERE type = 'BAN' AND active = 1"));
        assertTrue(run("@Bob join").contains("[Bob refused]"));
    }

    @Test
    void alertCooldownComesFromConfig() throws Exception {
        // A second alert of the same check within 400 ms of the last one is held back.
        start(c -> c.set(AC + "alerts.cooldown-ms", 400));
        join("Bob");
        assertTrue(run("@Bob move 0.5 70 0.5").contains("Bob - Fly:"));
        // Sent right after the first, so it falls inside the 400 ms window. After the 0.5 s wait,
        // the third rise alerts again.
        assertFalse(run("@Bob move 0.5 76 0.5").contains("Bob - Fly:"));
        run("wait 0.5");
        assertTrue(run("@Bob move 0.5 82 0.5").contains("Bob - Fly:"));
    }

    @Test
    void bypassPermissionAndCreativeSkipChecks() throws Exception {
        start(c -> { c.set(AC + "alerts.cooldown-ms", 0); c.set(AC + "thresholds.max-blocks-per-second", 2); });
        // Bob gets the bypass permission, Carl is put in creative mode, and Dan stays a plain
        // player as the control.
        join("Bob", "Carl", "Dan");
        run("@Bob perm revers.bypass.anticheat");
        server.player("Carl").setGameMode(GameMode.CREATIVE);
        for (String p : List.of("Bob", "Carl", "Dan")) {
            // Each player rises 6 blocks and places two blocks. With a limit of 2 per second, only
            // Dan should raise Fly and Scaffold.
            String out = run("@" + p + " move 0.5 70 0.5", "@" + p + " place stone 2 64 2", "@" + p + " place stone 3 64 2");
            assertEquals(p.equals("Dan"), out.contains(p + " - Fly:"), out);
            assertEquals(p.equals("Dan"), out.contains(p + " - Scaffold:"), out);
        }
    }
}
