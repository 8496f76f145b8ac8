/* Stand-in for the maker's Coupons plug-in API: coupon balances by player name, shared by every CouponAPI. */
package com.telsazo.Coupons.API;

import org.bukkit.Bukkit;

public class CouponAPI {
    public double getCoupon(String player) {
        return Bukkit.getServer().coupons.getOrDefault(player.toLowerCase(), 0.0);
    }

    public void setCoupon(String player, double amount) {
        Bukkit.getServer().coupons.put(player.toLowerCase(), amount);
    }
}
