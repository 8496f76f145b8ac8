/*
 * Builds a 9-slot menu and returns it without opening it, with a stock button in slot 2 and a
 * manage-listed-goods button in slot 6.
 */
package com.telsazo.GlobeMall.GUI;

import com.telsazo.GlobeMall.Utils.ItemMaker;

import org.bukkit.Bukkit;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;

public class MagGUI {

	public static Inventory CreateMenu(){
		
		Inventory inv = Bukkit.createInventory(null, 9, "§c全球商店管理");
		ItemStack ware = ItemMaker.create(54, 0, "§b§l商店库存", new String[]{"§a点击打开你的商店收购库存"});
		ItemStack mag = ItemMaker.create(347, 0, "§c§l管理货物", new String[]{"§a点击管理的你上架货物"});
		inv.setItem(2, ware);
		inv.setItem(6, mag);
		return inv;
	}
}
