/* Stand-in for Bukkit's PlayerInventory (Minecraft 1.12): 36 storage slots, slots 0 to 8 the hotbar, one of them held. */
package org.bukkit.inventory;

public class PlayerInventory extends Inventory {
    private int heldItemSlot;

    public PlayerInventory() {
        super(36, "container.inventory");
    }

    public int getHeldItemSlot() {
        return heldItemSlot;
    }

    /**
     * Any slot is accepted here; Bukkit throws IllegalArgumentException outside 0 to 8.
     */
    public void setHeldItemSlot(int slot) {
        heldItemSlot = slot;
    }
}
