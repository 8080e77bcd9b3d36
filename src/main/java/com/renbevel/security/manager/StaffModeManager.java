/*
 * Keeps each player's staff state in memory. Entering staff mode saves the player's inventory,
 * armor and game mode, then clears the inventory and turns on flight. It puts eight named tools in
 * hotbar slots 0–7, vanishes the player and may turn on social spy. Leaving reads the saved state
 * back, so enable must come before disable. Vanish hides a player from online players without
 * "revers.staff" and can add invisibility. The vanished set can be saved to and loaded from
 * vanishdata.yml in the data folder.
 */
package com.renbevel.security.manager;

import com.renbevel.security.ReversSecurity;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.bukkit.Bukkit;
import org.bukkit.GameMode;
import org.bukkit.Material;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.PlayerInventory;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;

/**
 * Gestiona el modo staff: vanish, herramientas y ajustes temporales.
 */
public class StaffModeManager {

    private final ReversSecurity plugin;
    /**
     * Membership here is the only test for staff mode; the backup maps hold entries only while a
     * UUID is in this set.
     */
    private final Set<UUID> staffModePlayers = new HashSet<>();
    /**
     * This set can hold players outside staff mode, such as entries loaded from file or added by
     * markVanishedOffline.
     */
    private final Set<UUID> vanishedPlayers = new HashSet<>();
    private final Set<UUID> socialSpyPlayers = new HashSet<>();
    private final Set<UUID> staffChatToggled = ConcurrentHashMap.newKeySet();
    private final Map<UUID, ItemStack[]> inventoryBackup = new HashMap<>();
    private final Map<UUID, ItemStack[]> armorBackup = new HashMap<>();
    private final Map<UUID, GameMode> originalGameMode = new HashMap<>();

    public StaffModeManager(ReversSecurity plugin) {
        this.plugin = plugin;
    }

    /**
     * Verifica si un jugador está en modo staff
     */
    public boolean isInStaffMode(UUID uuid) {
        return staffModePlayers.contains(uuid);
    }

    /**
     * Alterna el modo staff para un jugador
     */
    public boolean toggleStaffMode(Player player) {
        // With the module disabled this returns false and changes nothing, so a player already in
        // staff mode is not taken out through this method.
        if (!plugin.getSettings().isStaffModeEnabled()) {
            player.sendMessage(plugin.getConfigManager().message("staff.module-disabled"));
            return false;
        }

        // The return value is the new state: true after enabling, false after disabling.
        if (isInStaffMode(player.getUniqueId())) {
            disableStaffMode(player);
            return false;
        } else {
            enableStaffMode(player);
            return true;
        }
    }

    /**
     * Activa el modo staff
     */
    public void enableStaffMode(Player player) {
        UUID uuid = player.getUniqueId();

        // Repeat calls do nothing here, which keeps the first backup from being overwritten by the
        // staff tools.
        if (staffModePlayers.contains(uuid)) {
            return;
        }

        // Hacer backup del inventario
        PlayerInventory inv = player.getInventory();
        // The backup has to be taken before inv.clear(); in the other order, the saved inventory
        // would be empty.
        inventoryBackup.put(uuid, inv.getContents());
        armorBackup.put(uuid, inv.getArmorContents());
        originalGameMode.put(uuid, player.getGameMode());

        // Limpiar inventario
        inv.clear();
        inv.setArmorContents(null);
        player.setAllowFlight(true);
        // The game mode is only recorded on entry, not changed; disableStaffMode sets it back to
        // the stored value.
        player.setFlying(true);

        // Dar herramientas de staff
        inv.setItem(0, namedItem(Material.COMPASS, plugin.getConfigManager().message("staff-tools.item-names.compass")));
        inv.setItem(1, namedItem(Material.BLAZE_ROD, plugin.getConfigManager().message("staff-tools.item-names.blazerod")));
        inv.setItem(2, namedItem(Material.STICK, plugin.getConfigManager().message("staff-tools.item-names.stick")));
        inv.setItem(3, namedItem(Material.BOOK, plugin.getConfigManager().message("staff-tools.item-names.book")));
        inv.setItem(4, namedItem(Material.CLOCK, plugin.getConfigManager().message("staff-tools.item-names.clock")));
        inv.setItem(5, namedItem(Material.NETHER_STAR, plugin.getConfigManager().message("staff-tools.item-names.netherstar")));
        inv.setItem(6, namedItem(Material.FEATHER, plugin.getConfigManager().message("staff-tools.item-names.feather")));
        inv.setItem(7, namedItem(Material.REDSTONE_TORCH, plugin.getConfigManager().message("staff-tools.item-names.redstonetorch")));

        // Activar vanish
        setVanished(player, true);

        // Activar socialspy si está configurado por defecto
        if (plugin.getSettings().isStaffSocialSpyDefault()) {
            socialSpyPlayers.add(uuid);
        }

        // The UUID is added only after all setup is done, so isInStaffMode turns true once the
        // player is fully equipped.
        staffModePlayers.add(uuid);
        plugin.getSoundManager().playStaffModeOn(player);
    }

    /**
     * Desactiva el modo staff
     */
    public void disableStaffMode(Player player) {
        UUID uuid = player.getUniqueId();

        if (!staffModePlayers.contains(uuid)) {
            return;
        }

        // Restaurar inventario
        ItemStack[] invBackup = inventoryBackup.getOrDefault(uuid, new ItemStack[36]);
        ItemStack[] armorBackupItems = armorBackup.getOrDefault(uuid, new ItemStack[4]);
        GameMode originalMode = originalGameMode.getOrDefault(uuid, GameMode.SURVIVAL);

        // Tracking state is dropped before the player is changed, so a second call returns at the
        // guard above.
        staffModePlayers.remove(uuid);
        inventoryBackup.remove(uuid);
        armorBackup.remove(uuid);
        originalGameMode.remove(uuid);

        // Clearing first removes the staff tools before the saved contents are put back.
        player.getInventory().clear();
        setVanished(player, false);
        player.setFlying(false);
        player.setAllowFlight(false);
        player.setGameMode(originalMode);

        // Restaurar inventario
        player.getInventory().setContents(invBackup);
        player.getInventory().setArmorContents(armorBackupItems);

        // Social spy is turned off on exit, whether the default setting or something else turned
        // it on.
        socialSpyPlayers.remove(uuid);
        plugin.getSoundManager().playStaffModeOff(player);
    }

    /**
     * Establece el estado de vanish de un jugador
     */
    public void setVanished(Player player, boolean vanished) {
        if (vanished) {
            vanishedPlayers.add(player.getUniqueId());
            // Ocultar el jugador de todos los que no son staff
            for (Player online : Bukkit.getOnlinePlayers()) {
                // Only players online at this moment are affected, and those with the permission
                // still see the vanished player.
                if (!online.hasPermission("revers.staff")) {
                    online.hidePlayer(plugin, player);
                }
            }
            if (plugin.getSettings().isVanishEffectEnabled()) {
                // The effect lasts Integer.MAX_VALUE ticks at amplifier 0, with the ambient and
                // particle flags both false.
                player.addPotionEffect(new PotionEffect(PotionEffectType.INVISIBILITY, Integer.MAX_VALUE, 0, false, false));
            }
        } else {
            vanishedPlayers.remove(player.getUniqueId());
            // Mostrar el jugador a todos
            for (Player online : Bukkit.getOnlinePlayers()) {
                // Unlike hiding, showing ignores permissions and reveals the player to everyone
                // online.
                online.showPlayer(plugin, player);
            }
            if (plugin.getSettings().isVanishEffectEnabled()) {
                player.removePotionEffect(PotionEffectType.INVISIBILITY);
            }
        }
    }

    /**
     * Verifica si un jugador está invisible
     */
    public boolean isVanished(UUID uuid) {
        return vanishedPlayers.contains(uuid);
    }

    /**
     * Verifica si un staffer tiene SocialSpy activado
     */
    public boolean isSocialSpyEnabled(UUID uuid) {
        return socialSpyPlayers.contains(uuid);
    }

    /**
     * Alterna el chat exclusivo de staff para un jugador (sin modificar su rango).
     */
    public boolean toggleStaffChat(UUID uuid) {
        // Returns the new state: false when chat was on and is now off, true when it was just
        // turned on.
        if (staffChatToggled.contains(uuid)) {
            staffChatToggled.remove(uuid);
            return false;
        }
        staffChatToggled.add(uuid);
        return true;
    }

    public boolean isStaffChatToggled(UUID uuid) {
        return staffChatToggled.contains(uuid);
    }

    /**
     * Obtiene la lista de jugadores invisibles
     */
    public Set<UUID> getVanishedPlayers() {
        // The live set is returned, not a copy, so changes made by callers change the vanish
        // state.
        return vanishedPlayers;
    }

    /**
     * Marca a un jugador offline como vanished
     */
    public void markVanishedOffline(UUID uuid) {
        // Only the UUID is recorded; no one is hidden, since there is no player object to hide.
        vanishedPlayers.add(uuid);
    }

    /**
     * Guarda el estado vanish en archivo
     */
    public void saveVanishedPlayers() {
        File file = new File(plugin.getDataFolder(), "vanishdata.yml");
        YamlConfiguration config = new YamlConfiguration();
        
        List<String> uuids = vanishedPlayers.stream()
                .map(UUID::toString)
                .toList();
        
        config.set("vanished-players", uuids);
        
        try {
            // Each save replaces the whole list in the file. An IOException is logged, and the
            // in-memory set stays as it was.
            config.save(file);
        } catch (IOException e) {
            plugin.getLogger().warning("No se pudo guardar vanishdata.yml");
        }
    }

    /**
     * Carga el estado vanish desde archivo
     */
    public void loadVanishedPlayers() {
        File file = new File(plugin.getDataFolder(), "vanishdata.yml");
        // A missing file loads nothing. Loading adds to the existing set without clearing it.
        if (!file.exists()) return;

        YamlConfiguration config = YamlConfiguration.loadConfiguration(file);
        List<String> uuids = config.getStringList("vanished-players");
        
        for (String uuidStr : uuids) {
            try {
                // Strings that are not valid UUIDs are skipped, and the remaining entries still
                // load.
                UUID uuid = UUID.fromString(uuidStr);
                vanishedPlayers.add(uuid);
            } catch (IllegalArgumentException ignored) {}
        }
    }

    /**
     * Crea un item con nombre
     */
    private ItemStack namedItem(Material material, String name) {
        ItemStack item = new ItemStack(material);
        ItemMeta meta = item.getItemMeta();
        // When the material gives no meta, the item is returned without a display name.
        if (meta != null) {
            meta.setDisplayName(name);
            item.setItemMeta(meta);
        }
        return item;
    }
}
