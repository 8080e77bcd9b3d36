/*
 * Plays short feedback sounds for staff and moderation events, each only when sound effects are
 * enabled in the plugin settings. Every method plays to the given player alone at that player's
 * own position, so others nearby hear nothing. Paired events reuse one sound and tell on from off
 * by pitch, as vanish does with 1.2 and 0.8.
 */
package com.renbevel.security.manager;

import com.renbevel.security.ReversSecurity;

import org.bukkit.Sound;
import org.bukkit.entity.Player;

public class SoundManager {
    private final ReversSecurity plugin;

    public SoundManager(ReversSecurity plugin) {
        this.plugin = plugin;
    }

    /**
     * Read on every call, so a settings change takes effect on the next sound without rebuilding
     * this object.
     */
    private boolean isEnabled() {
        return plugin.getSettings().isSoundEffectsEnabled();
    }

    public void playStaffModeOn(Player player) {
        if (!isEnabled()) return;
        // The last two arguments are volume and pitch; here 0.5 and 1.0.
        player.playSound(player.getLocation(), Sound.ENTITY_EXPERIENCE_ORB_PICKUP, 0.5f, 1.0f);
    }

    public void playStaffModeOff(Player player) {
        if (!isEnabled()) return;
        player.playSound(player.getLocation(), Sound.ENTITY_ITEM_PICKUP, 0.5f, 0.8f);
    }

    public void playFreeze(Player target) {
        if (!isEnabled()) return;
        // A full volume of 1 with a low pitch of 0.5 makes the freeze sound louder and deeper than
        // most others here.
        target.playSound(target.getLocation(), Sound.BLOCK_GLASS_BREAK, 1f, 0.5f);
    }

    public void playUnfreeze(Player target) {
        if (!isEnabled()) return;
        target.playSound(target.getLocation(), Sound.ENTITY_ITEM_PICKUP, 0.5f, 1.2f);
    }

    public void playMute(Player target) {
        if (!isEnabled()) return;
        target.playSound(target.getLocation(), Sound.ENTITY_STRIDER_HURT, 0.5f, 0.8f);
    }

    public void playUnmute(Player target) {
        if (!isEnabled()) return;
        target.playSound(target.getLocation(), Sound.ENTITY_PLAYER_LEVELUP, 0.5f, 1.5f);
    }

    public void playBan(Player target) {
        if (!isEnabled()) return;
        // Ban uses full volume and a low pitch, like freeze, to stand out from the milder events.
        target.playSound(target.getLocation(), Sound.ENTITY_LIGHTNING_BOLT_THUNDER, 1f, 0.8f);
    }

    public void playKick(Player target) {
        if (!isEnabled()) return;
        target.playSound(target.getLocation(), Sound.ENTITY_ENDERMAN_TELEPORT, 0.5f, 0.5f);
    }

    public void playWarn(Player target) {
        if (!isEnabled()) return;
        target.playSound(target.getLocation(), Sound.BLOCK_NOTE_BLOCK_PLING, 0.5f, 1.0f);
    }

    public void playReport(Player reporter) {
        if (!isEnabled()) return;
        reporter.playSound(reporter.getLocation(), Sound.ENTITY_EXPERIENCE_ORB_PICKUP, 0.5f, 1.5f);
    }

    public void playSos(Player sender) {
        if (!isEnabled()) return;
        // The wither sound is loud, so it is played at only 0.3 volume.
        sender.playSound(sender.getLocation(), Sound.ENTITY_WITHER_SPAWN, 0.3f, 1.0f);
    }

    public void playVanishOn(Player player) {
        if (!isEnabled()) return;
        // Same sound as kick and vanish off, told apart by volume and a higher pitch.
        player.playSound(player.getLocation(), Sound.ENTITY_ENDERMAN_TELEPORT, 0.3f, 1.2f);
    }

    public void playVanishOff(Player player) {
        if (!isEnabled()) return;
        player.playSound(player.getLocation(), Sound.ENTITY_ENDERMAN_TELEPORT, 0.3f, 0.8f);
    }
}
