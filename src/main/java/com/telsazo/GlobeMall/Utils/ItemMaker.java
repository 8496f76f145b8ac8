package com.telsazo.GlobeMall.Utils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.bukkit.Material;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

public class ItemMaker {

	/**
	 * One item of a 1.12 id and data value, with this display name and lore.
	 */
	public static ItemStack create(int id, int data, String name, String[] lore) {
		// The amount is always 1, and data is cast to short.
		return create(new ItemStack(Material.getMaterial(id), 1, (short) data), name, lore);
	}

	/**
	 * A copy of the item with this display name, and these lines after the lore it already has.
	 */
	public static ItemStack create(ItemStack item, String name, String[] lore) {
		// Works on a clone, so the given item is left unchanged.
		ItemStack copy = item.clone();
		ItemMeta meta = copy.getItemMeta();
		meta.setDisplayName(name);
		List<String> lines = meta.hasLore() ? meta.getLore() : new ArrayList<String>();
		// An empty lore array keeps the existing lore as it is.
		lines.addAll(Arrays.asList(lore));
		meta.setLore(lines);
		copy.setItemMeta(meta);
		return copy;
	}
}
