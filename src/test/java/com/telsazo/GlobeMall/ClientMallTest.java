/*
 * Tests the client mall, where actions arrive as JSON on the GlobeMall channel and the plugin
 * answers with JSON such as openGui, updateGui and tip instead of chest windows. Each test stores
 * listings with the server disabled, enables it, sends changePage, changeType, search, buy or
 * unload actions and checks the replies. It also checks Vault balances, coupon counts and stored
 * rows. Listings are ordered newest first, and numbers in an action pick a page index or a
 * position on that page.
 */
package com.telsazo.GlobeMall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.telsazo.Coupons.API.CouponAPI;
import com.telsazo.GlobeMall.ClientHub.Data.ClientMallData;
import com.telsazo.GlobeMall.Data.MallData;

import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.milkbowl.vault.economy.Economy;

import org.bukkit.Material;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.junit.Test;

public class ClientMallTest extends StandInTest {
	/**
	 * Prefix of a message from Bob on the GlobeMall channel; the JSON action is appended to it.
	 */
	static final String MALL = "client Bob GlobeMall ";
	final long now = System.currentTimeMillis();

	/** Job 6. */
	@Test
	public void openAndNpcSendTheClientMall() throws Exception {
		server.disable();
		listing("Alice", Material.DIAMOND, 10, 0, 0, now);
		listing("Alice", Material.EMERALD, 20, 1, 1, now + 1);
		enable();
		run("cmd Bob gmall open");
		// Only the Sell listing appears, since the emerald is type 1. Coin 0 is shown as Money,
		// and a single listing makes all 1 page.
		assertTrue(said("Bob").contains("{\"openGui\":{\"data\":[{\"item\":{\"material\":\"DIAMOND\",\"amount\":1,\"data\":0},"
				+ "\"price\":10.0,\"coin\":\"Money\",\"time\":" + now + ",\"owner\":\"Alice\"}],\"type\":\"Sell\",\"index\":0,\"all\":1}}"));
		// Interacting with another NPC or with a player sends nothing; only the NPC named
		// MallKeeper opens the mall.
		run("npc Guard", "npc MallKeeper", "interact Bob Guard", "interact Bob Alice");
		assertEquals("", said("Bob"));
		run("interact Bob MallKeeper");
		assertTrue(said("Bob").contains("openGui"));
	}

	/** Job 7, with the page count: 40 listings a page. */
	@Test
	public void changePageAndTypeSendThatPage() throws Exception {
		server.disable();
		// 41 sell listings at 40 a page give 2 pages. The emerald has the oldest time, so it is
		// the 41st and sits alone on page 1.
		for (int i = 0; i < 41; i++) {
			listing("Alice", i == 0 ? Material.EMERALD : Material.DIAMOND, 10 + i, 0, 0, now + i);
		}
		listing("Alice", Material.STONE, 5, 0, 1, now);
		enable();
		run(MALL + "{\"changePage\":{\"index\":1,\"type\":0}}");
		String page = said("Bob");
		assertTrue(page.contains("\"data\":[{\"item\":{\"material\":\"EMERALD\""));
		assertTrue(page.endsWith("\"type\":\"Sell\",\"index\":1,\"all\":2}}"));
		// Changing type answers with updateGui and resets the index to 0.
		run(MALL + "{\"changeType\":1}");
		assertTrue(said("Bob").matches(".*updateGui.*STONE.*\"type\":\"Buy\",\"index\":0,\"all\":1}}"));
	}

	/** Job 8: keywords on display name, material, lore or owner, and the coin filter. */
	@Test
	public void searchKeywordsAndCoinFilter() throws Exception {
		ItemStack named = new ItemStack(Material.DIAMOND, 1, (short) 0);
		ItemMeta meta = named.getItemMeta();
		meta.setDisplayName("§bShiny");
		named.setItemMeta(meta);
		ItemStack lore = new ItemStack(Material.EMERALD, 1, (short) 0);
		meta = lore.getItemMeta();
		meta.setLore(Arrays.asList("Rare Gem"));
		lore.setItemMeta(meta);
		server.disable();
		listing("Alice", named, 10, 0, 0, now);
		listing("Alice", lore, 10, 1, 0, now + 1);
		listing("Carol", Material.STONE, 10, 0, 0, now + 2);
		enable();
		// Each case is keyword, coin filter, then expected materials newest first. The "|"
		// separates keywords. Lowercase "shiny" misses the display name, while "rare", "carol" and
		// "emerald" match lore, owner and material. Filter 1 keeps Money listings, 2 keeps coin 1,
		// and 0 keeps all.
		String[][] cases = {{"Shiny", "0", "DIAMOND"}, {"shiny", "0", ""}, {"emerald|stone", "0", "STONE EMERALD"},
				{"rare", "0", "EMERALD"}, {"carol", "0", "STONE"}, {"", "1", "STONE DIAMOND"}, {"", "2", "EMERALD"}};
		for (String[] c : cases) {
			run(MALL + "{\"search\":{\"name\":\"" + c[0] + "\",\"type\":0,\"ctype\":" + c[1] + "}}");
			Matcher found = Pattern.compile("\"material\":\"(\\w+)\"").matcher(said("Bob"));
			StringBuilder materials = new StringBuilder();
			while (found.find()) {
				materials.append(found.group(1)).append(' ');
			}
			// Keyword and filter name the failing case.
			assertEquals(c[0] + " " + c[1], c[2], materials.toString().trim());
		}
	}

	/** The pages of a filtered list follow on: page 1 starts after the 40th match, so no match shows twice. */
	@Test
	public void filteredPagesDoNotRepeat() {
		// Even i are diamonds priced 0, 2 … 80, which makes 41 matches. Newest first, the 41st is
		// i = 0, so page 1 must hold just that price-0 listing.
		for (int i = 0; i < 82; i++) {
			MallData.dataList.add(new MallData(new ItemStack(i % 2 == 0 ? Material.DIAMOND : Material.STONE, 1, (short) 0), i,
					MallData.Coin.Money, MallData.Type.Sell, now + i, "Alice"));
		}
		// Arguments are the player, page index 1, type, keywords and coin filter 0.
		List<ClientMallData> page = ClientMallData.getMallData(server.getPlayer("Bob"), 1, MallData.Type.Sell, Arrays.asList("diamond"), 0);
		// Cleared at once, so the shared static list does not carry into other tests.
		MallData.dataList.clear();
		assertEquals(1, page.size());
		assertEquals(0, page.get(0).getPrice(), 0);
	}

	/** Job 9: a sell listing bought for money, a buy listing sold into for coupons, each logged, tips 2 ticks later. */
	@Test
	public void buyAndSellThroughTheClient() throws Exception {
		server.disable();
		listing("Alice", Material.DIAMOND, 100, 0, 0, now);
		listing("Alice", Material.EMERALD, 50, 1, 1, now);
		enable();
		// Bob holds the emerald in slot 0 and has exactly 100 for the diamond. Alice has exactly
		// 50 coupons for her buy listing.
		run("money Bob 100", "coupons Alice 50", "give Bob EMERALD", "cmd Bob gmall open", MALL + "{\"buy\":0,\"index\":0,\"type\":0}",
				MALL + "{\"changeType\":1}", MALL + "{\"buy\":0,\"index\":0,\"type\":1}", "tick 1");
		// After one tick no tip has been sent yet.
		assertFalse(said("Bob").contains("tip"));
		run("tick 1");
		String bob = said("Bob");
		assertTrue(bob.contains("{\"tip\":\"购买成功\"}"));
		assertTrue(bob.contains("{\"tip\":\"出售成功\"}"));
		assertTrue(said("Alice").contains("收购了一个商品花费了§b§l50.0§a元点券"));
		// The diamond went to slot 1 because the emerald still filled slot 0 when it was bought;
		// selling then emptied slot 0.
		assertEquals("null ItemStack{DIAMOND x 1}", server.getPlayer("Bob").getInventory().getItem(0) + " "
				+ server.getPlayer("Bob").getInventory().getItem(1));
		// Each receiver gets 95% of the price: 100 gives Alice 95.0 and 50 gives Bob 47.5. Bob and
		// Alice each paid everything they had.
		assertEquals("0.0 95.0 0.0 47.5", balance("Bob") + " " + balance("Alice") + " " + coupons("Alice") + " " + coupons("Bob"));
		assertEquals("2", query("SELECT COUNT(*) FROM gmall_log"));
		server.disable();
		// The sold emerald goes into Alice's stock, and that stock is written at disable.
		assertTrue(query("SELECT Inv FROM gmall_inv WHERE Player = 'Alice'").length() > 10);
	}

	/** Each refusal a trade can meet, and the tax an owner's permission sets. */
	@Test
	public void tradeRefusalsAndOwnerTax() throws Exception {
		server.disable();
		listing("Alice", Material.DIAMOND, 100, 0, 0, now);
		listing("Alice", Material.STONE, 10, 0, 1, now + 1);
		listing("Dave", Material.DIRT, 10, 0, 1, now + 2);
		// 54 stones fill Alice's stock, so selling into her buy listing is refused.
		stock("Alice", 54);
		enable();
		// Carol has no money, and Dan's 2304 stones fill his inventory. Dave's DIRT listing is the
		// newest buy listing, so it sits at position 0.
		run("join Carol", "join Dan", "join Dave", "money Dave 100", "perm Alice globemall.tax.vip", "money Bob 100", "money Dan 100",
				"give Dan STONE 2304", "give Bob STONE");
		for (String p : new String[] {"Carol", "Dan", "Bob"}) {
			run("cmd " + p + " gmall open", "client " + p + " GlobeMall {\"buy\":0,\"index\":0,\"type\":0}");
		}
		// Bob already bought the diamond, so Carol's retry meets an expired listing.
		run("money Carol 100", "client Carol GlobeMall {\"buy\":0,\"index\":0,\"type\":0}");
		// Position 0 is Dave's DIRT, which Bob does not have; position 1 is Alice's STONE, refused
		// because her stock is full.
		run(MALL + "{\"changeType\":1}", MALL + "{\"buy\":0,\"index\":0,\"type\":1}", MALL + "{\"buy\":1,\"index\":0,\"type\":1}", "tick 2");
		assertTrue(said("Carol").matches("(?s).*你的金币不足!.*该商品已经失效.*"));
		assertTrue(said("Dan").contains("你背包已满无法购买"));
		assertTrue(said("Bob").matches("(?s).*购买成功.*你没有该物品可卖!.*店主的仓库已满!.*"));
		// Alice's vip tax permission leaves her 98 of 100.
		assertEquals("98.0", balance("Alice"));
	}

	/** Job 10: only the owner takes a listing down; a sell item comes back unless the inventory is full. */
	@Test
	public void unloadOwnListing() throws Exception {
		server.disable();
		listing("Alice", Material.DIAMOND, 10, 0, 0, now);
		listing("Alice", Material.EMERALD, 10, 0, 0, now + 1);
		enable();
		// Bob's unload of Alice's listing has no effect. Alice's first unload returns the emerald,
		// the newest, to slot 0. The 2240 stones are 35 stacks and fill the remaining 35 slots, so
		// her second unload is refused.
		run("cmd Bob gmall open", MALL + "{\"unload\":0,\"index\":0,\"type\":0}", "cmd Alice gmall open",
				"client Alice GlobeMall {\"unload\":0,\"index\":0,\"type\":0}", "give Alice STONE 2240",
				"client Alice GlobeMall {\"unload\":0,\"index\":0,\"type\":0}", "tick 2");
		String alice = said("Alice");
		assertTrue(alice.matches("(?s).*\"openGui\":\\{\"data\":\\[\\{\"item\":\\{\"material\":\"EMERALD\".*下架成功.*背包已满无法下架!.*"));
		assertEquals("ItemStack{EMERALD x 1}", String.valueOf(server.getPlayer("Alice").getInventory().getItem(0)));
		run("cmd Bob gmall open");
		// The refused unload left the diamond listed.
		assertTrue(said("Bob").contains("DIAMOND"));
	}

	/**
	 * Reads the balance from the Vault Economy provider registered on the server.
	 */
	String balance(String player) {
		return String.valueOf(server.getServicesManager().getRegistration(Economy.class).getProvider().getBalance(player));
	}

	String coupons(String player) {
		return String.valueOf(new CouponAPI().getCoupon(player));
	}
}
