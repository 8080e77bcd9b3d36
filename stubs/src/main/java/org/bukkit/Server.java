// Stand-in for the Paper/Bukkit API: the server, implemented by standin.StandInServer.
package org.bukkit;

import java.util.*;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.plugin.PluginManager;
import org.bukkit.scheduler.BukkitScheduler;

/**
 * Declares only a small subset of the methods of Bukkit's Server interface.
 */
public interface Server {
    String getName();
    String getVersion();
    boolean getOnlineMode();
    Collection<? extends Player> getOnlinePlayers();
    BukkitScheduler getScheduler();
    PluginManager getPluginManager();
    CommandSender getConsoleSender();
    Player getPlayer(String name);
    Player getPlayer(UUID id);
    Player getPlayerExact(String name);
    OfflinePlayer getOfflinePlayer(String name);
    OfflinePlayer getOfflinePlayer(UUID id);
    int broadcast(String message, String permission);
    int broadcastMessage(String message);
    boolean dispatchCommand(CommandSender sender, String line);
    Inventory createInventory(InventoryHolder owner, int size, String title);
    List<World> getWorlds();
    BanList getBanList(BanList.Type type);
}
