package com.telsazo.GlobeMall;

import com.telsazo.GlobeMall.Utils.ItemUtil;

import java.io.File;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import org.bukkit.Material;
import org.bukkit.Server;
import org.bukkit.inventory.ItemStack;
import org.junit.After;
import org.junit.Before;

import standin.Console;

/**
 * Starts the built plug-in on the stand-in server, with MariaDB as .ci/run sets it up, and drives it with console
 * lines, as the README's start does. Each test begins with empty tables and the default config.yml.
 */
public abstract class StandInTest {
	static final File CONFIG = new File("target/plugins/GlobeMall/config.yml");
	Server server;
	Console console;

	@Before
	public void start() throws Exception {
		for (String table : new String[] {"gmall_mall", "gmall_inv", "gmall_log"}) {
			sql("DELETE FROM " + table);
		}
		CONFIG.delete();
		server = new Server(System.out, new File("target/plugins"));
		console = new Console(server);
		enable();
		run("join Alice", "join Bob");
	}

	@After
	public void stop() {
		server.disable();
	}

	void enable() throws Exception {
		server.enable(new URL[] {new File("target/classes").toURI().toURL()});
	}

	void restart() throws Exception {
		server.disable();
		enable();
	}

	/** Restarts with one setting of config.yml changed. */
	void restartWith(String setting, String value) throws Exception {
		String text = new String(Files.readAllBytes(CONFIG.toPath()), StandardCharsets.UTF_8);
		text = text.replaceAll("(?m)^" + setting + ":.*$", setting + ": " + value);
		Files.write(CONFIG.toPath(), text.getBytes(StandardCharsets.UTF_8));
		restart();
	}

	void run(String... lines) {
		for (String line : lines) {
			console.run(line);
		}
	}

	/** Everything the player has been sent so far, then forgets it. */
	String said(String player) {
		String text = String.join("\n", server.getPlayer(player).received);
		server.getPlayer(player).received.clear();
		return text;
	}

	/** Waits out the chest windows' 500 ms click cooldown. */
	void cooldown() throws InterruptedException {
		Thread.sleep(520);
	}

	/** A stored listing of one item, as the mall table keeps it; seen after the next start. */
	static void listing(String owner, Material material, double price, int coin, int type, long time) throws SQLException {
		listing(owner, new ItemStack(material, 1, (short) 0), price, coin, type, time);
	}

	static void listing(String owner, ItemStack item, double price, int coin, int type, long time) throws SQLException {
		sql("INSERT INTO gmall_mall (Item, Price, Coin, Type, Time, Owner) VALUES (?, ?, ?, ?, ?, ?)",
				ItemUtil.DEFAULT.getString(item), price, coin, type, time, owner);
	}

	/** Stock of this many stones for the player; seen after the next start. */
	static void stock(String player, int stones) throws SQLException {
		StringBuilder inv = new StringBuilder();
		for (int i = 0; i < stones; i++) {
			inv.append(ItemUtil.DEFAULT.getString(new ItemStack(Material.STONE, 1, (short) 0))).append(",");
		}
		sql("INSERT INTO gmall_inv (Player, Inv) VALUES (?, ?)", player, inv.toString());
	}

	static Connection db() throws SQLException {
		return DriverManager.getConnection("jdbc:mysql://localhost:3306/globemall", "globemall", "globemall");
	}

	static void sql(String statement, Object... values) throws SQLException {
		try (Connection c = db(); PreparedStatement ps = c.prepareStatement(statement)) {
			for (int i = 0; i < values.length; i++) {
				ps.setObject(i + 1, values[i]);
			}
			ps.execute();
		}
	}

	static String query(String select, Object... values) throws SQLException {
		try (Connection c = db(); PreparedStatement ps = c.prepareStatement(select)) {
			for (int i = 0; i < values.length; i++) {
				ps.setObject(i + 1, values[i]);
			}
			try (ResultSet rs = ps.executeQuery()) {
				return rs.next() ? rs.getString(1) : null;
			}
		}
	}
}
