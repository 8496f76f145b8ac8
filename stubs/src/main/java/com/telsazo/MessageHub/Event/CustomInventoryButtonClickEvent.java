/* Stand-in for the maker's MessageHub event: a button of a client custom inventory was pressed. */
package com.telsazo.MessageHub.Event;

import com.google.gson.JsonObject;

import org.bukkit.entity.Player;
import org.bukkit.event.Event;
import org.bukkit.inventory.Inventory;

public class CustomInventoryButtonClickEvent extends Event {
    private final int inventoryId;
    private final Player player;
    private final int buttonId;
    private final Inventory topInventory;
    private final JsonObject extendData;

    public CustomInventoryButtonClickEvent(int inventoryId, Player player, int buttonId, Inventory topInventory, JsonObject extendData) {
        this.inventoryId = inventoryId;
        this.player = player;
        this.buttonId = buttonId;
        this.topInventory = topInventory;
        this.extendData = extendData;
    }

    public int getInventoryId() {
        return inventoryId;
    }

    public Player getPlayer() {
        return player;
    }

    public int getButtonId() {
        return buttonId;
    }

    public Inventory getTopInventory() {
        return topInventory;
    }

    public JsonObject getExtendData() {
        return extendData;
    }
}
