/*
 * Tests the ore-alert module. Staff get a chat alert once a player mines the configured number of
 * natural ores inside the time window. Ore a player placed never counts, even after a restart.
 * Deepslate variants count toward the base ore, and old mines expire. mine() makes "natural" ore
 * with console setblock and has Bob break it.
 */
package com.renbevel.security;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.UUID;
import java.util.function.Consumer;

import org.bukkit.configuration.file.YamlConfiguration;
import org.junit.jupiter.api.Test;

class OreAlertTest extends PluginTest {

    /**
     * The same edit is used for start and restart, so both server runs alert at three diamonds.
     */
    private static final Consumer<YamlConfiguration> DIAMOND_3 = c -> c.set("modules.ore-alert.tracked-ores.diamond_ore", 3);

    /** Sets natural ore below ground at x = 1..n and lets Bob mine them. */
    private String mine(String ore, int n) throws Exception {
        StringBuilder out = new StringBuilder();
        // run returns only what was printed since its last call, so each pair's output is appended
        // to keep the whole sequence.
        for (int x = 1; x <= n; x++) out.append(run("setblock " + ore + " " + x + " 60 0", "@Bob break " + x + " 60 0"));
        return out.toString();
    }

    @Test
    void naturalOreAlertsStaffButPlacedOreNeverCounts() throws Exception {
        start(DIAMOND_3);
        run("@Alex join", "@Alex perm revers.staff", "@Bob join", "@Bob place diamond_ore 0 64 3");
        restart(DIAMOND_3);
        // The world stand-in forgets blocks on restart: put the placed ore back where it was.
        run("@Alex join", "@Alex perm revers.staff", "@Bob join", "setblock diamond_ore 0 64 3");
        // These are three breaks, but only the two at x = 1 and 2 are natural ore. The block at 0
        // 64 3 was re-created by setblock and still counts as placed across the restart, so no
        // alert yet.
        String out = mine("diamond_ore", 2) + run("@Bob break 0 64 3");
        assertFalse(out.contains("[Minerales]"), out);
        // This is the third natural diamond, reaching the threshold of 3. The alert goes to staff
        // member Alex only, and not to Bob who mined it.
        out = run("setblock diamond_ore 9 60 0", "@Bob break 9 60 0");
        assertTrue(out.contains("[Alex] [ReversSecurity] [Minerales] Bob ha minado 3 de Diamante en menos de 5m."), out);
        assertFalse(out.contains("[Bob] [ReversSecurity] [Minerales]"), out);
    }

    @Test
    void deepslateFallsBackToBaseOre() throws Exception {
        // Only diamond_ore is configured, with threshold 2, yet breaking two deepslate_diamond_ore
        // blocks must raise a Diamante alert.
        start(c -> c.set("modules.ore-alert.tracked-ores.diamond_ore", 2));
        run("@Alex join", "@Alex perm revers.staff", "@Bob join");
        String out = mine("deepslate_diamond_ore", 2);
        assertTrue(out.contains("[Alex] [ReversSecurity] [Minerales] Bob ha minado 2 de Diamante"), out);
    }

    @Test
    void minesOlderThanTheWindowDropOut() throws Exception {
        start(c -> {});
        var ores = plugin.getOreAlertManager();
        UUID id = UUID.randomUUID();
        // The first call counts 1 toward threshold 2 within the 150 window.
        assertEquals(1, ores.recordNaturalMine(id, "DIAMOND_ORE", 2, 150).amount());
        Thread.sleep(250);
        // After sleeping 250 ms, longer than the 150 passed in, the first mine has dropped out, so
        // this second call is again only at 1.
        assertFalse(ores.recordNaturalMine(id, "DIAMOND_ORE", 2, 150).thresholdReached());
        var result = ores.recordNaturalMine(id, "DIAMOND_ORE", 2, 150);
        // The immediate third call joins the second, so the amount is 2 and the threshold is
        // reached.
        assertTrue(result.thresholdReached() && result.amount() == 2, result.toString());
    }
}
