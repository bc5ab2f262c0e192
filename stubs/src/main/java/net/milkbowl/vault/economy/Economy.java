// Stand-in for Vault's Economy service: the members the plug-in uses.
package net.milkbowl.vault.economy;

import org.bukkit.OfflinePlayer;

public interface Economy {

    double getBalance(OfflinePlayer player);

    EconomyResponse depositPlayer(OfflinePlayer player, double amount);

    String format(double amount);
}
