// Stand-in for the Paper/Bukkit API: a human with an inventory, an open view and a game mode.
package org.bukkit.entity;

import java.util.UUID;
import org.bukkit.GameMode;
import org.bukkit.Location;
import org.bukkit.event.inventory.InventoryCloseEvent;
import org.bukkit.inventory.*;
import standin.StandInServer;

public class HumanEntity extends LivingEntity implements InventoryHolder {
    private final PlayerInventory inventory = new PlayerInventory(this);
    private InventoryView view;
    private GameMode gameMode = GameMode.SURVIVAL;

    public HumanEntity(StandInServer server, String name, UUID id, Location location) {
        super(server, name, id, location);
    }

    @Override
    public PlayerInventory getInventory() { return inventory; }
    public GameMode getGameMode() { return gameMode; }
    public void setGameMode(GameMode mode) { gameMode = mode; }
    public int getFoodLevel() { return 20; }

    /** The open view, or null when none is open. */
    public InventoryView getOpenInventory() { return view; }

    /** Opening a view closes the one already open (InventoryCloseEvent). */
    public InventoryView openInventory(Inventory inventory) {
        closeInventory();
        view = new InventoryView(this, inventory);
        server.print("[" + getName() + " opens] " + view.getTitle());
        return view;
    }

    public void closeInventory() {
        InventoryView old = view;
        if (old == null) return;
        view = null;
        server.getPluginManager().callEvent(new InventoryCloseEvent(old));
    }
}
