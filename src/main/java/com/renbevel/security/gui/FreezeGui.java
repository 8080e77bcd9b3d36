package com.renbevel.security.gui;

import java.util.List;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

/**
 * GUI para jugadores congelados.
 * Abre un inventario con la razón y el staff que congeló al jugador.
 */
public class FreezeGui {

    private static final int GUI_SIZE = 27;
    private static final String TITLE = "§c§l❄ CONGELADO";

    public static void open(Player player, String staff, String reason) {
        // The title and a null holder are among the checks isFreezeGui relies on. The size must
        // stay a multiple of 9.
        Inventory inv = Bukkit.createInventory(null, GUI_SIZE, TITLE);

        // Fondo decorativo
        ItemStack pane = new ItemStack(Material.RED_STAINED_GLASS_PANE);
        ItemMeta paneMeta = pane.getItemMeta();
        if (paneMeta != null) {
            paneMeta.setDisplayName(" ");
            pane.setItemMeta(paneMeta);
        }
        // The same pane stack goes into every slot. Slot 13 is filled later, so the info item must
        // be set after this loop.
        for (int i = 0; i < GUI_SIZE; i++) inv.setItem(i, pane);

        // Item central de información
        ItemStack info = new ItemStack(Material.PACKED_ICE);
        ItemMeta infoMeta = info.getItemMeta();
        if (infoMeta != null) {
            infoMeta.setDisplayName("§c§l❄ ESTÁS CONGELADO");
            infoMeta.setLore(List.of(
                "§7",
                "§fRazón: §c" + reason,
                "§fStaff: §c" + staff,
                "§7",
                "§8§m✦-------------------✦",
                "§7",
                "§7No puedes moverte ni",
                "§7interactuar mientras",
                "§7estés congelado.",
                "§7",
                "§cEspera a que un staff",
                "§cte descongele."
            ));
            info.setItemMeta(infoMeta);
        }
        // Slot 13 is the centre of the 3x9 grid: row 2, column 5.
        inv.setItem(13, info);

        player.openInventory(inv);
    }

    /** Verifica si el inventario dado es la GUI de congelado (título, tamaño 27, sin holder) */
    public static boolean isFreezeGui(Inventory inv, String title) {
        // The title tells this screen apart from other 27-slot holderless ones, such as history.
        return inv != null && TITLE.equals(title) && inv.getSize() == GUI_SIZE
                && inv.getHolder() == null
                && inv.getLocation() == null;
    }
}
