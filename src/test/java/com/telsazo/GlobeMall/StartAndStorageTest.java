/*
 * Tests storage. Listings in gmall_mall and stock in gmall_inv are read at enable and written back
 * at disable and every 36000 ticks, and trades are logged in gmall_log. It also checks that a save
 * failing partway leaves the stored rows as they were. At load, Tax settings outside 1 to 99,
 * expired listings and rows with unknown coin or type are each checked. Stock here is written with
 * ItemString, one item text per entry, each followed by a comma.
 */
package com.telsazo.GlobeMall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.telsazo.GlobeMall.Utils.ItemString;

import java.util.Arrays;

import org.bukkit.Material;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.junit.Test;

public class StartAndStorageTest extends StandInTest {

	/** Job 1: the default config is written, listings and stock are read at start, and stop saves them. */
	@Test
	public void startReadsAndStopSaves() throws Exception {
		// The default config is written on the first enable.
		assertTrue(CONFIG.exists());
		server.disable();
		listing("Bob", Material.EMERALD, 30, 0, 0, System.currentTimeMillis());
		sql("INSERT INTO gmall_inv (Player, Inv) VALUES (?, ?)", "Alice",
				ItemString.getString(new ItemStack(Material.DIRT, 2, (short) 0)) + ",");
		enable();
		run("cmd Alice gmall open");
		assertTrue(said("Alice").contains("\"material\":\"EMERALD\""));
		run("give Alice DIAMOND", "cmd Alice gmall add sell", "chat Alice 10", "tick 1", "click Alice 4");
		server.disable();
		// Two rows: Bob's emerald read at start and Alice's new diamond.
		assertEquals("2", query("SELECT COUNT(*) FROM gmall_mall"));
		assertEquals(Material.DIRT, ItemString.getItem(query("SELECT Inv FROM gmall_inv WHERE Player = 'Alice'").split(",")[0]).getType());
	}

	/** Job 13: a trade is logged, the save runs every 36000 ticks, and a restart reads back what it saved. */
	@Test
	public void tradeLogPeriodicSaveAndRestart() throws Exception {
		run("give Alice DIAMOND", "cmd Alice gmall add sell", "chat Alice 10", "tick 1", "click Alice 4");
		cooldown();
		run("give Alice EMERALD", "chat Alice 20", "tick 1", "click Alice 4");
		// Two earlier "tick 1" lines plus 35997 reach tick 35999, so the save has not run yet; one
		// more tick reaches 36000.
		run("tick 35997");
		assertEquals("0", query("SELECT COUNT(*) FROM gmall_mall"));
		run("tick 1");
		assertEquals("2", query("SELECT COUNT(*) FROM gmall_mall"));
		run("money Bob 100", "cmd Bob gmall open", "client Bob GlobeMall {\"buy\":0,\"index\":0,\"type\":0}");
		// The log stores coin and type by name, while the mall table stores them as numbers.
		assertEquals("Bob", query("SELECT Player FROM gmall_log WHERE Owner = 'Alice' AND Coin = 'Money' AND Type = 'Sell'"));
		// The bought emerald is gone from the saved rows, so it is not read back after the
		// restart.
		restart();
		said("Bob");
		run("cmd Bob gmall open");
		String mall = said("Bob");
		assertTrue(mall.contains("DIAMOND"));
		assertFalse(mall.contains("EMERALD"));
	}

	/** A save that fails partway keeps the stored listings and stock as they were. */
	@Test
	public void failedSaveKeepsStoredRows() throws Exception {
		server.disable();
		listing("Carol", Material.STONE, 10, 0, 0, System.currentTimeMillis());
		stock("Carol", 1);
		enable();
		run("give Alice DIAMOND", "cmd Alice gmall add sell", "chat Alice 10", "tick 1", "click Alice 4");
		// Any insert for Carol then fails with SQLSTATE 45000, so the save fails partway.
		// Afterwards only Carol's original rows may remain, and Alice's new diamond must not be
		// stored.
		String refuse = " FOR EACH ROW IF NEW.%s = 'Carol' THEN SIGNAL SQLSTATE '45000'; END IF";
		sql("CREATE TRIGGER refuse_mall BEFORE INSERT ON gmall_mall" + String.format(refuse, "Owner"));
		sql("CREATE TRIGGER refuse_inv BEFORE INSERT ON gmall_inv" + String.format(refuse, "Player"));
		// The triggers are dropped even if disable throws, so later tests can insert again.
		try {
			server.disable();
		} finally {
			sql("DROP TRIGGER refuse_mall");
			sql("DROP TRIGGER refuse_inv");
		}
		assertEquals("Carol", query("SELECT GROUP_CONCAT(Owner) FROM gmall_mall"));
		assertEquals("1", query("SELECT COUNT(*) FROM gmall_inv WHERE Player = 'Carol'"));
	}

	@Test
	public void taxOutsideOneTo99IsRefusedAtEnable() throws Exception {
		// Tax 0 and 100 keep the plugin from enabling, so the command gets no usage; 99 is
		// accepted.
		for (String tax : new String[] {"0", "100", "99"}) {
			restartWith("Tax", tax);
			run("cmd Alice gmall");
			assertEquals(tax, tax.equals("99"), said("Alice").contains("/gmall add"));
		}
	}

	@Test
	public void expiredListingsAtLoad() throws Exception {
		// 8 days is 691200000 ms before now.
		long old = System.currentTimeMillis() - 8 * 24 * 3600 * 1000L;
		server.disable();
		listing("Alice", Material.DIAMOND, 10, 0, 0, old);
		listing("Alice", Material.EMERALD, 10, 0, 1, old + 1);
		listing("Alice", Material.STONE, 10, 0, 0, System.currentTimeMillis());
		enable();
		run("cmd Alice gmall open");
		String mall = said("Alice");
		assertTrue(mall.contains("STONE"));
		assertFalse(mall.contains("DIAMOND"));
		run("cmd Alice gmall open gui", "click Alice 49");
		cooldown();
		run("click Alice 2");
		String stock = said("Alice");
		assertTrue(stock.contains("window §c全球商店库存管理"));
		// The expired sell listing's item goes to its owner's stock, while the expired buy listing
		// adds nothing.
		assertTrue(stock.contains("slot 0: ItemStack{DIAMOND x 1}"));
		assertFalse(stock.contains("slot 1:"));
		server.disable();
		// Only the current STONE listing is saved back.
		assertEquals("1", query("SELECT COUNT(*) FROM gmall_mall"));
	}

	@Test
	public void rowWithUnknownCoinOrTypeIsNotLoaded() throws Exception {
		long now = System.currentTimeMillis();
		server.disable();
		// Coin 5 and type 7 are unknown, so those rows are not loaded, while a coin 1 row is.
		listing("Bob", Material.DIAMOND, 10, 5, 0, now);
		listing("Bob", Material.EMERALD, 10, 0, 7, now + 1);
		listing("Bob", Material.STONE, 10, 1, 0, now + 2);
		enable();
		run("cmd Alice gmall open");
		String mall = said("Alice");
		assertTrue(mall.contains("STONE"));
		assertFalse(mall.contains("DIAMOND"));
		run("client Alice GlobeMall {\"changeType\":1}");
		assertFalse(said("Alice").contains("EMERALD"));
	}

	@Test
	public void itemTextFormReadsBackEqual() {
		// Wool with data 14 and a name and lore containing commas; the text form must hold no
		// comma and read back equal.
		ItemStack item = new ItemStack(Material.WOOL, 3, (short) 14);
		ItemMeta meta = item.getItemMeta();
		meta.setDisplayName("§c红色羊毛, 好");
		meta.setLore(Arrays.asList("一", "two, three"));
		item.setItemMeta(meta);
		String text = ItemString.getString(item);
		assertFalse(text.contains(","));
		assertEquals(item, ItemString.getItem(text));
		// AIR has no text form, so getString gives null.
		assertNull(ItemString.getString(new ItemStack(Material.AIR, 1, (short) 0)));
	}
}
