// Stand-in economy provider for the Vault stand-in: balances by player UUID, kept in memory.
package net.milkbowl.vault;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import net.milkbowl.vault.economy.Economy;
import net.milkbowl.vault.economy.EconomyResponse;

import org.bukkit.OfflinePlayer;
import org.bukkit.plugin.Plugin;

/**
 * Vault itself keeps no balances and relies on another plug-in's Economy; here Vault supplies this
 * one, held only in memory.
 */
class MemoryEconomy implements Economy {

    private final Plugin plugin;
    private final Map<UUID, Double> balances = new HashMap<>();

    MemoryEconomy(Plugin plugin) {
        this.plugin = plugin;
    }

    @Override
    public double getBalance(OfflinePlayer player) {
        return balances.getOrDefault(player.getUniqueId(), 0.0);
    }

    @Override
    public EconomyResponse depositPlayer(OfflinePlayer player, double amount) {
        if (amount < 0) {
            return new EconomyResponse(0, getBalance(player), EconomyResponse.ResponseType.FAILURE,
                "Cannot deposit negative funds");
        }
        double balance = balances.merge(player.getUniqueId(), amount, Double::sum);
        plugin.getLogger().info(player.getName() + " balance: " + format(balance));
        return new EconomyResponse(amount, balance, EconomyResponse.ResponseType.SUCCESS, null);
    }

    @Override
    public String format(double amount) {
        return String.format(Locale.US, "$%,.2f", amount);
    }
}
