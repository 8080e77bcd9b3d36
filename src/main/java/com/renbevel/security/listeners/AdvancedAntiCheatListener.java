/*
 * Watches player movement and combat for signs of cheating and sends staff alerts that can
 * escalate to an automatic ban. Move events feed the Speed check (only on block-boundary
 * crossings) and the Fly and NoFall checks. Hits dealt feed the Reach and Killaura checks, and
 * damage taken records the time that NoFall uses to excuse a landing. Each alert first passes
 * canSendAlert's per-player, per-check cooldown; sendAlert then messages staff, posts a webhook
 * and calls checkAutoBan, which counts alerts per check name and bans, broadcasts and kicks at the
 * configured threshold. Player state lives in three concurrent maps keyed by UUID (or UUID plus
 * check name) and is dropped when the player quits.
 */
package com.renbevel.security.listeners;

import com.renbevel.security.ReversSecurity;

import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

import org.bukkit.Bukkit;
import org.bukkit.GameMode;
import org.bukkit.Location;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.entity.EntityDamageEvent;
import org.bukkit.event.player.PlayerMoveEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.util.Vector;

public class AdvancedAntiCheatListener implements Listener {

    private final ReversSecurity plugin;
    /**
     * One record per player UUID. A move event or a hit (the Killaura check) creates it, and
     * quitting removes it; the damage-taken handler only updates a record that already exists.
     */
    private final Map<UUID, PlayerData> playerDataMap = new ConcurrentHashMap<>();
    /**
     * Keys are "<uuid>:<check>", so the quit handler can drop all of a player's cooldowns with a
     * prefix match. Speed, Fly, NoFall, Reach and the two Killaura subchecks each have their own
     * key.
     */
    private final Map<String, AtomicLong> lastAlertTime = new ConcurrentHashMap<>();
    /**
     * Time of each player's last auto-ban, used to ignore further threshold hits for 30 seconds.
     */
    private final Map<UUID, Long> lastAutoBanTime = new ConcurrentHashMap<>();

    public AdvancedAntiCheatListener(ReversSecurity plugin) {
        this.plugin = plugin;
    }

    @EventHandler(priority = EventPriority.MONITOR, ignoreCancelled = true)
    public void onPlayerQuit(PlayerQuitEvent event) {
        UUID uuid = event.getPlayer().getUniqueId();
        // Dropping the record resets every counter, so a rejoining player starts with airTicks 0
        // and wasOnGround true.
        playerDataMap.remove(uuid);
        lastAlertTime.keySet().removeIf(k -> k.startsWith(uuid.toString()));
        lastAutoBanTime.remove(uuid);
    }

    @EventHandler(priority = EventPriority.HIGH, ignoreCancelled = true)
    public void onPlayerMove(PlayerMoveEvent event) {
        Player player = event.getPlayer();

        if (!shouldCheck(player)) {
            return;
        }

        PlayerData data = playerDataMap.computeIfAbsent(player.getUniqueId(), k -> new PlayerData());

        Location from = event.getFrom();
        Location to = event.getTo();

        // Speed only sees steps that cross a block boundary. Fly and NoFall see every move, so a
        // hover or a landing inside one block is not missed.
        if (from.getBlockX() != to.getBlockX() ||
                from.getBlockY() != to.getBlockY() ||
                from.getBlockZ() != to.getBlockZ()) {
            checkSpeed(player, from, to, data);
        }
        checkFly(player, from, to, data);
        checkNoFall(player, from, to, data);
    }

    @EventHandler(priority = EventPriority.HIGH, ignoreCancelled = true)
    public void onEntityDamage(EntityDamageByEntityEvent event) {
        if (!(event.getDamager() instanceof Player attacker)) {
            return;
        }

        if (!shouldCheck(attacker)) {
            return;
        }

        checkReach(attacker, event.getEntity(), event);
        checkKillaura(attacker, event.getEntity(), event);
    }

    @EventHandler(priority = EventPriority.MONITOR, ignoreCancelled = true)
    public void onEntityDamage(EntityDamageEvent event) {
        if (!(event.getEntity() instanceof Player player)) {
            return;
        }

        if (!shouldCheck(player)) {
            return;
        }

        // NoFall reads this timestamp to excuse a landing. Because the handler runs at MONITOR
        // with ignoreCancelled, only uncancelled damage counts. A player with no record yet (never
        // moved or hit) stores nothing.
        PlayerData data = playerDataMap.get(player.getUniqueId());
        if (data != null) {
            data.setLastDamageTime(System.currentTimeMillis());
        }
    }

    /**
     * Gate for every check: false when anti-cheat is off, when the player has the bypass
     * permission, is in a blacklisted world or has a whitelisted name, is in any mode but
     * survival, or has flight allowed or active.
     */
    private boolean shouldCheck(Player player) {
        if (!plugin.getSettings().isAntiCheatEnabled()) {
            return false;
        }

        if (player.hasPermission("revers.bypass.anticheat")) {
            return false;
        }

        if (!plugin.getSettings().getCheckWorldBlacklist().isEmpty() &&
                plugin.getSettings().getCheckWorldBlacklist().contains(player.getWorld().getName())) {
            return false;
        }

        if (!plugin.getSettings().getCheckPlayerWhitelist().isEmpty() &&
                plugin.getSettings().getCheckPlayerWhitelist().contains(player.getName())) {
            return false;
        }

        if (player.getGameMode() != GameMode.SURVIVAL) {
            return false;
        }
        if (player.isFlying() || player.getAllowFlight()) {
            return false;
        }

        return true;
    }

    private void checkSpeed(Player player, Location from, Location to, PlayerData data) {
        if (!plugin.getSettings().isAntiCheatSpeedEnabled()) {
            return;
        }

        // Zeroing Y on the copies measures only XZ distance. For example, (0,64,0) to (0.3,65,0.4)
        // gives 0.5, and the one-block rise is ignored.
        Location fromHorizontal = from.clone();
        fromHorizontal.setY(0);
        Location toHorizontal = to.clone();
        toHorizontal.setY(0);

        double horizontalDistance = fromHorizontal.distance(toHorizontal);

        if (horizontalDistance > plugin.getSettings().getMaxSpeed()) {
            // The counter is capped at 10 and drops by one per clean crossing, so three over-limit
            // crossings in a row alert, while over, over, clean, over leaves 2 and no alert. If
            // the cooldown blocks an alert the counter stays high, so the first over-limit step
            // after the cooldown alerts at once.
            data.incrementSpeedViolations();

            if (data.getSpeedViolations() >= 3 && canSendAlert(player.getUniqueId(), "speed")) {
                sendAlert("Speed", player, String.format("Velocidad anómala: %.3f bloques/tick", horizontalDistance));
                data.resetSpeedViolations();
            }
        } else {
            data.decrementSpeedViolations();
        }
    }

    /**
     * Counts consecutive airborne move events. Hover means more than 10 air ticks with a vertical
     * change under 0.05, held for more than 5 such events. Separately, any airborne upward step
     * above the configured maximum alerts; falling is left to NoFall.
     */
    private void checkFly(Player player, Location from, Location to, PlayerData data) {
        if (!plugin.getSettings().isAntiCheatFlyEnabled()) {
            return;
        }

        double verticalSpeed = to.getY() - from.getY();
        // Grounded also counts a solid block at the destination or 0.1 below it, not only the
        // client's on-ground flag.
        boolean grounded = player.isOnGround() ||
                to.getBlock().getType().isSolid() ||
                to.clone().subtract(0, 0.1, 0).getBlock().getType().isSolid();

        // Standing in liquid, or just above it, resets both counters as ground does, and returns
        // before the upward-speed test.
        if (to.getBlock().isLiquid() || to.clone().subtract(0, 1, 0).getBlock().isLiquid()) {
            data.setAirTicks(0);
            data.setFlyHoverTicks(0);
            return;
        }

        if (grounded) {
            data.setAirTicks(0);
            data.setFlyHoverTicks(0);
            return;
        }

        data.incrementAirTicks();

        // The hover counter grows only while airTicks exceeds 10 and the step is nearly level; any
        // other airborne step resets it. The earliest hover alert is therefore on the 16th
        // airborne event: airTicks reaches 11 on the 11th, and the hover count passes 5 on the 6th
        // qualifying event.
        if (data.getAirTicks() > 10 && Math.abs(verticalSpeed) < 0.05) {
            data.incrementFlyHoverTicks();
            if (data.getFlyHoverTicks() > 5) {
                if (canSendAlert(player.getUniqueId(), "fly")) {
                    sendAlert("Fly", player, String.format("Hover sospechoso: %d ticks en aire, velocidad vertical: %.3f",
                            data.getAirTicks(), verticalSpeed));
                }
            }
        } else {
            data.setFlyHoverTicks(0);
        }

        // This runs whether or not the hover branch alerted. Both alerts share the "fly" cooldown
        // key, so with a positive cooldown at most one Fly alert passes per cooldown period.
        if (verticalSpeed > plugin.getSettings().getMaxVerticalSpeed()) {
            if (canSendAlert(player.getUniqueId(), "fly")) {
                sendAlert("Fly", player, String.format("Vuelo sospechoso: %d ticks en aire, velocidad vertical: %.3f",
                        data.getAirTicks(), verticalSpeed));
            }
        }
    }

    private void checkNoFall(Player player, Location from, Location to, PlayerData data) {
        if (!plugin.getSettings().isAntiCheatNoFallEnabled()) {
            return;
        }

        // NoFall uses only the client's on-ground flag, unlike the wider grounded test in Fly.
        boolean nowOnGround = player.isOnGround();
        double yDiff = from.getY() - to.getY();
        
        if (yDiff > 0) {
            // Only downward steps add to the total, so a rise in mid-fall does not shorten it: 2.0
            // down, 0.5 up and 1.5 down total 3.5.
            data.setFallDistance(data.getFallDistance() + yDiff);
        }

        // A landing is a change from air to ground. A fall of more than 3.0 blocks alerts unless
        // damage was recorded within the last 1000 ms, and the distance resets on every landing
        // either way.
        if (!data.isWasOnGround() && nowOnGround) {
            if (data.getFallDistance() > 3.0) {
                long timeSinceDamage = System.currentTimeMillis() - data.getLastDamageTime();
                if (timeSinceDamage > 1000) {
                    if (canSendAlert(player.getUniqueId(), "nofall")) {
                        sendAlert("NoFall", player, String.format("Caída de %.1f bloques sin recibir daño", data.getFallDistance()));
                    }
                }
            }
            data.setFallDistance(0);
        }

        data.setWasOnGround(nowOnGround);
    }

    private void checkReach(Player attacker, Entity target, EntityDamageByEntityEvent event) {
        if (!plugin.getSettings().isAntiCheatReachEnabled()) {
            return;
        }

        Location attackerEyePos = attacker.getEyeLocation();
        // Distance is measured from the attacker's eyes to the centre of the target's bounding
        // box, not to its feet.
        double distance = attackerEyePos.distance(target.getBoundingBox().getCenter().toLocation(target.getWorld()));

        if (distance > plugin.getSettings().getMaxReach()) {
            if (canSendAlert(attacker.getUniqueId(), "reach")) {
                sendAlert("Reach", attacker, String.format("Golpeó a %s a %.2f bloques de distancia", target.getName(), distance));
            }
        }
    }

    private void checkKillaura(Player attacker, Entity target, EntityDamageByEntityEvent event) {
        if (!plugin.getSettings().isAntiCheatKillauraEnabled()) {
            return;
        }

        UUID uuid = attacker.getUniqueId();
        PlayerData data = playerDataMap.get(uuid);
        if (data == null) {
            data = new PlayerData();
            playerDataMap.put(uuid, data);
        }

        long currentTime = System.currentTimeMillis();
        // A lastAttackTime of 0 means no earlier hit, so the first hit skips the rate test. The
        // rate is the inverse of the gap: 50 ms between hits gives 20 CPS. Two hits in the same
        // millisecond give a gap of 0 and an infinite rate.
        if (data.getLastAttackTime() > 0) {
            long timeDiff = currentTime - data.getLastAttackTime();
            double cps = 1000.0 / timeDiff;

            if (cps > plugin.getSettings().getMaxCps()) {
                if (canSendAlert(uuid, "killaura_cps")) {
                    sendAlert("Killaura", attacker, String.format("CPS anómalo: %.1f clicks/segundo", cps));
                }
            }
        }

        // The angle is measured between the look direction and the line from the attacker's feet
        // to the target's position: 0 degrees straight ahead, 180 directly behind.
        Vector attackerDir = attacker.getLocation().getDirection();
        Vector toTarget = target.getLocation().toVector()
                .subtract(attacker.getLocation().toVector())
                .normalize();
        double dot = attackerDir.dot(toTarget);
        // Clamping stops rounding error from pushing dot outside [-1, 1], where acos returns NaN
        // and the comparison below would be false.
        double angle = Math.toDegrees(Math.acos(dot > 1 ? 1 : (dot < -1 ? -1 : dot)));
        
        if (angle > plugin.getSettings().getMaxAngleChange()) {
            if (canSendAlert(uuid, "killaura_angle")) {
                sendAlert("Killaura", attacker, String.format("Ángulo de ataque imposible: %.1f grados", angle));
            }
        }

        // Stored after both tests, so the next hit measures its gap from this one.
        data.setLastAttackTime(currentTime);
    }

    /**
     * The timestamp is set only when an alert passes, so a blocked attempt does not extend the
     * wait. A cooldown of 0 or less lets every alert through without setting it. With a cooldown
     * of 5000, alerts at t and t+3000 give pass and blocked, and one at t+5000 passes.
     */
    private boolean canSendAlert(UUID playerUuid, String checkType) {
        long currentTime = System.currentTimeMillis();
        String key = playerUuid.toString() + ":" + checkType;

        AtomicLong lastAlert = lastAlertTime.computeIfAbsent(key, k -> new AtomicLong(0));
        long cooldown = plugin.getSettings().getAlertCooldownMs();
        if (cooldown <= 0) {
            return true;
        }
        if (currentTime - lastAlert.get() < cooldown) {
            return false;
        }

        lastAlert.set(currentTime);
        return true;
    }

    private void sendAlert(String check, Player player, String details) {
        // The staff chat message and the webhook embed share these placeholders; time is the
        // server's local time as HH:mm:ss.
        Map<String, String> placeholders = Map.of(
                "player", player.getName(),
                "check", check,
                "details", details,
                "time", LocalTime.now().format(DateTimeFormatter.ofPattern("HH:mm:ss"))
        );

        plugin.getServer().getOnlinePlayers().stream()
                .filter(p -> p.hasPermission("revers.staff"))
                .forEach(p -> p.sendMessage(plugin.getConfigManager().message("anti-cheat.alert-chat", placeholders)));

        plugin.getWebhookManager().sendConfiguredEmbed("anticheat", placeholders);

        // Every alert that passed its cooldown counts toward auto-ban.
        checkAutoBan(check, player);
    }

    private void checkAutoBan(String check, Player player) {
        // The threshold is looked up by alert name ("Speed", "Fly", "NoFall", "Reach",
        // "Killaura"), so the Killaura CPS and angle alerts feed one count. A threshold of 0 or
        // less disables auto-ban for that check.
        int threshold = plugin.getSettings().getAutoBanThreshold(check);
        if (threshold <= 0) {
            return;
        }

        // With no record, for example a Reach alert from a player who has neither moved nor hit
        // before, the alert is not counted.
        PlayerData data = playerDataMap.get(player.getUniqueId());
        if (data == null) {
            return;
        }

        int violations = data.incrementAutoBanViolations(check);
        if (violations < threshold) {
            return;
        }

        long now = System.currentTimeMillis();
        Long lastBan = lastAutoBanTime.get(player.getUniqueId());
        // Within 30 seconds of a previous auto-ban the method returns, but the count has already
        // risen. The first alert after the window that still meets the threshold then bans at
        // once.
        if (lastBan != null && now - lastBan < 30000) {
            return;
        }
        // Set before the ban steps, so the 30-second window holds even if a later step throws.
        lastAutoBanTime.put(player.getUniqueId(), now);

        String reason = "AutoBan: " + check + " (Violaciones: " + violations + ")";
        String banCommand = "ban " + player.getName() + " " + reason;
        // The ban is issued as a console "ban <name> <reason>" command, so its effect depends on
        // whichever handler the server has for that command.
        Bukkit.dispatchCommand(Bukkit.getConsoleSender(), banCommand);

        String broadcast = plugin.getConfigManager().message("auto-ban.broadcast")
                .replace("{player}", player.getName())
                .replace("{check}", check);
        Bukkit.broadcastMessage(broadcast);

        Map<String, String> banPlaceholders = Map.of(
                "player", player.getName(),
                "check", check,
                "details", reason,
                "time", LocalTime.now().format(DateTimeFormatter.ofPattern("HH:mm:ss"))
        );
        plugin.getWebhookManager().sendConfiguredEmbed("staff-actions", banPlaceholders);

        // Clears the counts for every check, not just the one that triggered.
        data.resetAutoBanViolations();

        player.kickPlayer(plugin.getConfigManager().message("auto-ban.kick-message")
                .replace("{check}", check));
    }

    /**
     * Mutable per-player state shared by all checks; each field is read and written only through
     * the methods below.
     */
    private static class PlayerData {
        private long lastAttackTime = 0;
        private long lastDamageTime = 0;
        private int airTicks = 0;
        private int flyHoverTicks = 0;
        private int speedViolations = 0;
        /**
         * Starts true, so the first move of a new record cannot register as a landing.
         */
        private boolean wasOnGround = true;
        private double fallDistance = 0;
        private final Map<String, Integer> autoBanViolations = new ConcurrentHashMap<>();

        public void incrementAirTicks() { airTicks++; }
        public void setAirTicks(int airTicks) { this.airTicks = airTicks; }
        public int getAirTicks() { return airTicks; }
        public void incrementFlyHoverTicks() { flyHoverTicks++; }
        public void setFlyHoverTicks(int flyHoverTicks) { this.flyHoverTicks = flyHoverTicks; }
        public int getFlyHoverTicks() { return flyHoverTicks; }
        /**
         * The speed counter stays within 0 to 10, so a long burst can never need more than 10
         * clean steps to clear.
         */
        public void incrementSpeedViolations() { speedViolations = Math.min(speedViolations + 1, 10); }
        public void decrementSpeedViolations() { speedViolations = Math.max(0, speedViolations - 1); }
        public void resetSpeedViolations() { speedViolations = 0; }
        public int getSpeedViolations() { return speedViolations; }
        public void setLastAttackTime(long lastAttackTime) { this.lastAttackTime = lastAttackTime; }
        public long getLastAttackTime() { return lastAttackTime; }
        public double getFallDistance() { return fallDistance; }
        public void setFallDistance(double fallDistance) { this.fallDistance = fallDistance; }
        public void setLastDamageTime(long lastDamageTime) { this.lastDamageTime = lastDamageTime; }
        public long getLastDamageTime() { return lastDamageTime; }
        public boolean isWasOnGround() { return wasOnGround; }
        public void setWasOnGround(boolean wasOnGround) { this.wasOnGround = wasOnGround; }
        /**
         * merge returns the updated count: 1 on the first alert for that check name, then 2, 3 and
         * so on.
         */
        public int incrementAutoBanViolations(String check) { return autoBanViolations.merge(check, 1, Integer::sum); }
        public void resetAutoBanViolations() { autoBanViolations.clear(); }
    }
}
