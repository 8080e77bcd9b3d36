/*
 * Carries out staff sanctions (ban, tempban, mute, freeze, kick) and keeps mute and freeze state
 * in memory while writing each action as a row in the sanctions table. Every public action follows
 * the same order: update the in-memory state or the Bukkit ban list, insert a row asynchronously,
 * give the online target feedback, then post a staff-actions webhook. A repeating async task
 * started by the constructor ends expired mutes and marks expired tempban rows inactive.
 * loadActiveSanctions must be called to restore mutes and freezes from the database after a
 * restart.
 */
package com.renbevel.security.manager;

import com.renbevel.security.ReversSecurity;
import com.renbevel.security.gui.FreezeGui;
import com.renbevel.security.utils.ColorUtil;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.bukkit.BanList;
import org.bukkit.Bukkit;
import org.bukkit.OfflinePlayer;
import org.bukkit.entity.Player;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;

/**
 * Mutes live in mutedPlayers as uuid to expiry time; freezes live in frozenPlayers, with the staff
 * name and reason in freezeInfo.
 */
public class ModerationManager {

    /**
     * Who froze a player and why, shown when the freeze is lifted and read by getFreezeInfo.
     */
    public record FreezeInfo(String staff, String reason) {}

    private final ReversSecurity plugin;
    private final DatabaseManager databaseManager;

    /**
     * Read and changed by the async expiry task as well as by callers, so this map is concurrent;
     * a value of 0 means the mute never expires.
     */
    private final Map<UUID, Long> mutedPlayers = new ConcurrentHashMap<>();
    private final Set<UUID> frozenPlayers = new HashSet<>();
    /**
     * Filled only by freezePlayer, so freezes restored by loadActiveSanctions have no entry here.
     */
    private final Map<UUID, FreezeInfo> freezeInfo = new HashMap<>();

    public ModerationManager(ReversSecurity plugin, DatabaseManager databaseManager) {
        this.plugin = plugin;
        this.databaseManager = databaseManager;
        startExpirationTask();
    }

    /**
     * Both delay and period are 20 * 30 = 600 ticks, so the first run comes about 30 seconds after
     * construction and then every 30 seconds at 20 ticks per second.
     */
    private void startExpirationTask() {
        plugin.getServer().getScheduler().runTaskTimerAsynchronously(plugin, () -> {
            long now = System.currentTimeMillis();

            // Iterating a snapshot lets entries be removed from the live map during the loop.
            for (Map.Entry<UUID, Long> entry : new HashMap<>(mutedPlayers).entrySet()) {
                UUID uuid = entry.getKey();
                Long expiresAt = entry.getValue();

                // The remove only takes this exact entry, so a mute renewed meanwhile stays.
                if (expiresAt > 0 && now > expiresAt && mutedPlayers.remove(uuid, expiresAt)) {
                    deactivateSanction(uuid, "MUTE");

                    Player player = Bukkit.getPlayer(uuid);
                    if (player != null && player.isOnline()) {
                        player.sendMessage(plugin.getConfigManager().message("moderation.unmute-expired"));
                    }
                }
            }

            // Only rows are changed here; the Bukkit ban itself ends on its own through the expiry
            // date given in tempbanPlayer.
            String cleanBans = "UPDATE sanctions SET active = 0 WHERE type = 'BAN' AND expires_at > 0 AND expires_at <= ? AND active = 1";
            try (PreparedStatement statement = databaseManager.getConnection().prepareStatement(cleanBans)) {
                statement.setLong(1, now);
                int cleaned = statement.executeUpdate();
                if (cleaned > 0) plugin.getLogger().info("Se limpiaron " + cleaned + " tempbans expirados.");
            } catch (SQLException exception) {
                plugin.getLogger().warning("Error limpiando tempbans expirados: " + exception.getMessage());
            }
        }, 20L * 30, 20L * 30);
    }

    /**
     * Runs the query on the calling thread; only MUTE and FREEZE rows are loaded, since bans are
     * enforced by the Bukkit ban list. A target_uuid that is not a valid UUID makes
     * UUID.fromString throw IllegalArgumentException, which the SQLException handler does not
     * catch.
     */
    public void loadActiveSanctions() {
        String query = "SELECT target_uuid, type, expires_at FROM sanctions WHERE active = 1";
        try (PreparedStatement statement = databaseManager.getConnection().prepareStatement(query);
             ResultSet resultSet = statement.executeQuery()) {
            while (resultSet.next()) {
                UUID targetUuid = UUID.fromString(resultSet.getString("target_uuid"));
                String type = resultSet.getString("type");
                long expiresAt = resultSet.getLong("expires_at");

                if ("MUTE".equalsIgnoreCase(type)) mutedPlayers.put(targetUuid, expiresAt);
                // Loaded freezes get no FreezeInfo, so a later unfreeze reports the staff name as
                // "Sistema".
                if ("FREEZE".equalsIgnoreCase(type)) frozenPlayers.add(targetUuid);
            }
        } catch (SQLException exception) {
            plugin.getLogger().warning("No se pudieron cargar sanciones activas: " + exception.getMessage());
        }
    }

    /**
     * A null expiry makes the name ban permanent, and the row is saved with expires_at 0, which
     * the expiry task skips.
     */
    public void banPlayer(OfflinePlayer target, String staff, String reason) {
        Bukkit.getBanList(BanList.Type.NAME).addBan(target.getName(), reason, null, staff);
        saveSanction(target, staff, "BAN", reason, 0, true);

        if (target.isOnline()) {
            Player online = target.getPlayer();
            plugin.getSoundManager().playBan(online);

            // A null expiresAt makes the screen show the permanent label instead of a date.
            String banMessage = createModerationScreen("ban", target.getName(), staff, reason, null);
            online.kickPlayer(banMessage);
        }

        sendStaffActionWebhook(staff, "Ban", target.getName(), reason);
    }

    /**
     * For example a duration of 3600000 ms gives a ban ending one hour from now; the clock is read
     * twice, so the Bukkit expiry and the stored expires_at can differ by a few milliseconds.
     */
    public void tempbanPlayer(OfflinePlayer target, String staff, String reason, long durationMillis) {
        Date expiresDate = new Date(System.currentTimeMillis() + durationMillis);
        Bukkit.getBanList(BanList.Type.NAME).addBan(target.getName(), reason, expiresDate, staff);

        long expiresAt = System.currentTimeMillis() + durationMillis;
        saveSanction(target, staff, "BAN", reason, expiresAt, true);

        if (target.isOnline()) {
            Player online = target.getPlayer();
            plugin.getSoundManager().playBan(online);

            String banMessage = createModerationScreen("tempban", target.getName(), staff, reason, expiresAt);
            online.kickPlayer(banMessage);
        }

        sendStaffActionWebhook(staff, "TempBan", target.getName(), reason);
    }

    /**
     * Returns false only when the player has no known name, since the ban list is keyed by name;
     * it then clears every active BAN row for the uuid, permanent or temporary.
     */
    public boolean unbanPlayer(OfflinePlayer target) {
        if (target.getName() == null) return false;
        Bukkit.getBanList(BanList.Type.NAME).pardon(target.getName());
        deactivateSanction(target.getUniqueId(), "BAN");
        return true;
    }

    /**
     * A new mute replaces any earlier expiry in memory, while a fresh row is inserted beside the
     * old one.
     */
    public void mutePlayer(OfflinePlayer target, String staff, String reason, long durationMillis) {
        long expiresAt = System.currentTimeMillis() + durationMillis;
        mutedPlayers.put(target.getUniqueId(), expiresAt);
        saveSanction(target, staff, "MUTE", reason, expiresAt, true);

        if (target.isOnline()) {
            Player online = target.getPlayer();
            plugin.getSoundManager().playMute(online);
            // The title timings are in ticks: 10 to fade in, 70 to stay and 20 to fade out.
            online.sendTitle(ColorUtil.colorize(plugin.getConfigManager().message("moderation.mute-title")), ColorUtil.colorize(plugin.getConfigManager().message("moderation.mute-subtitle").replace("{reason}", reason)), 10, 70, 20);
        }

        sendStaffActionWebhook(staff, "Mute", target.getName(), reason);
    }

    /**
     * Returns false when the player is not muted in memory, so nothing is written or sent in that
     * case.
     */
    public boolean unmutePlayer(OfflinePlayer target) {
        UUID uuid = target.getUniqueId();
        if (!mutedPlayers.containsKey(uuid)) return false;

        mutedPlayers.remove(uuid);
        deactivateSanction(uuid, "MUTE");

        if (target.isOnline()) {
            Player online = target.getPlayer();
            online.sendMessage(plugin.getConfigManager().message("moderation.unmute-received"));
            plugin.getSoundManager().playUnmute(online);
        }

        sendStaffActionWebhook("Sistema", "Unmute", target.getName(), "Desmuteado por comando");
        return true;
    }

    /**
     * Takes an online Player because the GUI and potion effects need one; the freeze is stored
     * with no expiry and stays until unfreezePlayer.
     */
    public void freezePlayer(Player target, String staff, String reason) {
        UUID uuid = target.getUniqueId();
        frozenPlayers.add(uuid);
        freezeInfo.put(uuid, new FreezeInfo(staff, reason));

        saveSanction(target, staff, "FREEZE", reason, 0, true);
        if (plugin.getSettings().isFreezeGuiEnabled()) FreezeGui.open(target, staff, reason);

        if (plugin.getSettings().isModerationFreezeSlowness()) {
            // Integer.MAX_VALUE ticks keeps the effect for as long as the player is frozen;
            // amplifier 10 is a very strong slowness, and both effects hide particles and are not
            // ambient.
            target.addPotionEffect(new PotionEffect(PotionEffectType.SLOW, Integer.MAX_VALUE, 10, false, false));
        }
        if (plugin.getSettings().isModerationFreezeBlindness()) {
            target.addPotionEffect(new PotionEffect(PotionEffectType.BLINDNESS, Integer.MAX_VALUE, 1, false, false));
        }

        sendStaffActionWebhook(staff, "Freeze", target.getName(), reason);
    }

    public void unfreezePlayer(Player target) {
        UUID uuid = target.getUniqueId();
        // Read before the removal below so the webhook can still name the staff member who froze
        // the player.
        FreezeInfo info = freezeInfo.get(uuid);

        frozenPlayers.remove(uuid);
        freezeInfo.remove(uuid);

        deactivateSanction(uuid, "FREEZE");
        // Closes whatever inventory is open, which takes down the freeze GUI if it is showing.
        target.closeInventory();

        // Removes these effects whatever their source, including ones not added by freezePlayer.
        target.removePotionEffect(PotionEffectType.SLOW);
        target.removePotionEffect(PotionEffectType.BLINDNESS);

        String staffName = info != null ? info.staff() : "Sistema";
        sendStaffActionWebhook(staffName, "Unfreeze", target.getName(), "Descongelado");
    }

    public FreezeInfo getFreezeInfo(UUID uuid) {
        return freezeInfo.get(uuid);
    }

    public void kickPlayer(Player target, String staff, String reason) {
        // Stored inactive, since a kick has no duration and is kept only as history.
        saveSanction(target, staff, "KICK", reason, 0, false);
        plugin.getSoundManager().playKick(target);

        String kickMessage = createModerationScreen("kick", target.getName(), staff, reason, null);
        target.kickPlayer(kickMessage);

        sendStaffActionWebhook(staff, "Kick", target.getName(), reason);
    }

    /**
     * Checks expiry on each call so a mute ends on time instead of waiting up to 30 seconds for
     * the timer; for example a mute with expiry 1000 checked at time 1001 is removed and reported
     * as not muted.
     */
    public boolean isMuted(UUID uuid) {
        Long expiresAt = mutedPlayers.get(uuid);
        if (expiresAt == null) return false;

        // As in the timer, a mute renewed meanwhile is not removed and still counts.
        if (expiresAt > 0 && System.currentTimeMillis() > expiresAt && mutedPlayers.remove(uuid, expiresAt)) {
            deactivateSanction(uuid, "MUTE");
            return false;
        }

        return true;
    }

    public boolean isFrozen(UUID uuid) {
        return frozenPlayers.contains(uuid);
    }

    /**
     * The uuid and name are read on the calling thread, with "UNKNOWN" when the player has no
     * name; created_at is the time the async task runs the insert.
     */
    private void saveSanction(OfflinePlayer target, String staff, String type, String reason, long expiresAt, boolean active) {
        UUID targetUuid = target.getUniqueId();
        String targetName = target.getName() == null ? "UNKNOWN" : target.getName();

        plugin.getServer().getScheduler().runTaskAsynchronously(plugin, () -> {
            String insert = """
                INSERT INTO sanctions(target_uuid, target_name, staff_name, type, reason, created_at, expires_at, active)
                VALUES(?, ?, ?, ?, ?, ?, ?, ?)
                """;
            try (PreparedStatement statement = databaseManager.getConnection().prepareStatement(insert)) {
                statement.setString(1, targetUuid.toString());
                statement.setString(2, targetName);
                statement.setString(3, staff);
                statement.setString(4, type);
                statement.setString(5, reason);
                statement.setLong(6, System.currentTimeMillis());
                statement.setLong(7, expiresAt);
                statement.setInt(8, active ? 1 : 0);
                statement.executeUpdate();
            } catch (SQLException exception) {
                plugin.getLogger().warning("No se pudo guardar sanción: " + exception.getMessage());
            }
        });
    }

    /**
     * Turns off every active row of this type for the player at once, so duplicate mute rows from
     * repeated mutes are all cleared together.
     */
    private void deactivateSanction(UUID uuid, String type) {
        plugin.getServer().getScheduler().runTaskAsynchronously(plugin, () -> {
            String update = "UPDATE sanctions SET active = 0 WHERE target_uuid = ? AND type = ? AND active = 1";
            try (PreparedStatement statement = databaseManager.getConnection().prepareStatement(update)) {
                statement.setString(1, uuid.toString());
                statement.setString(2, type);
                statement.executeUpdate();
            } catch (SQLException exception) {
                plugin.getLogger().warning("No se pudo actualizar sanción: " + exception.getMessage());
            }
        });
    }

    /**
     * A null or blank reason is sent as "No especificada", and the time is the server's local
     * clock as HH:mm:ss.
     */
    private void sendStaffActionWebhook(String staff, String action, String target, String reason) {
        Map<String, String> placeholders = new HashMap<>();
        placeholders.put("staff", staff);
        placeholders.put("action", action);
        placeholders.put("target", target);
        placeholders.put("reason", reason == null || reason.isBlank() ? "No especificada" : reason);
        placeholders.put("time", LocalTime.now().format(DateTimeFormatter.ofPattern("HH:mm:ss")));
        plugin.getWebhookManager().sendConfiguredEmbed("staff-actions", placeholders);
    }

    /**
     * The type picks the message key, so "tempban" reads "moderation.screen-tempban"; the dates
     * use dd/MM/yyyy HH:mm.
     */
    private String createModerationScreen(String type, String playerName, String staff, String reason, Long expiresAt) {
        SimpleDateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy HH:mm");
        String date = dateFormat.format(new Date());
        String expiresStr = expiresAt != null ? dateFormat.format(new Date(expiresAt)) : "§c§lPERMANENTE";

        Map<String, String> placeholders = new HashMap<>();
        placeholders.put("player", playerName);
        placeholders.put("staff", staff);
        placeholders.put("reason", reason);
        placeholders.put("date", date);
        placeholders.put("expires", expiresStr);
        placeholders.put("server", plugin.getSettings().getServerName());

        String key = "moderation.screen-" + type;
        return ColorUtil.colorize(plugin.getConfigManager().message(key, placeholders));
    }
}
