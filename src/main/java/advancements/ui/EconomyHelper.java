package advancements.ui;

import net.milkbowl.vault.economy.Economy;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.plugin.RegisteredServiceProvider;

/**
 * Money through Vault's economy, looked up in the services manager on each call so an economy
 * registered after this plug-in is still found.
 */
public final class EconomyHelper {

    private EconomyHelper() {
    }

    public static boolean isAvailable() {
        return economy() != null;
    }

    public static String format(double amount) {
        Economy economy = economy();
        return economy != null ? economy.format(amount) : String.format("%.2f", amount);
    }

    /** Returns false when no economy is present or it refused the deposit. */
    public static boolean deposit(Player player, double amount) {
        Economy economy = economy();
        return economy != null && economy.depositPlayer(player, amount).transactionSuccess();
    }

    // Vault is a soft dependency: the Economy class is only resolved once the Vault plug-in is
    // known to be present, so this class still loads on servers without it.
    private static Economy economy() {
        if (Bukkit.getPluginManager().getPlugin("Vault") == null) {
            return null;
        }
        RegisteredServiceProvider<Economy> registration = Bukkit.getServicesManager().getRegistration(Economy.class);
        return registration != null ? registration.getProvider() : null;
    }
}
