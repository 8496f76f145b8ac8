/*
 * Drives the chest-window mall and the client-opened manager through console lines, then checks
 * the window text each player is sent, their inventories and the stored rows. Rows inserted while
 * the server is disabled are read only at the next enable, so several tests disable, insert, then
 * enable before acting. Clicks in chest windows are spaced with cooldown() to wait out their 500
 * ms click cooldown.
 */
package com.telsazo.GlobeMall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.bukkit.Material;
import org.bukkit.inventory.ItemStack;
import org.junit.Test;

import com.telsazo.GlobeMall.Utils.ItemMaker;

public class ChestAndManagerTest extends StandInTest {
	/**
	 * Title line of the sell page; assertions append the slot lines that follow it.
	 */
	static final String SELL_PAGE = "window §c§l全球商店§8[§a§l出售§8] (54 slots)";
	/**
	 * One base time per test; listings add small offsets so each has a distinct time, and newer
	 * ones are shown first.
	 */
	final long now = System.currentTimeMillis();

	/** Job 11: button 10 lists slot 0's item, button 11 opens the stock chest, and closing it keeps what is left. */
	@Test
	public void clientManagerListsAndOpensStock() throws Exception {
		server.disable();
		stock("Alice", 2);
		enable();
		// With a 9-slot top window, 9 plus 27 main slots puts the hotbar's first slot at raw slot
		// 36, so that click moves the diamonds into the manager. Tips arrive 2 ticks after the
		// button.
		run("give Alice DIAMOND 3", "client Alice GlobeMall {\"openManager\":1}", "click Alice 36",
				"button Alice 10 {\"price\":50,\"coinType\":1,\"tradeType\":0}", "tick 2");
		String listed = said("Alice");
		assertTrue(listed.contains("window §a全球商店管理 (9 slots)"));
		assertTrue(listed.contains("{\"tip\":\"上架Sell物品成功\"}"));
		assertNull(server.getPlayer("Alice").getOpenInventory().getTopInventory().getItem(0));
		run("button Alice 11 {}");
		assertTrue(said("Alice").contains("window §c全球商店库存管理 (54 slots)\n  slot 0: ItemStack{STONE x 2}"));
		run("click Alice 0", "close Alice");
		// The listed diamonds freed inventory slot 0, so the stone taken from the stock lands
		// there.
		assertEquals("ItemStack{STONE x 2}", String.valueOf(server.getPlayer("Alice").getInventory().getItem(0)));
		server.disable();
		// With Alice's stock empty after the save, no gmall_inv row is left and query returns
		// null.
		assertNull(query("SELECT Inv FROM gmall_inv"));
		// Coin and price come from the button's JSON.
		assertEquals("1", query("SELECT COUNT(*) FROM gmall_mall WHERE Owner = 'Alice' AND Coin = 1 AND Price = 50"));
	}

	/** The checks of button 10, and closing the manager gives slot 0's item back, to the stock when the inventory is full. */
	@Test
	public void managerListingChecks() throws Exception {
		// Every listing attempt in this test reuses this button line.
		String list = "button Alice 10 {\"price\":5,\"coinType\":0,\"tradeType\":0}";
		run("client Alice GlobeMall {\"openManager\":1}", list, "tick 2");
		assertTrue(said("Alice").contains("请放入你要交易的货物!"));
		run("give Alice BEDROCK", "click Alice 36", list);
		assertTrue(said("Alice").contains("禁止交易此物品"));
		// Closing the manager hands the bedrock back to inventory slot 0.
		run("close Alice", "client Alice GlobeMall {\"openManager\":1}");
		assertEquals(Material.BEDROCK, server.getPlayer("Alice").getInventory().getItem(0).getType());
		// Slot 37 is the second hotbar slot, where the lore-marked diamond is placed.
		run("hold Alice 1", "give Alice DIAMOND 1 0 Gem 已绑定", "click Alice 37", list);
		assertTrue(said("Alice").contains("禁止交易绑定物品"));
		// With RPGBind on, the lore-marked diamond lists, while an emerald bound through the
		// plugin is still refused.
		run("plugin RPGBind on", list);
		assertTrue(said("Alice").contains("成功的上架了一个商品§d§lDIAMOND"));
		run("give Alice EMERALD", "bind Alice", "click Alice 37", list);
		assertTrue(said("Alice").contains("禁止交易绑定物品"));
		run("plugin RPGBind off", "button Alice 10 {\"price\":0,\"coinType\":0,\"tradeType\":0}");
		assertTrue(said("Alice").contains("价格不能小于0"));
		// Alice already has one listing, so a cap of 1 refuses the next.
		restartWith("Per_Player_Max_Ware", "1");
		run("client Alice GlobeMall {\"openManager\":1}", "click Alice 37", list);
		assertTrue(said("Alice").contains("已经达到了最大的上架物品数量§c§l1"));
		// 2304 stones are 36 stacks of 64 and fill all 36 inventory slots, so closing puts the
		// emerald into the stock instead.
		run("give Alice STONE 2304", "close Alice", "client Alice GlobeMall {\"openManager\":1}", "button Alice 11 {}");
		assertTrue(said("Alice").contains("window §c全球商店库存管理 (54 slots)\n  slot 0: ItemStack{EMERALD"));
	}

	/** Job 12: listing → confirmation → trade, sell/buy switch, an OP's right-click delete, manager menu, stock, goods. */
	@Test
	public void chestMallTradesAndManages() throws Exception {
		server.disable();
		listing("Alice", Material.DIAMOND, 100, 0, 0, now);
		listing("Alice", ItemMaker.create(new ItemStack(Material.EMERALD, 1, (short) 0), "§bGem", new String[0]), 10, 0, 0, now + 1);
		// Coin 0 with type 1 makes this stone a buy listing, shown only on the buy page.
		listing("Alice", Material.STONE, 10, 0, 1, now + 2);
		stock("Alice", 1);
		enable();
		// Bob has exactly the diamond's price. Clicking slot 1, the diamond, opens its
		// confirmation window.
		run("money Bob 100", "cmd Bob gmall open gui", "click Bob 1");
		String bob = said("Bob");
		assertTrue(bob.contains(SELL_PAGE + "\n  slot 0: ItemStack{EMERALD x 1, name=§aGem, lore="));
		assertTrue(bob.contains("\n  slot 1: ItemStack{DIAMOND x 1, lore="));
		assertTrue(bob.contains("window §c交易确认 (9 slots)\n  slot 4: ItemStack{DIAMOND x 1, lore="));
		cooldown();
		// Slot 4 of the confirmation carries out the trade.
		run("click Bob 4");
		assertTrue(said("Bob").contains("你已经在全球商店购买了§c§lAlice§a出售的§b§lDIAMOND"));
		assertEquals("Bob", query("SELECT Player FROM gmall_log"));
		cooldown();
		// Slot 51 switches the chest mall to the buy page.
		run("cmd Bob gmall open gui", "click Bob 51");
		assertTrue(said("Bob").contains("window §c§l全球商店§8[§b§l收购§8] (54 slots)\n  slot 0: ItemStack{STONE"));
		// The op opens the sell page's slot 0, the emerald, and right-clicks slot 4 of the
		// confirmation, which deletes the listing instead of trading.
		run("join Op op", "cmd Op gmall open gui", "click Op 0");
		cooldown();
		run("click Op 4 right", "cmd Bob gmall open gui");
		assertTrue(said("Op").contains("你已经成功删除了§e§lAlice"));
		assertFalse(said("Bob").contains("slot 0: ItemStack{EMERALD"));
		// Slot 49 opens the manager menu. Its slot 2 opens the stock window and slot 6 the goods
		// window.
		run("cmd Alice gmall open gui", "click Alice 49");
		cooldown();
		run("click Alice 2");
		assertTrue(said("Alice").contains("window §c全球商店库存管理 (54 slots)\n  slot 0: ItemStack{STONE x 1}"));
		cooldown();
		run("cmd Alice gmall open gui", "click Alice 49");
		cooldown();
		run("click Alice 6");
		assertTrue(said("Alice").contains("window §c全球商店货物管理 (54 slots)\n  slot 0: ItemStack{STONE"));
		cooldown();
		// Clicking a listing in the goods window takes it down, so Bob's buy page no longer shows
		// it.
		run("click Alice 0", "cmd Bob gmall open gui", "click Bob 51");
		assertTrue(said("Alice").contains("已经成功的下架了该商品"));
		assertFalse(said("Bob").contains("STONE"));
	}

	/** 45 listings a chest page: a full first page is the last one, the 46th starts a second. */
	@Test
	public void chestMallPages() throws Exception {
		server.disable();
		// 45 listings fill exactly the 45 item slots of one page.
		for (int i = 0; i < 45; i++) {
			listing("Alice", Material.DIAMOND, 10 + i, 0, 0, now + i);
		}
		enable();
		// Slot 45 is the previous-page button and slot 53 the next-page button; both refuse on a
		// single page.
		run("cmd Bob gmall open gui", "click Bob 45");
		cooldown();
		run("click Bob 53");
		String pages = said("Bob");
		assertTrue(pages.contains("已经是第一页了"));
		assertTrue(pages.contains("已经是最后一页了"));
		server.disable();
		// now - 1 is older than every other listing, so this one sorts 46th and sits alone on page
		// 2.
		listing("Alice", Material.EMERALD, 1, 0, 0, now - 1);
		enable();
		run("cmd Bob gmall open gui");
		cooldown();
		// Clears the page sent on opening, so the next read holds only page 2.
		said("Bob");
		run("click Bob 53");
		String second = said("Bob");
		assertTrue(second.contains(SELL_PAGE + "\n  slot 0: ItemStack{EMERALD"));
		assertFalse(second.contains("slot 1:"));
	}
}
