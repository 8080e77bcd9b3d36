/*
 * Drives the staff features through console lines and checks who saw what through the "[Name]"
 * prefix on each captured line. Most tests begin with staffAndBob: Alex has both staff and vanish
 * rights, Carl has staff only, and Bob is a plain player. The first run call also starts the
 * server with the default config. Assertions mix printed output with direct checks on Player
 * objects, the plug-in's managers and, for freezes, the sanctions table.
 */
package com.renbevel.security;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.bukkit.GameMode;
import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.potion.PotionEffectType;
import org.junit.jupiter.api.Test;

/** Staff mode, vanish, staff chat, reports, SOS, clear chat, social spy and the staff tools. */
class StaffTest extends PluginTest {

    /** Alex and Carl are staff, Bob is not. */
    private void staffAndBob() throws Exception {
        // Carl lacks revers.vanish, which lets the vanish test show that revers.staff alone cannot
        // vanish.
        run("@Alex join", "@Alex perm revers.staff", "@Alex perm revers.vanish", "@Carl join", "@Carl perm revers.staff",
                "@Bob join");
    }

    /**
     * Counts occurrences by splitting on the literal text.
     */
    private static int count(String text, String part) {
        // Limit -1 keeps trailing empty pieces, so a match at the very end still counts. For
        // example, "a[X]b[X]" splits into ["a","b",""], giving 2; without -1 the last piece would
        // be dropped and give 1.
        return text.split(java.util.regex.Pattern.quote(part), -1).length - 1;
    }

    @Test
    void staffModeSwapsKitAndRestoresEverything() throws Exception {
        staffAndBob();
        Player alex = server.player("Alex");
        // Paper in hand, packed-ice armour and creative mode are all set before entering, so
        // leaving staff mode must restore each of the three.
        run("@Alex hold paper");
        alex.getInventory().setArmorContents(new ItemStack[] {new ItemStack(Material.PACKED_ICE)});
        alex.setGameMode(GameMode.CREATIVE);
        String on = run("@Alex /staff");
        // Entering staff mode sends a fake leave message and hides Alex from Bob, but not from
        // Carl, who is staff.
        assertTrue(on.contains("[Bob] Alex ha salido del juego"), on);
        assertFalse(on.contains("[Carl] Alex ha salido"), on);
        assertTrue(on.contains("[Alex] [ReversSecurity] Modo staff activado.") && on.contains("[Bob hides] Alex"), on);
        assertFalse(on.contains("[Carl hides]"), on);
        List<String> names = List.of("Brújula de teletransporte", "Información del jugador", "Vara de congelar", "Ver inventario",
                "Staff conectado", "Teletransporte aleatorio", "Velocidad de vuelo", "Vanish");
        List<Material> tools = List.of(Material.COMPASS, Material.BLAZE_ROD, Material.STICK, Material.BOOK, Material.CLOCK,
                Material.NETHER_STAR, Material.FEATHER, Material.REDSTONE_TORCH);
        // Slots 0 to 7 must hold the tools in this order. endsWith allows a prefix, such as
        // formatting, before each display name.
        for (int s = 0; s < 8; s++) {
            ItemStack item = alex.getInventory().getItem(s);
            assertEquals(tools.get(s), item.getType());
            assertTrue(item.getItemMeta().getDisplayName().endsWith(names.get(s)), item.getItemMeta().getDisplayName());
        }
        // The armour is cleared while the kit is on.
        assertEquals(null, alex.getInventory().getArmorContents()[0]);
        assertTrue(alex.isFlying() && alex.hasPotionEffect(PotionEffectType.INVISIBILITY));

        // The mode is changed while in staff mode, so getting CREATIVE back below proves the mode
        // saved on entry is what returns.
        alex.setGameMode(GameMode.SURVIVAL);
        String off = run("@Alex /staff");
        assertTrue(off.contains("[Bob] Alex se ha unido al juego") && off.contains("[Bob shows] Alex"), off);
        assertTrue(off.contains("[Alex] [ReversSecurity] Modo staff desactivado."), off);
        assertEquals(Material.PAPER, alex.getInventory().getItem(0).getType());
        // An empty slot 1 shows the whole kit was removed, not just slot 0 overwritten with the
        // paper.
        assertEquals(null, alex.getInventory().getItem(1));
        assertEquals(Material.PACKED_ICE, alex.getInventory().getArmorContents()[0].getType());
        assertEquals(GameMode.CREATIVE, alex.getGameMode());
        // Leaving must also take back flight permission and the invisibility effect.
        assertFalse(alex.isFlying() || alex.getAllowFlight() || alex.hasPotionEffect(PotionEffectType.INVISIBILITY));

        String help = run("@Alex /staff help");
        assertTrue(help.contains("[Alex] ReversSecurity - Ayuda de staff") && help.contains("Herramientas:"), help);
        // Lines with two spaces after "[Alex]" are the help entries, one for each of the eight
        // tools.
        assertEquals(8, count(help, "[Alex]  "), help);
        assertTrue(run("@Bob /staff").contains("[Bob] [ReversSecurity] No tienes permiso"));
    }

    @Test
    void staffWithModuleDisabledChangesNothing() throws Exception {
        // With the module off, /staff answers with the disabled message. There is no hide and no
        // kit, and the manager does not list Alex.
        start(config -> config.set("modules.staff-mode.enabled", false));
        staffAndBob();
        String out = run("@Alex /staff");
        assertTrue(out.contains("[Alex] [ReversSecurity] El modo staff está desactivado."), out);
        assertFalse(out.contains("hides") || out.contains("Modo staff activado"), out);
        assertEquals(null, server.player("Alex").getInventory().getItem(0));
        assertFalse(plugin.getStaffModeManager().isInStaffMode(server.player("Alex").getUniqueId()));
    }

    @Test
    void vanishHidesFromNonStaffWithFakeLeaveAndJoin() throws Exception {
        staffAndBob();
        Player alex = server.player("Alex");
        // Vanish behaves like staff mode toward others: Bob gets a hide and a fake leave, while
        // Carl gets neither.
        String on = run("@Alex /vanish");
        assertTrue(on.contains("[Bob hides] Alex") && on.contains("[Bob] Alex ha salido del juego"), on);
        assertFalse(on.contains("[Carl hides]") || on.contains("[Carl] Alex ha salido"), on);
        assertTrue(on.contains("[Alex] [ReversSecurity] Vanish activado: ahora eres invisible."), on);
        assertTrue(on.contains("[Alex sound] ENTITY_ENDERMAN_TELEPORT"), on);
        assertTrue(alex.hasPotionEffect(PotionEffectType.INVISIBILITY));
        // A player who joins later is hidden from too, not only players who were online when
        // vanish started.
        assertTrue(run("@Dan join").contains("[Dan hides] Alex"));

        String off = run("@Alex /vanish");
        assertTrue(off.contains("[Bob shows] Alex") && off.contains("[Bob] Alex se ha unido al juego"), off);
        assertTrue(off.contains("[Alex] [ReversSecurity] Vanish desactivado: vuelves a ser visible."), off);
        assertTrue(off.contains("[Alex sound] ENTITY_ENDERMAN_TELEPORT"), off);
        assertFalse(alex.hasPotionEffect(PotionEffectType.INVISIBILITY));
        // canSee checks the server-side visibility state, not just the printed show events.
        assertTrue(server.player("Bob").canSee(alex) && server.player("Dan").canSee(alex));
        // revers.staff alone is not enough for /vanish.
        assertTrue(run("@Carl /vanish").contains("[Carl] [ReversSecurity] No tienes permiso"));
    }

    @Test
    void staffChatReachesOnlyStaffAndToggleRedirectsChat() throws Exception {
        staffAndBob();
        String out = run("@Alex /staffchat hola equipo");
        assertTrue(out.contains("[Alex] [StaffChat] Alex: hola equipo") && out.contains("[Carl] [StaffChat] Alex: hola equipo"), out);
        assertFalse(out.contains("[Bob] [StaffChat]"), out);
        assertTrue(run("@Alex /staffchat toggle").contains("[Alex] [ReversSecurity] Chat de staff activado"));
        // While the toggle is on, ordinary chat is cancelled and sent to staff chat, so no public
        // "<Alex>" line appears.
        out = run("@Alex chat secreto");
        assertTrue(out.contains("[Carl] [StaffChat] Alex: secreto") && out.contains("[Alex] (cancelled)"), out);
        assertFalse(out.contains("<Alex>"), out);
        assertTrue(run("@Alex /staffchat toggle").contains("[Alex] [ReversSecurity] Chat de staff desactivado."));
        assertTrue(run("@Alex chat publico").contains("[Bob] <Alex> publico"));
        // Bob lacks revers.staff, so both the toggle and the message are refused, giving exactly
        // two refusals and no staff-chat line.
        out = run("@Bob /staffchat toggle", "@Bob /staffchat hola");
        assertEquals(2, count(out, "[Bob] [ReversSecurity] No tienes permiso"), out);
        assertFalse(out.contains("[StaffChat]"), out);
    }

    @Test
    void reportAlertsStaffWithReasonCut() throws Exception {
        // With a limit of 10, "vuela por el spawn" is cut to "vuela por ": the five letters, a
        // space, three letters and a space. The " (" asserted next follows right after.
        start(config -> config.set("modules.report.max-reason-length", 10));
        staffAndBob();
        String out = run("@Bob /report Carl vuela por el spawn");
        assertTrue(out.contains("[Alex] [ReversSecurity] [Reporte] Bob ha reportado a Carl: vuela por  ("), out);
        // Carl is both the target and staff, so he gets the alert. Bob is the reporter but not
        // staff, so he only gets the confirmation.
        assertTrue(out.contains("[Carl] [ReversSecurity] [Reporte] Bob ha reportado a Carl"), out);
        assertFalse(out.contains("[Bob] [ReversSecurity] [Reporte]"), out);
        assertTrue(out.contains("[Bob] [ReversSecurity] Tu reporte ha sido enviado al staff."), out);
        assertTrue(out.contains("[Bob sound] ENTITY_EXPERIENCE_ORB_PICKUP"), out);
    }

    @Test
    void reportRefusesSelfUnknownAndRepeatWithinCooldown() throws Exception {
        staffAndBob();
        // The three lines fail in turn: a self-report, a name nobody online has, and a missing
        // reason, which prints the usage.
        String out = run("@Bob /report Bob x", "@Bob /report Nadie x", "@Bob /report Carl");
        assertTrue(out.contains("[Bob] [ReversSecurity] No puedes reportarte a ti mismo."), out);
        assertTrue(out.contains("[Bob] [ReversSecurity] Jugador no encontrado."), out);
        assertTrue(out.contains("[Bob] [ReversSecurity] Uso: /report <jugador> <razón>"), out);
        assertFalse(out.contains("[Reporte]"), out);
        // Refused attempts start no cooldown; a sent report does.
        assertTrue(run("@Bob /report Carl hack").contains("[Alex] [ReversSecurity] [Reporte] Bob ha reportado a Carl: hack"));
        out = run("@Bob /report Carl otra vez");
        // The regex accepts 58 or 59 seconds, which allows for the time that passed since the
        // report was sent.
        assertTrue(out.matches("(?s).*\\[Bob] \\[ReversSecurity] Debes esperar 5[89]s antes de volver a reportar.*"), out);
        assertFalse(out.contains("[Reporte]"), out);
        // The cooldown is per reporter.
        assertTrue(run("@Alex /report Carl otra").contains("[Carl] [ReversSecurity] [Reporte] Alex ha reportado a Carl: otra"));
    }

    @Test
    void sosAlertsStaffWithOptionalCooldown() throws Exception {
        staffAndBob();
        String out = run("@Alex /ss ayuda en spawn", "@Alex /ss otra vez");
        // By default there is no cooldown, so both SOS messages go out. Alex, as staff, receives
        // his own alert as well.
        assertTrue(out.contains("[Carl] [ReversSecurity] [SOS] Alex: ayuda en spawn (") && out.contains("[Alex] [ReversSecurity] [SOS] Alex: otra vez"), out);
        assertFalse(out.contains("[Bob] [ReversSecurity] [SOS]"), out);
        assertEquals(2, count(out, "[Alex] [ReversSecurity] Tu SOS ha sido enviado al staff."), out);
        assertTrue(out.contains("[Alex sound] ENTITY_WITHER_SPAWN"), out);
        assertTrue(run("@Bob /ss hola").contains("[Bob] [ReversSecurity] No tienes permiso"));

        // A restart makes a new server with no players online, so the staff setup is run again.
        restart(config -> config.set("modules.staff-sos.cooldown-seconds", 30));
        staffAndBob();
        out = run("@Alex /ss uno", "@Alex /ss dos");
        assertTrue(out.contains("[Carl] [ReversSecurity] [SOS] Alex: uno"), out);
        assertTrue(out.matches("(?s).*\\[Alex] \\[ReversSecurity] Debes esperar 2[89]s antes de enviar otro SOS.*"), out);
        assertFalse(out.contains("[SOS] Alex: dos"), out);
    }

    @Test
    void clearChatBlanksNonStaffAndNotifiesStaff() throws Exception {
        staffAndBob();
        String out = run("@Alex /clearchat");
        // Each blank line prints as the player prefix followed by a newline. Bob must get exactly
        // 150, and staff get none.
        assertEquals(150, count(out, "[Bob] \n"), out);
        assertEquals(0, count(out, "[Alex] \n") + count(out, "[Carl] \n"));
        assertTrue(out.contains("[Carl] [ReversSecurity] El chat ha sido limpiado por Alex."), out);
        assertFalse(out.contains("[Bob] [ReversSecurity] El chat"), out);
        out = run("@Bob /clearchat");
        // A refused /clearchat sends no blank lines at all.
        assertTrue(out.contains("[Bob] [ReversSecurity] No tienes permiso") && !out.contains("[Bob] \n"), out);
    }

    @Test
    void socialSpyShowsPrivateMessagesToStaffInStaffMode() throws Exception {
        staffAndBob();
        // Dan is a second plain player to exchange messages with. Only Alex enters staff mode,
        // which is what makes Carl, though staff, see no spy lines.
        run("@Dan join", "@Alex /staff");
        // /msg, the upper-case /TELL and /w are all spied, so command names are matched regardless
        // of case.
        String out = run("@Bob /msg Dan hola", "@Bob /TELL Dan que tal", "@Dan /w Bob bien");
        assertTrue(out.contains("[Alex] [Spy] Bob: /msg Dan hola") && out.contains("[Alex] [Spy] Bob: /TELL Dan que tal"), out);
        assertTrue(out.contains("[Alex] [Spy] Dan: /w Bob bien") && out.contains("[Dan] Bob te susurra: hola"), out);
        assertFalse(out.contains("[Carl] [Spy]") || out.contains("[Bob] [Spy]"), out);
        // No spy line appears for a message Alex sends himself, for /me, or for Bob's message
        // after Alex has left staff mode.
        out = run("@Alex /msg Dan hey", "@Bob /me hola", "@Alex /staff", "@Bob /msg Dan adios");
        assertFalse(out.contains("[Spy]"), out);
    }

    @Test
    void staffToolsActOnPlayers() throws Exception {
        staffAndBob();
        // Carl is moved 30 blocks away, so a plain "use" of the stick can only pick Bob.
        run("@Carl move 30 64 0", "@Alex /staff", "@Alex hold stick");
        String out = run("@Alex use");
        assertTrue(out.contains("[Alex] [ReversSecurity] Has congelado a Bob.") && out.contains("[Bob title] ❄ CONGELADO ❄"), out);
        assertTrue(plugin.getModerationManager().isFrozen(server.player("Bob").getUniqueId()));
        // The freeze is stored as an active FREEZE sanction with this fixed reason.
        assertEquals(List.of("Congelado con la vara de staff"), rows("SELECT reason FROM sanctions WHERE type = 'FREEZE' AND active = 1"));
        // Using the stick on a frozen player unfreezes him, so the same tool toggles the state.
        out = run("@Alex useon Bob");
        assertTrue(out.contains("[Alex] [ReversSecurity] Has descongelado a Bob.") && out.contains("[Bob] [ReversSecurity] Ya no estás congelado."), out);
        assertFalse(plugin.getModerationManager().isFrozen(server.player("Bob").getUniqueId()));

        out = run("@Alex hold book", "@Alex useon Bob");
        assertTrue(out.contains("[Alex opens] Inventory") && out.contains("Viendo el inventario de Bob."), out);
        // The top inventory is Bob's own inventory object, so Alex views it directly, not a copy.
        assertEquals(server.player("Bob").getInventory(), server.player("Alex").getOpenInventory().getTopInventory());
        out = run("@Alex close", "@Alex hold blaze_rod", "@Alex useon Bob");
        // These are the values of a fresh player: full health and food, ping 0, survival mode, and
        // the default world.
        assertTrue(out.contains("[Alex] [ReversSecurity] Bob: Vida 20.0/20.0 | Comida 20 | Ping 0ms | Modo SURVIVAL | Mundo world"), out);
        out = run("@Alex hold clock", "@Alex use");
        // The list counts online staff only, so Bob is excluded: two names.
        assertTrue(out.contains("[Alex] [ReversSecurity] Staff conectado (2): Alex, Carl"), out);
        // Two uses switch between normal and fast speed, and the final state is a fly speed of
        // 0.4.
        out = run("@Alex hold feather", "@Alex use", "@Alex use");
        assertTrue(out.contains("Velocidad de vuelo: normal.") && out.contains("Velocidad de vuelo: rápida."), out);
        assertEquals(0.4f, server.player("Alex").getFlySpeed());
        // Alex is already vanished by staff mode, so the first torch use shows him and the second
        // hides him again.
        out = run("@Alex hold redstone_torch", "@Alex use");
        assertTrue(out.contains("[Alex] [ReversSecurity] Vanish desactivado.") && out.contains("[Bob shows] Alex"), out);
        assertTrue(run("@Alex use").contains("[Bob hides] Alex"));

        // With Carl gone, Bob at 100 64 100 is the only possible random target.
        run("@Carl quit", "@Bob move 100 64 100");
        out = run("@Alex hold nether_star", "@Alex use");
        assertTrue(out.contains("[Alex] [ReversSecurity] Teletransportado a Bob."), out);
        assertEquals(100, server.player("Alex").getLocation().getX());
        // Alex stands at Bob's spot looking with yaw 0 and pitch 0 toward the stone at z 110. The
        // block is at y 65, so he lands one above it at y 66, with x and z taken from the block.
        out = run("setblock stone 100 65 110", "@Alex hold compass", "@Alex look 0 0", "@Alex use");
        assertTrue(out.contains("Teletransportado al bloque que mirabas."), out);
        assertEquals(List.of(100.0, 66.0, 110.0), List.of(server.player("Alex").getLocation().getX(),
                server.player("Alex").getLocation().getY(), server.player("Alex").getLocation().getZ()));
        // Dropping a staff tool is cancelled, and the compass stays in hand.
        assertTrue(run("@Alex drop").contains("[Alex] (cancelled)"));
        assertEquals(Material.COMPASS, server.player("Alex").getInventory().getItemInMainHand().getType());
    }

    @Test
    void stickWithNobodyWithinSixBlocksDoesNothing() throws Exception {
        staffAndBob();
        // Bob is put at x 6.5, which this test treats as just outside the stick's six-block reach.
        run("@Carl quit", "@Bob move 6.5 64 0.5", "@Alex /staff", "@Alex hold stick");
        String out = run("@Alex use");
        // Nothing is frozen, and the interaction is not even cancelled.
        assertFalse(out.contains("congelado") || out.contains("(cancelled)"), out);
        assertFalse(plugin.getModerationManager().isFrozen(server.player("Bob").getUniqueId()));
        // Outside staff mode the stick is an ordinary stick.
        out = run("@Alex /staff", "@Bob move 1.5 64 0.5", "@Alex hold stick", "@Alex use", "@Alex useon Bob");
        assertFalse(out.contains("congelado"), out);
    }

    @Test
    void vanishProtectsFromPickupDamageAndMobs() throws Exception {
        staffAndBob();
        // The three cancels come from the item pickup, Bob's hit and the mob targeting, one each.
        String out = run("@Alex /vanish", "@Alex pickup", "@Bob hit Alex", "@Alex targeted");
        assertEquals(3, count(out, "(cancelled)"), out);
        assertEquals(20.0, server.player("Alex").getHealth());
        // Health still full and slot 0 still empty confirm that the cancels took effect.
        assertEquals(null, server.player("Alex").getInventory().getItem(0));
        // In staff mode a vanished player may pick items up, but is still not hurt.
        out = run("@Alex /vanish", "@Alex /staff", "@Alex pickup", "@Bob hit Alex");
        assertEquals(1, count(out, "[Bob] (cancelled)"), out);
        assertEquals(Material.STONE, server.player("Alex").getInventory().getItem(8).getType());
        // Visible players get no protection.
        out = run("@Alex /staff", "@Carl targeted", "@Bob hit Carl");
        assertFalse(out.contains("(cancelled)"), out);
    }
}
