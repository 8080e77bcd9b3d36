/*
 * Flags two block-placing patterns from BlockPlaceEvent: too many placements within one second,
 * and a run of placements that each have a non-solid block beneath. Per-player state lives in
 * PlayerData, created on the first checked placement. Alerts go to staff and to the "anticheat"
 * webhook, throttled per player and per check through lastAlertTime. Each alert that is sent also
 * counts toward a per-check auto-ban threshold. Once the threshold is reached, the player is
 * banned through a console command, a broadcast and a webhook message are sent, and the player is
 * kicked, at most once per 30 seconds per player. All three maps are cleared for a player on quit.
 */
package com.renbevel.security.listeners;

import com.renbevel.security.ReversSecurity;

import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.util.LinkedList;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

import org.bukkit.Bukkit;
import org.bukkit.GameMode;
import org.bukkit.block.Block;
import org.bukkit.block.BlockFace;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.block.BlockPlaceEvent;
import org.bukkit.event.player.PlayerQuitEvent;

/**
 * Listener para detección básica de Scaffold y Tower.
 */
public class ScaffoldTowerListener implements Listener {

    private final ReversSecurity plugin;
    private final Map<UUID, PlayerData> playerDataMap = new ConcurrentHashMap<>();
    /**
     * Keys take the form "uuid:check", for example "<uuid>:scaffold", which lets onPlayerQuit
     * remove a player's entries by prefix.
     */
    private final Map<String, AtomicLong> lastAlertTime = new ConcurrentHashMap<>();
    private final Map<UUID, Long> lastAutoBanTime = new ConcurrentHashMap<>();

    public ScaffoldTowerListener(ReversSecurity plugin) {
        this.plugin = plugin;
    }

    /**
     * placeTimes holds placement timestamps from the last second in arrival order. towerBlocks
     * counts consecutive placements with a non-solid block beneath, timed from towerWindowStart.
     * autoBanViolations counts the alerts sent for each check name.
     */
    private static class PlayerData {
        private final LinkedList<Long> placeTimes = new LinkedList<>();
        private int towerBlocks = 0;
        private long towerWindowStart = 0;
        private final Map<String, Integer> autoBanViolations = new ConcurrentHashMap<>();

        public int incrementAutoBanViolations(String check) {
            // merge returns the updated count, so the first alert for a check yields 1 and the
            // next yields 2.
            return autoBanViolations.merge(check, 1, Integer::sum);
        }

        public void resetAutoBanViolations() {
            autoBanViolations.clear();
        }
    }

    @EventHandler(priority = EventPriority.MONITOR, ignoreCancelled = true)
    public void onPlayerQuit(PlayerQuitEvent event) {
        UUID uuid = event.getPlayer().getUniqueId();
        playerDataMap.remove(uuid);
        // The prefix match removes both the ":scaffold" and the ":tower" cooldown entries of this
        // player.
        lastAlertTime.keySet().removeIf(k -> k.startsWith(uuid.toString()));
        lastAutoBanTime.remove(uuid);
    }

    @EventHandler(priority = EventPriority.HIGH, ignoreCancelled = true)
    public void onBlockPlace(BlockPlaceEvent event) {
        Player player = event.getPlayer();

        if (!shouldCheck(player))
            return;

        // Accumulated counts for a player are lost with the entry onPlayerQuit removes, so each
        // session starts fresh.
        PlayerData data = playerDataMap.computeIfAbsent(player.getUniqueId(), k -> new PlayerData());
        Block placed = event.getBlock();
        long now = System.currentTimeMillis();

        // --- Scaffold Detection ---
        data.placeTimes.add(now);

        // Limpiar timestamps de más de 1 segundo
        while (!data.placeTimes.isEmpty() && (now - data.placeTimes.getFirst() > 1000)) {
            data.placeTimes.removeFirst();
        }

        // The loop above drops entries more than 1000 ms old, so an entry exactly 1000 ms old
        // stays. The list size is then the number of placements in the last second.
        int maxBlocks = plugin.getSettings().getMaxBlocksPerSecond();
        // With maxBlocks at 10, placements every 100 ms from t=0 reach 10 entries at t=900 and
        // alert. Every later placement at or above the limit tries again, limited only by
        // canSendAlert. A value of 0 or below turns the check off.
        if (plugin.getSettings().isAntiCheatScaffoldEnabled() && maxBlocks > 0 && data.placeTimes.size() >= maxBlocks) {
            if (canSendAlert(player.getUniqueId(), "scaffold")) {
                sendAlert("Scaffold", player, String.format("Colocación rápida: %d bloques/segundo", data.placeTimes.size()));
            }
        }

        // --- Tower Detection ---
        Block below = placed.getRelative(BlockFace.DOWN);
        if (!below.getType().isSolid()) {
            data.towerBlocks++;
            // The window starts only at the first block of a run and is not moved by later blocks.
            if (data.towerBlocks == 1) {
                data.towerWindowStart = now;
            }

            int maxTower = plugin.getSettings().getMaxTowerBlocks();
            // With maxTower at 5, five such placements within 1500 ms alert as "5 bloques en
            // 1500ms". Once 2000 ms have passed the run keeps counting but no longer alerts.
            if (plugin.getSettings().isAntiCheatTowerEnabled() && maxTower > 0 && data.towerBlocks >= maxTower
                    && (now - data.towerWindowStart) < 2000) {
                if (canSendAlert(player.getUniqueId(), "tower")) {
                    sendAlert("Tower", player, String.format("Construcción vertical: %d bloques en %dms", data.towerBlocks, (now - data.towerWindowStart)));
                }
            }

            // Reset de la ventana
            if (now - data.towerWindowStart > 3000) {
                // The reset happens only after the alert check, on the first placement more than
                // 3000 ms after the window started. The next such placement then counts as 1 and
                // opens a new window.
                data.towerBlocks = 0;
            }
        } else {
            // Any placement with a solid block beneath ends the run.
            data.towerBlocks = 0;
        }
    }

    private boolean shouldCheck(Player player) {
        if (!plugin.getSettings().isAntiCheatEnabled()) return false;
        if (player.hasPermission("revers.bypass.anticheat"))
            return false;
        // Placements are skipped only when both checks are disabled. onBlockPlace then alerts only
        // for the checks whose flag is on.
        if (!plugin.getSettings().isAntiCheatScaffoldEnabled() && !plugin.getSettings().isAntiCheatTowerEnabled())
            return false;

        if (!plugin.getSettings().getCheckWorldBlacklist().isEmpty() &&
                plugin.getSettings().getCheckWorldBlacklist().contains(player.getWorld().getName())) {
            return false;
        }

        if (!plugin.getSettings().getCheckPlayerWhitelist().isEmpty() &&
                plugin.getSettings().getCheckPlayerWhitelist().contains(player.getName())) {
            return false;
        }

        // Only survival players who are neither flying nor allowed to fly are checked, so
        // creative, adventure and spectator players are skipped.
        return player.getGameMode() == GameMode.SURVIVAL && !player.isFlying() && !player.getAllowFlight();
    }

    private boolean canSendAlert(UUID playerUuid, String checkType) {
        long now = System.currentTimeMillis();
        String key = playerUuid.toString() + ":" + checkType;
        AtomicLong lastTime = lastAlertTime.computeIfAbsent(key, k -> new AtomicLong(0));
        long cooldown = plugin.getSettings().getAlertCooldownMs();
        // A cooldown of 0 or below lets every alert through and leaves the stored time untouched.
        if (cooldown <= 0)
            return true;
        // A fresh entry holds 0, so the first alert passes. With a 5000 ms cooldown, an alert at t
        // blocks the same check for this player until t+5000.
        if (now - lastTime.get() < cooldown)
            return false;
        lastTime.set(now);
        return true;
    }

    private void sendAlert(String check, Player player, String details) {
        Map<String, String> placeholders = Map.of(
                "player", player.getName(),
                "check", check,
                "details", details,
                "time", LocalTime.now().format(DateTimeFormatter.ofPattern("HH:mm:ss")));

        // Staff receive the "anti-cheat.alert-chat" message filled from the shared placeholders,
        // and the same map feeds the webhook embed.
        plugin.getServer().getOnlinePlayers().stream()
                .filter(p -> p.hasPermission("revers.staff"))
                .forEach(p -> p.sendMessage(plugin.getConfigManager().message("anti-cheat.alert-chat", placeholders)));
        // Auto-ban counting happens only after an alert is actually sent, so placements suppressed
        // by the cooldown add no violations.
        plugin.getWebhookManager().sendConfiguredEmbed("anticheat", placeholders);

        // --- Auto-Ban System ---
        checkAutoBan(check, player);
    }

    private void checkAutoBan(String check, Player player) {
        // The threshold is looked up by the capitalised check name passed to sendAlert, such as
        // "Scaffold" or "Tower". A value of 0 or below turns auto-ban off for that check.
        int threshold = plugin.getSettings().getAutoBanThreshold(check);
        if (threshold <= 0) return;

        PlayerData data = playerDataMap.get(player.getUniqueId());
        if (data == null) return;

        int count = data.incrementAutoBanViolations(check);
        // With a threshold of 3, the third alert for the same check reaches this point.
        if (count < threshold) return;

        // Rate limit Auto-Ban / Cooldown
        long now = System.currentTimeMillis();
        Long lastBan = lastAutoBanTime.get(player.getUniqueId());
        // Inside the 30-second guard the counter is not reset, so it keeps growing, and the next
        // alert after the guard ends bans again.
        if (lastBan != null && now - lastBan < 30000) return; // 30s cooldown

        lastAutoBanTime.put(player.getUniqueId(), now);

        String reason = "AutoBan: " + check + " (Violaciones: " + count + ")";
        // The ban goes through the server's "ban" command, run as the console, with the player
        // name and reason joined by spaces.
        String command = "ban " + player.getName() + " " + reason;

        // Ejecutar comando como Consola
        Bukkit.dispatchCommand(Bukkit.getConsoleSender(), command);

        // Broadcast
        String broadcast = plugin.getConfigManager().message("auto-ban.broadcast")
                .replace("{player}", player.getName())
                .replace("{check}", check);
        Bukkit.broadcastMessage(broadcast);

        // Webhook
        Map<String, String> placeholders = Map.of(
                "player", player.getName(),
                "check", check,
                "details", reason,
                "time", LocalTime.now().format(DateTimeFormatter.ofPattern("HH:mm:ss")));
        plugin.getWebhookManager().sendConfiguredEmbed("staff-actions", placeholders);

        // Reset data and kick
        data.resetAutoBanViolations();
        // The violation counts are cleared before the kick. The kick then fires the quit event,
        // which removes the rest of this player's state.
        player.kickPlayer(plugin.getConfigManager().message("auto-ban.kick-message").replace("{check}", check));
    }
}
