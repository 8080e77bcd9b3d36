/*
 * Turns held items into staff tools for players in staff mode, as the staff mode manager reports
 * it. Each handler first checks staff mode, then branches on the main-hand item type. A matching
 * tool cancels the event so the item's normal use does not happen. Freeze toggling goes through
 * the moderation manager and vanish through the staff mode manager. All text comes from the config
 * manager's messages, with placeholders filled by string replace. The stick acts on a clicked
 * player, or on the nearest player when clicking air.
 */
package com.renbevel.security.listeners;

import com.renbevel.security.ReversSecurity;
import com.renbevel.security.utils.ColorUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ThreadLocalRandom;
import java.util.stream.Collectors;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.block.Block;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.block.Action;
import org.bukkit.event.player.PlayerDropItemEvent;
import org.bukkit.event.player.PlayerInteractEntityEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.inventory.EquipmentSlot;
import org.bukkit.inventory.ItemStack;

public class StaffToolListener implements Listener {

    /**
     * Gives access to the staff mode, moderation, config and sound managers; the listener keeps no
     * state of its own.
     */
    private final ReversSecurity plugin;

    public StaffToolListener(ReversSecurity plugin) {
        this.plugin = plugin;
    }

    @EventHandler
    public void onItemDrop(PlayerDropItemEvent event) {
        // Staff-mode players cannot drop any item at all, tool or not; everyone else drops
        // normally.
        if (plugin.getStaffModeManager().isInStaffMode(event.getPlayer().getUniqueId())) {
            event.setCancelled(true);
        }
    }

    // Freeze stick and inspect — right click on player entity
    @EventHandler
    public void onEntityInteract(PlayerInteractEntityEvent event) {
        // Only clicks on another player are handled; clicking a mob, armour stand or other entity
        // leaves the event untouched.
        if (!(event.getRightClicked() instanceof Player target)) return;
        // The event fires once per hand; only the main hand's counts, or the stick toggles twice.
        if (event.getHand() != EquipmentSlot.HAND) return;
        Player staff = event.getPlayer();
        // Players outside staff mode keep vanilla behaviour even while holding a stick, book or
        // blaze rod.
        if (!plugin.getStaffModeManager().isInStaffMode(staff.getUniqueId())) return;

        // The tool is read from the main hand, matching the hand check above.
        ItemStack item = staff.getInventory().getItemInMainHand();
        if (item.getType() == Material.STICK) {
            event.setCancelled(true);
            // Freezing is a toggle keyed on the target's UUID: a frozen target is unfrozen and any
            // other target is frozen, and both sides get a message and a sound.
            if (plugin.getModerationManager().isFrozen(target.getUniqueId())) {
                plugin.getModerationManager().unfreezePlayer(target);
                staff.sendMessage(plugin.getConfigManager().message("moderation.freeze-disabled").replace("{player}", target.getName()));
                target.sendMessage(plugin.getConfigManager().message("moderation.you-unfrozen"));
                plugin.getSoundManager().playUnfreeze(target);
            } else {
                // The reason comes from staff.freeze-tool-reason in messages.yml, with a built-in
                // fallback when that key is absent, and the staff member's name is recorded as the
                // one who froze.
                plugin.getModerationManager().freezePlayer(target, staff.getName(), plugin.getConfigManager().getConfig("messages.yml").getString("staff.freeze-tool-reason", "Freeze por vara de staff"));
                staff.sendMessage(plugin.getConfigManager().message("moderation.freeze-enabled").replace("{player}", target.getName()));
                target.sendMessage(plugin.getConfigManager().message("moderation.you-frozen"));
                plugin.getSoundManager().playFreeze(target);
                // Title timings are in ticks: 10 to fade in, 70 shown and 20 to fade out, so about
                // 0.5 s, 3.5 s and 1 s at 20 ticks per second.
                target.sendTitle(ColorUtil.colorize(plugin.getConfigManager().message("moderation.freeze-title")), ColorUtil.colorize(plugin.getConfigManager().message("moderation.freeze-subtitle")), 10, 70, 20);
            }
        } else if (item.getType() == Material.BOOK) {
            event.setCancelled(true);
            staff.openInventory(target.getInventory());
            staff.sendMessage(plugin.getConfigManager().message("staff-tools.inspect-inventory").replace("{player}", target.getName()));
        } else if (item.getType() == Material.BLAZE_ROD) {
            event.setCancelled(true);
            // Builds the snapshot as one message; health keeps one decimal, e.g. 17.5, and
            // coordinates are rounded to whole blocks, so an x of 120.6 shows as 121.
            String inspectMsg = plugin.getConfigManager().message("staff-tools.inspect-info")
                .replace("{player}", target.getName())
                .replace("{health}", String.format("%.1f", target.getHealth()))
                .replace("{maxHealth}", String.valueOf(target.getMaxHealth()))
                .replace("{food}", String.valueOf(target.getFoodLevel()))
                .replace("{ping}", String.valueOf(target.getPing()))
                .replace("{gamemode}", target.getGameMode().name())
                .replace("{world}", target.getWorld().getName())
                .replace("{coords}", String.format("%.0f, %.0f, %.0f", target.getLocation().getX(), target.getLocation().getY(), target.getLocation().getZ()));
            staff.sendMessage(inspectMsg);
        }
    }

    // Freeze stick on right-click air (nearest player), Clock, Nether Star, Feather, Torch, Compass
    @EventHandler
    public void onInteract(PlayerInteractEvent event) {
        // As above: the off-hand firing would toggle each tool a second time.
        if (event.getHand() != EquipmentSlot.HAND) return;
        Player staff = event.getPlayer();
        if (!plugin.getStaffModeManager().isInStaffMode(staff.getUniqueId())) return;
        ItemStack item = staff.getInventory().getItemInMainHand();

        // The stick acts here only on a right click into air; clicks on blocks match none of the
        // later item checks, so they leave the event alone.
        if (item.getType() == Material.STICK && event.getAction() == Action.RIGHT_CLICK_AIR) {
            // Finds the closest other player in the staff member's world by squared distance,
            // which avoids a square root per player; with no one else in that world the target is
            // null.
            Player target = Bukkit.getOnlinePlayers().stream()
                    .filter(p -> !p.getUniqueId().equals(staff.getUniqueId()))
                    .filter(p -> p.getWorld().equals(staff.getWorld()))
                    .min((a, b) -> Double.compare(a.getLocation().distanceSquared(staff.getLocation()), b.getLocation().distanceSquared(staff.getLocation())))
                    .orElse(null);
            // A squared distance under 36 means within 6 blocks; a nearest player 7 blocks away
            // (49) is ignored and the click does nothing.
            if (target != null && target.getLocation().distanceSquared(staff.getLocation()) < 36) {
                event.setCancelled(true);
                if (plugin.getModerationManager().isFrozen(target.getUniqueId())) {
                    plugin.getModerationManager().unfreezePlayer(target);
                    staff.sendMessage(plugin.getConfigManager().message("moderation.freeze-disabled").replace("{player}", target.getName()));
                    target.sendMessage(plugin.getConfigManager().message("moderation.you-unfrozen"));
                    plugin.getSoundManager().playUnfreeze(target);
                } else {
                    plugin.getModerationManager().freezePlayer(target, staff.getName(), plugin.getConfigManager().getConfig("messages.yml").getString("staff.freeze-tool-reason", "Freeze por vara de staff"));
                    staff.sendMessage(plugin.getConfigManager().message("moderation.freeze-enabled").replace("{player}", target.getName()));
                    target.sendMessage(plugin.getConfigManager().message("moderation.you-frozen"));
                    plugin.getSoundManager().playFreeze(target);
                    target.sendTitle(ColorUtil.colorize(plugin.getConfigManager().message("moderation.freeze-title")), ColorUtil.colorize(plugin.getConfigManager().message("moderation.freeze-subtitle")), 10, 70, 20);
                }
            }
            // Returns even when no target was close, so a stick never reaches the other tool
            // checks.
            return;
        }

        if (item.getType() == Material.CLOCK) {
            event.setCancelled(true);
            List<String> staffList = new ArrayList<>();
            for (Player p : Bukkit.getOnlinePlayers()) {
                // Lists every online player with revers.staff, including the user if they hold it,
                // each name prefixed with a colour code.
                if (p.hasPermission("revers.staff")) {
                    staffList.add("§d" + p.getName());
                }
            }
            // The count is the size of the same list, so the count and the names always agree; an
            // empty list shows a fixed placeholder instead.
            staff.sendMessage(plugin.getConfigManager().message("staff-tools.staff-list")
                    .replace("{count}", String.valueOf(staffList.size()))
                    .replace("{list}", staffList.isEmpty() ? "§7Ninguno" : String.join("§8, ", staffList)));
            return;
        }

        if (item.getType() == Material.NETHER_STAR) {
            event.setCancelled(true);
            // Candidates are all online players except the user, across every world.
            List<Player> targets = Bukkit.getOnlinePlayers().stream()
                    .filter(p -> !p.getUniqueId().equals(staff.getUniqueId()))
                    .collect(Collectors.toList());
            if (!targets.isEmpty()) {
                // nextInt(size) picks an index from 0 to size-1, so with 3 candidates each has a
                // one-in-three chance.
                Player random = targets.get(ThreadLocalRandom.current().nextInt(targets.size()));
                staff.teleport(random.getLocation());
                staff.sendMessage(plugin.getConfigManager().message("staff-tools.random-tp").replace("{player}", random.getName()));
            } else {
                staff.sendMessage(plugin.getConfigManager().message("staff-tools.no-players"));
            }
            return;
        }

        if (item.getType() == Material.FEATHER) {
            event.setCancelled(true);
            float currentSpeed = staff.getFlySpeed();
            // Fly speed toggles between 0.2 and 0.4; the float is compared within 0.01 rather than
            // with ==, and any speed not near 0.2, such as 0.3 set elsewhere, goes back to 0.2 on
            // the next click.
            if (Math.abs(currentSpeed - 0.2f) < 0.01f) {
                staff.setFlySpeed(0.4f);
                staff.sendMessage(plugin.getConfigManager().message("staff-tools.fly-speed-fast"));
            } else {
                staff.setFlySpeed(0.2f);
                staff.sendMessage(plugin.getConfigManager().message("staff-tools.fly-speed-normal"));
            }
            return;
        }

        if (item.getType() == Material.REDSTONE_TORCH) {
            event.setCancelled(true);
            // Vanish state is held by the staff mode manager; this only flips it and reports the
            // new state.
            if (plugin.getStaffModeManager().isVanished(staff.getUniqueId())) {
                plugin.getStaffModeManager().setVanished(staff, false);
                staff.sendMessage(plugin.getConfigManager().message("staff-tools.vanish-toggled-off"));
            } else {
                plugin.getStaffModeManager().setVanished(staff, true);
                staff.sendMessage(plugin.getConfigManager().message("staff-tools.vanish-toggled-on"));
            }
            return;
        }

        if (item.getType() == Material.COMPASS) {
            event.setCancelled(true);
            // Looks up to 100 blocks along the line of sight; the air check skips the teleport
            // when nothing solid is within that reach, and in that case no message is sent.
            Block targetBlock = staff.getTargetBlock(null, 100);
            if (targetBlock != null && targetBlock.getType() != Material.AIR) {
                // Lands one block above the hit block's location, so a block at y 64 puts the user
                // at y 65, standing on it.
                staff.teleport(targetBlock.getLocation().add(0, 1, 0));
                staff.sendMessage(plugin.getConfigManager().message("staff-tools.teleport-location"));
            }
        }
    }
}
