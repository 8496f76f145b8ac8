/* Stand-in for Bukkit's Inventory (Minecraft 1.12): a titled row of slots; getItem gives the live stack, setItem stores a copy. */
package org.bukkit.inventory;

import java.util.HashMap;

import org.bukkit.Material;

public class Inventory {
    /**
     * Every material stacks to 64 here; Bukkit uses each material's own maximum, such as 16 for
     * ender pearls or 1 for tools.
     */
    private static final int MAX_STACK = 64;
    private final String title;
    private final ItemStack[] items;

    public Inventory(int size, String title) {
        this.items = new ItemStack[size];
        this.title = title;
    }

    public String getTitle() {
        return title;
    }

    public int getSize() {
        return items.length;
    }

    public ItemStack getItem(int slot) {
        return items[slot];
    }

    public void setItem(int slot, ItemStack item) {
        items[slot] = item == null || item.getType() == Material.AIR ? null : item.clone();
    }

    public int firstEmpty() {
        for (int i = 0; i < items.length; i++) {
            if (items[i] == null) return i;
        }
        return -1;
    }

    /** Tops up similar stacks to 64, then fills empty slots; returns what did not fit, by argument index. */
    public HashMap<Integer, ItemStack> addItem(ItemStack... stacks) {
        HashMap<Integer, ItemStack> left = new HashMap<>();
        for (int n = 0; n < stacks.length; n++) {
            ItemStack stack = stacks[n];
            int rest = stack.getAmount();
            for (int i = 0; i < items.length && rest > 0; i++) {
                if (stack.isSimilar(items[i]) && items[i].getAmount() < MAX_STACK) {
                    int moved = Math.min(rest, MAX_STACK - items[i].getAmount());
                    items[i].setAmount(items[i].getAmount() + moved);
                    rest -= moved;
                }
            }
            for (int i = firstEmpty(); i >= 0 && rest > 0; i = firstEmpty()) {
                items[i] = stack.clone();
                items[i].setAmount(Math.min(rest, MAX_STACK));
                rest -= items[i].getAmount();
            }
            if (rest > 0) {
                ItemStack over = stack.clone();
                over.setAmount(rest);
                left.put(n, over);
            }
        }
        return left;
    }

    /** Takes the amount of each stack from similar stacks; returns what was not found, by argument index. */
    public HashMap<Integer, ItemStack> removeItem(ItemStack... stacks) {
        HashMap<Integer, ItemStack> left = new HashMap<>();
        for (int n = 0; n < stacks.length; n++) {
            ItemStack stack = stacks[n].clone();
            int rest = stack.getAmount();
            for (int i = 0; i < items.length && rest > 0; i++) {
                if (stack.isSimilar(items[i])) {
                    int taken = Math.min(rest, items[i].getAmount());
                    items[i].setAmount(items[i].getAmount() - taken);
                    if (items[i].getAmount() == 0) items[i] = null;
                    rest -= taken;
                }
            }
            if (rest > 0) {
                stack.setAmount(rest);
                left.put(n, stack);
            }
        }
        return left;
    }
}
