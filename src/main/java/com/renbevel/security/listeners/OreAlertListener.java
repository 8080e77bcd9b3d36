/*
 * Alerts online staff and a webhook when a player mines many naturally generated ores of one type
 * within a configured time window. Placed ores are recorded through the ore alert manager, and
 * breaking a recorded location is skipped and never counted. Other breaks are counted per player
 * and material name. Thresholds come from settings, with deepslate variants falling back to their
 * base ore, and a non-positive or missing threshold leaves an ore untracked.
 */
package com.renbevel.security.listeners;

import com.renbevel.security.ReversSecurity;
import com.renbevel.security.manager.OreAlertManager;

import java.util.HashMap;
import java.util.Map;

import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.block.BlockPlaceEvent;

public class OreAlertListener implements Listener {

    private final ReversSecurity plugin;

    public OreAlertListener(ReversSecurity plugin) {
        this.plugin = plugin;
    }

    /**
     * MONITOR with ignoreCancelled records only placements that went through. Placements are
     * tracked even while ore alerts are disabled.
     */
    @EventHandler(priority = EventPriority.MONITOR, ignoreCancelled = true)
    public void onOrePlace(BlockPlaceEvent event) {
        if (!isTrackedOre(event.getBlockPlaced().getType())) {
            return;
        }
        plugin.getOreAlertManager().trackPlacedOre(event.getBlockPlaced().getLocation());
    }

    @EventHandler(priority = EventPriority.MONITOR, ignoreCancelled = true)
    public void onOreBreak(BlockBreakEvent event) {
        if (!plugin.getSettings().isOreAlertEnabled()) {
            return;
        }

        Material material = event.getBlock().getType();
        if (!isTrackedOre(material)) {
            return;
        }

        OreAlertManager oreAlertManager = plugin.getOreAlertManager();
        // Checked before counting, so re-mining a player-placed ore never raises the player's
        // count.
        if (oreAlertManager.consumeIfPlaced(event.getBlock().getLocation())) {
            return;
        }

        int threshold = resolveThreshold(material);
        if (threshold <= 0) {
            return;
        }

        int windowMinutes = plugin.getSettings().getOreWindowMinutes();
        // The long literal keeps the multiplication in long arithmetic; for example, 10 minutes
        // becomes 600000 ms.
        long windowMillis = windowMinutes * 60_000L;
        Player player = event.getPlayer();
        OreAlertManager.OreResult result = oreAlertManager.recordNaturalMine(
                player.getUniqueId(), material.name(), threshold, windowMillis);
        if (!result.thresholdReached()) {
            return;
        }

        Map<String, String> placeholders = new HashMap<>();
        placeholders.put("player", player.getName());
        placeholders.put("amount", String.valueOf(result.amount()));
        placeholders.put("ore", prettyName(material));
        placeholders.put("time", windowMinutes + "m");
        placeholders.put("check", "OreAlert");
        // Unlike the other placeholders, this text is assembled here rather than taken from
        // configuration.
        placeholders.put("details", player.getName() + " min\u00f3 " + result.amount() + " de " + prettyName(material));

        String message = plugin.getConfigManager().message("anti-cheat.ore-alert-chat", placeholders);
        // The message is rendered once and sent only to online players holding the "revers.staff"
        // permission.
        plugin.getServer().getOnlinePlayers().stream()
                .filter(online -> online.hasPermission("revers.staff"))
                .forEach(online -> online.sendMessage(message));

        plugin.getWebhookManager().sendConfiguredEmbed("ore-alerts", placeholders);
    }

    private boolean isTrackedOre(Material material) {
        return resolveThreshold(material) > 0;
    }

    /**
     * An explicit entry wins even when it is zero or negative, which leaves that material
     * untracked. Materials outside the switch, such as ANCIENT_DEBRIS, are tracked only with their
     * own entry.
     */
    private int resolveThreshold(Material material) {
        if (plugin.getSettings().getOreThresholds().containsKey(material)) {
            return plugin.getSettings().getOreThresholds().get(material);
        }

        // Deepslate variants fall back to the threshold of their base ore
        return switch (material) {
            case DIAMOND_ORE, DEEPSLATE_DIAMOND_ORE -> plugin.getSettings().getOreThresholds().getOrDefault(Material.DIAMOND_ORE, -1);
            case EMERALD_ORE, DEEPSLATE_EMERALD_ORE -> plugin.getSettings().getOreThresholds().getOrDefault(Material.EMERALD_ORE, -1);
            case GOLD_ORE, DEEPSLATE_GOLD_ORE -> plugin.getSettings().getOreThresholds().getOrDefault(Material.GOLD_ORE, -1);
            default -> -1;
        };
    }

    /**
     * Deepslate variants share their base ore's display name. Materials without a case show their
     * enum constant name.
     */
    private String prettyName(Material material) {
        return switch (material) {
            case DIAMOND_ORE, DEEPSLATE_DIAMOND_ORE -> "Diamante";
            case EMERALD_ORE, DEEPSLATE_EMERALD_ORE -> "Esmeralda";
            case GOLD_ORE, DEEPSLATE_GOLD_ORE -> "Oro";
            case ANCIENT_DEBRIS -> "Netherite";
            default -> material.name();
        };
    }
}
