/*
 * Tests the plug-in's outbound HTTP features against the web server shared through PluginTest. The
 * GeoIP join check reads its answers from the lookup table written to GEOIP_TABLE. Discord webhook
 * posts are echoed into the captured output as "[webhook] /path body". GEOIP_TABLE is static and
 * shared by all tests, so a test that relies on it writes it in full first.
 */
package com.renbevel.security;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;

import org.junit.jupiter.api.Test;

/** GeoIP login check and Discord webhooks, through the web stand-in. */
class ServicesTest extends PluginTest {

    @Test
    void geoIpRefusesBlacklistedCountriesAndVpnsAndFailuresWhenSet() throws Exception {
        Files.writeString(GEOIP_TABLE, "10.0.0.1 ES false false\n10.0.0.2 RU false false\n"
                + "10.0.0.3 ES true false\n10.0.0.4 ES false true\n");
        // countries.yml must exist before the first run call, because run starts the server lazily
        // and the plug-in reads the file on enable.
        Files.createDirectories(folder.resolve("plugins/ReversSecurity"));
        // The blacklist lists "ru" in lower case while the table says RU, and Ana must still be
        // refused, so the country match ignores case.
        Files.writeString(folder.resolve("plugins/ReversSecurity/countries.yml"),
                "use-whitelist: false\nwhitelist: []\nblacklist: [ru]\n");
        String out = run("@Ana join 10.0.0.2", "@Ben join 10.0.0.3", "@Cid join 10.0.0.4", "@Dan join 10.0.0.1",
                "@Eva join 10.0.0.9");
        assertTrue(out.contains("[Ana refused] REVERS SECURITY\n\nNo se permiten conexiones desde tu país."), out);
        assertTrue(out.contains("[Ben refused] REVERS SECURITY\n\nNo se permiten conexiones desde VPN o proxy."), out);
        assertTrue(out.contains("[Cid refused] REVERS SECURITY\n\nNo se permiten conexiones desde VPN o proxy."), out);
        // Eva's failed lookup still lets her in, because block-on-failure is left at its default
        // here.
        assertTrue(out.contains("Dan joined the game") && out.contains("Eva joined the game"), out);

        // The restart keeps the same folder, so countries.yml stays. Only the failure policy
        // changes: Eva is now refused, while Dan's good lookup still passes.
        restart(config -> config.set("modules.security.geoip.block-on-failure", true));
        out = run("@Eva join 10.0.0.9", "@Dan join 10.0.0.1");
        assertTrue(out.contains("[Eva refused] REVERS SECURITY\n\nNo se pudo verificar tu conexión."), out);
        assertTrue(out.contains("Dan joined the game"), out);
    }

    @Test
    void enabledChannelsPostAnEmbedAndDisabledOnesDoNot() throws Exception {
        // The path after the base URL names the channel, so each echoed "[webhook] /path" line
        // shows which channel posted.
        String base = "http://127.0.0.1:" + WEB.getAddress().getPort() + "/";
        start(config -> {
            for (String channel : new String[] {"report", "staff-sos", "staff-actions"}) {
                config.set("discord." + channel + ".enabled", true);
                config.set("discord." + channel + ".webhook-url", base + channel);
            }
            // The hex string must be parsed as a number: 0x00FF00 is 65280 in decimal, the colour
            // asserted for staff-sos below.
            config.set("discord.staff-sos.embed-color", "0x00FF00");
            // The anticheat channel gets a URL but no enabled flag.
            config.set("discord.anticheat.webhook-url", base + "anticheat");
        });
        // Alex's three moves of 3 blocks each, one tick apart, are what raise the speed alert
        // checked near the end.
        String out = run("@Alex join", "@Bob join", "@Alex perm revers.staff", "@Alex /report Bob usa fly",
                "@Alex /ss ayuda en spawn", "kick Bob spam", "@Alex move 3 64 0", "@Alex move 6 64 0", "@Alex move 9 64 0");
        // No embed-color is set for report, so 9055202 is the colour it gets without one. The
        // reason field must come first and carry the text after the target name.
        assertTrue(out.contains("[webhook] /report {\"username\":\"ReversSecurity\",\"embeds\":[{\"title\":\"ReversSecurity Alert\","
                + "\"color\":9055202,\"fields\":[{\"name\":\"reason\",\"value\":\"usa fly\""), out);
        assertTrue(out.contains("{\"name\":\"reporter\",\"value\":\"Alex\"") && out.contains("{\"name\":\"target\",\"value\":\"Bob\""), out);
        assertTrue(out.contains("[webhook] /staff-sos {\"username\":\"ReversSecurity\",\"embeds\":[{\"title\":\"ReversSecurity Alert\","
                + "\"color\":65280"), out);
        // The console kick posts to staff-actions with a field whose value is Kick.
        assertTrue(out.contains("[webhook] /staff-actions") && out.contains("\"value\":\"Kick\""), out);
        // The speed alert reaches staff, but the anticheat channel has a URL and stays disabled.
        assertTrue(out.contains("[AC] Alex - Speed"), out);
        assertFalse(out.contains("[webhook] /anticheat"), out);
    }
}
