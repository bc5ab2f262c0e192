// Stand-in server runner: starts the host, loads the stand-ins and the plug-in jar, then takes lines from standard input.
package host;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.ClickType;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.permissions.PermissionAttachment;

import com.fren_gor.ultimateAdvancementAPI.UltimateAdvancementAPI;
import me.clip.placeholderapi.PlaceholderAPI;

public final class Runner {

    private static final Set<String> VERBS = Set.of("join", "quit", "op", "perm", "cmd", "chat", "click", "close", "inv",
            "tab", "papi", "tick");

    private final Host host;
    /** The permissions set with the perm verb, one attachment per player. */
    private final Map<Player, PermissionAttachment> perms = new HashMap<>();

    private Runner(Host host) {
        this.host = host;
    }

    /** Arguments: the plug-in jar (default plugin/target/PremiumAdvancements.jar), the server folder (default ./server). */
    public static void main(String[] args) throws Exception {
        Host host = Host.start(new File(args.length > 1 ? args[1] : "server"));
        host.loadStandIns();
        host.loadPlugin(new File(args.length > 0 ? args[0] : "plugin/target/PremiumAdvancements.jar"));
        Runner runner = new Runner(host);
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        String line;
        while ((line = in.readLine()) != null && !line.trim().equals("stop")) {
            line = line.trim();
            if (line.isEmpty() || line.startsWith("#")) {
                continue;
            }
            int ticks = 1;
            try {
                ticks = runner.run(line);
            } catch (RuntimeException e) {
                Host.out("error: " + e.getMessage());
            }
            host.tick(ticks);
        }
        host.stop();
    }

    /** Runs one line; returns how many ticks pass after it. */
    private int run(String line) {
        String[] w = line.split(" ", 3);
        String verb = w[0].toLowerCase();
        if (!VERBS.contains(verb)) {
            throw new IllegalArgumentException("unknown verb '" + verb + "'");
        }
        if (verb.equals("tick")) {
            return w.length > 1 ? Integer.parseInt(w[1]) : 1;
        }
        if (w.length < 2) {
            throw new IllegalArgumentException("usage: " + verb + " <player> ...");
        }
        if (verb.equals("join")) {
            host.join(w[1]);
            return 1;
        }
        if (verb.equals("cmd")) {
            CommandSender sender = w[1].equalsIgnoreCase("console") ? host.getConsole() : online(w[1]);
            host.dispatch(sender, w.length > 2 ? w[2] : "");
            return 1;
        }
        Player p = online(w[1]);
        String rest = w.length > 2 ? w[2] : "";
        switch (verb) {
            case "quit" -> host.quit(p.getName());
            case "op" -> {
                p.setOp(true);
                host.getLogger().info("Made " + p.getName() + " a server operator");
            }
            case "perm" -> {
                String[] a = rest.split(" ");
                boolean value = a.length < 2 || Boolean.parseBoolean(a[1]);
                perms.computeIfAbsent(p, x -> x.addAttachment(null)).setPermission(a[0], value);
                host.getLogger().info("Set " + a[0] + " to " + value + " for " + p.getName());
            }
            case "chat" -> host.chat(p, rest);
            case "click" -> {
                String[] a = rest.split(" ");
                host.click(p, Integer.parseInt(a[0]), a.length > 1 ? ClickType.valueOf(a[1].toUpperCase()) : ClickType.LEFT);
            }
            case "close" -> host.close(p);
            case "inv" -> printInventory(p);
            case "tab" -> UltimateAdvancementAPI.describeTabs(p).forEach(l -> Host.out("[" + p.getName() + " tab] " + l));
            case "papi" -> Host.out("[" + p.getName() + " papi] " + PlaceholderAPI.setPlaceholders(p, rest));
            default -> throw new IllegalStateException(verb);
        }
        return 1;
    }

    private Player online(String name) {
        Player p = host.getOnlinePlayer(name);
        if (p == null) {
            throw new IllegalArgumentException("no online player named " + name);
        }
        return p;
    }

    /** The open view's title and filled slots, then the player's own inventory. */
    private void printInventory(Player p) {
        String tag = "[" + p.getName() + " inv] ";
        Inventory top = p.getOpenInventory().getTopInventory();
        Host.out(tag + "view: " + p.getOpenInventory().getTitle() + " (" + top.getType() + ", " + top.getSize() + " slots)");
        printSlots(tag, top);
        Host.out(tag + "own inventory:");
        printSlots(tag, p.getInventory());
    }

    /** One line a filled slot: number, material x amount, name, lore lines separated by " | ". */
    private static void printSlots(String tag, Inventory inv) {
        for (int i = 0; i < inv.getSize(); i++) {
            ItemStack item = inv.getItem(i);
            if (item == null) {
                continue;
            }
            ItemMeta meta = item.getItemMeta();
            StringBuilder sb = new StringBuilder(tag).append(i).append(' ').append(item.getType()).append(" x").append(item.getAmount());
            if (meta.hasDisplayName()) {
                sb.append(" name=").append(meta.getDisplayName());
            }
            if (meta.hasLore()) {
                sb.append(" lore=").append(String.join(" | ", meta.getLore()));
            }
            Host.out(sb.toString());
        }
    }
}
