/*
 * Runs the moderation commands end to end, with staff Alex acting on Bob and other players. The
 * tests check chat, kick and refusal screens, titles, inventory effects, and the rows left in the
 * sanctions, warnings and player_notes tables. Bans, mutes and freezes are sanctions rows whose
 * active flag the tests follow from 1 to 0. The flag drops when a sanction is lifted by command,
 * lapses at the next join or chat, is cleared by the repeating timers, or ends when the player
 * quits. Real sleeps drive wall-clock expiry, and server ticks drive scheduled tasks.
 */
package com.renbevel.security;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.concurrent.ScheduledThreadPoolExecutor;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.potion.PotionEffectType;
import org.junit.jupiter.api.Test;

class ModerationTest extends PluginTest {

    /** Staff Alex and player Bob online, join checks done, output cleared. */
    private void alexAndBob() throws Exception {
        run("@Alex join", "@Alex perm revers.staff", "@Bob join");
        // Twenty ticks let the join-time work finish before output is cleared, so each test sees
        // only its own lines.
        server.tick(20);
        output();
    }

    private List<String> sanction(String type, String column) throws Exception {
        // Rows come back ordered by id, which is the order the sanctions were issued.
        return rows("SELECT " + column + " FROM sanctions WHERE type = '" + type + "' ORDER BY id");
    }

    @Test
    void banKicksWithPermanentScreenStoresRowAndRefusesRejoin() throws Exception {
        alexAndBob();
        String out = run("@Alex /ban Bob griefing", "@Bob join");
        assertTrue(out.contains("[Alex] [ReversSecurity] Has baneado a Bob. Razón: griefing"), out);
        assertTrue(out.contains("[Bob kicked] REVERS SECURITY"), out);
        assertTrue(out.contains("Has sido baneado permanentemente") && out.contains("Staff: Alex") && out.contains("Expira: PERMANENTE"), out);
        assertTrue(out.contains("[Bob refused] Estás baneado de este servidor.\nRazón: griefing"), out);
        // A permanent ban stores 0 in expires_at.
        assertEquals(List.of("1"), sanction("BAN", "active"));
        assertEquals(List.of("0"), sanction("BAN", "expires_at"));
        assertEquals(List.of("Bob|Alex|griefing"), rows("SELECT target_name || '|' || staff_name || '|' || reason FROM sanctions"));
    }

    @Test
    void tempbanScreenShowsExpiryAndBanLapsesAtItsDate() throws Exception {
        alexAndBob();
        String out = run("@Alex /tempban Bob 1s xray", "@Bob join");
        // The expiry is read from the row and formatted the same way the kick screen and the
        // refusal show it.
        long expires = Long.parseLong(sanction("BAN", "expires_at").get(0));
        String date = new SimpleDateFormat("dd/MM/yyyy HH:mm").format(new Date(expires));
        assertTrue(out.contains("Has baneado a Bob durante 1s. Razón: xray"), out);
        assertTrue(out.contains("Has sido baneado temporalmente") && out.contains("Expira: " + date), out);
        assertTrue(out.contains("[Bob refused]") && out.contains("Tu baneo expira el " + date), out);
        // No timer runs here. Sleeping past the 1 s duration makes the ban lapse when the join is
        // checked.
        Thread.sleep(1100);
        assertTrue(run("@Bob join").contains("Bob joined the game"));
    }

    @Test
    void unbanPardonsAndDeactivatesRow() throws Exception {
        alexAndBob();
        run("@Alex /ban Bob griefing");
        String out = run("@Alex /unban Bob", "@Bob join");
        assertTrue(out.contains("Has desbaneado a Bob."), out);
        assertTrue(out.contains("Bob joined the game"), out);
        assertEquals(List.of("0"), sanction("BAN", "active"));
    }

    @Test
    void muteShowsTitleAndLapsesAtItsTime() throws Exception {
        alexAndBob();
        String out = run("@Alex /mute Bob 1s spam");
        assertTrue(out.contains("Has silenciado a Bob durante 1s. Razón: spam"), out);
        assertTrue(out.contains("[Bob title] SILENCIADO | Razón: spam"), out);
        assertEquals(List.of("1"), sanction("MUTE", "active"));
        // Once the mute has lapsed, the next chat line goes through and also flips the row to
        // inactive.
        Thread.sleep(1100);
        out = run("@Bob chat hola");
        assertTrue(out.contains("[Alex] <Bob> hola"), out);
        assertEquals(List.of("0"), sanction("MUTE", "active"));
    }

    @Test
    void unmuteLiftsMute() throws Exception {
        alexAndBob();
        run("@Alex /mute Bob 10m spam");
        // The unmute notice reaches Bob while he is online, and his next chat goes through.
        String out = run("@Alex /unmute Bob", "@Bob chat hola");
        assertTrue(out.contains("Has quitado el silencio a Bob."), out);
        assertTrue(out.contains("[Bob] [ReversSecurity] Ya puedes volver a hablar en el chat."), out);
        assertTrue(out.contains("[Alex] <Bob> hola"), out);
        assertEquals(List.of("0"), sanction("MUTE", "active"));
    }

    @Test
    void kickShowsScreenAndStoresInactiveRow() throws Exception {
        alexAndBob();
        String out = run("@Alex /kick Bob afk", "@Bob join");
        assertTrue(out.contains("Has expulsado a Bob. Razón: afk"), out);
        assertTrue(out.contains("[Bob kicked]") && out.contains("Has sido expulsado de") && out.contains("Razón: afk\nStaff: Alex"), out);
        assertTrue(out.contains("Bob joined the game"), out);
        // A kick is recorded for history but stored as inactive, because there is nothing left to
        // lift.
        assertEquals(List.of("0"), sanction("KICK", "active"));
    }

    @Test
    void freezeThenUnfreezeOnNextUse() throws Exception {
        alexAndBob();
        // The move to X 5 is cancelled while Bob is frozen, so he stays at block X 0.
        String out = run("@Alex /freeze Bob hack", "@Bob move 5 64 0");
        var bob = server.player("Bob");
        assertTrue(out.contains("Has congelado a Bob."), out);
        assertTrue(out.contains("[Bob opens] ❄ CONGELADO") && out.contains("¡Estás congelado!"), out);
        assertTrue(out.contains("[Bob title] ❄ CONGELADO ❄ | No te desconectes"), out);
        assertTrue(bob.hasPotionEffect(PotionEffectType.SLOW) && bob.hasPotionEffect(PotionEffectType.BLINDNESS));
        assertEquals(0, bob.getLocation().getBlockX());
        assertEquals(List.of("1"), sanction("FREEZE", "active"));
        // /freeze with no reason on a frozen player lifts the freeze, so the same move now
        // succeeds.
        out = run("@Alex /freeze Bob", "@Bob move 5 64 0");
        assertTrue(out.contains("Has descongelado a Bob.") && out.contains("Ya no estás congelado."), out);
        assertFalse(bob.hasPotionEffect(PotionEffectType.SLOW) || bob.hasPotionEffect(PotionEffectType.BLINDNESS));
        assertNull(bob.getOpenInventory());
        assertEquals(5, bob.getLocation().getBlockX());
        assertEquals(List.of("0"), sanction("FREEZE", "active"));
    }

    @Test
    void notesAddListRemove() throws Exception {
        alexAndBob();
        String out = run("@Alex /note add Bob posible xray", "@Alex /note list Bob");
        assertTrue(out.contains("Nota añadida a Bob."), out);
        assertTrue(out.contains("Notas de Bob (1)"), out);
        assertTrue(out.contains("#1 posible xray | Alex | " + new SimpleDateFormat("dd/MM/yyyy").format(new Date())), out);
        out = run("@Alex /note remove 1", "@Alex /note list Bob");
        assertTrue(out.contains("Nota #1 eliminada.") && out.contains("Bob no tiene notas."), out);
        // Removing a note deletes its row rather than deactivating it.
        assertEquals(List.of(), rows("SELECT id FROM player_notes"));
    }

    @Test
    void whoisShowsStatusSanctionsAndLatest() throws Exception {
        alexAndBob();
        // The ban kicks Bob, so whois reports him as offline.
        run("@Alex /mute Bob 10m spam", "@Alex /note add Bob ojo", "@Alex /ban Bob griefing");
        String out = run("@Alex /whois Bob");
        assertTrue(out.contains("Whois: Bob") && out.contains("Estado: Desconectado"), out);
        // The total counts the mute and the ban (2); the note is counted on its own line.
        assertTrue(out.contains("Silenciado: Sí | Congelado: No | Advertencias activas: 0 | Sanciones totales: 2"), out);
        assertTrue(out.contains("Notas: 1"), out);
        assertTrue(out.contains("Último baneo: griefing | Staff: Alex |") && out.contains("| Activo"), out);
        assertTrue(out.contains("Último silencio: spam | Staff: Alex |"), out);
    }

    @Test
    void frozenPlayerIsHeldUntilQuitting() throws Exception {
        alexAndBob();
        run("@Alex /freeze Bob hack");
        // Inventory click, drag, use, break, place and hit: six actions, and each one must be
        // cancelled.
        String out = run("@Bob click 13", "@Bob drag", "@Bob use", "@Bob break 0 63 0", "@Bob place STONE 1 64 1", "@Bob hit Alex");
        // Splitting with limit -1 keeps trailing empty pieces, so the piece count minus one equals
        // the number of matches.
        assertEquals(6, out.split("\\[Bob\\] \\(cancelled\\)", -1).length - 1, out);
        // Closing the freeze screen makes it open again.
        assertTrue(run("@Bob close").contains("[Bob opens] ❄ CONGELADO"));
        // Another 27-slot screen with no holder is not the freeze screen: Alex can take its item.
        Inventory chest = Bukkit.createInventory(null, 27, "Cofre");
        chest.setItem(0, new ItemStack(Material.STONE));
        server.player("Alex").openInventory(chest);
        assertFalse(run("@Alex click 0").contains("(cancelled)"));
        // Quitting ends the freeze: after rejoining, the move is not cancelled and the row is
        // inactive.
        out = run("@Bob quit", "@Bob join", "@Bob move 5 64 0");
        assertFalse(out.contains("(cancelled)") || out.contains("congelado"), out);
        assertEquals(List.of("0"), sanction("FREEZE", "active"));
    }

    @Test
    void mutedChatIsCancelledWithNotice() throws Exception {
        alexAndBob();
        run("@Alex /mute Bob 10m spam");
        String out = run("@Bob chat hola");
        assertTrue(out.contains("[Bob] (cancelled)"), out);
        assertTrue(out.contains("Estás silenciado y no puedes hablar en el chat."), out);
        assertFalse(out.contains("<Bob> hola"), out);
    }

    @Test
    void timersLiftLapsedMutesTempbansAndWarnings() throws Exception {
        // With expiration-days 0, any active warning is due at the next warning task.
        start(config -> config.set("modules.warnings.expiration-days", 0));
        alexAndBob();
        // Bob gets a warn and a 1 s mute, Carl a 1 s tempban, and Dave a permanent ban that must
        // survive the timers.
        run("@Carl join", "@Dave join", "@Alex /warn Bob flood", "@Alex /mute Bob 1s spam", "@Alex /tempban Carl 1s x",
                "@Alex /ban Dave y");
        assertTrue(run("@Alex /whois Bob").contains("Advertencias activas: 1"));
        // After the sleep, the mute and the tempban have lapsed in time, but nothing has checked
        // them yet.
        Thread.sleep(1100);
        server.tick(500); // well before the first run at tick 600
        assertEquals(List.of("1", "1", "1"), rows("SELECT active FROM sanctions ORDER BY id"));
        // Reaching tick 600 runs the first timer pass, which lifts the mute (with a notice to Bob)
        // and Carl's tempban. By id the rows are the mute, the tempban and Dave's ban, hence 0, 0,
        // 1.
        server.tick(100);
        settle();
        String out = output();
        assertTrue(out.contains("[Bob] [ReversSecurity] Tu silencio ha expirado."), out);
        assertTrue(out.contains("Se limpiaron 1 tempbans expirados."), out);
        assertEquals(List.of("0", "0", "1"), rows("SELECT active FROM sanctions ORDER BY id"));
        // The hourly warning task lives on WarningManager's own executor: run its queued task now.
        Field field = plugin.getWarningManager().getClass().getDeclaredField("scheduler");
        field.setAccessible(true);
        ScheduledThreadPoolExecutor executor = (ScheduledThreadPoolExecutor) field.get(plugin.getWarningManager());
        Runnable task = executor.getQueue().peek();
        executor.remove(task);
        task.run();
        settle();
        assertTrue(output().contains("1 advertencias expiradas automáticamente"));
        assertEquals(List.of("0"), rows("SELECT active FROM warnings"));
        assertTrue(run("@Alex /whois Bob").contains("Advertencias activas: 0"));
    }

    @Test
    void badDurationsAreRefused() throws Exception {
        alexAndBob();
        // 10x has no valid unit and 0m is zero, the two cases for which TimeUtil.parseDuration
        // returns -1; neither command leaves a row.
        String out = run("@Alex /mute Bob 10x", "@Alex /tempban Bob 0m");
        assertTrue(out.contains("Duración no válida: 10x."), out);
        assertTrue(out.contains("Duración no válida: 0m."), out);
        assertEquals(List.of(), rows("SELECT id FROM sanctions"));
    }

    @Test
    void unknownNamesAndMissingPermissionAreRefused() throws Exception {
        alexAndBob();
        // Ghost has never joined, so ban and tempban cannot resolve the name, and Bob lacks the
        // permission. Ghost can still join afterwards.
        String out = run("@Alex /ban Ghost x", "@Alex /tempban Ghost 1h x", "@Bob /ban Alex x", "@Ghost join");
        // The same split counting: exactly two not-found replies, one each from ban and tempban.
        assertEquals(2, out.split("Jugador no encontrado\\.", -1).length - 1, out);
        assertTrue(out.contains("[Bob] [ReversSecurity] No tienes permiso para usar este comando."), out);
        assertTrue(out.contains("Ghost joined the game"), out);
        assertEquals(List.of(), rows("SELECT id FROM sanctions"));
    }

    @Test
    void unbanAndUnmuteWithNothingToLift() throws Exception {
        alexAndBob();
        String out = run("@Alex /unban Bob", "@Alex /unmute Bob");
        assertTrue(out.contains("Bob no está baneado.") && out.contains("Bob no está silenciado."), out);
    }

    @Test
    void autoUnfreezeLiftsOnlyItsOwnFreeze() throws Exception {
        // Two seconds is 40 ticks at the server's 20 ticks per second.
        start(config -> config.set("modules.moderation.auto-unfreeze-seconds", 2));
        alexAndBob();
        // Freeze a starts at tick 0, so its task is due at tick 40.
        run("@Alex /freeze Bob a");
        server.tick(10);
        // At tick 10, freeze b starts, so its own task is due at tick 50.
        run("@Alex /freeze Bob", "@Alex /freeze Bob b"); // lifted and frozen again
        // At tick 40, freeze a's task fires but must leave the newer freeze b in place.
        server.tick(30); // the first freeze's task has run by now
        settle();
        assertFalse(output().contains("Ya no estás congelado"));
        assertEquals(List.of("0", "1"), sanction("FREEZE", "active"));
        // At tick 50, freeze b's own task lifts it.
        server.tick(10);
        settle();
        assertTrue(output().contains("[Bob] [ReversSecurity] Ya no estás congelado."));
        assertEquals(List.of("0", "0"), sanction("FREEZE", "active"));
    }
}
