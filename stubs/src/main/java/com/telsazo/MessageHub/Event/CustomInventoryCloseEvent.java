/* Stand-in for the maker's MessageHub event: a client custom inventory was closed. */
package com.telsazo.MessageHub.Event;

import org.bukkit.entity.Player;
import org.bukkit.event.Event;
import org.bukkit.event.inventory.InventoryCloseEvent;

public class CustomInventoryCloseEvent extends Event {
    private final int inventoryId;
    private final InventoryCloseEvent rawEvent;
    private final Player player;

    public CustomInventoryCloseEvent(int inventoryId, InventoryCloseEvent rawEvent, Player player) {
        this.inventoryId = inventoryId;
        this.rawEvent = rawEvent;
        this.player = player;
    }

    public int getInventoryId() {
        return inventoryId;
    }

    public InventoryCloseEvent getRawEvent() {
        return rawEvent;
    }

    public Player getPlayer() {
        return player;
    }
}
