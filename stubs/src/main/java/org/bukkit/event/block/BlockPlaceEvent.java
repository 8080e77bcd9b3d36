// Stand-in for the Paper/Bukkit API: a player places a block.
package org.bukkit.event.block;

import org.bukkit.block.Block;
import org.bukkit.entity.Player;
import org.bukkit.event.Cancellable;

public class BlockPlaceEvent extends BlockEvent implements Cancellable {
    private final Block against;
    private final Player player;
    private boolean cancelled;

    /**
     * Takes fewer arguments than Bukkit's: no replaced state, held item, canBuild flag or hand.
     */
    public BlockPlaceEvent(Block placed, Block against, Player player) {
        super(placed);
        this.against = against;
        this.player = player;
    }

    public Block getBlockPlaced() { return block; }
    public Block getBlockAgainst() { return against; }
    public Player getPlayer() { return player; }
    public boolean isCancelled() { return cancelled; }
    public void setCancelled(boolean cancel) { cancelled = cancel; }
}
