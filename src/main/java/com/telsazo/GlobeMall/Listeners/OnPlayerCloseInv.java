/*
 * Keeps the contents of the stock-management inventory when it closes, storing its non-empty items
 * as a list under the player's name in PlayerData.invMap.
 */
package com.telsazo.GlobeMall.Listeners;

import com.telsazo.GlobeMall.Data.PlayerData;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.InventoryCloseEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;

public class OnPlayerCloseInv implements Listener{

	/**
	 * 当玩家关闭全球商店库存管理界面的时候,保存玩家的物品.
	 * 
	 * @param e
	 */
	@EventHandler
	public void close(InventoryCloseEvent e){

		// Exact match including colour codes; any other inventory is ignored.
		if(!e.getInventory().getTitle().equals("§c全球商店库存管理"))
			return;
		
		Inventory inv = e.getInventory();
		Player p = (Player) e.getPlayer();
		
		List<ItemStack> invList = new ArrayList<>();
		// Empty and air slots are dropped, so positions are lost: items in slots 0 and 5 become
		// list entries 0 and 1.
		for(int i = 0; i<inv.getSize();i++){
			if(inv.getItem(i) != null){
				if(inv.getItem(i).getType() != Material.AIR)
					invList.add(inv.getItem(i));
			}
		}
		PlayerData.invMap.put(p.getName(), invList);
	}
}
