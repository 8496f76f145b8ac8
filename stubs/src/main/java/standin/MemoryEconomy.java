/* Stand-in for an economy plug-in behind Vault: game-money balances held in memory, by player name. */
package standin;

import java.util.HashMap;
import java.util.Map;

import net.milkbowl.vault.economy.Economy;

import org.bukkit.entity.Player;

public class MemoryEconomy implements Economy {
    private final Map<String, Double> balances = new HashMap<>();

    @Override
    public double getBalance(Player player) {
        return getBalance(player.getName());
    }

    @Override
    public double getBalance(String name) {
        return balances.getOrDefault(name.toLowerCase(), 0.0);
    }

    @Override
    public void withdrawPlayer(Player player, double amount) {
        withdrawPlayer(player.getName(), amount);
    }

    @Override
    public void withdrawPlayer(String name, double amount) {
        balances.put(name.toLowerCase(), getBalance(name) - amount);
    }

    @Override
    public void depositPlayer(Player player, double amount) {
        depositPlayer(player.getName(), amount);
    }

    @Override
    public void depositPlayer(String name, double amount) {
        balances.put(name.toLowerCase(), getBalance(name) + amount);
    }
}
