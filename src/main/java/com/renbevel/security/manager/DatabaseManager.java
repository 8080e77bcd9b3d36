/*
 * Keeps the plugin's single JDBC connection to either MySQL or SQLite, chosen by the settings'
 * isMysql flag, and stores moderation data in four tables: sanctions, warnings, player_ips and
 * player_notes. init has to run before any other method, because every query goes through the
 * connection field it sets, and close releases it and resets the field to null. IP saves, note
 * inserts and note deletes are handed to the server scheduler as asynchronous tasks, while the
 * read methods run on the caller's thread and return lists of string maps. SQL errors are logged
 * as warnings and turn into empty or partial results rather than being thrown.
 */
package com.renbevel.security.manager;

import com.renbevel.security.ReversSecurity;

import java.io.File;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class DatabaseManager {

    /**
     * Source of the settings, logger, data folder and scheduler used throughout.
     */
    private final ReversSecurity plugin;
    /**
     * Shared by reads on the caller's thread and by the asynchronous write tasks; it is null
     * before init, after a failed connect and after close.
     */
    private Connection connection;

    public DatabaseManager(ReversSecurity plugin) {
        this.plugin = plugin;
    }

    /**
     * If connecting throws, the error is logged and `connection` stays null, which makes the plugin
     * stop. If only table creation throws, the connection is kept but the tables may be missing.
     */
    public void init() {
        try {
            if (plugin.getSettings().isMysql()) {
                connection = createMysqlConnection();
                plugin.getLogger().info("Conectado a MySQL correctamente.");
            } else {
                connection = createSqliteConnection();
                plugin.getLogger().info("Conectado a SQLite correctamente.");
            }

            createTables();
        } catch (SQLException exception) {
            plugin.getLogger().severe("Error inicializando base de datos: " + exception.getMessage());
        }
    }

    /**
     * Both dialects declare the same columns. MySQL gets sized VARCHAR, BIGINT and TINYINT types
     * with InnoDB and utf8mb4, while SQLite uses TEXT and INTEGER. IF NOT EXISTS lets init run
     * again over existing tables, but it leaves an existing table as it is, so a column added here
     * does not reach a database that already has the table.
     */
    private void createTables() throws SQLException {
        String sanctionsSql = plugin.getSettings().isMysql()
                ? """
                CREATE TABLE IF NOT EXISTS sanctions (
                    id INT PRIMARY KEY AUTO_INCREMENT,
                    target_uuid VARCHAR(36) NOT NULL,
                    target_name VARCHAR(32) NOT NULL,
                    staff_name VARCHAR(32) NOT NULL,
                    type VARCHAR(24) NOT NULL,
                    reason TEXT NOT NULL,
                    created_at BIGINT NOT NULL,
                    expires_at BIGINT,
                    active TINYINT(1) NOT NULL
                ) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4
                """
                : """
                CREATE TABLE IF NOT EXISTS sanctions (
                    id INTEGER PRIMARY KEY AUTOINCREMENT,
                    target_uuid TEXT NOT NULL,
                    target_name TEXT NOT NULL,
                    staff_name TEXT NOT NULL,
                    type TEXT NOT NULL,
                    reason TEXT NOT NULL,
                    created_at INTEGER NOT NULL,
                    expires_at INTEGER,
                    active INTEGER NOT NULL
                )
                """;

        // Unlike sanctions, warnings have no type column, expires_at is required, and active
        // defaults to 1 when an insert omits it.
        String warningsSql = plugin.getSettings().isMysql()
                ? """
                CREATE TABLE IF NOT EXISTS warnings (
                    id INT PRIMARY KEY AUTO_INCREMENT,
                    target_uuid VARCHAR(36) NOT NULL,
                    target_name VARCHAR(32) NOT NULL,
                    staff_name VARCHAR(32) NOT NULL,
                    reason TEXT NOT NULL,
                    created_at BIGINT NOT NULL,
                    expires_at BIGINT NOT NULL,
                    active TINYINT(1) NOT NULL DEFAULT 1
                ) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4
                """
                : """
                CREATE TABLE IF NOT EXISTS warnings (
                    id INTEGER PRIMARY KEY AUTOINCREMENT,
                    target_uuid TEXT NOT NULL,
                    target_name TEXT NOT NULL,
                    staff_name TEXT NOT NULL,
                    reason TEXT NOT NULL,
                    created_at INTEGER NOT NULL,
                    expires_at INTEGER NOT NULL,
                    active INTEGER NOT NULL DEFAULT 1
                )
                """;

        // The unique constraint on uuid limits each player to one row holding only the latest IP.
        // The upsert in savePlayerIp depends on this constraint to find the row it replaces.
        String playerIpsSql = plugin.getSettings().isMysql()
                ? """
                CREATE TABLE IF NOT EXISTS player_ips (
                    id INT PRIMARY KEY AUTO_INCREMENT,
                    uuid VARCHAR(36) NOT NULL,
                    ip VARCHAR(45) NOT NULL,
                    last_seen BIGINT NOT NULL,
                    UNIQUE KEY unique_uuid (uuid)
                ) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4
                """
                : """
                CREATE TABLE IF NOT EXISTS player_ips (
                    id INTEGER PRIMARY KEY AUTOINCREMENT,
                    uuid TEXT NOT NULL UNIQUE,
                    ip TEXT NOT NULL,
                    last_seen INTEGER NOT NULL
                )
                """;

        String playerNotesSql = plugin.getSettings().isMysql()
                ? """
                CREATE TABLE IF NOT EXISTS player_notes (
                    id INT PRIMARY KEY AUTO_INCREMENT,
                    target_uuid VARCHAR(36) NOT NULL,
                    staff_name VARCHAR(32) NOT NULL,
                    note TEXT NOT NULL,
                    created_at BIGINT NOT NULL
                ) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4
                """
                : """
                CREATE TABLE IF NOT EXISTS player_notes (
                    id INTEGER PRIMARY KEY AUTOINCREMENT,
                    target_uuid TEXT NOT NULL,
                    staff_name TEXT NOT NULL,
                    note TEXT NOT NULL,
                    created_at INTEGER NOT NULL
                )
                """;

        // The four statements run in order on one Statement. If one fails, the later ones are
        // skipped and the SQLException goes up to init's catch.
        try (Statement statement = connection.createStatement()) {
            statement.execute(sanctionsSql);
            statement.execute(warningsSql);
            statement.execute(playerIpsSql);
            statement.execute(playerNotesSql);
        }
    }

    /**
     * The file name from the settings is resolved against the plugin's data folder and may contain
     * subdirectories, so parent folders are created first. The SQLite driver creates the database
     * file itself when it opens a path that does not exist yet.
     */
    private Connection createSqliteConnection() throws SQLException {
        String dbName = plugin.getSettings().getDatabaseFile();
        File databaseFile = new File(plugin.getDataFolder(), dbName);

        if (!databaseFile.getParentFile().exists()) {
            databaseFile.getParentFile().mkdirs();
        }

        return DriverManager.getConnection("jdbc:sqlite:" + databaseFile.getAbsolutePath());
    }

    private Connection createMysqlConnection() throws SQLException {
        ConfigSettings settings = plugin.getSettings();
        String url = "jdbc:mysql://" + settings.getMysqlHost() + ":" + settings.getMysqlPort() + "/"
                + settings.getMysqlDatabase() + "?useSSL=" + settings.isMysqlUseSsl()
                + "&allowPublicKeyRetrieval=true&serverTimezone=UTC";

        return DriverManager.getConnection(url, settings.getMysqlUsername(), settings.getMysqlPassword());
    }

    /**
     * Returns at once; the row is written later on a scheduler thread, so a getAlts call made
     * right afterwards may not see the new IP yet.
     */
    public void savePlayerIp(UUID uuid, String ip) {
        plugin.getServer().getScheduler().runTaskAsynchronously(plugin, () -> {
            // Both variants key on the unique uuid. On SQLite, OR REPLACE deletes the conflicting
            // row and inserts a new one, so its id changes. On MySQL, ON DUPLICATE KEY UPDATE
            // changes ip and last_seen in place and keeps the id.
            String sql = "INSERT OR REPLACE INTO player_ips (uuid, ip, last_seen) VALUES (?, ?, ?)";
            if (plugin.getSettings().isMysql()) {
                sql = "INSERT INTO player_ips (uuid, ip, last_seen) VALUES (?, ?, ?) "
                        + "ON DUPLICATE KEY UPDATE ip = VALUES(ip), last_seen = VALUES(last_seen)";
            }

            try (PreparedStatement statement = connection.prepareStatement(sql)) {
                statement.setString(1, uuid.toString());
                statement.setString(2, ip);
                // last_seen is epoch milliseconds taken when the task runs, not when the method
                // was called.
                statement.setLong(3, System.currentTimeMillis());
                statement.executeUpdate();
            } catch (SQLException exception) {
                plugin.getLogger().warning("No se pudo guardar IP: " + exception.getMessage());
            }
        });
    }

    /**
     * Works in two steps: it reads the player's stored IP, then collects every other uuid stored
     * with that same IP. For example, if players A and B were last seen on one IP, getAlts(A)
     * returns B's uuid string. Results are uuid strings, not names.
     */
    public List<String> getAlts(UUID uuid) {
        String findIp = "SELECT ip FROM player_ips WHERE uuid = ?";
        String ip = null;

        try (PreparedStatement statement = connection.prepareStatement(findIp)) {
            statement.setString(1, uuid.toString());
            try (ResultSet rs = statement.executeQuery()) {
                if (rs.next()) {
                    ip = rs.getString("ip");
                }
            }
        } catch (SQLException exception) {
            plugin.getLogger().warning("No se pudo buscar IP: " + exception.getMessage());
            // List.of is immutable, so callers must not add to the list returned on this path or
            // on the no-IP path, unlike the ArrayList returned below.
            return List.of();
        }

        if (ip == null) {
            return List.of();
        }

        List<String> alts = new ArrayList<>();
        // uuid != ? leaves the queried player out of their own alts.
        String findAlts = "SELECT uuid FROM player_ips WHERE ip = ? AND uuid != ?";

        try (PreparedStatement statement = connection.prepareStatement(findAlts)) {
            statement.setString(1, ip);
            statement.setString(2, uuid.toString());
            try (ResultSet rs = statement.executeQuery()) {
                while (rs.next()) {
                    alts.add(rs.getString("uuid"));
                }
            }
        } catch (SQLException exception) {
            // If this query fails, whatever rows were already gathered are returned, possibly
            // none.
            plugin.getLogger().warning("No se pudieron buscar alts: " + exception.getMessage());
        }

        return alts;
    }

    /**
     * Newest first. The type argument is upper-cased, so only rows stored with an upper-case type
     * can match. Each map holds id, staff, reason, created_at and active; expires_at is not read.
     */
    public List<Map<String, String>> getPlayerSanctions(UUID uuid, String type) {
        List<Map<String, String>> sanctions = new ArrayList<>();
        String sql = "SELECT id, staff_name, reason, created_at, active FROM sanctions WHERE target_uuid = ? AND type = ? ORDER BY created_at DESC";

        try (PreparedStatement statement = connection.prepareStatement(sql)) {
            statement.setString(1, uuid.toString());
            statement.setString(2, type.toUpperCase());
            try (ResultSet rs = statement.executeQuery()) {
                while (rs.next()) {
                    // The key is staff, not the column name staff_name, and every value is a
                    // string, so callers parse id and created_at back into numbers.
                    Map<String, String> sanction = new HashMap<>();
                    sanction.put("id", String.valueOf(rs.getInt("id")));
                    sanction.put("staff", rs.getString("staff_name"));
                    sanction.put("reason", rs.getString("reason"));
                    sanction.put("created_at", String.valueOf(rs.getLong("created_at")));
                    // active comes back as a digit string such as 1, so callers compare it as
                    // text.
                    sanction.put("active", String.valueOf(rs.getInt("active")));
                    sanctions.add(sanction);
                }
            }
        } catch (SQLException exception) {
            plugin.getLogger().warning("No se pudieron cargar sanciones: " + exception.getMessage());
        }

        return sanctions;
    }

    /**
     * Same map shape and ordering as getPlayerSanctions, without a type filter, and expires_at is
     * not read here either.
     */
    public List<Map<String, String>> getPlayerWarnings(UUID uuid) {
        List<Map<String, String>> warnings = new ArrayList<>();
        String sql = "SELECT id, staff_name, reason, created_at, active FROM warnings WHERE target_uuid = ? ORDER BY created_at DESC";

        try (PreparedStatement statement = connection.prepareStatement(sql)) {
            statement.setString(1, uuid.toString());
            try (ResultSet rs = statement.executeQuery()) {
                while (rs.next()) {
                    Map<String, String> warning = new HashMap<>();
                    warning.put("id", String.valueOf(rs.getInt("id")));
                    warning.put("staff", rs.getString("staff_name"));
                    warning.put("reason", rs.getString("reason"));
                    warning.put("created_at", String.valueOf(rs.getLong("created_at")));
                    warning.put("active", String.valueOf(rs.getInt("active")));
                    warnings.add(warning);
                }
            }
        } catch (SQLException exception) {
            plugin.getLogger().warning("No se pudieron cargar advertencias: " + exception.getMessage());
        }

        return warnings;
    }

    /**
     * Maps hold id, staff, note and created_at, newest first; notes have no active flag.
     */
    public List<Map<String, String>> getPlayerNotes(UUID uuid) {
        List<Map<String, String>> notes = new ArrayList<>();
        String sql = "SELECT id, staff_name, note, created_at FROM player_notes WHERE target_uuid = ? ORDER BY created_at DESC";

        try (PreparedStatement statement = connection.prepareStatement(sql)) {
            statement.setString(1, uuid.toString());
            try (ResultSet rs = statement.executeQuery()) {
                while (rs.next()) {
                    Map<String, String> note = new HashMap<>();
                    note.put("id", String.valueOf(rs.getInt("id")));
                    note.put("staff", rs.getString("staff_name"));
                    note.put("note", rs.getString("note"));
                    note.put("created_at", String.valueOf(rs.getLong("created_at")));
                    notes.add(note);
                }
            }
        } catch (SQLException exception) {
            plugin.getLogger().warning("No se pudieron cargar notas: " + exception.getMessage());
        }

        return notes;
    }

    /**
     * The insert runs on a scheduler thread, and created_at is taken at that point, not at call
     * time.
     */
    public void addPlayerNote(UUID uuid, String staffName, String note) {
        plugin.getServer().getScheduler().runTaskAsynchronously(plugin, () -> {
            String sql = "INSERT INTO player_notes (target_uuid, staff_name, note, created_at) VALUES (?, ?, ?, ?)";
            try (PreparedStatement statement = connection.prepareStatement(sql)) {
                statement.setString(1, uuid.toString());
                statement.setString(2, staffName);
                statement.setString(3, note);
                statement.setLong(4, System.currentTimeMillis());
                statement.executeUpdate();
            } catch (SQLException exception) {
                plugin.getLogger().warning("No se pudo agregar nota: " + exception.getMessage());
            }
        });
    }

    /**
     * A noteId that matches no row deletes nothing and logs nothing.
     */
    public void deletePlayerNote(int noteId) {
        plugin.getServer().getScheduler().runTaskAsynchronously(plugin, () -> {
            String sql = "DELETE FROM player_notes WHERE id = ?";
            try (PreparedStatement statement = connection.prepareStatement(sql)) {
                statement.setInt(1, noteId);
                statement.executeUpdate();
            } catch (SQLException exception) {
                plugin.getLogger().warning("No se pudo eliminar nota: " + exception.getMessage());
            }
        });
    }

    /**
     * May return null before init, after a failed connect or after close.
     */
    public Connection getConnection() {
        return connection;
    }

    /**
     * A second call returns at the null check without touching the closed connection.
     */
    public void close() {
        if (connection == null) {
            return;
        }

        try {
            connection.close();
        } catch (SQLException exception) {
            plugin.getLogger().warning("No se pudo cerrar la conexión de base de datos: " + exception.getMessage());
        }
        // A later init that fails leaves it null, not this closed one.
        connection = null;
    }
}
