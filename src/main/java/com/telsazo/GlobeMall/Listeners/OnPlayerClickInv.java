/*
 * Handles clicks in the global mall's inventory windows: browsing listings, confirming a trade,
 * confirming a new listing, the management menu and withdrawing one's own listings. Each click is
 * routed by inventory title, and every routed window cancels the click so items cannot be taken
 * out. Clicking a listing in the browse window stores it in tradMap, and clicking slot 4 of the
 * confirmation window passes it to trad. trad moves money or coupons, minus a tax chosen by the
 * owner's PermissionsEx permissions, then moves the item and logs the trade. Removing a listing
 * through delMallData, or adding one, reopens the mall window for each online player in
 * PlayerData.pMap who is viewing it, so their pages follow MallData.dataList.
 */
package com.telsazo.GlobeMall.Listeners;

import com.telsazo.Coupons.API.CouponAPI;
import com.telsazo.GlobeMall.Config.Settings;
import com.telsazo.GlobeMall.Data.MallData;
import com.telsazo.GlobeMall.Data.MallData.Coin;
import com.telsazo.GlobeMall.Data.MallData.Type;
import com.telsazo.GlobeMall.Data.PlayerData;
import com.telsazo.GlobeMall.GUI.MagGUI;
import com.telsazo.GlobeMall.GUI.MallGUI;
import com.telsazo.GlobeMall.GUI.PreviewGUI;
import com.telsazo.GlobeMall.LMMain;
import com.telsazo.GlobeMall.SQL.SQLQuery;
import com.telsazo.GlobeMall.Utils.ItemMaker;
import com.telsazo.GlobeMall.Utils.Money;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.PlayerInventory;

import ru.tehkode.permissions.PermissionUser;
import ru.tehkode.permissions.bukkit.PermissionsEx;

public class OnPlayerClickInv implements Listener{
	/**
	 * Per player, the listings shown in the goods management window, in the order they were added,
	 * so a clicked slot index is used directly as a list index.
	 */
	public static Map<String, List<MallData>> tempMap = new HashMap<String, List<MallData>>();
	/**
	 * The listing a player picked in the browse window and has not yet confirmed; it is cleared
	 * after a trade attempt.
	 */
	public static Map<String, MallData> tradMap = new HashMap<String, MallData>();
	/**
	 * Time of the last click each player made in any inventory; it is written at the end of every
	 * click event and read by the check below.
	 */
	public static Map<String, Long> cdMap = new HashMap<String, Long>();
	@EventHandler
	public void clickInv(InventoryClickEvent e) {
		Player p = (Player) e.getWhoClicked();
		String invTitle = e.getInventory().getTitle();
		// A second click on a mall inventory within 500 ms is swallowed
		if (invTitle.equals("§c交易确认") || invTitle.equals("§c全球商店上架预览") || invTitle.contains("§c§l全球商店§8") || invTitle.equals("§c全球商店管理") || invTitle.equals("§c全球商店货物管理")) {
			if (cdMap.containsKey(p.getName())) {
				if (System.currentTimeMillis() - cdMap.get(p.getName()) <= 500) {
					e.setCancelled(true);
					// Dropping the timestamp means only the first rapid click is swallowed; the
					// click after it passes the check.
					cdMap.remove(p.getName());
					return;
				}
			}
		}
		if (e.getInventory().getTitle().equals("§c交易确认")) {
			e.setCancelled(true);
			// Only slot 4 of the confirmation window acts; any other click is cancelled and
			// ignored.
			if (e.getRawSlot() != 4) {
				return;
			} else {
				if (!tradMap.containsKey(p.getName())) {
					p.closeInventory();
					return;
				} else {
					MallData md = tradMap.get(p.getName());
					// The listing may have been traded or withdrawn by someone else after it was
					// picked.
					if (!hasMallData(md)) {
						p.closeInventory();
						p.sendMessage("§c[系统]§a该商品已经失效,可能被其他人已经抢先一步交易了!");
						return;
					}
					
					// An operator right-clicking deletes the listing outright instead of trading,
					// and no money or item moves.
					if (p.isOp()) {
						if (e.isRightClick()) {
							delMallData(md);
							p.sendMessage("§c[系统]§a你已经成功删除了§e§l" + md.getOwner() + "§a的商品§b§l" + md.getItem().toString());
							return;
						} else {
							trad(p, md);
							// The selection is cleared after trad whether or not the trade went
							// through, because trad reports failures by returning early.
							tradMap.remove(p.getName());
						}
					} else {
						trad(p, md);
						tradMap.remove(p.getName());
					}
				
				}
			}
		}
		if (e.getInventory().getTitle().equals("§c全球商店上架预览")) {
			e.setCancelled(true);
			// PreviewGUI.tempAddMap holds the listing prepared for this player; without it the
			// click does nothing.
			if (!PreviewGUI.tempAddMap.containsKey(p.getName())) {
				return;
			}
			MallData md = PreviewGUI.tempAddMap.get(p.getName());
			if (e.getRawSlot() == 4) {
				if (md.getType() == Type.Sell) {
					// For Sell listings hasItem both checks and removes a matching stack, so the
					// item is taken from the player before the listing is added; Buy listings take
					// nothing up front.
					if (!hasItem(p, md)) {
						p.sendMessage("§c[系统]§a你的背包内不存在此货物,货物无法上架!");
						return;
					}
				}
				MallData.addData(md);
				p.sendMessage("§c[系统]§a你已经成功的上架了一个商品§d§l" + md.getItem().getType().toString()
						+ "§a,交易类型为§c§l" + OnPlayerChat.getTypeMsg(md.getType())
						+ "§a交易币种为§b§l" + OnPlayerChat.getCoinMsg(md.getCoin())
						+ "§a价格为§e§l" + md.getPrice() + "§a元");
				p.sendMessage("§c[系统]§a你可以继续输入价格来将手中的物品上架,输入/gmall ok结束上架.");
				LMMain.instance.getLogger().info("玩家" + p.getName() + "上架了一个物品" + md.getItem().toString() + "类型" + md.getType().toString() + "价格" + md.getPrice() + md.getCoin().toString());
				// Reopening rebuilds the page for every viewer, so the new listing shows without
				// them reopening the mall.
				for (Entry<String, PlayerData> entry : PlayerData.pMap.entrySet()) {
					String pname = entry.getKey();
					if (isOnline(pname)) {
						Player ps = Bukkit.getPlayer(pname);
						InventoryView inv = ps.getOpenInventory();
						if (inv.getTitle().contains("§c§l全球商店§8")) {
							ps.openInventory(MallGUI.getMall(ps, entry.getValue().getPage(), entry.getValue().getType()));
						}
					}
				}
			}
			// The preview closes on any click, whether or not slot 4 confirmed it.
			p.closeInventory();
			
		}
		if (e.getInventory().getTitle().contains("§c§l全球商店§8")) {
			e.setCancelled(true);
			int page = PlayerData.pMap.get(p.getName()).getPage();
			List<MallData> list = PlayerData.pMap.get(p.getName()).getList();
			int click = e.getRawSlot();
			// Clicks outside the window give a negative raw slot and are ignored.
			if (click < 0) return;
			else if (click <= 44) {
				MallData md = getData(list, page, click);
				if (md == null) return;
				else {
					// Players cannot trade with their own listings; the click is ignored.
					if (md.getOwner().equalsIgnoreCase(p.getName())) {
						return;
					} else {
						tradMap.put(p.getName(), md);
						p.closeInventory();
						p.openInventory(MallGUI.createTradGUI(md));
					}
				}
			} else {
				// The bottom row holds the controls: 45 goes back a page, 53 forward, 47 shows
				// Sell listings, 51 shows Buy listings and 49 opens the management menu.
				if (click == 45) {
					if (page <=0) {
						p.sendMessage("§c[系统]§a已经是第一页了");
						return;
					} else {
						p.openInventory(MallGUI.getMall(p, page - 1, PlayerData.pMap.get(p.getName()).getType()));
					}
				}
				if (click == 53) {
					// With 90 listings on page 1, 90 <= (1 + 1) * 45 so this is the last page;
					// with 91 listings page 2 would open.
					if (list.size() <= (page + 1) * 45) {
						p.sendMessage("§c[系统]§a已经是最后一页了");
						return;
					} else {
						p.openInventory(MallGUI.getMall(p, page + 1, PlayerData.pMap.get(p.getName()).getType()));
					}
				}
				if (click == 47) {
					p.openInventory(MallGUI.getMall(p, 0, Type.Sell));
				}
				if (click == 51) {
					p.openInventory(MallGUI.getMall(p, 0, Type.Buy));
				}
				if (click == 49) {
					p.openInventory(MagGUI.CreateMenu());
				}
			}
		}
		if (e.getInventory().getTitle().equals("§c全球商店管理")) {
			e.setCancelled(true);
			int slot = e.getRawSlot();
			// Only the first row of the management menu is active: slot 2 opens stored items, slot
			// 6 lists the player's own goods.
			if (slot < 0 || slot > 8) return;
			p.closeInventory();
			if (slot == 2) {
				if (!PlayerData.invMap.containsKey(p.getName())) {
					p.sendMessage("§c[系统]§a你的库存空空如也");
					return;
				} else {
					List<ItemStack> list = PlayerData.invMap.get(p.getName());
					// The storage window is rebuilt from PlayerData.invMap each time it opens.
					Inventory inv = Bukkit.createInventory(null, 54, "§c全球商店库存管理");
					for (ItemStack item : list) {
						inv.addItem(item);
					}
					p.openInventory(inv);
				}
			}
			if (slot == 6) {
				// Each ware is added in the same order as tempList, so the filled slots line up
				// with the list indices the withdraw handler uses.
				List<MallData> tempList = new ArrayList<MallData>();
				Inventory inv = Bukkit.createInventory(null, 54, "§c全球商店货物管理");
				for (MallData md : MallData.dataList) {
					if (md.getOwner().equalsIgnoreCase(p.getName())) {
						inv.addItem(createWare(md));
						tempList.add(md);
					}
				}
				tempMap.put(p.getName(), tempList);
				p.openInventory(inv);
			}
		}
		if (e.getInventory().getTitle().equals("§c全球商店货物管理")) {
			e.setCancelled(true);
			int slot = e.getRawSlot();
			if (slot < 0 || slot > 53) return;
			// Clicking an empty slot does nothing.
			if (e.getInventory().getItem(slot) == null) return;
			if (!tempMap.containsKey(p.getName())) return;
			List<MallData> tempList = tempMap.get(p.getName());
			MallData md = tempList.get(slot);
			if (!MallData.dataList.contains(md)) {
				p.sendMessage("§c[系统]§a该商品不存在,可能已经交易完成!");
				return;
			}
			// The full-inventory check applies to both types, though only Sell listings hand an
			// item back.
			if (isInvFull(p)) {
				p.sendMessage("§c[系统]§a你的背包已满无法下架.");
				return;
			}
			// A Sell listing holds the item taken when it was listed, so withdrawing returns it; a
			// Buy listing just disappears.
			if (md.getType() == Type.Sell) {
				p.getInventory().addItem(md.getItem());
			}
			// The listing is removed directly from dataList, so other players' open mall windows
			// are not reopened as delMallData would do.
			for (int i = 0; i < MallData.dataList.size(); i ++) {
				if (MallData.dataList.get(i).equals(md)) {
					MallData.dataList.remove(i);
				}
			}
			p.sendMessage("§c[系统]§a已经成功的下架了该商品");
			LMMain.instance.getLogger().info("玩家" + p.getName() + "下架了一个物品" + md.getItem().toString() + "类型" + md.getType().toString() + "价格" + md.getPrice() + md.getCoin().toString());
			p.closeInventory();
		}
		// Recording the time on every click, in any inventory, is what lets the next mall click
		// within 500 ms be swallowed.
		cdMap.put(p.getName(), System.currentTimeMillis());
	}
	/**
	 * Finds the first slot whose stack equals the listing item, amount included, and removes it,
	 * so a true result also means the item has left the inventory.
	 */
	public static boolean hasItem(Player p, MallData md) {
		PlayerInventory inv = p.getInventory();
		for (int i = 0; i < inv.getSize(); i ++) {
			if (inv.getItem(i) != null) {
				if (inv.getItem(i).equals(md.getItem())) {
					inv.removeItem(inv.getItem(i));
					return true;
				}
			}
		}
		return false;
	}
	/**
	 * Reads the list backwards so the newest listing fills slot 0. With 100 listings, page 0 gives
	 * MAX 99 and min 54, so slot 0 is index 99 and slot 44 is index 55; page 2 gives MAX 9 and min
	 * 0, so slot 9 is index 0 and slot 10 returns null.
	 */
	public static MallData getData(List<MallData> list, int page, int clickSlot) {
		int MAX = list.size() - 1 - 45 * page;
		int min = 0;
		if ((MAX - 45) >= 0) {
			min = MAX - 45;
		} else {
			min = 0;
		}
		int count = 0;
		for (int i = MAX; i >= min; i --) {
			if (count == clickSlot) {
				return list.get(i);
			}
			count ++;
		}
		return null;
	}
	/**
	 * Sell listings mean the clicker buys from the owner, and Buy listings mean the clicker sells
	 * to the owner; each is paid in money or coupons.
	 */
	public static void trad(Player p, MallData md) {
		MallData.Type type = md.getType();
		if (!MallData.dataList.contains(md)) {
			p.sendMessage("§c[系统]§a该商品不存在,可能已经下架!");
			return;
		} else {
			// The default tax comes from Settings; each permission in taxSettings that the owner
			// has overrides it, so with several the last one in map iteration wins.
			int tax = Settings.I.Tax;
			String ownerName = md.getOwner();
			PermissionUser pu = PermissionsEx.getUser(ownerName);
			for (Entry<String, Integer> entry : Settings.I.taxSettings.entrySet()) {
				if (pu.has(entry.getKey())) {
					tax = entry.getValue();
				}
			}
			if (type == Type.Sell) {
				if (md.getCoin() == Coin.Money) {
					if (Money.haveMoney(p, md.getPrice())) {
						if (isInvFull(p)) {
							p.sendMessage("§c[系统]§a你的背包已满，无法购买此物品");
							return;
						}
						Money.takeMoney(p, md.getPrice());
						// The buyer pays the full price and the owner gets the taxed share: price
						// 100 with tax 5 pays the owner 95.
						double money = md.getPrice() * ((100 - tax) / 100.0);
						Money.giveMoney(md.getOwner(), money);
						// The buyer gets a clone, so the listing's own stack is not handed out.
						p.getInventory().addItem(md.getItem().clone());
						delMallData(md);
						if (isOnline(md.getOwner())) {
							Bukkit.getPlayer(md.getOwner()).sendMessage("§c[系统]§a你在全球商店出售了一个商品获得了§b§l" + money + "§a元金币,系统收取税§e§l" + (md.getPrice() - money));
						}
						p.sendMessage("§c[系统]§a你已经在全球商店购买了§c§l" + md.getOwner() + "§a出售的§b§l" + md.getItem().getType().toString() + "§a花费了§d§l" + md.getPrice() + "§a金币");
					} else {
						p.sendMessage("§c[系统]§a你的金币不足以购买此物品!");
						return;
					}
				} else {
					// Coupon balances are read through CouponAPI and written back as new totals.
					if (getCoupon(p.getName()) >= md.getPrice()) {
						if (isInvFull(p)) {
							p.sendMessage("§c[系统]§a你的背包已满，无法购买此物品");
							return;
						}
						setCoupon(p.getName(), getCoupon(p.getName()) - md.getPrice());
						double money = md.getPrice() * ((100 - tax) / 100.0);
						setCoupon(md.getOwner(), getCoupon(md.getOwner()) + money);
						p.getInventory().addItem(md.getItem().clone());
						delMallData(md);
						if (isOnline(md.getOwner())) {
							Bukkit.getPlayer(md.getOwner()).sendMessage("§c[系统]§a你在全球商店出售了一个商品获得了§b§l" + money + "§a元点券,系统收取税§e§l" + (md.getPrice() - money));
						}
						p.sendMessage("§c[系统]§a你已经在全球商店购买了§c§l" + md.getOwner() + "§a出售的§b§l" + md.getItem().getType().toString() + "§a花费了§d§l" + md.getPrice() + "§a点券");
					} else {
						p.sendMessage("§c[系统]§a你的点券不足以购买此物品!");
						return;
					}
				}
			} else {
				String owner = md.getOwner();
				List<ItemStack> invList;
				// The owner's storage list is only read for the capacity check; 54 matches the
				// size of the storage window.
				if (PlayerData.invMap.containsKey(owner)) {
					invList = PlayerData.invMap.get(owner);
				} else {
					invList = new ArrayList<ItemStack>();
				}
				if (md.getCoin() == Coin.Money) {
					if (Money.haveMoney(owner, md.getPrice())) {
						if (invList.size() >= 54) {
							p.sendMessage("§c[系统]§a店主的仓库已满!");
							return;
						}
						// takeItem removes the item before any balance changes, so when it fails
						// nothing has moved.
						if (takeItem(p, md.getItem().clone())) {
							Money.takeMoney(owner, md.getPrice());
							double money = md.getPrice() * ((100 - tax) / 100.0);
							// Here the owner pays the full price and the clicker, as seller,
							// receives the taxed share.
							Money.giveMoney(p, money);
							// The bought item goes to the owner's storage, not straight into their
							// inventory.
							addOwnerInv(owner, md.getItem());
							delMallData(md);
							if (isOnline(md.getOwner())) {
								Bukkit.getPlayer(md.getOwner()).sendMessage("§c[系统]§a你在全球商店收购了一个商品花费了§b§l" + md.getPrice() + "§a元金币,系统收取税§e§l" + (md.getPrice() - money));
							}
							p.sendMessage("§c[系统]§a你已经在全球商店购出售给玩家§c§l" + md.getOwner() + "§a一个商品§b§l" + md.getItem().getType().toString() + "§a获得了§d§l" + money + "§a金币");
						} else {
							p.sendMessage("§c[系统]§a你的背包里没有该物品可卖给店主!");
							return;
						}
					} else {
						p.sendMessage("§c[系统]§a店主已经没有钱收购你的商品!");
						return;
					}
				} else {
					if (getCoupon(owner) >= md.getPrice()) {
						if (invList.size() >= 54) {
							p.sendMessage("§c[系统]§a店主的仓库已满!");
							return;
						}
						if (takeItem(p, md.getItem().clone())) {
							setCoupon(owner, getCoupon(owner) - md.getPrice());
							double money = md.getPrice() * ((100 - tax) / 100.0);
							setCoupon(p.getName(), getCoupon(p.getName()) + money);
							addOwnerInv(owner, md.getItem());
							delMallData(md);
							if (isOnline(md.getOwner())) {
								Bukkit.getPlayer(md.getOwner()).sendMessage("§c[系统]§a你在全球商店收购了一个商品花费了§b§l" + md.getPrice() + "§a元点券,系统收取税§e§l" + (md.getPrice() - money));
							}
							p.sendMessage("§c[系统]§a你已经在全球商店购出售给玩家§c§l" + md.getOwner() + "§a一个商品§b§l" + md.getItem().getType().toString() + "§a获得了§d§l" + money + "§a点券");
						} else {
							p.sendMessage("§c[系统]§a你的背包里没有该物品可卖给店主!");
							return;
						}
					} else {
						p.sendMessage("§c[系统]§a店主已经没有钱收购你的商品!");
						return;
					}
				}
			}
		}
		// Reached only after a completed trade, because every failure path returns first.
		SQLQuery.addLog(md.getOwner(), p.getName(), md);
		LMMain.instance.getLogger().info("店主玩家" + md.getOwner() + "交易类型" + md.getType().toString() + "物品" + md.getItem().toString() + "价格" + md.getPrice() + md.getCoin().toString() + "购买或出售人" + p.getName());
		p.closeInventory();
	}
	public static double getCoupon(String p) {
		// A new CouponAPI is made for every read and write.
		CouponAPI api = new CouponAPI();
		return api.getCoupon(p);
	}
	public static void setCoupon(String p, double money) {
		CouponAPI api = new CouponAPI();
		api.setCoupon(p, money);
	}
	public static void addOwnerInv(String owner, ItemStack item) {
		if (isOnline(owner)) {
			Player p = Bukkit.getPlayer(owner);
			// If the owner has the storage window open, the item goes straight into it instead of
			// PlayerData.invMap.
			if (p.getOpenInventory().getTitle().equals("§c全球商店库存管理")) {
				Inventory inv = p.getOpenInventory().getTopInventory();
				inv.addItem(item);
			} else {
				List<ItemStack> invList;
				if (PlayerData.invMap.containsKey(owner)) {
					invList = PlayerData.invMap.get(owner);
				} else {
					invList = new ArrayList<ItemStack>();
				}
				invList.add(item);
				PlayerData.invMap.put(owner, invList);
			}
		} else {
			List<ItemStack> invList;
			if (PlayerData.invMap.containsKey(owner)) {
				invList = PlayerData.invMap.get(owner);
			} else {
				invList = new ArrayList<ItemStack>();
			}
			invList.add(item);
			PlayerData.invMap.put(owner, invList);
		}
	}
	public static boolean takeItem(Player p, ItemStack item) {
		PlayerInventory inv = p.getInventory();
		for (int i = 0; i < inv.getSize(); i ++) {
			// Each stack's copy takes the wanted amount before comparing, so any stack of the same
			// kind matches regardless of its size.
			if (inv.getItem(i) != null && inv.getItem(i).getType() != Material.AIR) {
				ItemStack item2 = inv.getItem(i).clone();
				item2.setAmount(item.getAmount());
				if (item.equals(item2)) {
					// A stack of exactly the wanted amount is removed and a larger one is reduced;
					// smaller stacks are skipped and amounts are not summed across stacks, so
					// wanting 16 skips a stack of 10 and turns a stack of 32 into 16.
					if (inv.getItem(i).getAmount() == item.getAmount()) {
						inv.removeItem(inv.getItem(i));
						return true;
					} else if (inv.getItem(i).getAmount() > item.getAmount()) {
						inv.getItem(i).setAmount(inv.getItem(i).getAmount() - item.getAmount());
						return true;
					}
				}
			}
		}
		return false;
	}
	/**
	 * The inventory counts as full only when no slot is null.
	 */
	public static boolean isInvFull(Player p) {
		PlayerInventory inv = p.getInventory();
		for (int i = 0; i < inv.getSize(); i ++) {
			if (inv.getItem(i) == null) {
				return false;
			}
		}
		return true;
	}
	public static boolean hasMallData(MallData md) {
		for (int i = 0; i < MallData.dataList.size(); i ++) {
			if (MallData.dataList.get(i).equals(md)) {
				return true;
			}
		}
		return false;
	}
	/**
	 * Removes every entry equal to the listing; open mall windows are reopened only when something
	 * was removed.
	 */
	public static void delMallData(MallData md) {
		boolean isDel = false;
		for (int i = 0; i < MallData.dataList.size(); i ++) {
			if (MallData.dataList.get(i).equals(md)) {
				MallData.dataList.remove(i);
				isDel = true;
			}
		}
		if (isDel) {
			for (Entry<String, PlayerData> entry : PlayerData.pMap.entrySet()) {
				String pname = entry.getKey();
				if (isOnline(pname)) {
					Player p = Bukkit.getPlayer(pname);
					InventoryView inv = p.getOpenInventory();
					if (inv.getTitle().contains("§c§l全球商店§8")) {
						p.openInventory(MallGUI.getMall(p, entry.getValue().getPage(), entry.getValue().getType()));
					}
				}
			}
		}
	}
	public static boolean isOnline(String pname) {
		for (Player p : Bukkit.getOnlinePlayers()) {
			// Names are compared ignoring case, unlike the name-keyed maps above.
			if (p.getName().equalsIgnoreCase(pname)) { 
				return true;
			}
		}
		return false;
	}
	public static ItemStack createWare(MallData md) {
		// The ware keeps the listing item and its display name, with lore giving the trade type,
		// price with currency, listing time and a click-to-withdraw line.
		return ItemMaker.create(md.getItem(), md.getItem().getItemMeta().getDisplayName(), new String[]{"§d+§8---------------", "§d+§c交易类型:§a§l" + OnPlayerChat.getTypeMsg(md.getType()), "§d+§b交易价格:§d§l" + md.getPrice() + "§e§l" + OnPlayerChat.getCoinMsg(md.getCoin()), "§d+§e上架时间:§c§l" + MallGUI.getDate(md.getTime()), "§d+§a§l点击下架"});
	}
}
