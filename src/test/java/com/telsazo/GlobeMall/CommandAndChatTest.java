/*
 * Tests the /gmall command and the chat-driven listing flow. "add" records a trade type and coin,
 * the player's next chat line is read as the price, and a preview window opens on the next tick.
 * Slot 4 of that preview confirms the listing. Console replies are captured by swapping System.out
 * while the console command runs.
 */
package com.telsazo.GlobeMall;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.Test;

public class CommandAndChatTest extends StandInTest {

	/** Job 2. */
	@Test
	public void usageForNoWrongOrBareArguments() throws Exception {
		// A bare command, an unknown subcommand and add without arguments each print the usage.
		for (String line : new String[] {"cmd Alice gmall", "cmd Alice gmall sell", "cmd Alice gmall add"}) {
			run(line);
			assertTrue(line, said("Alice").contains("/gmall add [交易类型] [交易币种]"));
		}
		ByteArrayOutputStream console = new ByteArrayOutputStream();
		PrintStream out = System.out;
		// Console replies go to System.out, which is captured in UTF-8 and then restored.
		System.setOut(new PrintStream(console, true, "UTF-8"));
		run("cmd console gmall");
		System.setOut(out);
		assertTrue(console.toString("UTF-8").contains("只能以玩家身份执行"));
		// With coupons disabled, the usage drops the coin argument.
		restartWith("Enable_Coupons", "false");
		run("cmd Alice gmall");
		String usage = said("Alice");
		assertTrue(usage.contains("/gmall add [交易类型]§8"));
		assertFalse(usage.contains("交易币种："));
	}

	/** Job 3. */
	@Test
	public void addStartsSetupAndOkEndsIt() {
		// An unknown type or coin starts no setup, so the chatted 10 opens no window.
		run("cmd Alice gmall add swap", "cmd Alice gmall add sell gold", "give Alice DIAMOND", "chat Alice 10", "tick 1");
		String refused = said("Alice");
		assertTrue(refused.contains("交易类型只允许为"));
		assertTrue(refused.contains("交易币种只允许为"));
		assertFalse(refused.contains("window"));
		// With buy and dq, the preview shows the price in coupons.
		run("cmd Alice gmall add buy dq", "chat Alice 10", "tick 1");
		assertTrue(said("Alice").contains("§c交易类型:§a§l收购, §b交易价格:§d§l10.0§e§l点券"));
		// After "ok", chat is no longer read as a price.
		run("close Alice", "cmd Alice gmall ok", "chat Alice 10", "tick 1");
		assertFalse(said("Alice").contains("window"));
	}

	/** Job 4, and each check a chatted price passes before the preview, which opens on the server thread at the next tick. */
	@Test
	public void chattedPriceChecks() throws Exception {
		run("cmd Alice gmall add sell", "chat Alice 10");
		assertTrue(said("Alice").contains("不允许买卖空气"));
		run("give Alice BEDROCK", "chat Alice 10");
		assertTrue(said("Alice").contains("禁止交易此物品"));
		run("hold Alice 1", "give Alice DIAMOND 1 0 Gem 已绑定", "chat Alice 10");
		assertTrue(said("Alice").contains("禁止交易绑定物品"));
		// 0 and 100001 are both refused with the same tip; 100000 passes, so prices above 0 up to
		// 100000 are accepted.
		run("hold Alice 2", "give Alice STONE", "chat Alice 0", "chat Alice 100001");
		assertTrue(said("Alice").matches("(?s).*价格不能小于0.*\n.*价格不能小于0.*"));
		run("chat Alice 100000");
		assertFalse(said("Alice").contains("window"));
		run("tick 1");
		assertTrue(said("Alice").contains("window §c全球商店上架预览"));
		// Closing cancels only the preview. The non-number "ten" then ends setup, so the following
		// 10 opens nothing.
		run("close Alice", "chat Alice ten", "chat Alice 10", "tick 1");
		String ended = said("Alice");
		assertTrue(ended.contains("上架结束"));
		assertFalse(ended.contains("window"));
		restartWith("Per_Player_Max_Ware", "0");
		run("cmd Alice gmall add sell", "chat Alice 10");
		assertTrue(said("Alice").contains("已经达到了最大的上架物品数量§c§l0"));
		// The globemall.max.vip permission lifts a cap of 0.
		run("perm Alice globemall.max.vip", "chat Alice 10", "tick 1");
		assertTrue(said("Alice").contains("window §c全球商店上架预览"));
	}

	/** Job 5: the preview's own slot 4 confirms, any other click or closing cancels, and chest mall viewers see it. */
	@Test
	public void previewConfirmsOnItsOwnSlot4() throws Exception {
		// Bob keeps the chest mall open to see it refresh. Clicking a slot other than 4 cancels
		// the preview.
		run("cmd Bob gmall open gui", "give Alice DIAMOND 2", "cmd Alice gmall add sell", "chat Alice 10", "tick 1", "click Alice 40");
		assertFalse(said("Alice").contains("成功的上架"));
		run("chat Alice 10", "tick 1");
		cooldown();
		said("Bob");
		run("click Alice 4");
		assertTrue(said("Alice").contains("成功的上架了一个商品§d§lDIAMOND"));
		assertNull(server.getPlayer("Alice").getInventory().getItem(0));
		assertTrue(said("Bob").contains("window §c§l全球商店§8[§a§l出售§8] (54 slots)\n  slot 0: ItemStack{DIAMOND x 2"));
		// The first emerald preview is closed and a second one is opened; another emerald is given
		// before slot 4 is clicked.
		run("give Alice EMERALD", "chat Alice 10", "tick 1", "close Alice", "chat Alice 10", "tick 1", "give Alice EMERALD");
		cooldown();
		run("click Alice 4", "cmd Alice gmall open");
		String said = said("Alice");
		// That confirmation is refused with the not-in-inventory tip, and the client mall lists no
		// emerald.
		assertTrue(said.contains("你的背包内不存在此货物"));
		assertFalse(said.contains("\"material\":\"EMERALD\""));
	}
}
