/* Stand-in for Bukkit's Player (Minecraft 1.12): an online player whose chat, client messages and windows are kept and printed. */
package org.bukkit.entity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.command.CommandSender;
import org.bukkit.event.inventory.InventoryCloseEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.PlayerInventory;

public class Player extends Entity implements CommandSender {
    private final PlayerInventory inventory = new PlayerInventory();
    private final InventoryView ownView = new InventoryView(this, new Inventory(5, "container.crafting"));
    private final boolean op;
    private InventoryView open;
    /** Everything the server sent this player, in order. */
    public final List<String> received = Collections.synchronizedList(new ArrayList<>());

    public Player(String name, boolean op) {
        super(name);
        this.op = op;
    }

    public PlayerInventory getInventory() {
        return inventory;
    }

    public ItemStack getItemInHand() {
        ItemStack held = inventory.getItem(inventory.getHeldItemSlot());
        return held == null ? new ItemStack(Material.AIR, 0, (short) 0) : held;
    }

    /** Closes the open window first, as the server does. */
    public InventoryView openInventory(Inventory inv) {
        closeInventory();
        open = new InventoryView(this, inv);
        receive("window " + inv.getTitle() + " (" + inv.getSize() + " slots)");
        for (int i = 0; i < inv.getSize(); i++) {
            if (inv.getItem(i) != null) receive("  slot " + i + ": " + inv.getItem(i));
        }
        return open;
    }

    /** With no window open, the player looks at their own inventory. */
    public InventoryView getOpenInventory() {
        return open == null ? ownView : open;
    }

    public boolean hasWindowOpen() {
        return open != null;
    }

    public void closeInventory() {
        if (open == null) return;
        InventoryView closing = open;
        open = null;
        Bukkit.getPluginManager().callEvent(new InventoryCloseEvent(closing));
    }

    @Override
    public boolean isOp() {
        return op;
    }

    /** As on a server, an OP holds every permission that nothing else defines. */
    @Override
    public boolean hasPermission(String permission) {
        return op || Bukkit.getServer().hasGrant(getName(), permission);
    }

    @Override
    public void sendMessage(String message) {
        receive(message);
    }

    /** Keeps and prints what reaches this player: chat, client messages and windows. */
    public void receive(String text) {
        received.add(text);
        Bukkit.getServer().print("[" + getName() + "] " + text);
    }
}
