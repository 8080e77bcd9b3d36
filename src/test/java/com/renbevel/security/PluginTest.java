package com.renbevel.security;

import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.net.InetSocketAddress;
import java.net.ProxySelector;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import org.bukkit.configuration.file.YamlConfiguration;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.io.TempDir;

import standin.StandInServer;
import standin.web.WebStandIn;

/**
 * Starts the server stand-in in a temporary folder with ReversSecurity loaded from the test
 * classpath, and drives it with console lines as a person would. The GeoIP and webhook stand-in
 * runs once for all tests; every HTTP request of the plug-in goes to it through the default proxy.
 */
abstract class PluginTest {

    private static final ByteArrayOutputStream OUTPUT = new ByteArrayOutputStream();
    static final Path GEOIP_TABLE;
    static final HttpServer WEB;

    static {
        try {
            GEOIP_TABLE = Files.createTempFile("geoip", ".txt");
            WEB = WebStandIn.start(0, GEOIP_TABLE, new PrintStream(OUTPUT, true, StandardCharsets.UTF_8));
            ProxySelector.setDefault(ProxySelector.of(WEB.getAddress()));
        } catch (Exception exception) {
            throw new ExceptionInInitializerError(exception);
        }
    }

    @TempDir
    Path folder;
    StandInServer server;
    ReversSecurity plugin;

    /** Starts the server with config.yml changed by the given edits. */
    void start(Consumer<YamlConfiguration> edits) throws Exception {
        output();
        File data = folder.resolve("plugins/ReversSecurity").toFile();
        data.mkdirs();
        YamlConfiguration config = YamlConfiguration.loadConfiguration(new InputStreamReader(
                getClass().getResourceAsStream("/config.yml"), StandardCharsets.UTF_8));
        edits.accept(config);
        config.save(new File(data, "config.yml"));
        server = new StandInServer(folder.toFile(), new PrintStream(OUTPUT, true, StandardCharsets.UTF_8), true);
        plugin = (ReversSecurity) server.loadPlugin(getClass().getClassLoader());
        server.enablePlugins();
        settle();
    }

    /** Stops the server and starts a new one on the same folder, as a restart does. */
    void restart(Consumer<YamlConfiguration> edits) throws Exception {
        server.stop();
        start(edits);
    }

    @AfterEach
    void stop() {
        if (server != null) server.stop();
    }

    /** Runs console lines one after another and returns what the server printed since the last call. */
    String run(String... lines) throws Exception {
        if (server == null) start(config -> {});
        for (String line : lines) {
            server.console(line);
            settle();
        }
        return output();
    }

    /** What was printed since the last call, then forgotten. */
    static String output() {
        synchronized (OUTPUT) {
            String text = OUTPUT.toString(StandardCharsets.UTF_8);
            OUTPUT.reset();
            return text;
        }
    }

    /** Lets async work finish and the next tick run. */
    void settle() {
        server.awaitAsync();
        server.tick(1);
        server.awaitAsync();
    }

    /** The first column of each row of a query on the plug-in's own connection. */
    List<String> rows(String sql) throws Exception {
        List<String> rows = new ArrayList<>();
        try (Statement statement = plugin.getDatabaseManager().getConnection().createStatement();
             ResultSet rs = statement.executeQuery(sql)) {
            while (rs.next()) rows.add(rs.getString(1));
        }
        return rows;
    }
}
