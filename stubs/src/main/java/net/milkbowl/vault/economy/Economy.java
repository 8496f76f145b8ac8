/* Stand-in for Vault's Economy service: game-money balances, by player or by name. */
package net.milkbowl.vault.economy;

import org.bukkit.entity.Player;

public interface Economy {
    double getBalance(Player player);

    double getBalance(String name);

    void withdrawPlayer(Player player, double amount);

    void withdrawPlayer(String name, double amount);

    void depositPlayer(Player player, double amount);

    void depositPlayer(String name, double amount);
}
