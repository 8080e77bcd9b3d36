/*
 * Exercises the /history and /alts chest menus by clicking slots and reading a dump of the open
 * view. Each view line pairs a slot number with an item name, and each menu title carries the
 * player, tab and page, so the assertions pin the exact slot layout. Clicks and drags must come
 * back cancelled, so nothing can be taken out of a menu.
 */
package com.renbevel.security;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class GuiTest extends PluginTest {

    /**
     * Checks every part, and on failure prints the missing part above the full output.
     */
    static void has(String out, String... parts) {
        for (String part : parts) assertTrue(out.contains(part), part + "\n---\n" + out);
    }

    /** Job 20: /history opens on Bans; tabs switch, the Notas tab shows the note text, nothing can be taken. */
    @Test
    void historyTabsShowEntriesAndLockItems() throws Exception {
        // The kick leaves Bob offline, so he joins again before the console adds a note.
        run("@Alex join", "@Alex perm revers.staff", "@Bob join", "@Alex /kick Bob flood", "@Bob join",
                "note add Bob sospechoso de xray");
        String out = run("@Alex /history Bob", "@Alex view");
        // Bob has no bans: the tab buttons sit in the top row and no entry appears at slot 9.
        has(out, "[Alex opens] ✦ ⚒ Bob T:Bans P:1/1", "[Alex view] 0: ⚒ Bans", "[Alex view] 4: ✎ Notas", "22: Bans");
        assertFalse(out.contains("view] 9:"), out);
        has(run("@Alex click 2", "@Alex view"), "[Alex opens] ✦ ◆ Bob T:Kicks P:1/1", "[Alex view] 9: #1 - flood");
        has(run("@Alex click 4", "@Alex view"), "[Alex] (cancelled)", "[Alex opens] ✦ ✎ Bob T:Notas P:1/1",
                "[Alex view] 9: #1 - sospechoso de xray");
        // A click on an entry and a drag are both cancelled and reopen nothing.
        out = run("@Alex click 9", "@Alex drag", "@Alex view");
        has(out, "[Alex] (cancelled)\n> @Alex drag\n[Alex] (cancelled)", "[Alex view] 9: #1 - sospechoso de xray");
        assertFalse(out.contains("opens"), out);
        has(run("@Carl join", "@Carl /history Bob"), "[Carl] [ReversSecurity] No tienes permiso");
    }

    /** Rule: a tab of more than nine entries has pages; the arrows read the page back from the title. */
    @Test
    void historyArrowsPageThroughWarns() throws Exception {
        // Bob quits, so all ten warns are issued to an offline player.
        run("@Alex join", "@Alex perm revers.staff", "@Bob join", "@Bob quit");
        for (int i = 1; i <= 10; i++) run("warn Bob w" + i);
        run("@Alex /history Bob");
        String out = run("@Alex click 3", "@Alex view");
        // Entries run newest first, nine per page in slots 9 to 17. Page 1 holds #10 down to #2
        // and leaves #1 for page 2; there is no previous arrow at slot 20.
        has(out, "[Alex opens] ✦ ⚠ Bob T:Warns P:1/2", "9: #10 - w10", "17: #2 - w2", "24: Siguiente ▶");
        assertFalse(out.contains("20: "), out);
        // The next arrow at slot 24 turns to page 2, which holds only #1 and has no next arrow.
        out = run("@Alex click 24", "@Alex view");
        has(out, "[Alex opens] ✦ ⚠ Bob T:Warns P:2/2", "9: #1 - w1", "20: ◀ Anterior");
        assertFalse(out.contains("24: ") || out.contains("10: #"), out);
        has(run("@Alex click 20", "@Alex view"), "[Alex opens] ✦ ⚠ Bob T:Warns P:1/2", "17: #2 - w2");
    }

    /** Job 21: /alts lists the accounts sharing the player's last IP; none gives a message. */
    @Test
    void altsShowsAccountsOnSameIp() throws Exception {
        run("@Alex join", "@Alex perm revers.staff", "@Bob join 10.0.0.7", "@Carl join 10.0.0.7", "@Dan join 10.0.0.8");
        // Bob himself is not listed; Carl appears because he shares 10.0.0.7.
        has(run("@Alex /alts Bob", "@Alex view"), "[Alex opens] Alts: Bob (1/1)", "[Alex view] 0: Carl");
        has(run("@Alex click 0", "@Alex view"), "[Alex] (cancelled)", "[Alex view] 0: Carl");
        has(run("@Alex /alts Dan"), "[Alex] [ReversSecurity] No se encontraron cuentas que compartan IP con Dan.");
        // Dan rejoins from Bob's IP, so his latest IP now matches and he is listed after Carl.
        has(run("@Dan quit", "@Dan join 10.0.0.7", "@Alex /alts Bob", "@Alex view"), "0: Carl", "1: Dan");
    }

    /** Rule: more than 45 alts make pages; the arrows sit in the bottom row and navigate. */
    @Test
    void altsPagesWithArrows() throws Exception {
        start(config -> config.set("modules.security.geoip.enabled", false));
        run("@Alex join", "@Alex perm revers.staff", "@Bob join 10.0.0.9");
        // Forty-six accounts share Bob's IP: 45 fill slots 0 to 44 on page 1 and one spills onto
        // page 2. These joins go through console without run, so settle follows.
        for (int i = 1; i <= 46; i++) server.console("@P" + i + " join 10.0.0.9");
        settle();
        String out = run("@Alex /alts Bob", "@Alex view");
        has(out, "[Alex opens] Alts: Bob (1/2)", "44: P", "53: Siguiente →");
        assertEquals(45, heads(out));
        out = run("@Alex click 53", "@Alex view");
        has(out, "[Alex opens] Alts: Bob (2/2)", "0: P", "45: ← Anterior");
        assertEquals(1, heads(out));
        assertFalse(out.contains("53: "), out);
        out = run("@Alex click 45", "@Alex view");
        has(out, "[Alex opens] Alts: Bob (1/2)");
        assertEquals(45, heads(out));
    }

    /**
     * Counts only the view lines whose item is a P account, which leaves out the arrows.
     */
    static long heads(String out) {
        return out.lines().filter(l -> l.matches("\\[Alex view\\] \\d+: P\\d+")).count();
    }
}
