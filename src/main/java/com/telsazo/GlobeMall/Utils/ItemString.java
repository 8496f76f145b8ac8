/*
 * Converts Bukkit item stacks to strings and back through ItemUtil.DEFAULT. Null or air stacks
 * become null, and any other stack is copied as a CraftItemStack before conversion.
 */
package com.telsazo.GlobeMall.Utils;

import org.bukkit.Material;
import org.bukkit.craftbukkit.v1_12_R1.inventory.CraftItemStack;
import org.bukkit.inventory.ItemStack;

public class ItemString {
    private static final ItemUtil util = ItemUtil.DEFAULT;

    public static String getString(ItemStack stack) {
    	if (stack == null || stack.getType() == Material.AIR) {
    		return null;
    	}
    	CraftItemStack copy = CraftItemStack.asCraftCopy(stack);
        return util.getString(copy);
    }

    public static ItemStack getItem(String s) {
        return util.getItemStack(s);
    }

}
