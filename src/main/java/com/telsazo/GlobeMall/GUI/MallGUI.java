/*
 * Builds the mall's inventory screens. getMall splits MallData.dataList into buy and sell
 * listings, fills one page of the chosen type from the end of the list backwards, and records the
 * player's view in PlayerData.pMap. createInv supplies the 54-slot frame with its control buttons.
 * createWare turns a listing into a display item carrying its trade details, and createTradGUI
 * puts one ware into a 9-slot confirmation screen.
 */
package com.telsazo.GlobeMall.GUI;

import com.telsazo.GlobeMall.Data.MallData;
import com.telsazo.GlobeMall.Data.MallData.Type;
import com.telsazo.GlobeMall.Data.PlayerData;
import com.telsazo.GlobeMall.Listeners.OnPlayerChat;
import com.telsazo.GlobeMall.Utils.ItemMaker;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import net.md_5.bungee.api.ChatColor;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;

public class MallGUI {

	public static Inventory getMall(Player p, int page, Type type) {

		List<MallData> buyList = new ArrayList<>();
		List<MallData> sellList = new ArrayList<>();
		// Any listing whose type is not Buy goes into the sell list.
		for (MallData md : MallData.dataList) {
			if (md.getType() == Type.Buy) {
				buyList.add(md);
			} else
				sellList.add(md);
		}

		List<MallData> list;
		if (type == Type.Buy)
			list = buyList;
		else
			list = sellList;

		// Index of the first entry shown; pages count from 0 and walk the list from its end. With
		// 100 entries, page 0 starts at 99 (shows 99..55), page 1 at 54 (54..10), page 2 at 9
		// (9..0 in ten slots); a page past the end gives a negative start and an empty grid.
		int max = (list.size() - 1) - 45 * page;
		Inventory inv = createInv(type);

		int count = 0, i = max;
		// Stops at the list start or after 45 items, so only slots 0-44 are filled and the bottom
		// control row stays free.
		while (i >= 0 && count < 45) {
			MallData md = list.get(i);
			inv.setItem(count, createWare(md));
			i--;
			count++;
		}

		// Stored under the player's name with the same filtered list the slots follow: slot n
		// shows entry max - n.
		PlayerData.pMap.put(p.getName(), new PlayerData(type, page, list));
		return inv;
	}

	public static Inventory createInv(Type type) {

		String name;
		if (type == Type.Buy)
			name = "§c§l全球商店§8[§b§l收购§8]";
		else
			name = "§c§l全球商店§8[§a§l出售§8]";

		// Six rows; controls sit at 45, 47, 49, 51 and 53, leaving 46, 48, 50 and 52 empty.
		Inventory inv = Bukkit.createInventory(null, 54, name);
		ItemStack p = ItemMaker.create(35, 14, "§c§l上一页", new String[] { "§a点击浏览上一页" });
		ItemStack n = ItemMaker.create(35, 5, "§a§l下一页", new String[] { "§a点击浏览下一页" });
		ItemStack sell = ItemMaker.create(388, 0, "§d§l出售类商品", new String[] { "§a点击切换到出售类商品列表" });
		ItemStack buy = ItemMaker.create(266, 0, "§e§l收购类商品", new String[] { "§a点击切换到收购类商品列表" });
		ItemStack mag = ItemMaker.create(146, 0, "§b管理全球商店", new String[] { "§a点击管理你的全球商店库存和货物" });
		inv.setItem(45, p);
		inv.setItem(47, sell);
		inv.setItem(49, mag);
		inv.setItem(51, buy);
		inv.setItem(53, n);

		return inv;
	}

	public static Inventory createTradGUI(MallData md) {

		Inventory inv = Bukkit.createInventory(null, 9, "§c交易确认");
		ItemStack item = createWare(md);
		// Reuses the ware's display name, with a single confirm line as lore.
		inv.setItem(4, ItemMaker.create(item, item.getItemMeta().getDisplayName(), new String[] { "§c§l点击确认交易!" }));
		return inv;
	}

	public static ItemStack createWare(MallData md) {
		// A display name is stripped of colour and given a green prefix; items without one get a
		// null name.
		return ItemMaker.create(md.getItem(), md.getItem().getItemMeta().hasDisplayName()
				? "§a" + ChatColor.stripColor(md.getItem().getItemMeta().getDisplayName()) : null,
				new String[] { "§d+§8---------------", "§d+§c交易类型:§a§l" + OnPlayerChat.getTypeMsg(md.getType()),
						"§d+§b交易价格:§d§l" + md.getPrice() + "§e§l" + OnPlayerChat.getCoinMsg(md.getCoin()),
						"§d+§c货物主人:§b§l" + md.getOwner(), "§d+§e上架时间:§c§l" + getDate(md.getTime()) });
	}

	public static String getDate(long time) {

		// A new formatter on each call; the epoch milliseconds are rendered in the JVM's default
		// time zone.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		Date date = new Date(time);
		return sdf.format(date);
	}

}
