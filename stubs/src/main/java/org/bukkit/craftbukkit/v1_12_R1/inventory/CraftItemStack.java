/* Stand-in for CraftBukkit 1.12's CraftItemStack: the server's own copy of a stack. */
package org.bukkit.craftbukkit.v1_12_R1.inventory;

import org.bukkit.inventory.ItemStack;

public class CraftItemStack extends ItemStack {
    private CraftItemStack(ItemStack stack) {
        super(stack);
    }

    public static CraftItemStack asCraftCopy(ItemStack stack) {
        return new CraftItemStack(stack);
    }
}
