/*
 * Parses /padv subcommands and sends each one through a permission check and argument validation
 * before it reaches a plugin-wide service from PremiumAdvancements.getInstance(). The advancement
 * manager handles id lookups. The grant handler carries out give. The database manager, UI
 * advancement, tracker and trigger listener together undo a take. Menu classes open for gui and
 * stats. Each branch of onCommand returns true, so all usage and error feedback goes out as plugin
 * messages. Help output and first-argument tab suggestions use the same permission nodes as the
 * subcommands they list.
 */
package advancements.ui;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import org.bukkit.Bukkit;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.command.TabCompleter;
import org.bukkit.entity.Player;
import org.bukkit.event.HandlerList;
import org.bukkit.plugin.RegisteredListener;

import skyxnetwork.premiumAdvancements.PremiumAdvancements;

/**
 * Main command handler for Premium Advancements.
 * Implements /padv and related admin commands.
 */
public class AdvancementCommand implements CommandExecutor, TabCompleter {

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        // Messages is fetched once per call and used for every reply below, including the prefix
        // in the hard-coded usage lines.
        Messages messages = PremiumAdvancements.getInstance().getMessages();

        // A bare /padv and /padv help both end here, and the help lines shown depend on the
        // sender's permissions.
        if (args.length == 0 || args[0].equalsIgnoreCase("help")) {
            showHelp(sender, messages);
            return true;
        }

        // Lower-casing makes subcommand matching case-insensitive, so /padv GIVE reaches the give
        // case. Later arguments keep the case they were typed in.
        String subCommand = args[0].toLowerCase();

        switch (subCommand) {
            case "gui":
                // The pattern variable binds player only when the sender is a Player, so the
                // console gets the player-only message and no menu.
                if (!(sender instanceof Player player)) {
                    sender.sendMessage(messages.get("messages.player-only"));
                    return true;
                }

                if (!player.hasPermission("premiumadvancements.admin")) {
                    player.sendMessage(messages.get("messages.no-permission"));
                    return true;
                }

                new AdvancementMenu(player).open();
                return true;

            case "placeholders":
                showPlaceholders(sender);
                return true;

            case "info":
                if (!sender.hasPermission("premiumadvancements.admin")) {
                    sender.sendMessage(messages.get("messages.no-permission"));
                    return true;
                }

                // args[1] is read only after this length check. /padv info with no id would
                // otherwise throw ArrayIndexOutOfBoundsException.
                if (args.length < 2) {
                    sender.sendMessage(messages.getPrefix() + "§cUsage: /padv info <id>");
                    return true;
                }

                AdvancementUiManager manager = PremiumAdvancements.getInstance().getAdvancementManager();
                AdvancementDefinition advancement = manager.getAdvancement(args[1]);

                // The manager's lookup result is null-checked here, so an unknown id is reported
                // back with {id} set to the text as typed.
                if (advancement == null) {
                    sender.sendMessage(messages.format("messages.advancement-not-found", "{id}", args[1]));
                    return true;
                }

                showAdvancementInfo(sender, advancement);
                return true;

            case "reload":
                if (!sender.hasPermission("premiumadvancements.admin")) {
                    sender.sendMessage(messages.get("messages.no-permission"));
                    return true;
                }

                PremiumAdvancements.getInstance().reloadPlugin();
                sender.sendMessage(messages.get("messages.config-reloaded"));
                return true;

            case "give":
                if (!sender.hasPermission("premiumadvancements.give")) {
                    sender.sendMessage(messages.get("messages.no-permission"));
                    return true;
                }

                // Both a player and an advancement are required. /padv give Steve has args.length
                // 2 and stops at the usage line.
                if (args.length < 3) {
                    sender.sendMessage(messages.getPrefix() + "§cUsage: /padv give <player> <advancement>");
                    return true;
                }

                // Bukkit.getPlayer only resolves online players, so an offline name gets
                // player-not-found.
                Player target = Bukkit.getPlayer(args[1]);
                if (target == null) {
                    sender.sendMessage(messages.format("messages.player-not-found", "{player}", args[1]));
                    return true;
                }

                AdvancementUiManager uiManager = PremiumAdvancements.getInstance().getAdvancementManager();
                AdvancementDefinition adv = uiManager.getAdvancement(args[2]);

                if (adv == null) {
                    sender.sendMessage(messages.format("messages.advancement-not-found", "{id}", args[2]));
                    return true;
                }

                // Definitions can exist without a UI advancement. isGranted is only called after
                // this check, so such a definition never causes a NullPointerException.
                if (adv.getUiAdvancement() == null) {
                    sender.sendMessage(messages.get("messages.advancement-not-initialized"));
                    return true;
                }

                // An advancement the target already holds is reported instead of being passed to
                // the grant handler a second time.
                if (adv.getUiAdvancement().isGranted(target)) {
                    sender.sendMessage(messages.format("messages.give-already-completed", "{player}", target.getName(), "{title}", adv.getTitle()));
                    return true;
                }

                // Granting goes through the progress manager's grant handler rather than the UI
                // advancement. Success is then sent to both the sender and the target.
                PremiumAdvancements.getInstance().getProgressManager().getGrantHandler().grant(target, adv);
                sender.sendMessage(messages.format("messages.give-success", "{player}", target.getName(), "{title}", adv.getTitle()));
                target.sendMessage(messages.format("messages.give-notification", "{title}", adv.getTitle()));
                return true;

            case "take":
                if (!sender.hasPermission("premiumadvancements.take")) {
                    sender.sendMessage(messages.get("messages.no-permission"));
                    return true;
                }

                if (args.length < 3) {
                    sender.sendMessage(messages.getPrefix() + "§cUsage: /padv take <player> <advancement|all>");
                    return true;
                }

                Player takeTarget = Bukkit.getPlayer(args[1]);
                if (takeTarget == null) {
                    sender.sendMessage(messages.format("messages.player-not-found", "{player}", args[1]));
                    return true;
                }

                AdvancementUiManager takeManager = PremiumAdvancements.getInstance().getAdvancementManager();
                
                // The listener is looked up once before the all/single split. Both branches skip
                // it when the lookup returns null.
                AdvancementTriggerListener triggerListener = findTriggerListener();

                // The word all is matched case-insensitively, so ALL also resets every
                // advancement.
                if (args[2].equalsIgnoreCase("all")) {
                    int takeCount = 0;
                    // Every loaded definition is visited, and those without a UI advancement are
                    // skipped. Only advancements that are granted or have progress above zero are
                    // counted. For example, 3 completed plus 2 partly progressed gives takeCount
                    // 5.
                    for (AdvancementDefinition definition : takeManager.getAdvancements().values()) {
                        if (definition.getUiAdvancement() != null) {
                            boolean wasGranted = definition.getUiAdvancement().isGranted(takeTarget);
                            int progress = definition.getUiAdvancement().getProgression(takeTarget);
                            
                            if (wasGranted || progress > 0) {
                                // Stored progress and the stored grant record are both cleared for
                                // this id before the in-game advancement is revoked. This keeps
                                // the database and the client display matched.
                                PremiumAdvancements.getInstance().getDatabaseManager().resetProgress(takeTarget.getUniqueId(), definition.getId());
                                PremiumAdvancements.getInstance().getDatabaseManager().revokeAdvancement(takeTarget.getUniqueId(), definition.getId());
                                definition.getUiAdvancement().revoke(takeTarget);
                                takeCount++;
                            }
                        }
                    }
                    // resetAll runs once after the loop whatever the count is, so tracked counters
                    // are also cleared for advancements that were not counted.
                    takeManager.getTracker().resetAll(takeTarget);
                    
                    if (triggerListener != null) {
                        triggerListener.resetPlayer(takeTarget.getUniqueId());
                    }

                    // The count sent back is takeCount, which is the number of advancements that
                    // had a grant or progress.
                    sender.sendMessage(messages.format("messages.reset-success", "{count}", String.valueOf(takeCount), "{player}", takeTarget.getName()));
                    takeTarget.sendMessage(messages.get("messages.advancement-reset"));
                } else {
                    AdvancementDefinition takeAdv = takeManager.getAdvancement(args[2]);

                    if (takeAdv == null) {
                        sender.sendMessage(messages.format("messages.advancement-not-found", "{id}", args[2]));
                        return true;
                    }

                    if (takeAdv.getUiAdvancement() == null) {
                        sender.sendMessage(messages.get("messages.advancement-not-initialized"));
                        return true;
                    }

                    // The take is refused only when the advancement is neither granted nor
                    // started. Partial progress with no grant still counts as something to take.
                    if (!takeAdv.getUiAdvancement().isGranted(takeTarget) && takeAdv.getUiAdvancement().getProgression(takeTarget) == 0) {
                        sender.sendMessage(messages.format("messages.player-no-advancement", "{player}", takeTarget.getName()));
                        return true;
                    }

                    // The id typed in args[2] is what the database, tracker and trigger listener
                    // receive for this single take.
                    PremiumAdvancements.getInstance().getDatabaseManager().resetProgress(takeTarget.getUniqueId(), args[2]);
                    PremiumAdvancements.getInstance().getDatabaseManager().revokeAdvancement(takeTarget.getUniqueId(), args[2]);
                    takeAdv.getUiAdvancement().revoke(takeTarget);
                    takeManager.getTracker().reset(takeTarget, args[2]);
                    
                    if (triggerListener != null) {
                        triggerListener.resetAdvancement(takeTarget.getUniqueId(), args[2]);
                    }

                    sender.sendMessage(messages.format("messages.take-success", "{player}", takeTarget.getName(), "{title}", takeAdv.getTitle()));
                    takeTarget.sendMessage(messages.format("messages.take-notification", "{title}", takeAdv.getTitle()));
                }
                return true;

            case "list":
                Player listTarget;
                // Naming a player needs list.others and works from the console. Omitting the name
                // needs a Player sender with the list node.
                if (args.length >= 2) {
                    if (!sender.hasPermission("premiumadvancements.list.others")) {
                        sender.sendMessage(messages.get("messages.no-permission"));
                        return true;
                    }
                    listTarget = Bukkit.getPlayer(args[1]);
                    if (listTarget == null) {
                        sender.sendMessage(messages.format("messages.player-not-found", "{player}", args[1]));
                        return true;
                    }
                } else {
                    if (!(sender instanceof Player)) {
                        sender.sendMessage(messages.get("messages.player-only"));
                        return true;
                    }
                    if (!sender.hasPermission("premiumadvancements.list")) {
                        sender.sendMessage(messages.get("messages.no-permission"));
                        return true;
                    }
                    listTarget = (Player) sender;
                }

                // Completed ids come from the database, not from UI state. An id whose definition
                // is no longer loaded therefore still appears and is marked as removed below.
                List<String> completed = PremiumAdvancements.getInstance().getDatabaseManager().getAdvancements(listTarget.getUniqueId());
                AdvancementUiManager listManager = PremiumAdvancements.getInstance().getAdvancementManager();
                
                // The same fixed string is sent before and after the list so that it frames the
                // entries.
                sender.sendMessage("\u00a78\u00a7m\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500");
                // The header count is the size of the database list, which includes removed ids.
                sender.sendMessage(messages.format("messages.list-header", "{player}", listTarget.getName(), "{count}", String.valueOf(completed.size())));
                
                if (completed.isEmpty()) {
                    sender.sendMessage(messages.format("messages.list-empty", "{player}", listTarget.getName()));
                } else {
                    // Entries keep database order. A known id shows its title followed by the id,
                    // and an unknown id shows only the id.
                    for (String advId : completed) {
                        AdvancementDefinition listAdv = listManager.getAdvancement(advId);
                        if (listAdv != null) {
                            sender.sendMessage(" §a✓ §f" + listAdv.getTitle() + " §7(" + advId + ")");
                        } else {
                            sender.sendMessage(" §a✓ §7" + advId + " §8(removed)");
                        }
                    }
                }
                sender.sendMessage("\u00a78\u00a7m\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500");
                return true;

            case "stats":
                // Stats always needs a Player viewer, even for another player's stats, because the
                // menu opens in the viewer's inventory.
                if (!(sender instanceof Player statsViewer)) {
                    sender.sendMessage(messages.get("messages.player-only"));
                    return true;
                }

                Player statsTarget;
                // With a name the viewer needs stats.others. Without one the viewer needs stats
                // and sees their own data.
                if (args.length >= 2) {
                    if (!statsViewer.hasPermission("premiumadvancements.stats.others")) {
                        statsViewer.sendMessage(messages.get("messages.no-permission"));
                        return true;
                    }
                    statsTarget = Bukkit.getPlayer(args[1]);
                    if (statsTarget == null) {
                        statsViewer.sendMessage(messages.format("messages.player-not-found", "{player}", args[1]));
                        return true;
                    }
                } else {
                    if (!statsViewer.hasPermission("premiumadvancements.stats")) {
                        statsViewer.sendMessage(messages.get("messages.no-permission"));
                        return true;
                    }
                    statsTarget = statsViewer;
                }

                // The menu gets both players: it opens for statsViewer and shows statsTarget's
                // data.
                new StatsMenu(statsViewer, statsTarget).open();
                return true;

            default:
                // An unknown subcommand produces two messages, the first echoing args[0] as typed.
                sender.sendMessage(messages.format("messages.unknown-command", "{command}", args[0]));
                sender.sendMessage(messages.get("messages.unknown-command-help"));
                return true;
        }
    }

    /**
     * Scans the listeners registered under this plugin and returns the first one that is an
     * AdvancementTriggerListener. It returns null when none is registered. Any exception from the
     * scan is logged as a warning and also yields null, so callers must null-check.
     */
    private AdvancementTriggerListener findTriggerListener() {
        try {
            return HandlerList.getRegisteredListeners(PremiumAdvancements.getInstance()).stream()
                .map(RegisteredListener::getListener)
                .filter(l -> l instanceof AdvancementTriggerListener)
                .map(l -> (AdvancementTriggerListener) l)
                .findFirst()
                .orElse(null);
        } catch (Exception e) {
            PremiumAdvancements.getInstance().getLogger().warning("Failed to get AdvancementTriggerListener: " + e.getMessage());
            return null;
        }
    }

    /**
     * Sends fixed text rather than Messages keys, listing the placeholder names with <id> left as
     * a literal marker.
     */
    private void showPlaceholders(CommandSender sender) {
        sender.sendMessage("\u00a78\u00a7m\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500");
        sender.sendMessage("§6§lPremium Advancements §8- §7Placeholders");
        sender.sendMessage("");
        sender.sendMessage("§e%premiumadvancements_completed% §8- §7Total completed advancements");
        sender.sendMessage("§e%premiumadvancements_total% §8- §7Total available advancements");
        sender.sendMessage("§e%premiumadvancements_progress_<id>% §8- §7Progress (e.g. 45/100)");
        sender.sendMessage("§e%premiumadvancements_completed_<id>% §8- §7Completed status (true/false)");
        sender.sendMessage("§e%premiumadvancements_percent% §8- §7Overall completion percentage");
        sender.sendMessage("§e%premiumadvancements_percent_<id>% §8- §7Per-advancement progress %");
        sender.sendMessage("§e%premiumadvancements_latest% §8- §7Latest completed advancement title");
        sender.sendMessage("§e%premiumadvancements_ranking% §8- §7Player rank by completions");
        sender.sendMessage("");
        sender.sendMessage("§7Replace §e<id> §7with an advancement ID");
        sender.sendMessage("§7Use §e/padv info <id> §7or check §e/padv gui §7to find IDs");
        sender.sendMessage("\u00a78\u00a7m\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500");
    }

    /**
     * Required fields are always printed: id, title, description, icon name, trigger and amount.
     * Optional fields and reward flags are printed only when set. The output ends with the three
     * per-id placeholders built from this advancement's id.
     */
    private void showAdvancementInfo(CommandSender sender, AdvancementDefinition advancement) {
        sender.sendMessage("\u00a78\u00a7m\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500");
        sender.sendMessage("§6§lAdvancement Info");
        sender.sendMessage("");
        
        sender.sendMessage("§7ID: §f" + advancement.getId());
        sender.sendMessage("§7Title: §6" + advancement.getTitle());
        sender.sendMessage("§7Description: §f" + advancement.getDescription());
        sender.sendMessage("§7Icon: §f" + advancement.getIcon().name());
        
        sender.sendMessage("§7Trigger: §e" + advancement.getTrigger());
        sender.sendMessage("§7Amount required: §f" + advancement.getAmount());
        
        // Block, item and potion effect appear only when non-null. Block and item print their enum
        // name, and the potion effect prints its toString.
        if (advancement.getBlock() != null) {
            sender.sendMessage("§7Block: §f" + advancement.getBlock().name());
        }
        if (advancement.getItem() != null) {
            sender.sendMessage("§7Item: §f" + advancement.getItem().name());
        }
        if (advancement.getPotionEffectType() != null) {
            sender.sendMessage("§7Potion Effect: §f" + advancement.getPotionEffectType());
        }
        // An amplifier of 0 or less is not shown, so only positive minimums appear.
        if (advancement.getMinimumAmplifier() > 0) {
            sender.sendMessage("§7Min Amplifier: §f" + advancement.getMinimumAmplifier());
        }
        
        if (advancement.hasRewards()) {
            sender.sendMessage("§a✔ Has command rewards");
        }
        // The amount is appended to a literal $ sign.
        if (advancement.hasMoneyReward()) {
            sender.sendMessage("§a✔ Money reward: §f$" + advancement.getMoneyAmount());
        }
        if (advancement.hasRewardItems()) {
            sender.sendMessage("§a✔ Has item rewards");
        }
        if (advancement.hasRewardPermissions()) {
            sender.sendMessage("§a✔ Has permission rewards");
        }
        if (advancement.hasRewardPlayerPoints()) {
            sender.sendMessage("§a✔ PlayerPoints: §f" + advancement.getRewardPlayerPoints());
        }
        if (advancement.hasRewardPools()) {
            sender.sendMessage("§a✔ Has random reward pools");
        }
        if (advancement.isBroadcastEnabled()) {
            sender.sendMessage("§a✔ Broadcast on completion");
        }
        
        // Requirement ids and world names are joined with commas, so [a, b] prints as a, b.
        if (advancement.hasRequirements()) {
            sender.sendMessage("§7Requires: §f" + String.join(", ", advancement.getRequirements()));
        }
        if (advancement.hasWorlds()) {
            sender.sendMessage("§7Worlds: §f" + String.join(", ", advancement.getWorlds()));
        }
        if (advancement.hasPermission()) {
            sender.sendMessage("§7Permission: §f" + advancement.getPermission());
        }
        
        sender.sendMessage("");
        sender.sendMessage("§7Use this ID in placeholders:");
        // Each placeholder is the fixed prefix plus the id. For an id of mine_10 this gives
        // %premiumadvancements_progress_mine_10%.
        sender.sendMessage(" §e%premiumadvancements_progress_" + advancement.getId() + "%");
        sender.sendMessage(" §e%premiumadvancements_completed_" + advancement.getId() + "%");
        sender.sendMessage(" §e%premiumadvancements_percent_" + advancement.getId() + "%");
        sender.sendMessage("\u00a78\u00a7m\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500");
    }

    /**
     * Every help line comes from a Messages key. The admin node unlocks gui, info, reload and
     * placeholders together. Give and take each need their own node, and list and stats are shown
     * when either their own node or its .others node is held.
     */
    private void showHelp(CommandSender sender, Messages messages) {
        sender.sendMessage(messages.get("help.header"));
        sender.sendMessage(messages.get("help.title"));
        sender.sendMessage("");

        boolean isAdmin = sender.hasPermission("premiumadvancements.admin");

        sender.sendMessage(messages.get("help.commands.help"));

        if (isAdmin) {
            sender.sendMessage(messages.get("help.commands.gui"));
            sender.sendMessage(messages.get("help.commands.info"));
            sender.sendMessage(messages.get("help.commands.reload"));
            sender.sendMessage(messages.get("help.commands.placeholders"));
        }

        if (sender.hasPermission("premiumadvancements.give")) {
            sender.sendMessage(messages.get("help.commands.give"));
        }

        if (sender.hasPermission("premiumadvancements.take")) {
            sender.sendMessage(messages.get("help.commands.take"));
        }

        if (sender.hasPermission("premiumadvancements.list") || sender.hasPermission("premiumadvancements.list.others")) {
            sender.sendMessage(messages.get("help.commands.list"));
        }

        if (sender.hasPermission("premiumadvancements.stats") || sender.hasPermission("premiumadvancements.stats.others")) {
            sender.sendMessage(messages.get("help.commands.stats"));
        }

        sender.sendMessage(messages.get("help.footer"));
    }

    /**
     * Builds candidates for the argument being typed, then filters them by its prefix. The
     * player-name cases return early with their own prefix filter.
     */
    @Override
    public List<String> onTabComplete(CommandSender sender, Command command, String alias, String[] args) {
        List<String> completions = new ArrayList<>();

        // First-argument candidates follow the same permission rules as showHelp.
        if (args.length == 1) {
            completions.add("help");
            if (sender.hasPermission("premiumadvancements.admin")) {
                completions.add("gui");
                completions.add("info");
                completions.add("reload");
                completions.add("placeholders");
            }
            if (sender.hasPermission("premiumadvancements.give")) {
                completions.add("give");
            }
            if (sender.hasPermission("premiumadvancements.take")) {
                completions.add("take");
            }
            if (sender.hasPermission("premiumadvancements.list") || sender.hasPermission("premiumadvancements.list.others")) {
                completions.add("list");
            }
            if (sender.hasPermission("premiumadvancements.stats") || sender.hasPermission("premiumadvancements.stats.others")) {
                completions.add("stats");
            }
        } else if (args.length == 2) {
            // Second-argument candidates depend on the subcommand. Any other subcommand leaves the
            // list empty.
            AdvancementUiManager manager = PremiumAdvancements.getInstance().getAdvancementManager();

            switch (args[0].toLowerCase()) {
                case "info":
                    // The candidates for info are the keys of the manager's advancement map.
                    completions.addAll(manager.getAdvancements().keySet());
                    break;
                case "give":
                case "take":
                    // Online player names are filtered by args[1] case-insensitively and returned
                    // directly. Either the give or the take node is enough for both subcommands.
                    if (sender.hasPermission("premiumadvancements.give") || sender.hasPermission("premiumadvancements.take")) {
                        return Bukkit.getOnlinePlayers().stream()
                                .map(Player::getName)
                                .filter(name -> name.toLowerCase().startsWith(args[1].toLowerCase()))
                                .collect(Collectors.toList());
                    }
                    // Without permission the break leaves completions empty, so the final filter
                    // returns an empty list.
                    break;
                case "list":
                case "stats":
                    // Either .others node enables player-name suggestions for both list and stats.
                    if (sender.hasPermission("premiumadvancements.list.others") || sender.hasPermission("premiumadvancements.stats.others")) {
                        return Bukkit.getOnlinePlayers().stream()
                                .map(Player::getName)
                                .filter(name -> name.toLowerCase().startsWith(args[1].toLowerCase()))
                                .collect(Collectors.toList());
                    }
                    break;
            }
        } else if (args.length == 3) {
            // Third-argument candidates exist only for give and take, which expect an advancement
            // id in that position.
            AdvancementUiManager manager = PremiumAdvancements.getInstance().getAdvancementManager();
            
            switch (args[0].toLowerCase()) {
                case "give":
                    completions.addAll(manager.getAdvancements().keySet());
                    break;
                case "take":
                    // take offers all first, followed by every advancement id.
                    completions.add("all");
                    completions.addAll(manager.getAdvancements().keySet());
                    break;
            }
        }

        // The final filter keeps candidates whose lower-cased text starts with the lower-cased
        // last argument. For example, re at the first argument keeps only reload, and an empty
        // argument keeps everything.
        return completions.stream()
                .filter(s -> s.toLowerCase().startsWith(args[args.length - 1].toLowerCase()))
                .collect(Collectors.toList());
    }
}
