package advancements.ui;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.stream.Stream;

import host.Host;
import org.bukkit.command.CommandSender;
import org.bukkit.command.ConsoleCommandSender;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.ClickType;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.TestInfo;

import skyxnetwork.premiumAdvancements.PremiumAdvancements;

/**
 * Starts the stand-in host in a fresh folder with the stand-in plug-ins and this plug-in, loaded
 * from its plugin.yml the way the server loads it.
 */
abstract class PluginTestBase {

    protected File serverDir;
    protected File dataFolder;
    protected Host host;
    protected PremiumAdvancements plugin;
    /** The replies the console below got. */
    private final List<String> consoleMessages = new ArrayList<>();
    /** A console that keeps the replies it gets. */
    protected final CommandSender console = new ConsoleCommandSender(null) {
        @Override
        public void sendMessage(String message) {
            consoleMessages.add(message);
        }
    };

    @BeforeEach
    void startHost(TestInfo info) throws IOException {
        serverDir = new File("test-servers/" + getClass().getSimpleName() + "/" + info.getTestMethod().orElseThrow().getName());
        if (serverDir.exists()) {
            try (Stream<Path> files = Files.walk(serverDir.toPath())) {
                files.sorted(Comparator.reverseOrder()).map(Path::toFile).forEach(File::delete);
            }
        }
        dataFolder = new File(serverDir, "plugins/PremiumAdvancements");
        dataFolder.mkdirs();
        prepare();
        start();
    }

    /**
     * Players leave first, so the menus' delayed clean-up runs: the plug-in's static menu state
     * outlives the host here, as its classes are loaded once for every test.
     */
    @AfterEach
    void stopHost() {
        new ArrayList<>(host.getOnlinePlayers()).forEach(p -> host.quit(p.getName()));
        host.tick(3);
        host.stop();
    }

    /** Writes files into the data folder before the plug-in starts; nothing by default. */
    protected void prepare() throws IOException {
    }

    protected void start() {
        host = Host.start(serverDir);
        host.loadStandIns();
        plugin = (PremiumAdvancements) host.loadPlugin(getClass().getClassLoader(), "plugin.yml");
    }

    /** Stops the host and starts it again on the same folder. */
    protected void restart() {
        stopHost();
        start();
    }

    protected void write(String file, String text) throws IOException {
        Files.writeString(new File(dataFolder, file).toPath(), text);
    }

    /** Joins and waits until the advancement API has loaded the player. */
    protected Player join(String name) {
        Player player = host.join(name);
        host.tick(2);
        return player;
    }

    /** Clicks a menu control and answers its chat prompt (the reply is handled on the next tick). */
    protected void reply(Player p, int slot, String text) {
        host.click(p, slot, ClickType.LEFT);
        host.tick(2);
        host.chat(p, text);
        host.tick(1);
    }

    /** Another admin, p2, deletes the advancement at this slot of the admin menu. */
    protected void deleteAsAnotherAdmin(int slot) {
        Player admin = join("p2");
        admin.setOp(true);
        run(admin, "padv gui");
        host.click(admin, slot, ClickType.RIGHT);
        host.click(admin, slot, ClickType.LEFT);
    }

    /** Runs a command and returns what the sender got from it. */
    protected List<String> run(CommandSender sender, String line) {
        List<String> got = sender instanceof Player p ? p.getMessages() : consoleMessages;
        int before = got.size();
        host.dispatch(sender, line);
        return new ArrayList<>(got.subList(before, got.size()));
    }
}
