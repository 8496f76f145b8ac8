/*
 * Thin static wrappers over the economy in LMMain.vault, each in a Player form and a player-name
 * form. takeMoney does no balance check of its own; haveMoney is the separate check.
 */
package com.telsazo.GlobeMall.Utils;

import com.telsazo.GlobeMall.LMMain;

import org.bukkit.entity.Player;

public class Money {
	
	/**
	 * True when the balance is at least the amount.
	 */
	public static boolean haveMoney(Player p, double money) {
		// A balance of 50 checked against an amount of 50 returns true.
		if(money <= LMMain.vault.getBalance(p)) {
			return true;
		}
		return false;
	}
	public static boolean haveMoney(String pname, double money) {
		if(money <= LMMain.vault.getBalance(pname)) {
			return true;
		}
		return false;
	}
	
	public static void takeMoney(Player p, double money) {
		LMMain.vault.withdrawPlayer(p, money);
	}
	public static void takeMoney(String pname, double money) {
		LMMain.vault.withdrawPlayer(pname, money);
	}
	
	public static void giveMoney(Player p, double money) {
		LMMain.vault.depositPlayer(p, money);
	}
	public static void giveMoney(String pname, double money) {
		LMMain.vault.depositPlayer(pname, money);
	}

}
