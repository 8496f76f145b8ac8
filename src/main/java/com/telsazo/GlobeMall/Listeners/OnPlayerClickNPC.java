/*
 * Opens the mall through LMMain.sendMall when a player right-clicks a Citizens NPC whose name
 * equals Settings.I.NPC_Name, ignoring case; other entities and NPCs are ignored.
 */
package com.telsazo.GlobeMall.Listeners;

import com.telsazo.GlobeMall.Config.Settings;
import com.telsazo.GlobeMall.LMMain;

import net.citizensnpcs.api.CitizensAPI;
import net.citizensnpcs.api.npc.NPC;

import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerInteractEntityEvent;

public class OnPlayerClickNPC implements Listener{

	@EventHandler
	public void clickNpc(PlayerInteractEntityEvent e){
		
		Player p = e.getPlayer();
		Entity en = e.getRightClicked();
		
		// Non-NPC entities return here, before the registry lookup.
		if(!CitizensAPI.getNPCRegistry().isNPC(en))
			return;
		
		NPC npc = CitizensAPI.getNPCRegistry().getNPC(en);
		if(!npc.getName().equalsIgnoreCase(Settings.I.NPC_Name))
			return;
		LMMain.sendMall(p);
	}
}
