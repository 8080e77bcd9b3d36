/*
 * Enforces, across a player's session, the moderation state held by the plugin's managers. On join
 * it records the name and IP and reapplies vanish visibility. One second after join it sends the
 * mute notice, auto-mutes a player whose active warnings reach the configured threshold, and
 * alerts staff of any active sanction. While a player is muted, chat is cancelled. While frozen,
 * block-position changes, interactions, breaking, placing and hitting entities are cancelled, with
 * notices throttled per player through the two timestamp maps. Mobs cannot target vanished
 * players, and on quit staff mode and freeze are cleared while vanish is kept for the next join.
 */
package com.renbevel.security.listeners;

import com.renbevel.security.ReversSecurity;

import java.net.InetSocketAddress;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.bukkit.Bukkit;
import org.bukkit.entity.Entity;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.block.BlockPlaceEvent;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.entity.EntityTargetLivingEntityEvent;
import org.bukkit.event.player.AsyncPlayerChatEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerMoveEvent;
import org.bukkit.event.player.PlayerQuitEvent;

/**
 * Listener para acciones durante el modo vanish y moderación
 */
public class ModerationListener implements Listener {
    private final ReversSecurity plugin;
    /**
     * Last notice time per player, so a notice to one player never holds back another's. Chat
     * events arrive on async threads, hence the concurrent maps.
     */
    private final Map<UUID, Long> lastFrozenMessage = new ConcurrentHashMap<>();
    /**
     * Mute notices use a 1000 ms window and freeze notices a 2000 ms window. A player with no
     * entry reads as 0, so their first notice always goes out.
     */
    private final Map<UUID, Long> lastMuteMessage = new ConcurrentHashMap<>();

    public ModerationListener(ReversSecurity plugin) {
        this.plugin = plugin;
    }

    // ==================== JOIN/QUIT ====================

    @EventHandler(priority = EventPriority.MONITOR)
    public void onJoin(PlayerJoinEvent event) {
        Player player = event.getPlayer();

        // Guardar username en cache para historial
        plugin.getConfigManager().saveUsername(player.getUniqueId(), player.getName());

        // Guardar IP para control de alts
        InetSocketAddress address = player.getAddress();
        if (address != null) {
            // Only the host address is stored, without the port, so alt lookups compare plain IP
            // strings.
            String ip = address.getAddress().getHostAddress();
            plugin.getDatabaseManager().savePlayerIp(player.getUniqueId(), ip);
        }

        // Comprobaciones retrasadas 1 segundo tras la conexión
        plugin.getServer().getScheduler().runTaskLater(plugin, () -> {
            // The player may have left during the one-second delay. The task then does nothing,
            // and no mute is applied to an offline player.
            if (!player.isOnline())
                return;

            if (plugin.getModerationManager().isMuted(player.getUniqueId())) {
                player.sendMessage(plugin.getConfigManager().message("moderation.you-muted"));
            }

            // Verificar advertencias acumuladas para mute automático
            int activeWarnings = plugin.getWarningManager().getActiveWarningCount(player.getUniqueId());
            int threshold = plugin.getSettings().getWarningThreshold();

            // The isMuted check keeps a player who is already muted from being muted again. With a
            // threshold of 3 and 3 active warnings, the mute applies.
            if (activeWarnings >= threshold && !plugin.getModerationManager().isMuted(player.getUniqueId())) {
                // The configured value is in minutes and is turned into milliseconds with long
                // arithmetic, so 30 becomes 1,800,000.
                long duration = plugin.getSettings().getWarningMuteDuration() * 60L * 1000L;
                plugin.getModerationManager().mutePlayer(
                        player,
                        "Sistema",
                        "Advertencias activas al conectarse (" + activeWarnings + "/" + threshold + ")",
                        duration);
                player.sendMessage(plugin.getConfigManager().message("moderation.auto-muted-join")
                        .replace("{count}", String.valueOf(activeWarnings))
                        .replace("{threshold}", String.valueOf(threshold)));

                // Alerta al staff
                Bukkit.broadcast(
                        plugin.getConfigManager().message("warnings.auto-mute")
                                .replace("{player}", player.getName())
                                .replace("{warnings}", String.valueOf(activeWarnings)),
                        "revers.staff");
            }

            // Alerta consolidada si tiene sanciones activas (mute, freeze o warnings)
            UUID playerUuid = player.getUniqueId();
            // Mute state is read again here rather than reused, so a player who was just
            // auto-muted above shows as muted in the staff alert.
            boolean hasActiveSanctions = plugin.getModerationManager().isMuted(playerUuid) ||
                    plugin.getModerationManager().isFrozen(playerUuid) ||
                    activeWarnings > 0;

            if (hasActiveSanctions) {
                String alertMsg = plugin.getConfigManager().message("moderation.staff-alert-join")
                        .replace("{player}", player.getName())
                        .replace("{muted}",
                                plugin.getModerationManager().isMuted(playerUuid) ? "§cSí" : "§aNo")
                        .replace("{frozen}",
                                plugin.getModerationManager().isFrozen(playerUuid) ? "§cSí" : "§aNo")
                        .replace("{warnings}", "§e" + activeWarnings);

                // Unlike Bukkit.broadcast above, this loop skips the joining player even when they
                // hold the staff permission.
                for (Player online : plugin.getServer().getOnlinePlayers()) {
                    if (online.hasPermission("revers.staff") && !online.equals(player)) {
                        online.sendMessage(alertMsg);
                    }
                }
            }

        }, 20L); // 20 ticks = 1 segundo

        // Sistema de Vanish: ocultar administradores
        for (Player online : plugin.getServer().getOnlinePlayers()) {
            // Each vanished player already online is hidden from a joining player without
            // revers.staff. Staff who join still see vanished players.
            if (plugin.getStaffModeManager().isVanished(online.getUniqueId())) {
                if (!player.hasPermission("revers.staff")) {
                    player.hidePlayer(plugin, online);
                }
            }
        }

        // Si el propio jugador estaba en vanish al desconectarse, volver a aplicarlo
        if (plugin.getStaffModeManager().isVanished(player.getUniqueId())) {
            // Vanish state outlives the session, because onQuit only marks it offline. Calling
            // setVanished again reapplies the hiding for the rejoining player.
            plugin.getStaffModeManager().setVanished(player, true);
        }
    }

    // ==================== CHAT (MUTE) ====================

    @EventHandler(priority = EventPriority.HIGHEST)
    public void onChat(AsyncPlayerChatEvent event) {
        // This runs at HIGHEST, after default-priority handlers such as StaffChatListener. It has
        // no ignoreCancelled, so a muted player gets the notice even when staff chat already
        // cancelled the message.
        Player player = event.getPlayer();

        if (plugin.getModerationManager().isMuted(player.getUniqueId())) {
            event.setCancelled(true);

            // Debounce del mensaje (solo mostrar una vez por segundo)
            long now = System.currentTimeMillis();
            // Example: a message at t=0 shows the notice, a second at t=500 is cancelled silently,
            // and one at t=1001 shows it again.
            if (now - lastMuteMessage.getOrDefault(player.getUniqueId(), 0L) > 1000) {
                player.sendMessage(plugin.getConfigManager().message("moderation.you-muted"));
                lastMuteMessage.put(player.getUniqueId(), now);
            }
        }
    }

    // ==================== FREEZE ====================

    @EventHandler(priority = EventPriority.HIGH)
    public void onMove(PlayerMoveEvent event) {
        Player player = event.getPlayer();

        // Players who are not frozen return here before any position comparison is made.
        if (!plugin.getModerationManager().isFrozen(player.getUniqueId())) {
            return;
        }

        // Solo bloquear el cambio de bloque, permitir mirar alrededor
        if (event.getTo() == null) {
            return;
        }

        // Only whole-block coordinates are compared, so turning the head or moving from x 10.2 to
        // 10.8 inside block 10 is allowed. Moving to x 11.1 snaps the player back to the from
        // location.
        if (event.getFrom().getBlockX() != event.getTo().getBlockX() ||
                event.getFrom().getBlockY() != event.getTo().getBlockY() ||
                event.getFrom().getBlockZ() != event.getTo().getBlockZ()) {

            // Cancelar cambio de posición
            event.setTo(event.getFrom());

            // Debounce del mensaje
            long now = System.currentTimeMillis();
            if (now - lastFrozenMessage.getOrDefault(player.getUniqueId(), 0L) > 2000) {
                player.sendMessage(plugin.getConfigManager().message("moderation.you-frozen"));
                lastFrozenMessage.put(player.getUniqueId(), now);
            }
        }
    }

    /**
     * These four handlers run at HIGHEST and cancel the action whenever the acting player is
     * frozen, whatever lower priorities decided.
     */
    @EventHandler(priority = EventPriority.HIGHEST)
    public void onFrozenInteract(PlayerInteractEvent event) {
        if (plugin.getModerationManager().isFrozen(event.getPlayer().getUniqueId())) {
            event.setCancelled(true);
        }
    }

    @EventHandler(priority = EventPriority.HIGHEST)
    public void onFrozenBlockBreak(BlockBreakEvent event) {
        if (plugin.getModerationManager().isFrozen(event.getPlayer().getUniqueId())) {
            event.setCancelled(true);
        }
    }

    @EventHandler(priority = EventPriority.HIGHEST)
    public void onFrozenBlockPlace(BlockPlaceEvent event) {
        if (plugin.getModerationManager().isFrozen(event.getPlayer().getUniqueId())) {
            event.setCancelled(true);
        }
    }

    @EventHandler(priority = EventPriority.HIGHEST)
    public void onFrozenDamageEntity(EntityDamageByEntityEvent event) {
        Entity damager = event.getDamager();
        // Only the case where the damaging entity is itself the frozen player is covered. Damage
        // whose damager is another entity passes through.
        if (damager instanceof Player player) {
            if (plugin.getModerationManager().isFrozen(player.getUniqueId())) {
                event.setCancelled(true);
            }
        }
    }

    // ==================== VANISH (EVITAR ATAQUES) ====================

    /**
     * Evitar que mobs ataquen a administradores en modo vanish.
     */
    @EventHandler(priority = EventPriority.HIGHEST)
    public void onEntityTarget(EntityTargetLivingEntityEvent event) {
        LivingEntity target = event.getTarget();
        if (target instanceof Player targetPlayer) {
            // Mob targeting is cancelled whenever the target is a vanished player, whether or not
            // that player is in staff mode.
            if (plugin.getStaffModeManager().isVanished(targetPlayer.getUniqueId())) {
                event.setCancelled(true);
            }
        }
    }

    // ==================== QUIT ====================

    @EventHandler(priority = EventPriority.MONITOR)
    public void onQuit(PlayerQuitEvent event) {
        Player player = event.getPlayer();
        // The vanish state is read before disableStaffMode, so the offline mark reflects the state
        // the player quit in, whatever that call changes.
        UUID uuid = player.getUniqueId();

        // Verificar si estaba en vanish antes de limpiar
        boolean wasVanished = plugin.getStaffModeManager().isVanished(uuid);

        // Limpiar staff mode
        if (plugin.getStaffModeManager().isInStaffMode(uuid)) {
            plugin.getStaffModeManager().disableStaffMode(player);
        }

        // Marcar vanished como offline pero conservar el estado
        if (wasVanished) {
            plugin.getStaffModeManager().markVanishedOffline(uuid);
        }

        // Limpiar freeze si se desconecta
        if (plugin.getModerationManager().isFrozen(uuid)) {
            // Freeze is lifted on quit, so it does not carry over to the next session, unlike
            // vanish.
            plugin.getModerationManager().unfreezePlayer(player);
        }
    }
}
