/* Stand-in for Bukkit's InventoryClickEvent (Minecraft 1.12): a click on a raw slot of an open window. */
package org.bukkit.event.inventory;

import org.bukkit.entity.Player;
import org.bukkit.event.Event;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryView;

public class InventoryClickEvent extends Event {
    private final InventoryView view;
    private final int rawSlot;
    private final int slot;
    private final boolean right;
    private boolean cancelled;

    public InventoryClickEvent(InventoryView view, int rawSlot, int slot, boolean right) {
        this.view = view;
        this.rawSlot = rawSlot;
        this.slot = slot;
        this.right = right;
    }

    public Player getWhoClicked() {
        return view.getPlayer();
    }

    /** The window's top inventory, as in Bukkit. */
    public Inventory getInventory() {
        return view.getTopInventory();
    }

    public int getRawSlot() {
        return rawSlot;
    }

    public int getSlot() {
        return slot;
    }

    public boolean isRightClick() {
        return right;
    }

    public boolean isCancelled() {
        return cancelled;
    }

    public void setCancelled(boolean cancel) {
        cancelled = cancel;
    }
}
