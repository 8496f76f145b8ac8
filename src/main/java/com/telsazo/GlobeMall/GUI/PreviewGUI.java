/*
 * Shows a pending listing for confirmation: the item is cloned, shown in slot 4 of a 9-slot screen
 * with its type, price and currency, and its MallData is stored under the player's name in
 * tempAddMap before the screen opens.
 */
package com.telsazo.GlobeMall.GUI;

import com.telsazo.GlobeMall.Data.MallData;
import com.telsazo.GlobeMall.Listeners.OnPlayerChat;
import com.telsazo.GlobeMall.Utils.ItemMaker;

import java.util.HashMap;
import java.util.Map;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;

public class PreviewGUI {

	public static Map<String,MallData> tempAddMap = new HashMap<>();
	public static void create(Player p,MallData md){
		ItemStack tempItem = md.getItem().clone();
		ItemStack item = ItemMaker.create(tempItem,tempItem.getItemMeta().getDisplayName(), 
				new String[]{
				"§8---------------",
				"§c交易类型:§a§l"+OnPlayerChat.getTypeMsg(md.getType()),
				"§b交易价格:§d§l"+md.getPrice()+"§e§l"+OnPlayerChat.getCoinMsg(md.getCoin()),
				"§c§l点击确认上架,关闭取消上架"});
		Inventory inv = Bukkit.createInventory(null, 9, "§c全球商店上架预览");
		inv.setItem(4, item);
		// Replaces any earlier pending listing for the same player name.
		tempAddMap.put(p.getName(), md);
		p.openInventory(inv);
	}
}
