/*
 * Starts the plug-in's parts in a fixed order on enable and closes the database on disable. The
 * static instance is set first, then config.yml is validated and, when its recorded version is
 * outdated, updated and re-read; messages and the database manager come before the advancements
 * because the advancement manager is built with the database manager. Hooks, progress tracking,
 * the four listeners, the padv command and the optional PlaceholderAPI expansion follow. A reload
 * re-reads config and messages, unregisters the current tab and builds a fresh advancement manager
 * in place of the old one.
 */
package skyxnetwork.premiumAdvancements;

import org.bukkit.Bukkit;
import org.bukkit.command.PluginCommand;
import org.bukkit.plugin.java.JavaPlugin;

import advancements.ui.AdvancementCommand;
import advancements.ui.AdvancementTriggerListener;
import advancements.ui.AdvancementUiManager;
import advancements.ui.ChatInputListener;
import advancements.ui.ConfigUpdater;
import advancements.ui.ConfigValidator;
import advancements.ui.ConsoleMessages;
import advancements.ui.DatabaseManager;
import advancements.ui.EconomyHelper;
import advancements.ui.InventoryClickListener;
import advancements.ui.LuckPermsHook;
import advancements.ui.Messages;
import advancements.ui.PlaceholderHook;
import advancements.ui.PlayerPointsHook;
import advancements.ui.PlayerProgressListener;
import advancements.ui.ProgressManager;

/**
 * The plug-in's main class: sets going each part on enable and closes the database on disable.
 */
public class PremiumAdvancements extends JavaPlugin {

    private static PremiumAdvancements instance;

    private Messages messages;
    private DatabaseManager databaseManager;
    private AdvancementUiManager advancementManager;
    private ProgressManager progressManager;
    private PlayerPointsHook playerPointsHook;
    private LuckPermsHook luckPermsHook;

    @Override
    public void onEnable() {
        // Set before anything else, so any code reached later in enable that goes through
        // getInstance, such as TrialLimiter.canCreate, finds the plug-in rather than null.
        instance = this;

        new ConfigValidator(this).validate();

        // Config and language files gain the bundled keys once per plug-in version.
        ConfigUpdater updater = new ConfigUpdater(this);
        // The steps run in this order: update the files, prune old backups, then record the
        // version, and only after that reloadConfig, so getConfig returns the updated file and not
        // the copy Bukkit had already read.
        if (updater.isConfigVersionOutdated()) {
            updater.runUpdate();
            updater.pruneBackups();
            updater.markConfigVersion();
            reloadConfig();
        }

        messages = new Messages(this);
        // Must come before loadAdvancements, which passes this manager to the AdvancementUiManager
        // constructor.
        databaseManager = new DatabaseManager(this);
        loadAdvancements();

        playerPointsHook = new PlayerPointsHook();
        luckPermsHook = new LuckPermsHook();
        getLogger().info(ConsoleMessages.info("PlayerPoints: " + playerPointsHook.isEnabled()
                + ", LuckPerms: " + luckPermsHook.isAvailable() + ", Economy: " + EconomyHelper.isAvailable()));
        progressManager = new ProgressManager(this);

        Bukkit.getPluginManager().registerEvents(new InventoryClickListener(), this);
        Bukkit.getPluginManager().registerEvents(new ChatInputListener(), this);
        Bukkit.getPluginManager().registerEvents(new PlayerProgressListener(), this);
        Bukkit.getPluginManager().registerEvents(new AdvancementTriggerListener(), this);

        AdvancementCommand command = new AdvancementCommand();
        // getCommand finds padv only when the plug-in descriptor declares it; one
        // AdvancementCommand object serves as both executor and tab completer.
        PluginCommand padv = getCommand("padv");
        padv.setExecutor(command);
        padv.setTabCompleter(command);

        // The placeholder expansion is registered only when PlaceholderAPI is installed, so the
        // plug-in runs without it.
        if (Bukkit.getPluginManager().getPlugin("PlaceholderAPI") != null) {
            new PlaceholderHook(this).register();
            getLogger().info(ConsoleMessages.success("PlaceholderAPI placeholders registered"));
        }

        getLogger().info(ConsoleMessages.success("PremiumAdvancements enabled"));
    }

    @Override
    public void onDisable() {
        // databaseManager is still null if enable stopped before it was created, so disable then
        // skips closing.
        if (databaseManager != null) {
            databaseManager.close();
            getLogger().info(ConsoleMessages.info("Database closed"));
        }
    }

    /**
     * A new manager reads adv-gui.yml and advancements.yml from disk, loads the advancements and
     * registers the tab.
     */
    private void loadAdvancements() {
        advancementManager = new AdvancementUiManager(this, databaseManager);
        advancementManager.reloadAdvancements();
        advancementManager.registerUi();
    }

    /**
     * Re-reads config.yml, the messages and both advancement files, and registers the tab again.
     */
    public void reloadPlugin() {
        reloadConfig();
        messages.reload();
        // The tab is unregistered while the old manager is still held, because loadAdvancements
        // replaces advancementManager with a new instance that registers its own tab.
        advancementManager.unregisterUi();
        loadAdvancements();
    }

    public static PremiumAdvancements getInstance() {
        return instance;
    }

    public Messages getMessages() {
        return messages;
    }

    public DatabaseManager getDatabaseManager() {
        return databaseManager;
    }

    public AdvancementUiManager getAdvancementManager() {
        return advancementManager;
    }

    public ProgressManager getProgressManager() {
        return progressManager;
    }

    public PlayerPointsHook getPlayerPointsHook() {
        return playerPointsHook;
    }

    public LuckPermsHook getLuckPermsHook() {
        return luckPermsHook;
    }

    /**
     * Defaults to true when the action-bar.enabled key is missing.
     */
    public boolean isActionBarGloballyEnabled() {
        return getConfig().getBoolean("action-bar.enabled", true);
    }
}
