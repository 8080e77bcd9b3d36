package com.renbevel.security.manager;

import com.renbevel.security.ReversSecurity;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.bukkit.Bukkit;
import org.bukkit.OfflinePlayer;
import org.bukkit.entity.Player;

/**
 * Gestiona el sistema de advertencias (warnings) para jugadores.
 * Las advertencias expiran automáticamente y generan muteos al alcanzar un límite.
 */
public class WarningManager {

    private final ReversSecurity plugin;
    private final DatabaseManager databaseManager;
    /**
     * Only the hourly expiration task runs on this pool. The other async work uses
     * CompletableFuture's default executor.
     */
    private final ScheduledExecutorService scheduler;

    // Cache de advertencias activas por jugador (UUID -> Cantidad)
    // Se escribe desde varios hilos (tareas asíncronas, recarga, tarea horaria)
    private final Map<UUID, Integer> warningCache = new ConcurrentHashMap<>();

    /**
     * The cache load is asynchronous, so counts read as 0 until it finishes.
     */
    public WarningManager(ReversSecurity plugin, DatabaseManager databaseManager) {
        this.plugin = plugin;
        this.databaseManager = databaseManager;
        this.scheduler = Executors.newScheduledThreadPool(2);

        // Iniciar tarea de verificación de advertencias expiradas (cada hora)
        startExpirationTask();

        // Cargar advertencias activas al inicio
        loadActiveWarnings();
    }

    /**
     * Agrega una advertencia a un jugador
     */
    public CompletableFuture<Boolean> addWarning(OfflinePlayer target, String staff, String reason) {
        return CompletableFuture.supplyAsync(() -> {
            String sql = "INSERT INTO warnings(target_uuid, target_name, staff_name, reason, created_at, expires_at)\n" +
                    "VALUES(?, ?, ?, ?, ?, ?)\n";

            // Days are converted to milliseconds. For example, 7 days × 24 × 60 × 60 × 1000 =
            // 604,800,000 ms after now.
            long expirationTime = System.currentTimeMillis() + 
                (plugin.getSettings().getWarningExpirationDays() * 24L * 60 * 60 * 1000);

            try (PreparedStatement statement = databaseManager.getConnection().prepareStatement(sql)) {
                statement.setString(1, target.getUniqueId().toString());
                // getName can be null for a player who never joined, so "UNKNOWN" is stored
                // instead.
                statement.setString(2, target.getName() == null ? "UNKNOWN" : target.getName());
                statement.setString(3, staff);
                statement.setString(4, reason);
                statement.setLong(5, System.currentTimeMillis());
                statement.setLong(6, expirationTime);
                statement.executeUpdate();

                // Actualizar cache
                // The cache is bumped only after the insert succeeds. The count it starts from is
                // whatever is cached, which may still be 0 if the initial load has not finished.
                int currentWarnings = warningCache.merge(target.getUniqueId(), 1, Integer::sum);

                // Verificar si debe mutear
                if (currentWarnings >= plugin.getSettings().getWarningThreshold()) {
                    // Because the check is >=, every warning at or past the threshold mutes again.
                    // An offline target is never muted here, although its count stays raised.
                    // The mute and the notices use the server API, so they run on the main thread.
                    Bukkit.getScheduler().runTask(plugin, () -> {
                        if (target.isOnline()) {
                            Player onlineTarget = target.getPlayer();
                            // Minutes are converted to milliseconds. For example, 30 minutes becomes
                            // 1,800,000 ms.
                            long muteDuration = plugin.getSettings().getWarningMuteDuration() * 60L * 1000L;

                            // Mutear al jugador
                            plugin.getModerationManager().mutePlayer(onlineTarget, "Sistema", 
                                "Alcanzado límite de advertencias (" + currentWarnings + "/"
                                + plugin.getSettings().getWarningThreshold() + ")", muteDuration);

                            // Notificar staff
                            Bukkit.broadcast(plugin.getConfigManager().message("warnings.auto-mute")
                                .replace("{player}", target.getName())
                                .replace("{warnings}", String.valueOf(currentWarnings)), "revers.staff");

                            Map<String, String> placeholders = new HashMap<>();
                            placeholders.put("staff", "Sistema");
                            placeholders.put("action", "Auto-Mute");
                            placeholders.put("target", target.getName());
                            placeholders.put("reason", currentWarnings + "/" + plugin.getSettings().getWarningThreshold() 
                                + " warnings. Razón: " + reason);
                            placeholders.put("time", LocalTime.now().format(DateTimeFormatter.ofPattern("HH:mm:ss")));
                            plugin.getWebhookManager().sendConfiguredEmbed("staff-actions", placeholders);
                        }
                    });
                }

                // Returns true once the row is inserted, regardless of whether a mute followed.
                return true;
            } catch (SQLException e) {
                plugin.getLogger().warning("Error al agregar advertencia: " + e.getMessage());
                return false;
            }
        });
    }

    /**
     * Obtiene todas las advertencias de un jugador
     */
    public CompletableFuture<List<Warning>> getWarnings(UUID playerUuid) {
        return CompletableFuture.supplyAsync(() -> {
            List<Warning> warnings = new ArrayList<>();

            String sql = "SELECT id, staff_name, reason, created_at, expires_at, active\n" +
                    "FROM warnings\n" +
                    "WHERE target_uuid = ?\n" +
                    "ORDER BY created_at DESC\n";

            try (PreparedStatement statement = databaseManager.getConnection().prepareStatement(sql)) {
                statement.setString(1, playerUuid.toString());
                // Returns warnings newest first, including inactive and expired ones.
                ResultSet resultSet = statement.executeQuery();

                while (resultSet.next()) {
                    Warning warning = new Warning(
                        resultSet.getInt("id"),
                        resultSet.getString("staff_name"),
                        resultSet.getString("reason"),
                        resultSet.getLong("created_at"),
                        resultSet.getLong("expires_at"),
                        resultSet.getBoolean("active")
                    );
                    warnings.add(warning);
                }
            } catch (SQLException e) {
                // On error, an empty or partial list is returned, which looks the same as having
                // no warnings.
                plugin.getLogger().warning("Error al obtener advertencias: " + e.getMessage());
            }

            return warnings;
        });
    }

    /**
     * Elimina una advertencia específica
     */
    public CompletableFuture<Boolean> removeWarning(UUID playerUuid, int warningId) {
        return CompletableFuture.supplyAsync(() -> {
            // A soft delete. Matching target_uuid as well means an id belonging to another player
            // changes nothing and returns false; so does a warning that is already inactive.
            String sql = "UPDATE warnings SET active = 0 WHERE id = ? AND target_uuid = ? AND active = 1";

            try (PreparedStatement statement = databaseManager.getConnection().prepareStatement(sql)) {
                statement.setInt(1, warningId);
                statement.setString(2, playerUuid.toString());
                int rowsAffected = statement.executeUpdate();

                if (rowsAffected > 0) {
                    // Actualizar cache
                    warningCache.merge(playerUuid, 0, (count, none) -> Math.max(0, count - 1));
                    return true;
                }
                return false;
            } catch (SQLException e) {
                plugin.getLogger().warning("Error al remover advertencia: " + e.getMessage());
                return false;
            }
        });
    }

    /**
     * Elimina la última advertencia de un jugador
     */
    public CompletableFuture<Boolean> removeLastWarning(UUID playerUuid) {
        return CompletableFuture.supplyAsync(() -> {
            // Deactivates only the newest active warning.
            String sql = "UPDATE warnings\n" +
                    "SET active = 0\n" +
                    "WHERE target_uuid = ? AND active = 1\n" +
                    "ORDER BY created_at DESC\n" +
                    "LIMIT 1\n";

            try (PreparedStatement statement = databaseManager.getConnection().prepareStatement(sql)) {
                statement.setString(1, playerUuid.toString());
                int rowsAffected = statement.executeUpdate();

                if (rowsAffected > 0) {
                    // Actualizar cache
                    warningCache.merge(playerUuid, 0, (count, none) -> Math.max(0, count - 1));
                    return true;
                }
                return false;
            } catch (SQLException e) {
                plugin.getLogger().warning("Error al remover última advertencia: " + e.getMessage());
                return false;
            }
        });
    }

    /**
     * Obtiene la cantidad de advertencias activas de un jugador (desde cache)
     */
    public int getActiveWarningCount(UUID playerUuid) {
        // Reads only the cache. No database query is made.
        return warningCache.getOrDefault(playerUuid, 0);
    }

    /**
     * Recarga el cache de advertencias
     */
    public void reloadCache() {
        // Between the clear and the end of the async reload, every count reads as 0.
        warningCache.clear();
        loadActiveWarnings();
    }

    /**
     * Carga en el cache el conteo de advertencias activas no expiradas
     */
    private void loadActiveWarnings() {
        CompletableFuture.runAsync(() -> {
            String sql = "SELECT target_uuid, COUNT(*) as count\n" +
                    "FROM warnings\n" +
                    "WHERE active = 1 AND expires_at > ?\n" +
                    "GROUP BY target_uuid\n";

            try (PreparedStatement statement = databaseManager.getConnection().prepareStatement(sql)) {
                statement.setLong(1, System.currentTimeMillis());
                ResultSet resultSet = statement.executeQuery();

                while (resultSet.next()) {
                    UUID uuid = UUID.fromString(resultSet.getString("target_uuid"));
                    int count = resultSet.getInt("count");
                    // Players with no active, unexpired warnings get no entry, which reads as 0.
                    warningCache.put(uuid, count);
                }
            } catch (SQLException e) {
                plugin.getLogger().warning("Error al cargar advertencias activas: " + e.getMessage());
            }
        });
    }

    /**
     * Tarea que verifica y expira advertencias antiguas cada hora
     */
    private void startExpirationTask() {
        // First run is one hour after start, then hourly. An exception other than SQLException
        // would stop all later runs.
        scheduler.scheduleAtFixedRate(() -> {
            String sql = "UPDATE warnings SET active = 0 WHERE expires_at <= ?";

            try (PreparedStatement statement = databaseManager.getConnection().prepareStatement(sql)) {
                statement.setLong(1, System.currentTimeMillis());
                int expiredCount = statement.executeUpdate();

                // The cache is rebuilt only when at least one row actually expired.
                if (expiredCount > 0) {
                    plugin.getLogger().info(expiredCount + " advertencias expiradas automáticamente");
                    // Recargar cache
                    warningCache.clear();
                    loadActiveWarnings();
                }
            } catch (SQLException e) {
                plugin.getLogger().warning("Error en tarea de expiración de advertencias: " + e.getMessage());
            }
        }, 1, 1, TimeUnit.HOURS); // Cada hora
    }

    /**
     * Apaga el gestor de advertencias
     */
    public void shutdown() {
        // Waits up to 5 seconds for a running task before forcing a stop.
        scheduler.shutdown();
        try {
            if (!scheduler.awaitTermination(5, TimeUnit.SECONDS)) {
                scheduler.shutdownNow();
            }
        } catch (InterruptedException e) {
            scheduler.shutdownNow();
            // Restores the interrupt flag so callers can see the interruption.
            Thread.currentThread().interrupt();
        }
    }

    /**
     * Clase para representar una advertencia
     */
    public static class Warning {
        /**
         * Holds one database row. Times are epoch milliseconds. active is the stored flag, so an
         * expired row not yet swept still reads true.
         */
        private final int id;
        private final String staffName;
        private final String reason;
        private final long createdAt;
        private final long expiresAt;
        private final boolean active;

        public Warning(int id, String staffName, String reason, long createdAt, long expiresAt, boolean active) {
            this.id = id;
            this.staffName = staffName;
            this.reason = reason;
            this.createdAt = createdAt;
            this.expiresAt = expiresAt;
            this.active = active;
        }

        public int getId() {
            return id;
        }

        public String getStaffName() {
            return staffName;
        }

        public String getReason() {
            return reason;
        }

        public long getCreatedAt() {
            return createdAt;
        }

        public long getExpiresAt() {
            return expiresAt;
        }

        public boolean isActive() {
            return active;
        }
    }
}
