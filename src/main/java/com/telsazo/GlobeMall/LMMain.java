/*
 * Bukkit plugin entry point that loads settings, registers event listeners and the gmall command,
 * hooks the Vault economy, loads mall and inventory data through SQLQuery, then opens a client
 * channel named GlobeMall. Static fields share the plugin instance, economy, random source and
 * client handler with other classes. Data is saved on an asynchronous timer and again on shutdown,
 * once IsLoaded shows loading finished.
 */
package com.telsazo.GlobeMall;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.telsazo.GlobeMall.ClientHub.ClientHandler;
import com.telsazo.GlobeMall.ClientHub.CustomInventoryListeners;
import com.telsazo.GlobeMall.ClientHub.Data.ClientMallData;
import com.telsazo.GlobeMall.Commands.OnCommands;
import com.telsazo.GlobeMall.Config.ConfigurationLoader;
import com.telsazo.GlobeMall.Config.Settings;
import com.telsazo.GlobeMall.Data.MallData;
import com.telsazo.GlobeMall.Listeners.OnPlayerChat;
import com.telsazo.GlobeMall.Listeners.OnPlayerClickInv;
import com.telsazo.GlobeMall.Listeners.OnPlayerClickNPC;
import com.telsazo.GlobeMall.Listeners.OnPlayerCloseInv;
import com.telsazo.GlobeMall.SQL.SQLQuery;

import java.util.List;
import java.util.Random;

import net.milkbowl.vault.economy.Economy;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.event.HandlerList;
import org.bukkit.plugin.RegisteredServiceProvider;
import org.bukkit.plugin.java.JavaPlugin;

public class LMMain extends JavaPlugin {

	public static LMMain instance;
	public static Economy vault;
	public static Random rd = new Random();

	/**
	 * Set only after both data loads finish; onDisable checks it, so a plugin that stopped at the
	 * tax check saves nothing.
	 */
	public static boolean IsLoaded = false;
	public static ClientHandler clientHandler;

	// run when enable
	@Override
	public void onEnable() {
		instance = this;
		ConfigurationLoader.loadYamlConfiguration(instance, Settings.class, true);
		// Tax must be 1 to 99 inclusive; a value such as 0 or 100 stops enabling here, so no
		// listeners, economy or data are set up and IsLoaded stays false.
		if (Settings.I.Tax >= 100 || Settings.I.Tax <= 0) {
			System.out.println("全球商店税收错误, 必须为0-99之间的数字!");
			return;
		}

		EnableListener();

		setupEconomy();

		SQLQuery.getSQLData();
		SQLQuery.getInvData();

		IsLoaded = true;
		
		clientHandler = new ClientHandler(this, "GlobeMall");
		clientHandler.regsiter();
		
		// save data every 36000 ticks
		Bukkit.getScheduler().runTaskTimerAsynchronously(this, new Runnable() {
			@Override
			public void run() {
				SQLQuery.saveSQLData();
				SQLQuery.saveInvData();
			}
		}, 36000L, 36000L);
	}

	@Override
	public void onDisable() {
		if (!IsLoaded) {
			return;
		}
		SQLQuery.saveSQLData();
		SQLQuery.saveInvData();
	}

	public static void sendMall(Player p) {
		JsonObject job = new JsonObject();
		JsonObject json = new JsonObject();
		job.add("openGui", json);

		JsonArray jarray = new JsonArray();
		// Requests page 0 of Sell listings; a null result sends an empty data array.
		List<ClientMallData> list = ClientMallData.getMallData(p, 0, MallData.Type.Sell, null, -1);
		if (list != null) {
			for (ClientMallData cmd : list) {
				jarray.add(cmd.toJson());
			}
		}

		json.add("data", jarray);
		json.addProperty("type", MallData.Type.Sell.toString());
		json.addProperty("index", 0);
		json.addProperty("all", ClientMallData.getPageCount(MallData.Type.Sell));

		clientHandler.send(p, job);
	}

	private boolean setupEconomy() {
		RegisteredServiceProvider<Economy> economyProvider = getServer().getServicesManager()
				.getRegistration(Economy.class);
		if (economyProvider != null) {
			vault = economyProvider.getProvider();
		}
		// vault stays null when no Economy provider is registered, and this then returns false.
		return vault != null;
	}

	private boolean DisableListener() {
		boolean DisableStatus = false;
		try {
			HandlerList.unregisterAll(instance);
			DisableStatus = true;
		} catch (Exception e) {
		}
		return DisableStatus;
	}

	/**
	 * Any exception, such as getCommand returning null when gmall is not declared in plugin.yml,
	 * is swallowed and false is returned, keeping earlier registrations.
	 */
	private boolean EnableListener() {
		boolean EnableStatus = false;
		try {
			Bukkit.getPluginManager().registerEvents(new OnPlayerCloseInv(), instance);
			Bukkit.getPluginManager().registerEvents(new OnPlayerChat(), instance);
			Bukkit.getPluginManager().registerEvents(new OnPlayerClickInv(), instance);
			Bukkit.getPluginManager().registerEvents(new OnPlayerClickNPC(), instance);
			Bukkit.getPluginManager().registerEvents(new CustomInventoryListeners(), instance);
			getCommand("gmall").setExecutor(new OnCommands());
			EnableStatus = true;
		} catch (Exception e) {
		}
		return EnableStatus;
	}

}
