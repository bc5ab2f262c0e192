// Stand-in for the Vault plug-in: offers an in-memory Economy through the services manager.
package net.milkbowl.vault;

import net.milkbowl.vault.economy.Economy;

import org.bukkit.Bukkit;
import org.bukkit.plugin.ServicePriority;
import org.bukkit.plugin.java.JavaPlugin;

public class Vault extends JavaPlugin {

    public Vault() {
    }

    @Override
    public void onEnable() {
        Bukkit.getServicesManager().register(Economy.class, new MemoryEconomy(this), this, ServicePriority.Normal);
    }
}
