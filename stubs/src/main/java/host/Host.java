// Stand-in server host: loads plug-ins and drives players, commands, events and ticks (used by the runner and tests).
package host;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.net.URLClassLoader;
import java.time.LocalTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.Logger;
import java.util.logging.SimpleFormatter;

import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.command.CommandSender;
import org.bukkit.command.ConsoleCommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.entity.Player;
import org.bukkit.event.Event;
import org.bukkit.event.HandlerList;
import org.bukkit.event.inventory.ClickType;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.player.AsyncPlayerChatEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.ItemStack;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginDescriptionFile;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.ServicesManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitScheduler;

public final class Host {

    /** The stand-in plug-ins, loaded in this order from classpath resources standins/<name>.yml. */
    private static final List<String> STAND_INS = List.of("UltimateAdvancementAPI", "PlaceholderAPI", "PlayerPoints", "Vault", "LuckPerms");
    private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("HH:mm:ss");
    private static Host current;

    private final File serverDir;
    private final Logger logger = logger(null);
    private final List<World> worlds = List.of(new World("world", World.Environment.NORMAL),
            new World("world_nether", World.Environment.NETHER), new World("world_the_end", World.Environment.THE_END));
    /** Every player seen, by lower-case name; online ones are also in the online list. */
    private final Map<String, Player> players = new LinkedHashMap<>();
    private final List<Player> online = new ArrayList<>();
    private final List<JavaPlugin> plugins = new ArrayList<>();
    /** Commands by lower-case name and alias. */
    private final Map<String, PluginCommand> commands = new LinkedHashMap<>();
    private final PluginManager pluginManager = new PluginManager();
    private final BukkitScheduler scheduler = new BukkitScheduler();
    private final ServicesManager servicesManager = new ServicesManager();
    private final ConsoleCommandSender console = new ConsoleCommandSender(logger);

    private Host(File serverDir) {
        this.serverDir = serverDir;
    }

    /** A fresh server in the folder, installed as the one Bukkit's static methods use. */
    public static Host start(File serverDir) {
        HandlerList.unregisterAll();
        current = new Host(serverDir);
        new File(serverDir, "plugins").mkdirs();
        current.logger.info("Starting stand-in server in " + serverDir.getAbsolutePath());
        return current;
    }

    public static Host current() {
        return current;
    }

    /** Writes one line to standard output. */
    public static void out(String line) {
        synchronized (System.out) {
            System.out.println(line);
        }
    }

    /** A logger printing "[HH:mm:ss LEVEL] [prefix] message" (no prefix for the server's own). */
    public static Logger logger(String prefix) {
        Logger log = Logger.getAnonymousLogger();
        log.setUseParentHandlers(false);
        log.addHandler(new Handler() {
            @Override
            public void publish(LogRecord r) {
                String time = LocalTime.ofInstant(r.getInstant(), ZoneId.systemDefault()).format(TIME);
                out("[" + time + " " + r.getLevel().getName() + "] " + (prefix == null ? "" : "[" + prefix + "] ")
                        + new SimpleFormatter().formatMessage(r));
                if (r.getThrown() != null) {
                    synchronized (System.out) {
                        r.getThrown().printStackTrace(System.out);
                    }
                }
            }

            @Override
            public void flush() {
            }

            @Override
            public void close() {
            }
        });
        return log;
    }

    public void loadStandIns() {
        for (String name : STAND_INS) {
            loadPlugin(Host.class.getClassLoader(), "standins/" + name + ".yml");
        }
    }

    /** Loads a plug-in jar as a server does: its own classes and resources first, the host's below. */
    public Plugin loadPlugin(File jar) {
        try {
            URLClassLoader loader = new URLClassLoader(new URL[] {jar.toURI().toURL()}, Host.class.getClassLoader()) {
                @Override
                public URL getResource(String name) {
                    URL own = findResource(name);
                    return own != null ? own : super.getResource(name);
                }
            };
            return loadPlugin(loader, "plugin.yml");
        } catch (java.net.MalformedURLException e) {
            throw new IllegalArgumentException(e);
        }
    }

    /**
     * Reads the plugin.yml resource, makes its main class (data folder plugins/<name>/), adds its
     * permissions and commands, and enables it; a failing onEnable is logged and the plug-in disabled.
     */
    public Plugin loadPlugin(ClassLoader loader, String pluginYmlResource) {
        PluginDescriptionFile description;
        JavaPlugin plugin;
        try (InputStream in = loader.getResourceAsStream(pluginYmlResource)) {
            if (in == null) {
                throw new IllegalStateException("No " + pluginYmlResource + " on the class path");
            }
            description = new PluginDescriptionFile(in);
            logger.info("Loading " + description.getFullName());
            plugin = (JavaPlugin) Class.forName(description.getMain(), true, loader).getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException | java.io.IOException e) {
            throw new IllegalStateException("Cannot load " + pluginYmlResource, e);
        }
        plugin.init(description, new File(serverDir, "plugins/" + description.getName()), loader);
        pluginManager.addPlugin(plugin);
        description.getCommands().forEach((name, c) -> {
            List<String> aliases = new ArrayList<>();
            if (c.get("aliases") instanceof List<?> l) {
                l.forEach(a -> aliases.add(String.valueOf(a)));
            } else if (c.get("aliases") != null) {
                aliases.add(String.valueOf(c.get("aliases")));
            }
            PluginCommand command = new PluginCommand(name, str(c.get("usage")), str(c.get("permission")),
                    str(c.get("permission-message")), plugin);
            commands.put(name.toLowerCase(), command);
            aliases.forEach(a -> commands.putIfAbsent(a.toLowerCase(), command));
        });
        plugins.add(plugin);
        logger.info("Enabling " + description.getFullName());
        try {
            plugin.setEnabled(true);
        } catch (Throwable ex) {
            logger.log(Level.SEVERE, "Error occurred while enabling " + description.getFullName(), ex);
            disable(plugin);
        }
        return plugin;
    }

    private static String str(Object o) {
        return o == null ? null : String.valueOf(o);
    }

    private void disable(JavaPlugin plugin) {
        if (plugin.isEnabled()) {
            logger.info("Disabling " + plugin.getDescription().getFullName());
            try {
                plugin.setEnabled(false);
            } catch (Throwable ex) {
                logger.log(Level.SEVERE, "Error occurred while disabling " + plugin.getDescription().getFullName(), ex);
            }
        }
        scheduler.cancelTasks(plugin);
        HandlerList.unregisterAll(plugin);
        servicesManager.unregisterAll(plugin);
    }

    /** A player joins (first time at the spawn of "world"; the same Player object each time); fires PlayerJoinEvent. */
    public Player join(String name) {
        if (getOnlinePlayer(name) != null) {
            throw new IllegalStateException(name + " is already online");
        }
        Player p = player(name);
        p.setOnline(true);
        online.add(p);
        logger.info(name + " joined the game");
        fire(new PlayerJoinEvent(p));
        return p;
    }

    /** Fires PlayerQuitEvent while the player is still online, closes their view, then removes them. */
    public void quit(String name) {
        Player p = getOnlinePlayer(name);
        if (p == null) {
            throw new IllegalArgumentException("No online player named " + name);
        }
        fire(new PlayerQuitEvent(p));
        p.closeInventory();
        online.remove(p);
        p.setOnline(false);
        logger.info(name + " left the game");
    }

    /** Runs a command line (leading '/' optional) as the sender; false when no command has that name. */
    public boolean dispatch(CommandSender sender, String line) {
        String commandLine = line.startsWith("/") ? line.substring(1) : line;
        logger.info(sender.getName() + " issued server command: /" + commandLine);
        String[] parts = commandLine.split(" ");
        PluginCommand command = getCommand(parts[0]);
        if (command == null) {
            sender.sendMessage("Unknown command. Type \"/help\" for help.");
            return false;
        }
        command.execute(sender, parts[0].toLowerCase(), Arrays.copyOfRange(parts, 1, parts.length));
        return true;
    }

    /** Tab completion of a command line as the client sends it (the last argument may be empty). */
    public List<String> complete(CommandSender sender, String line) {
        String[] parts = (line.startsWith("/") ? line.substring(1) : line).split(" ", -1);
        PluginCommand command = getCommand(parts[0]);
        if (command == null || parts.length < 2) {
            return List.of();
        }
        return command.tabComplete(sender, parts[0].toLowerCase(), Arrays.copyOfRange(parts, 1, parts.length));
    }

    /** Fires AsyncPlayerChatEvent; unless cancelled, the line goes to its recipients and the log. */
    public AsyncPlayerChatEvent chat(Player player, String message) {
        AsyncPlayerChatEvent event = fire(new AsyncPlayerChatEvent(true, player, message, new LinkedHashSet<>(online)));
        if (!event.isCancelled()) {
            String text = String.format(event.getFormat(), player.getName(), event.getMessage());
            logger.info(text);
            event.getRecipients().forEach(r -> r.sendMessage(text));
        }
        return event;
    }

    /**
     * Fires InventoryClickEvent for a raw slot of the open view. Left uncancelled, a click on a
     * filled slot of the top inventory takes that item into the player's own inventory.
     */
    public InventoryClickEvent click(Player player, int rawSlot, ClickType click) {
        InventoryView view = player.getOpenInventory();
        InventoryClickEvent event = fire(new InventoryClickEvent(view, rawSlot, click));
        ItemStack item = view.getItem(rawSlot);
        if (!event.isCancelled() && item != null && rawSlot < view.getTopInventory().getSize()) {
            view.setItem(rawSlot, player.getInventory().addItem(item).get(0));
        }
        return event;
    }

    public void close(Player player) {
        player.closeInventory();
    }

    public void tick(int ticks) {
        for (int i = 0; i < ticks; i++) {
            scheduler.tick();
        }
    }

    public <T extends Event> T fire(T event) {
        pluginManager.callEvent(event);
        return event;
    }

    /** Players leave, then the plug-ins are disabled in reverse order of loading. */
    public void stop() {
        logger.info("Stopping server");
        for (Player p : new ArrayList<>(online)) {
            quit(p.getName());
        }
        for (int i = plugins.size() - 1; i >= 0; i--) {
            disable(plugins.get(i));
        }
    }

    public PluginCommand getCommand(String name) {
        return commands.get(name.toLowerCase().substring(name.indexOf(':') + 1));
    }

    /** The online player of exactly that name (any case), or null. */
    public Player getOnlinePlayer(String name) {
        for (Player p : online) {
            if (p.getName().equalsIgnoreCase(name)) {
                return p;
            }
        }
        return null;
    }

    /** The player of that name, known from an earlier join or new (and offline). */
    public Player player(String name) {
        return players.computeIfAbsent(name.toLowerCase(), n -> new Player(name, new Location(worlds.get(0), 0.5, 64, 0.5)));
    }

    public List<Player> getOnlinePlayers() {
        return Collections.unmodifiableList(online);
    }

    public List<World> getWorlds() {
        return worlds;
    }

    public ConsoleCommandSender getConsole() {
        return console;
    }

    public Logger getLogger() {
        return logger;
    }

    public PluginManager getPluginManager() {
        return pluginManager;
    }

    public BukkitScheduler getScheduler() {
        return scheduler;
    }

    public ServicesManager getServicesManager() {
        return servicesManager;
    }
}
