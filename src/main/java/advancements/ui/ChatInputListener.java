/*
 * Routes chat messages from players who are in a menu input step into those menus instead of
 * public chat. A player counts as waiting for input when the creation or edit menu holds a session
 * for them, or when either public static world-edit map has an entry for them. Matching messages
 * are cancelled, stripped of colour and formatting codes, and then handled on the main server
 * thread. World-edit input toggles world names on the target advancement until "done" reopens a
 * menu; any other input goes to the creation or edit menu's own input handler.
 */
package advancements.ui;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.player.AsyncPlayerChatEvent;

import skyxnetwork.premiumAdvancements.PremiumAdvancements;

public class ChatInputListener implements Listener {

    /**
     * Player id mapped to the advancement whose world list that player is editing by chat; the
     * entry is removed when the player types "done", which then opens the creation menu. It is a
     * concurrent map because the chat event reads it off the main thread.
     */
    public static final Map<UUID, AdvancementDefinition> worldEditTargets = new ConcurrentHashMap<>();
    
    // Advancement whose worlds are edited, paired with the advancement to reopen in the edit menu
    public static final Map<UUID, Map.Entry<AdvancementDefinition, AdvancementDefinition>> worldEditPairs = new ConcurrentHashMap<>();
    
    /**
     * LOWEST priority runs this handler first, so handlers at later priorities already see the
     * event cancelled.
     */
    @EventHandler(priority = EventPriority.LOWEST)
    public void onChat(AsyncPlayerChatEvent event) {
        Player player = event.getPlayer();
        UUID playerId = player.getUniqueId();
        
        // These four flags are read when the message arrives and captured by the task below, so
        // the branch it takes is fixed then, even if sessions change before the task runs.
        boolean isInCreation = CreationMenu.hasSession(playerId);
        boolean isInEdit = EditAdvancementMenu.hasSession(playerId);
        boolean isInWorldEdit = worldEditTargets.containsKey(playerId);
        boolean isInWorldEditPair = worldEditPairs.containsKey(playerId);
        
        if (!isInCreation && !isInEdit && !isInWorldEdit && !isInWorldEditPair) {
            return;
        }
        
        // Cancelling keeps the typed input from being broadcast as a normal chat message.
        event.setCancelled(true);

        String cleanMessage = stripColorCodes(event.getMessage());
        
        PremiumAdvancements.getInstance().getLogger().info("[ChatInput] Player " + player.getName() + " sent: " + cleanMessage + " | inCreation=" + isInCreation + " | inEdit=" + isInEdit);

        // AsyncPlayerChatEvent can fire off the main thread, so menus and world lookups are done
        // in a task on the server thread. The branches are tried in order (world edit, paired
        // world edit, creation, edit), and only the first that applies runs.
        Bukkit.getScheduler().runTask(PremiumAdvancements.getInstance(), () -> {
            
            if (isInWorldEdit) {
                AdvancementDefinition target = worldEditTargets.get(playerId);
                // An earlier message already ended the world edit ("done"), so this one is dropped.
                if (target == null) {
                    return;
                }
                String input = cleanMessage.trim();
                
                Messages msg = PremiumAdvancements.getInstance().getMessages();
                
                // stripColorCodes has already trimmed the message, so "done" in any letter case
                // ends the world edit.
                if (cleanMessage.equalsIgnoreCase("done")) {
                    worldEditTargets.remove(playerId);
                    new CreationMenu(player).open();
                    return;
                }
                
                // Bukkit.getWorld returns null for a name that is not a loaded world, so only real
                // world names change the list. A name already in the list is removed and a new one
                // is added. For example, with [world], typing "world_nether" gives [world,
                // world_nether], and typing "world" next gives [world_nether].
                org.bukkit.World world = Bukkit.getWorld(input);
                if (world != null) {
                    if (target.getWorlds().contains(input)) {
                        target.getWorlds().remove(input);
                        player.sendMessage(msg.format("worlds.removed", "{world}", input));
                    } else {
                        target.getWorlds().add(input);
                        player.sendMessage(msg.format("worlds.added", "{world}", input));
                    }
                } else {
                    player.sendMessage(msg.format("worlds.not-found", "{world}", input));
                }
                
                if (target.getWorlds().isEmpty()) {
                    player.sendMessage(msg.get("worlds.current-all"));
                } else {
                    player.sendMessage(msg.format("worlds.current", "{worlds}", String.join(", ", target.getWorlds())));
                }
                player.sendMessage(msg.get("worlds.type-another"));
                return;
            }
            
            // Same toggling as above, but the entry's key is the advancement whose worlds change
            // and its value is the advancement passed to the edit menu that reopens on "done".
            if (isInWorldEditPair) {
                Map.Entry<AdvancementDefinition, AdvancementDefinition> pair = worldEditPairs.get(playerId);
                if (pair == null) {
                    return;
                }
                AdvancementDefinition target = pair.getKey();
                AdvancementDefinition returnTo = pair.getValue();
                String input = cleanMessage.trim();
                
                Messages msg = PremiumAdvancements.getInstance().getMessages();
                
                if (cleanMessage.equalsIgnoreCase("done")) {
                    worldEditPairs.remove(playerId);
                    new EditAdvancementMenu(player, returnTo).open();
                    return;
                }
                
                org.bukkit.World world = Bukkit.getWorld(input);
                if (world != null) {
                    if (target.getWorlds().contains(input)) {
                        target.getWorlds().remove(input);
                        player.sendMessage(msg.format("worlds.removed", "{world}", input));
                    } else {
                        target.getWorlds().add(input);
                        player.sendMessage(msg.format("worlds.added", "{world}", input));
                    }
                } else {
                    player.sendMessage(msg.format("worlds.not-found", "{world}", input));
                }
                
                if (target.getWorlds().isEmpty()) {
                    player.sendMessage(msg.get("worlds.current-all"));
                } else {
                    player.sendMessage(msg.format("worlds.current", "{worlds}", String.join(", ", target.getWorlds())));
                }
                player.sendMessage(msg.get("worlds.type-another"));
                return;
            }
            
            // When a player has both a creation and an edit session, creation input takes
            // precedence.
            if (isInCreation) {
                PremiumAdvancements.getInstance().getLogger().info("[ChatInput] Handling creation input for " + player.getName());
                CreationMenu.handleInput(player, cleanMessage);
            } else if (isInEdit) {
                PremiumAdvancements.getInstance().getLogger().info("[ChatInput] Handling edit input for " + player.getName());
                EditAdvancementMenu.handleInput(player, cleanMessage);
            }
        });
    }
    
    /**
     * Returns null or empty input unchanged; otherwise it removes codes in several regex passes
     * and trims the result. The "&#" hex pass must run before the bare "#" pass: "&#ff0000Hi"
     * becomes "Hi", but in the other order it would leave "&Hi".
     */
    private String stripColorCodes(String message) {
        if (message == null || message.isEmpty()) {
            return message;
        }

        String stripped = ChatColor.stripColor(message);

        // Removes "&" followed by a digit, a-f, k-o or r, so "&aHello &lworld" becomes "Hello
        // world".
        stripped = stripped.replaceAll("&[0-9a-fk-or]", "");

        // Removes any angle-bracket tag such as "<red>", together with anything else the player
        // typed between angle brackets.
        stripped = stripped.replaceAll("<[^>]+>", "");

        stripped = stripped.replaceAll("&#[0-9a-fA-F]{6}", ""); 
        stripped = stripped.replaceAll("#[0-9a-fA-F]{6}", ""); 
        // Removes an optional "&x" followed by six "&" plus hex-digit pairs, as in
        // "&x&F&F&0&0&0&0".
        stripped = stripped.replaceAll("(&x)?(&[0-9a-fA-F]){6}", ""); 
        
        return stripped.trim();
    }
}
