/*
 * Handles clicks in the plugin's chest menus, which are recognised only by their exact view
 * titles, and cleans up per-player menu state when those menus close. Every click in a recognised
 * menu is cancelled before anything else is checked. The list menu and the stats menu page through
 * advancements here, using per-player page numbers. Clicks in the creation, edit and
 * delete-confirm menus are passed to those menus' static handlers. On close, state is kept while a
 * creation or edit session waits for chat input; otherwise it is cleared two ticks later, and only
 * if the player has no other menu open by then.
 */
package advancements.ui;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.ClickType;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryCloseEvent;
import org.bukkit.event.inventory.InventoryType;

import skyxnetwork.premiumAdvancements.PremiumAdvancements;

public class InventoryClickListener implements Listener {
    /**
     * Page of the advancement list each player is viewing; a missing entry means page 0.
     */
    private static final Map<UUID, Integer> pageIndices = new HashMap<>();

    /**
     * Page of the stats menu each player is viewing; it can also be set from outside through
     * setStatsPageIndex.
     */
    private static final Map<UUID, Integer> statsPageIndices = new HashMap<>();

    @EventHandler
    public void onClick(InventoryClickEvent event) {
        if (!(event.getWhoClicked() instanceof Player)) {
            return;
        }
        Player player = (Player) event.getWhoClicked();
        String title = event.getView().getTitle();
        
        // Titles are compared together with their leading colour code. A menu whose title does not
        // match these strings exactly is ignored here. The edit and stats titles are a fixed
        // prefix followed by a name.
        boolean isAdvancementMenu = title.equals("§8Premium Advancements");
        boolean isCreationMenu = title.equals("§8Create Advancement");
        boolean isEditMenu = title.startsWith("§8Edit: ");
        boolean isDeleteMenu = title.equals("§cConfirm Delete");
        boolean isStatsMenu = title.startsWith("§8Stats: ");
        
        if (!isAdvancementMenu && !isCreationMenu && !isEditMenu && !isDeleteMenu && !isStatsMenu) {
            return;
        }
        
        event.setCancelled(true);
        
        // Raw slots number the top inventory first, from 0, so any slot at or past its size
        // belongs to the player's own inventory. Such clicks are ignored, but they have already
        // been cancelled.
        int slot = event.getRawSlot();
        
        if (slot >= event.getView().getTopInventory().getSize()) {
            return;
        }
        
        // A shift-right click counts both as a right click and as a shift click.
        boolean isRightClick = event.getClick() == ClickType.RIGHT || 
                               event.getClick() == ClickType.SHIFT_RIGHT;
        boolean isShiftClick = event.getClick() == ClickType.SHIFT_LEFT ||
                               event.getClick() == ClickType.SHIFT_RIGHT;
        boolean isMiddleClick = event.getClick() == ClickType.MIDDLE;
        
        if (isAdvancementMenu) {
            UUID playerId = player.getUniqueId();
            int currentPage = pageIndices.getOrDefault(playerId, 0);
            
            // On page 0 the back slot does nothing, though the click stays cancelled.
            if (slot == 45) {
                if (currentPage > 0) {
                    currentPage--;
                    pageIndices.put(playerId, currentPage);
                    new AdvancementMenu(player, currentPage).open();
                }
                return;
            }
            
            if (slot == 53) {
                int totalAdvancements = PremiumAdvancements.getInstance().getAdvancementManager().getAdvancements().size();
                // maxPage = ceil(total / SLOT_COUNT) - 1. If SLOT_COUNT were 45, then 90
                // advancements give pages 0 to 1 and 91 give pages 0 to 2. With no advancements
                // maxPage is -1, so the forward slot never moves.
                int maxPage = (int) Math.ceil((double) totalAdvancements / AdvancementMenu.SLOT_COUNT) - 1;
                
                if (currentPage < maxPage) {
                    currentPage++;
                    pageIndices.put(playerId, currentPage);
                    new AdvancementMenu(player, currentPage).open();
                }
                return;
            }

            if (slot == 49) {
                new CreationMenu(player).open();
                return;
            }
            
            // A null id means the slot holds no advancement, and the click does nothing. A right
            // or shift-right click opens delete confirmation; any other click, including a middle
            // click, opens the edit menu.
            String advancementId = AdvancementMenu.getAdvancementId(playerId, slot);
            if (advancementId != null) {
                AdvancementDefinition advancement = PremiumAdvancements.getInstance().getAdvancementManager().getAdvancement(advancementId);
                if (advancement != null) {
                    if (isRightClick) {
                        new DeleteConfirmMenu(player, advancement).open();
                    } else {
                        new EditAdvancementMenu(player, advancement).open();
                    }
                }
            }
            return;
        }

        if (isStatsMenu) {
            UUID playerId = player.getUniqueId();
            int currentPage = statsPageIndices.getOrDefault(playerId, 0);
            
            if (slot == 45) {
                if (currentPage > 0) {
                    currentPage--;
                    statsPageIndices.put(playerId, currentPage);

                    // The target's name is read from the title after the prefix. If that player is
                    // offline, getPlayerExact returns null and no menu is reopened, although the
                    // stored page has already changed.
                    String targetName = title.substring("§8Stats: ".length());
                    Player target = Bukkit.getPlayerExact(targetName);
                    if (target != null) {
                        new StatsMenu(player, target, currentPage).open();
                    }
                }
                return;
            }
            
            if (slot == 53) {
                int totalAdvancements = PremiumAdvancements.getInstance().getAdvancementManager().getAdvancements().size();
                // Same page-limit formula as the list menu, here with StatsMenu.PAGE_SIZE and the
                // total advancement count.
                int maxPage = (int) Math.ceil((double) totalAdvancements / StatsMenu.PAGE_SIZE) - 1;
                
                if (currentPage < maxPage) {
                    currentPage++;
                    statsPageIndices.put(playerId, currentPage);
                    String targetName = title.substring("§8Stats: ".length());
                    Player target = Bukkit.getPlayerExact(targetName);
                    if (target != null) {
                        new StatsMenu(player, target, currentPage).open();
                    }
                }
                return;
            }
            
            // All other slots in the stats menu do nothing.
            return;
        }
        
        if (isCreationMenu) {
            CreationMenu.handleClick(player, slot, isRightClick, isShiftClick);
        } else if (isEditMenu) {
            EditAdvancementMenu.handleClick(player, slot, isRightClick, isShiftClick, isMiddleClick);
        } else if (isDeleteMenu) {
            DeleteConfirmMenu.handleClick(player, slot);
        }
    }
    
    /**
     * A close event also fires when one menu replaces another, which is why most cleanup waits for
     * a delayed check.
     */
    @EventHandler
    public void onClose(InventoryCloseEvent event) {
        if (!(event.getPlayer() instanceof Player)) {
            return;
        }
        Player player = (Player) event.getPlayer();
        String title = event.getView().getTitle();
        UUID playerId = player.getUniqueId();

        // A menu closed to wait for chat input keeps its session
        boolean inChatMode = (CreationMenu.hasSession(playerId) && 
                             CreationMenu.getInputMode(playerId) != null) ||
                            (EditAdvancementMenu.hasSession(playerId) && 
                             EditAdvancementMenu.getInputMode(playerId) != null);
        
        if (inChatMode) {
            return;
        }
        
        // A pending deletion is dropped as soon as the confirm menu closes, unless the player is
        // waiting for chat input.
        if (title.equals("§cConfirm Delete")) {
            DeleteConfirmMenu.clearPending(playerId);
        }

        boolean isAdvancementMenu = title.equals("§8Premium Advancements");
        boolean isCreationMenu = title.equals("§8Create Advancement");
        boolean isEditMenu = title.startsWith("§8Edit: ");
        boolean isDeleteMenu = title.equals("§cConfirm Delete");
        boolean isStatsMenu = title.startsWith("§8Stats: ");
        
        if (isAdvancementMenu || isCreationMenu || isEditMenu || isDeleteMenu || isStatsMenu) {
            // Checked a little later so that switching to another menu does not discard the state
            Bukkit.getScheduler().runTaskLater(PremiumAdvancements.getInstance(), () -> {
                // After two ticks, a CRAFTING top inventory means the player sees only their own
                // inventory, so no menu replaced the closed one. If another menu opened, all state
                // is kept. Chat mode is checked again because a session may have started input in
                // the meantime.
                if (player.getOpenInventory().getTopInventory().getType() == InventoryType.CRAFTING) {
                    boolean stillInChatMode = (CreationMenu.hasSession(playerId) && 
                                              CreationMenu.getInputMode(playerId) != null) ||
                                             (EditAdvancementMenu.hasSession(playerId) && 
                                              EditAdvancementMenu.getInputMode(playerId) != null);
                    
                    if (!stillInChatMode) {
                        pageIndices.remove(playerId);
                        statsPageIndices.remove(playerId);
                        EditAdvancementMenu.discardSession(playerId);
                        CreationMenu.clearSession(playerId);
                    }
                }
            }, 2L);
        }
    }
    
    /**
     * Returns 0 for players with no stored page.
     */
    public static int getPageIndex(UUID playerId) {
        return pageIndices.getOrDefault(playerId, 0);
    }
    
    public static void setStatsPageIndex(UUID playerId, int pageIndex) {
        statsPageIndices.put(playerId, pageIndex);
    }
    
    public static int getStatsPageIndex(UUID playerId) {
        return statsPageIndices.getOrDefault(playerId, 0);
    }

    /**
     * Removes only the list page; the stats page is left as it is.
     */
    public static void clearPageIndex(UUID playerId) {
        pageIndices.remove(playerId);
    }

    public static void forgetPlayer(UUID playerId) {
        pageIndices.remove(playerId);
    }
}
