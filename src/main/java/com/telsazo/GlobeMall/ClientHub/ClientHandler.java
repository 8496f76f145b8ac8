/*
 * Handles JSON messages from a client-side global mall GUI for one player and replies through send
 * with GUI refreshes or short tips. Each key in a message picks an action: trading against a
 * listing, searching, paging, switching between sell and buy listings, opening the manager screen,
 * or withdrawing one's own listing. Listings are shared through the static MallData.dataList, and
 * a player can only act on entries in their ClientMallData.displayMap list, picked by position.
 * Trades move money or coupons between the player and the listing owner minus a tax, move the
 * item, delete the listing and reopen mall windows that other players have open.
 */
package com.telsazo.GlobeMall.ClientHub;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.telsazo.Coupons.API.CouponAPI;
import com.telsazo.GlobeMall.ClientHub.Data.ClientMallData;
import com.telsazo.GlobeMall.Config.Settings;
import com.telsazo.GlobeMall.Data.MallData;
import com.telsazo.GlobeMall.Data.MallData.Coin;
import com.telsazo.GlobeMall.Data.MallData.Type;
import com.telsazo.GlobeMall.Data.PlayerData;
import com.telsazo.GlobeMall.GUI.MallGUI;
import com.telsazo.GlobeMall.LMMain;
import com.telsazo.GlobeMall.SQL.SQLQuery;
import com.telsazo.GlobeMall.Utils.Money;
import com.telsazo.MessageHub.Message.AbstractClientMessageHandler;
import com.telsazo.MessageHub.MessageHub;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.PlayerInventory;
import org.bukkit.plugin.Plugin;

import ru.tehkode.permissions.PermissionUser;
import ru.tehkode.permissions.bukkit.PermissionsEx;

/**
 * Each message can carry several keys, and they are checked in a fixed order; an early return
 * inside one branch also skips every later branch.
 */
public class ClientHandler extends AbstractClientMessageHandler{

	public ClientHandler(Plugin plugin, String subChannel) {
		super(plugin, subChannel);
	}

	@Override
	public void handler(Player p, JsonObject json) {
		if(json.has("buy")){
			int select = json.get("buy").getAsInt();
			int index = json.get("index").getAsInt();
			// A type code of 0 maps to Sell and any other value maps to Buy; every branch below
			// uses the same rule.
			Type type = (json.get("type").getAsInt() == 0 ? Type.Sell: Type.Buy);
			// The select value is a position in the list last shown to this player, so it must
			// exist and be within bounds before it is used.
			if(!ClientMallData.displayMap.containsKey(p.getName())){
				return;
			}
			if(select < 0){
				return;
			}
			if(select >= ClientMallData.displayMap.get(p.getName()).size()){
				return;
			}
			MallData md = ClientMallData.displayMap.get(p.getName()).get(select);
			
			// The page is refreshed even when tradeMall stops early, so the client always gets
			// current data.
			tradeMall(p,md);
			updateMall(p, index, type);
		}
		if(json.has("search")){
			JsonObject job = json.get("search").getAsJsonObject();
			String name = job.get("name").getAsString();
			Type type = (job.get("type").getAsInt() == 0 ? Type.Sell: Type.Buy);
			int ctype = job.get("ctype").getAsInt();
			
			// An empty name passes null on to getMallData; otherwise a name like "a|b" is split
			// into the terms "a" and "b".
			List<String> list = null;
			if(!name.isEmpty()){
				list = new ArrayList<>();
				if(name.contains("|")){
					for(String s:name.split("\\|")){
						list.add(s);
					}
				}else{
					list.add(name);
				}
			}
			List<ClientMallData> data = ClientMallData.getMallData(p, 0, type, list, ctype);
			sendSearchData(p, type, data);
		}
		if(json.has("changePage")){
			JsonObject job = json.get("changePage").getAsJsonObject();
			int index = job.get("index").getAsInt();
			Type type = (job.get("type").getAsInt() == 0 ? Type.Sell: Type.Buy);
			updateMall(p, index, type);
		}
		if(json.has("changeType")){
			Type type = (json.get("changeType").getAsInt() == 0 ? Type.Sell: Type.Buy);
			updateMall(p, 0, type);
		}
		if(json.has("openManager")){
			MessageHub.openClientCustomInventory(p, 10, "§a全球商店管理", null, null);
		}
		if(json.has("unload")){
			int select = json.get("unload").getAsInt();
			int index = json.get("index").getAsInt();
			Type type = (json.get("type").getAsInt() == 0 ? Type.Sell: Type.Buy);
			if(!ClientMallData.displayMap.containsKey(p.getName())){
				return;
			}
			if(select < 0){
				return;
			}
			if(select >= ClientMallData.displayMap.get(p.getName()).size()){
				return;
			}
			MallData md = ClientMallData.displayMap.get(p.getName()).get(select);
			// Only the owner may withdraw a listing, and the name match ignores case.
			if(!md.getOwner().equalsIgnoreCase(p.getName())){
				return;
			}
			if(!MallData.dataList.contains(md)){
				tip(p, "商品不存在!");
				return;
			}
			// The space check runs even for Buy listings, where no item is handed back.
			if(isInvFull(p)){
				tip(p,"背包已满无法下架!");
				return;
			}
			// Only a Sell listing holds the player's item, so only that kind returns an item on
			// withdrawal.
			if(md.getType() == Type.Sell){
				p.getInventory().addItem(md.getItem());
			}
			for(int i = 0;i < MallData.dataList.size();i++){
				if(MallData.dataList.get(i).equals(md)){
					MallData.dataList.remove(i);
				}
			}
			p.sendMessage("§c[系统]§a已经成功的下架了该商品");
			LMMain.instance.getLogger().info("玩家"+p.getName()+"下架了一个物品"+md.getItem().toString()+"类型"+md.getType().toString()+"价格"+md.getPrice()+md.getCoin().toString());
			updateMall(p, index, type);
			tip(p, "下架成功!");
		}
	}
	/**
	 * Search results are always sent as page 0 with a total of 0.
	 */
	public void sendSearchData(Player p,Type type,List<ClientMallData> list){
		JsonObject job = new JsonObject();
		JsonObject json = new JsonObject();
		job.add("updateGui", json);
		JsonArray jarray = new JsonArray();
		if(list != null){
			for(ClientMallData cmd:list){
				jarray.add(cmd.toJson());
			}
		}
		json.add("data", jarray);
		json.addProperty("type", type.toString());
		json.addProperty("index", 0);
		json.addProperty("all", 0);
		send(p, job);
	}
	public void updateMall(Player p,int index,Type type){
		JsonObject job = new JsonObject();
		JsonObject json = new JsonObject();
		job.add("updateGui", json);
		JsonArray jarray = new JsonArray();
		// A regular page passes no name filter and a ctype of -1.
		List<ClientMallData> list = ClientMallData.getMallData(p, index, type, null,-1);
		if(list != null){
			for(ClientMallData cmd:list){
				jarray.add(cmd.toJson());
			}
		}
		
		json.add("data", jarray);
		json.addProperty("type", type.toString());
		json.addProperty("index", index);
		// getPageCount supplies the page count shown by the client.
		json.addProperty("all", ClientMallData.getPageCount(type));
		send(p, job);
	}
	/**
	 * Runs the trade for one listing; every check runs before anything is moved, so a failed check
	 * returns without changing any balance, inventory or listing. The log lines at the end are
	 * reached only after a successful trade.
	 */
	public void tradeMall(Player p,MallData md){
		if(!hasMallData(md)){
			tip(p, "该商品已经失效");
			return;
		}
		int tax = getTax(md);
		Type type = md.getType();
		// For a Sell listing the player buys the owner's item and the owner gets the price minus
		// tax.
		if(type == Type.Sell){
			if(md.getCoin() == Coin.Money){
				if(!Money.haveMoney(p, md.getPrice())){
					tip(p, "你的金币不足!");
					return;
				}
				if(isInvFull(p)){
					tip(p, "你背包已满无法购买");
					return;
				}
				Money.takeMoney(p, md.getPrice());
				// With a tax of 10 and a price of 200, (100 - 10) / 100.0 = 0.9, so the other side
				// gets 180 and the message reports 20 as tax.
				double money = md.getPrice() * ((100 - tax)/100.0);
				Money.giveMoney(md.getOwner(), money);
				p.getInventory().addItem(md.getItem().clone());
				delMallData(md);
				if(isOnline(md.getOwner())){
					Bukkit.getPlayer(md.getOwner()).sendMessage("§c[系统]§a你在全球商店出售了一个商品获得了§b§l"+money+"§a元金币,系统收取税§e§l"+(md.getPrice()-money));
				}
				p.sendMessage("§c[系统]§a你已经在全球商店购买了§c§l" + md.getOwner()+"§a出售的§b§l" + md.getItem().getType().toString()+"§a花费了§d§l"+md.getPrice()+"§a金币");
				tip(p, "购买成功");
			}else{
				if(getCoupon(p.getName()) < md.getPrice()){
					tip(p, "你的点券不足!");
					return;
				}
				if(isInvFull(p)){
					tip(p, "你背包已满无法购买");
					return;
				}
				// Coupons are moved by reading the current balance and writing the new total back.
				setCoupon(p.getName(), getCoupon(p.getName()) - md.getPrice());
				double money = md.getPrice() * ((100 - tax)/100.0);
				setCoupon(md.getOwner(), getCoupon(md.getOwner()) + money);
				p.getInventory().addItem(md.getItem().clone());
				delMallData(md);
				if(isOnline(md.getOwner())){
					Bukkit.getPlayer(md.getOwner()).sendMessage("§c[系统]§a你在全球商店出售了一个商品获得了§b§l"+money+"§a元点券,系统收取税§e§l"+(md.getPrice()-money));
				}
				p.sendMessage("§c[系统]§a你已经在全球商店购买了§c§l" + md.getOwner()+"§a出售的§b§l" + md.getItem().getType().toString()+"§a花费了§d§l"+md.getPrice()+"§a点券");
				tip(p, "购买成功");
			}
		}else{
			// For a Buy listing the owner buys the item from the player, so the checks are on the
			// owner's funds and the owner's stored items.
			String owner = md.getOwner();
			List<ItemStack> invList;
			if(PlayerData.invMap.containsKey(owner)){
				invList = PlayerData.invMap.get(owner);
			}else{
				invList = new ArrayList<>();
			}
			if(md.getCoin() == Coin.Money){
				if(!Money.haveMoney(owner, md.getPrice())){
					tip(p, "店主已经没有钱收购!");
					return;
				}
				// The owner's storage counts as full at 54 stored stacks.
				if(invList.size() >= 54){
					tip(p,"店主的仓库已满!");
					return;
				}
				// takeItem is the last check because it already takes the item out of the player's
				// inventory.
				if(!takeItem(p,md.getItem().clone())){
					tip(p, "你没有该物品可卖!");
					return;
				}
				Money.takeMoney(owner, md.getPrice());
				double money = md.getPrice() * ((100 - tax)/100.0);
				Money.giveMoney(p, money);
				addOwnerInv(owner, md.getItem());
				delMallData(md);
				if(isOnline(md.getOwner())){
					Bukkit.getPlayer(md.getOwner()).sendMessage("§c[系统]§a你在全球商店收购了一个商品花费了§b§l"+md.getPrice()+"§a元金币,系统收取税§e§l"+(md.getPrice()-money));
				}
				p.sendMessage("§c[系统]§a你已经在全球商店购出售给玩家§c§l" + md.getOwner()+"§a一个商品§b§l" + md.getItem().getType().toString()+"§a获得了§d§l"+money+"§a金币");
				tip(p, "出售成功");
			}else{
				if(getCoupon(owner) < md.getPrice()){
					tip(p, "店主已经没有钱收购!");
					return;
				}
				if(invList.size() >= 54){
					tip(p,"店主的仓库已满!");
					return;
				}
				if(!takeItem(p,md.getItem().clone())){
					tip(p, "你的没有该物品可卖");
					return;
				}
				setCoupon(owner, getCoupon(owner) - md.getPrice());
				double money = md.getPrice() * ((100 - tax)/100.0);
				setCoupon(p.getName(), getCoupon(p.getName()) + money);
				addOwnerInv(owner, md.getItem());
				delMallData(md);
				if(isOnline(md.getOwner())){
					Bukkit.getPlayer(md.getOwner()).sendMessage("§c[系统]§a你在全球商店收购了一个商品花费了§b§l"+md.getPrice()+"§a元点券,系统收取税§e§l"+(md.getPrice()-money));
				}
				p.sendMessage("§c[系统]§a你已经在全球商店购出售给玩家§c§l" + md.getOwner()+"§a一个商品§b§l" + md.getItem().getType().toString()+"§a获得了§d§l"+money+"§a点券");
				tip(p, "出售成功");
			}
		}
		SQLQuery.addLog(md.getOwner(), p.getName(), md);
		LMMain.instance.getLogger().info("店主玩家"+md.getOwner()+"交易类型"+md.getType().toString()+"物品"+md.getItem().toString()+"价格"+md.getPrice()+md.getCoin().toString()+"购买或出售人"+p.getName());
	}
	/**
	 * Starts from the global tax and replaces it with the value of each permission key the owner
	 * has. If several keys match, the one that comes last in the map's iteration order wins.
	 */
	public int getTax(MallData md){
		int tax = Settings.I.Tax;
		String ownerName = md.getOwner();
		PermissionUser pu = PermissionsEx.getUser(ownerName);
		for(Map.Entry<String, Integer> entry:Settings.I.taxSettings.entrySet()){
			if(pu.has(entry.getKey())){
				tax = entry.getValue();
			}
		}
		return tax;
	}
	/**
	 * The tip is sent 2 ticks later instead of at once.
	 */
	public void tip(final Player p,final String msg){
		Bukkit.getScheduler().runTaskLater(LMMain.instance, new Runnable(){

			@Override
			public void run() {
				JsonObject job = new JsonObject();
				job.addProperty("tip", msg);
				send(p, job);
			}
			
		}, 2L);
	}
	/**
	 * Checks by equals whether the listing is still in the shared list, so a listing already
	 * traded or withdrawn is refused.
	 */
	public boolean hasMallData(MallData md){
		for(int i = 0;i < MallData.dataList.size();i++){
			if(MallData.dataList.get(i).equals(md)){
				return true;
			}
		}
		return false;
	}
	/**
	 * Each coupon call creates a new CouponAPI.
	 */
	public static double getCoupon(String p){
		CouponAPI api = new CouponAPI();
		return api.getCoupon(p);
	}
	public static void setCoupon(String p,double money){
		CouponAPI api = new CouponAPI();
		api.setCoupon(p, money);
	}
	  /**
	   * Takes the item from the first slot holding an equal stack of at least the requested
	   * amount, and reports whether it did.
	   */
	  public static boolean takeItem(Player p, ItemStack item)
	  {
	    PlayerInventory inventory = p.getInventory();
	    for (int i = 0; i < inventory.getSize(); i++) {
	      if ((inventory.getItem(i) != null) && (inventory.getItem(i).getType() != Material.AIR))
	      {
	        // The copy is given the requested amount, so equals compares everything except the
	        // stack size.
	        ItemStack item2 = inventory.getItem(i).clone();
	        item2.setAmount(item.getAmount());
	        if (item.equals(item2)) {
	          // Asking for 16: a slot of 16 is emptied, a slot of 64 drops to 48, and a slot of 10
	          // is skipped because amounts in separate slots are not added together.
	          if (inventory.getItem(i).getAmount() == item.getAmount())
	          {
	            inventory.removeItem(inventory.getItem(i));
	            return true;
	          }
	          if (inventory.getItem(i).getAmount() > item.getAmount())
	          {
	            inventory.getItem(i).setAmount(inventory.getItem(i).getAmount() - item.getAmount());
	            return true;
	          }
	        }
	      }
	    }
	    return false;
	  }
	  
	  /**
	   * Only slots 0 to 35 are checked, and the inventory counts as full when none of them is
	   * null.
	   */
	  public static boolean isInvFull(Player p)
	  {
	    PlayerInventory inventory = p.getInventory();
	    for (int i = 0; i < 36; i++) {
	      if (inventory.getItem(i) == null) {
	        return false;
	      }
	    }
	    return true;
	  }
	  
	  /**
	   * Removes the listing from the shared list and then refreshes the mall screens of online
	   * players.
	   */
	  public static void delMallData(MallData md)
	  {
	    boolean isDel = false;
	    for (int i = 0; i < MallData.dataList.size(); i++) {
	      if (MallData.dataList.get(i).equals(md))
	      {
	        MallData.dataList.remove(i);
	        isDel = true;
	      }
	    }
	    // For each tracked player who is online with a mall window open (matched by title), the
	    // mall is reopened at the page and type stored in their PlayerData, so the removed listing
	    // no longer shows.
	    if (isDel) {
	      for (Map.Entry<String, PlayerData> entry : PlayerData.pMap.entrySet())
	      {
	        String pname = entry.getKey();
	        if (isOnline(pname))
	        {
	          Player p = Bukkit.getPlayer(pname);
	          InventoryView inv = p.getOpenInventory();
	          if (inv.getTitle().contains("§c§l全球商店§8")) {
	            p.openInventory(MallGUI.getMall(p, entry.getValue().getPage(), entry.getValue().getType()));
	          }
	        }
	      }
	    }
	  }
	  
	  /**
	   * Matches names against online players without regard to case.
	   */
	  public static boolean isOnline(String pname)
	  {
	    for (Player p : Bukkit.getOnlinePlayers()) {
	      if (p.getName().equalsIgnoreCase(pname)) {
	        return true;
	      }
	    }
	    return false;
	  }
	  
	  /**
	   * Delivers an item to the owner's store of bought items.
	   */
	  public static void addOwnerInv(String owner, ItemStack item)
	  {
	    if (isOnline(owner))
	    {
	      Player p = Bukkit.getPlayer(owner);
	      // If the owner is online and has the storage management window open, the item goes
	      // straight into that window's top inventory instead of the stored list.
	      if (p.getOpenInventory().getTitle().equals("§c全球商店库存管理"))
	      {
	        Inventory inv = p.getOpenInventory().getTopInventory();
	        inv.addItem(item);
	      }
	      else
	      {
	        // The list is created when the owner has none yet, and putting it back registers a new
	        // list in the map.
	        List<ItemStack> invList;
	        if (PlayerData.invMap.containsKey(owner)) {
	          invList = PlayerData.invMap.get(owner);
	        } else {
	          invList = new ArrayList<>();
	        }
	        invList.add(item);
	        PlayerData.invMap.put(owner, invList);
	      }
	    }
	    else
	    {
	      List<ItemStack> invList;
	      if (PlayerData.invMap.containsKey(owner)) {
	        invList = PlayerData.invMap.get(owner);
	      } else {
	        invList = new ArrayList<>();
	      }
	      invList.add(item);
	      PlayerData.invMap.put(owner, invList);
	    }
	  }
}
