/*
 * Moves the mall's listings, each player's stored item list and a trade log between memory and a
 * MySQL database over JDBC. getSQLData and getInvData read whole tables into MallData and
 * PlayerData.invMap. saveSQLData and saveInvData wipe those tables and rewrite them from the same
 * collections, each in one transaction. addLog appends one row per trade. Every method opens its
 * own connection and passes it, with its statement and result set, to free in a finally block. SQL
 * errors are printed and swallowed, so callers get no sign of failure.
 */
package com.telsazo.GlobeMall.SQL;

import com.telsazo.GlobeMall.Config.Settings;
import com.telsazo.GlobeMall.Data.MallData;
import com.telsazo.GlobeMall.Data.PlayerData;
import com.telsazo.GlobeMall.GUI.MallGUI;
import com.telsazo.GlobeMall.LMMain;
import com.telsazo.GlobeMall.Utils.ItemString;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.bukkit.inventory.ItemStack;

public class SQLQuery {
	/**
	 * Connection settings and table names are copied from Settings.I once, when the class is
	 * initialized; later changes to Settings do not reach them unless these fields are reassigned.
	 */
	public static String ip = Settings.I.MySQL_IP;
	public static String port = Settings.I.MySQL_port;
	public static String database = Settings.I.MySQL_database;
	public static String table = Settings.I.Mall_Table;
	public static String invTable = Settings.I.Inv_Table;
	public static String logTable = Settings.I.Log_Table;
	public static String user = Settings.I.MySQL_user;
	public static String password = Settings.I.MySQL_password;

	static {
		try {
			// If the MySQL driver class is missing, class initialization fails, so the first use
			// of SQLQuery throws ExceptionInInitializerError.
			Class.forName("com.mysql.jdbc.Driver");
		} catch (ClassNotFoundException e) {
			throw new ExceptionInInitializerError(e);
		}
	}

	/**
	 * 获得数据库的连接
	 */
	private static Connection getConnection() throws SQLException {
		return DriverManager.getConnection("jdbc:mysql://" + ip + ":" + port + "/" + database, user, password);
	}

	/**
	 * 释放数据库连接资源
	 */
	public static void free(ResultSet rs, Statement st, Connection conn) {
		// Closes in the order result set, statement, connection. The nested finally blocks make
		// each close run even when an earlier one throws. Null arguments and close errors are
		// ignored.
		try {
			if (rs != null) {
				rs.close();
			}
		} catch (SQLException e) {
		} finally {
			try {
				if (st != null) {
					st.close();
				}
			} catch (SQLException e) {
			} finally {
				try {
					if (conn != null) {
						conn.close();
					}
				} catch (SQLException e) {
				}
			}
		}
	}

	/**
	 * 获得Marketdata
	 */
	public static void getSQLData() {
		Connection conn = null;
		PreparedStatement ps = null;
		ResultSet rs = null;
		try {
			conn = getConnection();
			ps = conn.prepareStatement("SELECT * FROM `" + table + "`");
			rs = ps.executeQuery();
			while (rs.next()) {
				String item = rs.getString("Item");
				double price = rs.getDouble("Price");
				int coin = rs.getInt("Coin");
				int type = rs.getInt("Type");
				long time = rs.getLong("Time");
				String owner = rs.getString("Owner");
				MallData.Coin c;
				// Coin 0 maps to Money and any other code to Coupon, matching the codes
				// saveSQLData writes.
				if (coin == 0) {
					c = MallData.Coin.Money;
				} else {
					c = MallData.Coin.Coupon;
				}
				MallData.Type t;
				if (type == 0) {
					t = MallData.Type.Sell;
				} else {
					t = MallData.Type.Buy;
				}
				// Only rows whose coin and whose type are both known codes (0 or 1) are loaded.
				if ((coin == 0 || coin == 1) && (type == 0 || type == 1)) {
					try {
						MallData md = new MallData(ItemString.getItem(item), price, c, t, time, owner);
						MallData.addData(md);
					} catch (Exception e) {
						LMMain.instance.getLogger()
								.warning("玩家" + owner + "的一个价值" + price + "时间:" + time + "交易物品出现问题,已忽略...");
					}
				}
			}
			// Runs once, after every row has been added; it is skipped when a SQLException ends
			// the loop.
			MallData.reList();
		} catch (SQLException e) {
			e.printStackTrace();
		} finally {
			free(rs, ps, conn);
		}
	}

	/**
	 * 保存Marketdata
	 */
	public static void saveSQLData() {
		Connection conn = null;
		PreparedStatement ps = null;
		ResultSet rs = null;
		try {
			conn = getConnection();
			// The whole table is cleared first, then rewritten from MallData.dataList, in one
			// transaction: an error before the commit leaves the table as it was, since the
			// connection closes with the changes uncommitted.
			conn.setAutoCommit(false);
			ps = conn.prepareStatement("delete from `" + table + "`");
			ps.execute();
			ps.close();
			for (MallData md : MallData.dataList) {
				// Entries with the same Time and Owner count as one listing. The select sees rows
				// inserted earlier in this transaction, so if two entries share time 1000 and
				// owner A, only the first is written.
				ps = conn.prepareStatement("SELECT * FROM `" + table + "` WHERE `Time` = ? AND `Owner` = ?");
				ps.setLong(1, md.getTime());
				ps.setString(2, md.getOwner());
				rs = ps.executeQuery();
				if (rs.next()) {
					rs.close();
					ps.close();
					continue;
				}
				rs.close();
				ps.close();
				ps = conn.prepareStatement("INSERT INTO `" + table + "` (`Item`, `Price`, `Coin`, `Type`, `Time`, `Owner`) VALUES (?, ?, ?, ?, ?, ?)");
				ps.setString(1, ItemString.getString(md.getItem()));
				ps.setDouble(2, md.getPrice());
				int coin;
				// Money is written as 0 and any other coin as 1; Sell is written as 0 and any
				// other type as 1. These are the codes getSQLData reads back.
				if (md.getCoin() == MallData.Coin.Money) {
					coin = 0;
				} else {
					coin = 1;
				}
				ps.setInt(3, coin);
				int type;
				if (md.getType() == MallData.Type.Sell) {
					type = 0;
				} else {
					type = 1;
				}
				ps.setInt(4, type);
				ps.setLong(5, md.getTime());
				ps.setString(6, md.getOwner());
				ps.execute();
				ps.close();
			}
			conn.commit();
		} catch (SQLException e) {
			e.printStackTrace();
		} finally {
			free(rs, ps, conn);
		}
	}

	public static void getInvData() {
		Connection conn = null;
		PreparedStatement ps = null;
		ResultSet rs = null;
		try {
			conn = getConnection();
			ps = conn.prepareStatement("SELECT * FROM `" + invTable + "`");
			rs = ps.executeQuery();
			while (rs.next()) {
				String player = rs.getString("Player");
				String text = rs.getString("Inv");
				// Inv holds item strings joined by commas with a trailing comma, as saveInvData
				// writes them; String.split drops the trailing empty piece, so "a,b," gives two
				// items.
				String[] t = text.split(",");
				List<ItemStack> list = new ArrayList<ItemStack>();
				for (String s : t) {
					ItemStack item = ItemString.getItem(s);
					list.add(item);
				}
				// The map is not cleared first: a row replaces the list for its player, and
				// entries for players without a row stay as they were.
				PlayerData.invMap.put(player, list);
			}
		} catch (SQLException e) {
			e.printStackTrace();
		} finally {
			free(rs, ps, conn);
		}
	}
	public static void saveInvData() {
		Connection conn = null;
		PreparedStatement ps = null;
		ResultSet rs = null;
		try {
			conn = getConnection();
			// One transaction, as in saveSQLData: an error leaves the stored stock as it was.
			conn.setAutoCommit(false);
			ps = conn.prepareStatement("delete from `" + invTable + "`");
			ps.execute();
			ps.close();
			Iterator<Map.Entry<String, List<ItemStack>>> it = PlayerData.invMap.entrySet().iterator();
			while (it.hasNext()) {
				Map.Entry<String, List<ItemStack>> entry = it.next();
				String player = entry.getKey();
				List<ItemStack> list = entry.getValue();
				// Players whose list is empty get no row, so after a reload they have no entry in
				// invMap.
				if (list.size() > 0) {
					StringBuilder sb = new StringBuilder();
					for (ItemStack item : list) {
						sb.append(ItemString.getString(item));
						sb.append(",");
					}
					ps = conn.prepareStatement("INSERT INTO `" + invTable + "` (`Player`, `Inv`) VALUES (?, ?)");
					ps.setString(1, player);
					ps.setString(2, sb.toString());
					ps.execute();
					ps.close();
				}
			}
			conn.commit();
		} catch (SQLException e) {
			e.printStackTrace();
		} finally {
			free(rs, ps, conn);
		}
	}
	public static void addLog(String owner, String player, MallData md) {
		Connection conn = null;
		PreparedStatement ps = null;
		ResultSet rs = null;
		try {
			conn = getConnection();
			ps = conn.prepareStatement(
					"INSERT INTO `" + logTable + "` (`Owner`, `Player`, `Item`, `Price`, `Coin`, `Type`, `Time`) VALUES (?, ?, ?, ?, ?, ?, ?)");
			ps.setString(1, owner);
			ps.setString(2, player);
			// Unlike the listing table, the log stores the item's toString, the enum names of coin
			// and type, and the time as text from MallGUI.getDate.
			ps.setString(3, md.getItem().toString());
			ps.setDouble(4, md.getPrice());
			ps.setString(5, md.getCoin().toString());
			ps.setString(6, md.getType().toString());
			ps.setString(7, MallGUI.getDate(System.currentTimeMillis()));
			// No transaction is set on this connection, so the insert is committed as soon as it
			// runs.
			ps.execute();
		} catch (SQLException e) {
			e.printStackTrace();
		} finally {
			free(rs, ps, conn);
		}
	}
}
