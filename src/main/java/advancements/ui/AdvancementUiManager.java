/*
 * Loads custom advancement definitions from advancements.yml and display settings from
 * adv-gui.yml, and keeps the definitions in memory, indexed by trigger. It builds an
 * UltimateAdvancementAPI tab from them, with a root plus one BaseAdvancement per definition, and
 * writes edits back to the YAML file. The constructor only opens the two files, so
 * reloadAdvancements must run before registerUi has anything to show. registerUi first clears bad
 * connection targets, then orders definitions so parents come before children, builds and
 * registers the nodes, and shows the tab to players. unregisterUi drops the tab so registerUi can
 * run again, while the shared definitions map, the initialized flag and the dirty flag tie these
 * steps together.
 */
package advancements.ui;

import com.fren_gor.ultimateAdvancementAPI.AdvancementTab;
import com.fren_gor.ultimateAdvancementAPI.UltimateAdvancementAPI;
import com.fren_gor.ultimateAdvancementAPI.advancement.Advancement;
import com.fren_gor.ultimateAdvancementAPI.advancement.BaseAdvancement;
import com.fren_gor.ultimateAdvancementAPI.advancement.RootAdvancement;
import com.fren_gor.ultimateAdvancementAPI.advancement.display.AdvancementDisplay;
import com.fren_gor.ultimateAdvancementAPI.advancement.display.AdvancementFrameType;
import com.fren_gor.ultimateAdvancementAPI.database.TeamProgression;
import com.fren_gor.ultimateAdvancementAPI.events.PlayerLoadingCompletedEvent;
import com.fren_gor.ultimateAdvancementAPI.exceptions.UserNotLoadedException;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.Set;
import java.util.function.Consumer;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.Sound;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.plugin.Plugin;

import skyxnetwork.premiumAdvancements.PremiumAdvancements;

/**
 * Manages the UltimateAdvancementAPI UI tab for custom advancements.
 * Supports register / unregister so the advancement tab can be hot-reloaded.
 */
public class AdvancementUiManager {

    private final Plugin plugin;
    private final UltimateAdvancementAPI advancementApi;
    /**
     * Built in the constructor over the same DatabaseManager as progressStore; this class only
     * hands it out through getTracker.
     */
    private final ConditionTracker tracker;
    private final DatabaseManager progressStore;

    /**
     * The tab and root stay null until registerUi succeeds, and unregisterUi sets them back to
     * null; the initialized flag guards both transitions.
     */
    private AdvancementTab tab;
    private RootAdvancement rootAdvancement;
    private boolean initialized = false;

    /**
     * Keyed by advancement id in the YAML key order. getAdvancements returns this same map, so
     * other code that edits it changes what registerUi and saveToFile see.
     */
    private final Map<String, AdvancementDefinition> advancements = new LinkedHashMap<>();
    private FileConfiguration advancementsConfig;
    private File advancementsFile;
    private FileConfiguration guiConfig;
    private File guiFile;
    /**
     * Set by addAdvancement, removeAdvancement and forceSave, and cleared only after a successful
     * write; while it is false, saveToFile leaves the file untouched.
     */
    private boolean dirty = false;

    /** Index: trigger type -> list of advancements that use that trigger */
    private final Map<String, List<AdvancementDefinition>> advancementsByTrigger = new HashMap<>();
    /**
     * An immutable List.of(), so callers cannot add to the shared empty result; for a known
     * trigger the caller gets the index's own list instead.
     */
    private static final List<AdvancementDefinition> EMPTY = List.of();

    /** Rebuild the trigger index. Call after any modification to advancements. */
    public void rebuildIndex() {
        // The index is rebuilt from scratch and is not updated when a definition's trigger changes
        // later, so a stale index persists until this runs again; reloadAdvancements,
        // addAdvancement, removeAdvancement and forceSave call it.
        advancementsByTrigger.clear();
        for (AdvancementDefinition adv : this.advancements.values()) {
            String trigger = adv.getTrigger();
            advancementsByTrigger.computeIfAbsent(trigger, k -> new ArrayList<>()).add(adv);
        }
    }

    /**
     * Get advancements that match a specific trigger type.
     * Returns an empty list if none match.
     */
    public List<AdvancementDefinition> getAdvancementsByTrigger(String trigger) {
        // A plain lookup with no copy; an unknown trigger, or one whose definitions were all
        // removed before a rebuild, yields EMPTY.
        List<AdvancementDefinition> list = advancementsByTrigger.get(trigger);
        return list != null ? list : EMPTY;
    }

    public AdvancementUiManager(Plugin plugin, DatabaseManager progressStore) {
        this.plugin = plugin;
        this.progressStore = progressStore;
        // The API instance is fetched once for this plugin and later used both to create and to
        // unregister the tab under the configured namespace.
        this.advancementApi = UltimateAdvancementAPI.getInstance(plugin);
        this.tracker = new ConditionTracker(progressStore);
        // loadConfigs only opens the files, so the definitions map is empty until
        // reloadAdvancements parses advancementsConfig.
        loadConfigs();
    }

    /**
     * Register the advancement tab and root advancement.
     */
    public void registerUi() {
        // A second call without unregisterUi in between would try to create the same namespace
        // again, so it is refused here.
        if (initialized) {
            plugin.getLogger().warning("Advancement UI already initialized! Skipping...");
            return;
        }

        // An unknown root.icon name throws IllegalArgumentException here and aborts registration
        // before the tab's namespace is taken, so a later registration can still create it.
        Material rootIcon = Material.valueOf(guiConfig.getString("root.icon", "NETHER_STAR"));
        // unregisterUi reads this same key from the same guiConfig object, so it removes exactly
        // the namespace created here.
        String tabNamespace = guiConfig.getString("tab.namespace", "premium_advancements");
        this.tab = advancementApi.createAdvancementTab(tabNamespace);

        String rootTitle = guiConfig.getString("root.title", "Premium Advancements");
        String rootDesc = guiConfig.getString("root.description", "Custom advancements");
        String rootBg = guiConfig.getString("root.background", "textures/block/gold_block.png");

        // The root uses a TASK frame, no toast and no chat announcement, sits at (0, 0), and
        // carries the configured description as a single line.
        AdvancementDisplay rootDisplay = new AdvancementDisplay(
            rootIcon,
            rootTitle,
            AdvancementFrameType.TASK,
            false,
            false,
            0.0f,
            0.0f,
            new String[]{rootDesc}
        );

        this.rootAdvancement = new RootAdvancement(this.tab, "root", rootDisplay, rootBg);

        // This runs before sorting so that self-references, unknown targets and connection cycles
        // are already cleared, and sortByDependency then sees only edges that form chains ending
        // at a definition without a target.
        validateConnections();

        // Parents come first so that, by the time resolveConnection handles a child, the parent's
        // BaseAdvancement already exists and can serve as its parent node.
        List<String> ordered = sortByDependency();
        // This collects ids whose target was reset during this registration, so each id is warned
        // about at most once and the total appears in one summary line.
        Set<String> reportedConnections = new HashSet<>();
        List<BaseAdvancement> created = new ArrayList<>();

        for (String id : ordered) {
            AdvancementDefinition adv = this.advancements.get(id);
            if (adv == null)
                continue;

            Advancement parent = resolveConnection(adv, reportedConnections);
            BaseAdvancement base = buildAdvancement(adv, parent);
            // The node is stored on the definition before the next iteration, because later
            // children look it up through getUiAdvancement when they resolve their parent.
            adv.setUiAdvancement(base);
            created.add(base);
        }

        if (!reportedConnections.isEmpty()) {
            plugin.getLogger().warning("Connection targets reset for " +
                reportedConnections.size() +
                " advancement(s) due to invalid references. These advancements will connect to root.");
        }

        if (created.isEmpty()) {
            // With no definitions, the root is registered on its own with an empty varargs array.
            this.tab.registerAdvancements(this.rootAdvancement, new BaseAdvancement[0]);
        } else {
            BaseAdvancement[] advancementsArray = created.toArray(new BaseAdvancement[0]);

            // Counts from one to five are passed as separate arguments; six or more go through the
            // reflective call below.
            switch (advancementsArray.length) {
                case 1:
                    this.tab.registerAdvancements(this.rootAdvancement, advancementsArray[0]);
                    break;
                case 2:
                    this.tab.registerAdvancements(this.rootAdvancement, advancementsArray[0], advancementsArray[1]);
                    break;
                case 3:
                    this.tab.registerAdvancements(this.rootAdvancement,
                        advancementsArray[0], advancementsArray[1], advancementsArray[2]);
                    break;
                case 4:
                    this.tab.registerAdvancements(this.rootAdvancement,
                        advancementsArray[0], advancementsArray[1], advancementsArray[2], advancementsArray[3]);
                    break;
                case 5:
                    this.tab.registerAdvancements(this.rootAdvancement,
                        advancementsArray[0], advancementsArray[1], advancementsArray[2], advancementsArray[3],
                        advancementsArray[4]);
                    break;
                default:
                    plugin.getLogger().info("Registering " + advancementsArray.length + " advancements using reflection...");
                    try {
                        Object[] allArgs = new Object[advancementsArray.length + 1];
                        allArgs[0] = this.rootAdvancement;
                        System.arraycopy(advancementsArray, 0, allArgs, 1, advancementsArray.length);

                        // getMethod looks up the public registerAdvancements(RootAdvancement,
                        // BaseAdvancement[]) signature; if it is missing, or the call throws, the
                        // catch registers only the root.
                        java.lang.reflect.Method method = AdvancementTab.class.getMethod(
                            "registerAdvancements",
                            RootAdvancement.class,
                            BaseAdvancement[].class
                        );

                        // The whole array is passed as the single varargs argument after the root.
                        method.invoke(this.tab, this.rootAdvancement, advancementsArray);
                        break;
                    } catch (Exception e) {
                        plugin.getLogger().severe("Failed to register advancements via reflection: " + e.getMessage());
                        e.printStackTrace();
                        plugin.getLogger().warning("Fallback: Only registering root advancement. Custom advancements won't be visible!");
                        // The fallback leaves the tab registered with the root alone, so players
                        // still see the tab but none of the custom entries.
                        this.tab.registerAdvancements(this.rootAdvancement, new BaseAdvancement[0]);
                    }
            }
        }

        // The tab is shown first, then the root is granted only when it is not yet granted, so a
        // repeated load or a hot reload does not grant it again.
        Consumer<Player> showTab = player -> {
            this.tab.showTab(player);

            if (!this.rootAdvancement.isGranted(player)) {
                this.rootAdvancement.grant(player);
            }
        };
        // Each player whose advancement data finishes loading after this point gets the tab
        // through this listener, which is registered against this tab.
        this.tab.getEventManager().register(this.tab, PlayerLoadingCompletedEvent.class,
            event -> showTab.accept(event.getPlayer()));
        // Players already loaded (a hot reload) get no loading event again, so they are handled
        // here; one still loading is handled by the event.
        for (Player player : Bukkit.getOnlinePlayers()) {
            try {
                showTab.accept(player);
            } catch (UserNotLoadedException e) {
                // Shown by the loading event.
            }
        }

        // The flag is set only after registration and the per-player setup finish; if
        // Material.valueOf threw earlier, it stays false and registerUi can be retried.
        initialized = true;
        // The count is the size of the definitions map, which equals the number of nodes built,
        // since every ordered id gets one.
        plugin.getLogger().info("Registered " + this.advancements.size() + " custom advancements to the UI");
    }

    /**
     * Safely unregister the advancement tab and all advancements for hot-reload.
     */
    public void unregisterUi() {
        if (!initialized) {
            plugin.getLogger().warning("Advancement UI is not initialized, nothing to unregister.");
            return;
        }

        plugin.getLogger().info("Unregistering advancement UI for hot-reload...");
        String tabNamespace = guiConfig.getString("tab.namespace", "premium_advancements");
        // The tab is removed by namespace through the API rather than through the tab field, which
        // is nulled right after.
        advancementApi.unregisterAdvancementTab(tabNamespace);
        initialized = false;
        rootAdvancement = null;
        tab = null;
        // Clearing every definition's node makes a null from getUiAdvancement mean "not yet built"
        // again, which resolveConnection relies on during the next registerUi.
        for (AdvancementDefinition adv : advancements.values()) {
            adv.setUiAdvancement(null);
        }
        plugin.getLogger().info("Advancement UI unregistered successfully.");
    }

    /**
     * Returns the node this definition hangs under. Without a target, or with a target that points
     * at itself, is unknown, or has no node yet, it returns the root. Each fallback also clears
     * the definition's target, so the next saveToFile writes no connection.target for it. Example:
     * if B targets A and A was built earlier, B gets A's node; if B targets a missing id Z, B gets
     * the root and loses the target.
     */
    private Advancement resolveConnection(AdvancementDefinition adv, Set<String> reported) {
        if (!adv.hasConnectionTarget()) {
            return rootAdvancement;
        }

        String targetId = adv.getConnectionTarget();

        if (targetId.equals(adv.getId())) {
            if (!reported.contains(adv.getId())) {
                plugin.getLogger().warning("Advancement '" + adv.getId() + "' has a self-referencing connection target. " +
                    "Falling back to root.");
                reported.add(adv.getId());
            }
            adv.setConnectionTarget(null);
            return rootAdvancement;
        }

        AdvancementDefinition targetAdv = advancements.get(targetId);

        if (targetAdv == null) {
            if (!reported.contains(adv.getId())) {
                plugin.getLogger().warning("Advancement '" + adv.getId() + "' references unknown connection target '" +
                    targetId + "'. Falling back to root.");
                reported.add(adv.getId());
            }
            adv.setConnectionTarget(null);
            return rootAdvancement;
        }

        // A null node here means the target sits later in the build order than this definition, or
        // it was never built.
        BaseAdvancement targetBase = targetAdv.getUiAdvancement();
        if (targetBase == null) {
            if (!reported.contains(adv.getId())) {
                plugin.getLogger().warning("Advancement '" + adv.getId() + "' references connection target '" +
                    targetId + "' which is not yet created (cycle?). Falling back to root.");
                reported.add(adv.getId());
            }
            adv.setConnectionTarget(null);
            return rootAdvancement;
        }

        return targetBase;
    }

    /**
     * Kahn's topological sort over connection edges from target to child; each definition has at
     * most one target, so each in-degree starts at 0 or 1. Example: A has no target, B targets A
     * and C targets B, giving in-degrees 0, 1, 1; A is polled first, which frees B, and then B
     * frees C, for the order A, B, C.
     */
    private List<String> sortByDependency() {
        Map<String, Integer> indegree = new HashMap<>();
        Map<String, List<String>> graph = new HashMap<>();

        for (String id : this.advancements.keySet()) {
            indegree.put(id, 0);
            graph.put(id, new ArrayList<>());
        }

        for (AdvancementDefinition adv : this.advancements.values()) {
            String targetId;
            // Only edges to an existing, different id count, which mirrors what
            // validateConnections keeps, so a dangling or self target does not hold a definition
            // back.
            if (adv.hasConnectionTarget() && this.advancements.containsKey(targetId = adv.getConnectionTarget()) && !targetId.equals(adv.getId())) {
                graph.get(targetId).add(adv.getId());
                indegree.merge(adv.getId(), 1, Integer::sum);
            }
        }

        Queue<String> queue = new LinkedList<>();
        // The queue is seeded by iterating a HashMap, so definitions without a parent come out in
        // hash order rather than file order; only a parent-before-child order is guaranteed.
        for (Map.Entry<String, Integer> e : indegree.entrySet()) {
            if (e.getValue() == 0) {
                queue.add(e.getKey());
            }
        }

        List<String> order = new ArrayList<>();
        while (!queue.isEmpty()) {
            String id = queue.poll();
            order.add(id);

            for (String child : graph.getOrDefault(id, new ArrayList<>())) {
                indegree.merge(child, -1, Integer::sum);
                if (indegree.get(child) == 0) {
                    queue.add(child);
                }
            }
        }

        // Ids whose in-degree never reached zero, such as both members of a loop where X targets Y
        // and Y targets X, are appended in map order so every definition still gets built.
        for (String id : this.advancements.keySet()) {
            if (!order.contains(id)) {
                order.add(id);
            }
        }

        return order;
    }

    /**
     * Clears targets that point at the definition itself, at a missing id, or into a loop that
     * returns to this definition. Clearing happens during iteration, so later walks see earlier
     * clears. Example: X targets Y and Y targets X, with X first in the map. X's walk goes Y, X,
     * so X's target is cleared. Y's walk then reaches X, which has no target, so it ends and Y
     * keeps its link to X.
     */
    private void validateConnections() {
        for (AdvancementDefinition adv : this.advancements.values()) {
            if (!adv.hasConnectionTarget()) {
                continue;
            }

            String targetId = adv.getConnectionTarget();

            if (targetId.equals(adv.getId())) {
                plugin.getLogger().warning("Circular connection detected for advancement '" +
                    adv.getId() + "' (self-reference). Connection cleared.");
                adv.setConnectionTarget(null);
                continue;
            }

            if (!this.advancements.containsKey(targetId)) {
                plugin.getLogger().warning("Connection target '" + targetId +
                    "' for advancement '" + adv.getId() + "' does not exist. Connection cleared.");
                adv.setConnectionTarget(null);
                continue;
            }

            Set<String> visited = new HashSet<>();
            String currentId = targetId;

            // The walk ends at a definition without a target (currentId becomes null) or at an id
            // not in the map.
            while (currentId != null && this.advancements.containsKey(currentId)) {
                if (currentId.equals(adv.getId())) {
                    plugin.getLogger().warning("Circular connection detected for advancement '" +
                        adv.getId() + "' -> '" + targetId + "'. Connection cleared.");
                    adv.setConnectionTarget(null);
                    break;
                }

                // A loop that does not pass through this definition, such as A to B, B to C, C to
                // B, stops the walk here. A keeps its target, and the B–C loop is cleared when B
                // or C is checked.
                if (visited.contains(currentId)) {
                    break;
                }

                visited.add(currentId);
                AdvancementDefinition currentAdv = this.advancements.get(currentId);
                currentId = currentAdv != null && currentAdv.hasConnectionTarget() ? currentAdv.getConnectionTarget() : null;
            }
        }
    }

    private BaseAdvancement buildAdvancement(AdvancementDefinition adv, Advancement parent) {
        float iconX = adv.getX();
        float iconY = adv.getY();

        AdvancementFrameType frame;
        try {
            // valueOf is case-sensitive, so the frame name must match the enum constant exactly;
            // any other value logs a warning and falls back to TASK.
            frame = AdvancementFrameType.valueOf(adv.getFrame());
        } catch (IllegalArgumentException e) {
            plugin.getLogger().warning("Invalid frame type '" + adv.getFrame() +
                "' for advancement '" + adv.getId() + "'. Using TASK.");
            frame = AdvancementFrameType.TASK;
        }

        boolean toast = adv.isShowToast();
        boolean chat = adv.isAnnounceChat();

        ItemStack iconItem = new ItemStack(adv.getIcon());

        if (adv.hasIconCustomModelData()) {
            // For materials that have no item meta, such as AIR, Bukkit returns null here and the
            // custom model data is skipped.
            ItemMeta meta = iconItem.getItemMeta();
            if (meta != null) {
                meta.setCustomModelData(adv.getIconCustomModelData());
                iconItem.setItemMeta(meta);
            }
        }

        AdvancementDisplay display = new AdvancementDisplay(
            iconItem,
            adv.getTitle(),
            frame,
            toast,
            chat,
            iconX,
            iconY,
            new String[]{ adv.getDescription() }
        );

        // The amount becomes the API's progression goal, so the node completes once progress
        // reaches this number.
        int goal = adv.getAmount();

        // Only a hidden definition that also has requirements gets the visibility override; a
        // hidden one without requirements is built as a plain, always-visible node.
        if (adv.isHidden() && adv.hasRequirements()) {
            return new BaseAdvancement(adv.getId(), display, parent, goal) {
                public boolean isVisible(Player player) {
                    // Visible once the player already holds this advancement in the database, or
                    // holds every listed requirement. Example: with requires [a, b], a player
                    // holding only a cannot see it, and after earning b the player can.
                    return isUnlockedFor(player.getUniqueId());
                }

                public boolean isVisible(TeamProgression team) {
                    java.util.UUID member = team.getAMember();
                    // A team is judged by one member returned by getAMember; with no member, the
                    // node stays hidden.
                    return member != null && isUnlockedFor(member);
                }

                private boolean isUnlockedFor(java.util.UUID uuid) {
                    // The database manager is fetched from the plugin singleton on every
                    // visibility check, not from this class's progressStore field.
                    DatabaseManager db = PremiumAdvancements.getInstance().getDatabaseManager();
                    if (db.hasAdvancement(uuid, adv.getId())) return true;
                    for (String req : adv.getRequirements()) {
                        if (!db.hasAdvancement(uuid, req)) return false;
                    }
                    return true;
                }
            };
        }

        return new BaseAdvancement(adv.getId(), display, parent, goal);
    }

    private void loadConfigs() {
        this.advancementsFile = new File(plugin.getDataFolder(), "advancements.yml");
        if (!this.advancementsFile.exists()) {
            // saveResource copies the bundled default only when the file is absent; with replace
            // set to false, an existing file is never overwritten.
            plugin.saveResource("advancements.yml", false);
        }

        // loadConfiguration logs read or parse problems and returns an empty configuration instead
        // of throwing, in which case reloadAdvancements finds no advancements section.
        this.advancementsConfig = YamlConfiguration.loadConfiguration(this.advancementsFile);

        this.guiFile = new File(plugin.getDataFolder(), "adv-gui.yml");
        if (!this.guiFile.exists()) {
            plugin.saveResource("adv-gui.yml", false);
        }

        this.guiConfig = YamlConfiguration.loadConfiguration(this.guiFile);
    }

    /**
     * Re-parses the advancementsConfig object opened in loadConfigs, which saveToFile also writes
     * into, so in-memory saves are seen without reading the file again.
     */
    public void reloadAdvancements() {
        // Existing UI nodes are kept by id and reattached to the fresh definitions, so while a tab
        // is registered each reloaded definition with the same key still points at its node.
        Map<String, BaseAdvancement> uiMap = new HashMap<>();
        for (Map.Entry<String, AdvancementDefinition> entry : this.advancements.entrySet()) {
            if (entry.getValue().getUiAdvancement() != null) {
                uiMap.put(entry.getKey(), entry.getValue().getUiAdvancement());
            }
        }

        this.advancements.clear();

        if (!this.advancementsConfig.isConfigurationSection("advancements")) {
            plugin.getLogger().warning("No 'advancements' section found in advancements.yml");
            // When the section is absent, the method returns with the definitions map empty.
            return;
        }

        org.bukkit.configuration.ConfigurationSection advSection = this.advancementsConfig.getConfigurationSection("advancements");
        if (advSection == null)
            return;

        int loaded = 0;
        int skipped = 0;

        for (String key : advSection.getKeys(false)) {
            String path = "advancements." + key;

            // The limit is checked against the count of entries already loaded, before parsing.
            // Entries that fail to parse do not count, and once the limit is reached every
            // remaining key is skipped and tallied.
            if (!TrialLimiter.isWithinLimit(loaded)) {
                skipped++;
                plugin.getLogger().warning("⚠ TRIAL LIMIT: Skipping advancement '" + key + "'");
                continue;
            }

            try {
                AdvancementDefinition adv = readAdvancement(key, path);
                // A null means required fields were missing; such an entry is neither loaded nor
                // counted as skipped.
                if (adv != null) {
                    BaseAdvancement existing = uiMap.get(key);
                    if (existing != null) {
                        adv.setUiAdvancement(existing);
                    }
                    this.advancements.put(key, adv);
                    loaded++;
                }
            } catch (Exception e) {
                plugin.getLogger().severe("Failed to load advancement '" + key + "': " + e.getMessage());
                e.printStackTrace();
            }
        }

        if (skipped > 0) {
            plugin.getLogger().warning("Skipped " + skipped + " advancements (trial limit)");
        }

        // The index is rebuilt only after the map is fully populated, and cycle clearing then
        // works on the final set of definitions.
        rebuildIndex();
        checkRequirementCycles();

        plugin.getLogger().info("Loaded " + loaded + " advancements from file");
    }

    /**
     * Runs a fresh depth-first search from each definition that has requirements, and clears the
     * list of any definition from which a requirement cycle is reachable. Clearing in map order
     * breaks the cycle for later searches. Example: A requires B, B requires A, A first. A's
     * search goes A, B, A, so A is cleared. B's search then reaches A with no requirements, so B
     * keeps [A].
     */
    private void checkRequirementCycles() {
        for (AdvancementDefinition adv : this.advancements.values()) {
            if (!adv.hasRequirements()) {
                continue;
            }
            Set<String> visited = new HashSet<>();
            Set<String> stack = new HashSet<>();
            if (hasRequirementCycle(adv.getId(), visited, stack)) {
                plugin.getLogger().warning("Circular dependency detected for advancement '" +
                    adv.getId() + "'. Requirements cleared.");
                adv.setRequirements(new ArrayList<>());
            }
        }
    }

    /**
     * stack holds the ids on the current path and visited holds ids already explored in this
     * search, so meeting an id on the path means a cycle. Requirement ids not in the map are
     * treated as leaves.
     */
    private boolean hasRequirementCycle(String id, Set<String> visited, Set<String> stack) {
        if (stack.contains(id)) {
            return true;
        }
        if (visited.contains(id)) {
            return false;
        }
        visited.add(id);
        stack.add(id);
        AdvancementDefinition adv = this.advancements.get(id);
        if (adv != null && adv.hasRequirements()) {
            for (String req : adv.getRequirements()) {
                if (hasRequirementCycle(req, visited, stack)) {
                    return true;
                }
            }
        }
        stack.remove(id);
        return false;
    }

    /**
     * Reads a material list from config at {@code path} (supports both
     * single-material string and list form) and passes each resolved
     * {@link Material} to {@code setter}.
     */
    private void loadMaterials(FileConfiguration cfg, String path, String advId,
            Consumer<Material> setter) {
        // A missing key leaves the setter uncalled, so the definition keeps whatever it already
        // had.
        if (!cfg.contains(path)) return;

        // getStringList yields an empty list when the value is a single string, so the scalar
        // branch handles forms like block: STONE, while a list handles block: [STONE, DIRT].
        List<String> list = cfg.getStringList(path);
        if (!list.isEmpty()) {
            for (String s : list) {
                try {
                    // Names are uppercased before valueOf, so stone and STONE both resolve; an
                    // unknown name logs a warning and only that entry is dropped.
                    setter.accept(Material.valueOf(s.toUpperCase()));
                } catch (IllegalArgumentException e) {
                    plugin.getLogger().warning("Invalid material '" + s + "' at " + path + " for advancement '" + advId + "'");
                }
            }
        } else {
            String s = cfg.getString(path);
            if (s != null) {
                try {
                    setter.accept(Material.valueOf(s.toUpperCase()));
                } catch (IllegalArgumentException e) {
                    plugin.getLogger().warning("Invalid material '" + s + "' at " + path + " for advancement '" + advId + "'");
                }
            }
        }
    }

    private AdvancementDefinition readAdvancement(String key, String path) {
        String title = this.advancementsConfig.getString(path + ".title");
        String desc = this.advancementsConfig.getString(path + ".description");
        String iconStr = this.advancementsConfig.getString(path + ".icon");
        String trigger = this.advancementsConfig.getString(path + ".trigger");

        // All four keys are required; one missing key makes the caller skip the whole entry.
        if (title == null || desc == null || iconStr == null || trigger == null) {
            plugin.getLogger().warning("Advancement '" + key + "' has missing required fields. Skipping.");
            return null;
        }

        // Backward-compat: CHOP_TREE is now migrated to BREAK_BLOCK
        boolean needsMigration = "CHOP_TREE".equalsIgnoreCase(trigger);
        if (needsMigration) {
            trigger = "BREAK_BLOCK";
        }

        Material icon;
        try {
            // Unlike block and item names, the icon name is not uppercased, so it must match the
            // Material constant exactly or it falls back to STONE.
            icon = Material.valueOf(iconStr);
        } catch (IllegalArgumentException e) {
            plugin.getLogger().warning("Invalid icon material '" + iconStr + "' for advancement '" + key + "'. Using STONE.");
            icon = Material.STONE;
        }

        AdvancementDefinition adv = new AdvancementDefinition(key, title, desc, icon, trigger);

        // Migrate legacy CHOP_TREE advancements: auto-add vanilla log types
        if (needsMigration) {
            // Only migrated entries get this log set; any .block values read below are then added
            // through addBlock.
            adv.setBlocks(Set.of(
                Material.OAK_LOG,
                Material.SPRUCE_LOG,
                Material.BIRCH_LOG,
                Material.JUNGLE_LOG,
                Material.ACACIA_LOG,
                Material.DARK_OAK_LOG,
                Material.MANGROVE_LOG,
                Material.CHERRY_LOG,
                Material.PALE_OAK_LOG
            ));
        }

        if (this.advancementsConfig.contains(path + ".iconCustomModelData"))
            adv.setIconCustomModelData(this.advancementsConfig.getInt(path + ".iconCustomModelData", -1));

        if (this.advancementsConfig.contains(path + ".dimension"))
            adv.setDimension(this.advancementsConfig.getString(path + ".dimension"));

        // Multi-value material triggers
        loadMaterials(this.advancementsConfig, path + ".block", key, adv::addBlock);

        // Item types: "itemType" with "item" as fallback key
        List<String> itemList = this.advancementsConfig.getStringList(path + ".itemType");
        if (itemList.isEmpty()) {
            itemList = this.advancementsConfig.getStringList(path + ".item");
        }
        if (!itemList.isEmpty()) {
            for (String s : itemList) {
                try {
                    adv.addItemType(Material.valueOf(s.toUpperCase()));
                } catch (IllegalArgumentException e) {
                    plugin.getLogger().warning("Invalid item material '" + s + "' for advancement '" + key + "'");
                }
            }
        } else {
            String singleItem = this.advancementsConfig.getString(path + ".itemType");
            if (singleItem == null) {
                singleItem = this.advancementsConfig.getString(path + ".item");
            }
            if (singleItem != null) {
                try {
                    adv.addItemType(Material.valueOf(singleItem.toUpperCase()));
                } catch (IllegalArgumentException e) {
                    plugin.getLogger().warning("Invalid item material for advancement '" + key + "'");
                }
            }
        }

        // Multi-value entity triggers
        List<String> entityList = this.advancementsConfig.getStringList(path + ".entity");
        if (!entityList.isEmpty()) {
            // Entity names are only uppercased here; they are not checked against any entity type
            // list.
            for (String s : entityList) adv.addEntity(s.toUpperCase());
        } else {
            String single = this.advancementsConfig.getString(path + ".entity");
            if (single != null) adv.addEntity(single.toUpperCase());
        }

        // Backward compatibility for breed/tame/kill/shear/milk triggers using itemType materials
        if (Set.of("BREED", "TAME", "KILL", "SHEAR", "MILK").contains(adv.getTrigger())) {
            for (Material m : adv.getItemTypes()) {
                String name = m.name();
                if (name.endsWith("_SPAWN_EGG")) {
                    adv.addEntity(name.replace("_SPAWN_EGG", ""));
                } else {
                    adv.addEntity(name);
                }
            }
        }

        if (this.advancementsConfig.contains(path + ".customModelData"))
            adv.setCustomModelData(this.advancementsConfig.getInt(path + ".customModelData", -1));

        loadMaterials(this.advancementsConfig, path + ".inputItem", key, adv::addInputItem);
        loadMaterials(this.advancementsConfig, path + ".outputItem", key, adv::addOutputItem);

        // Trigger-specific options
        if (this.advancementsConfig.contains(path + ".enchantmentType"))
            adv.setEnchantmentType(this.advancementsConfig.getString(path + ".enchantmentType"));
        if (this.advancementsConfig.contains(path + ".minimumLevel"))
            adv.setMinimumLevel(this.advancementsConfig.getInt(path + ".minimumLevel", 1));
        if (this.advancementsConfig.contains(path + ".dimensionType"))
            adv.setDimensionType(this.advancementsConfig.getString(path + ".dimensionType"));
        if (this.advancementsConfig.contains(path + ".travelMode"))
            adv.setTravelMode(this.advancementsConfig.getString(path + ".travelMode", "TOTAL"));
        if (this.advancementsConfig.contains(path + ".distanceRequired"))
            adv.setDistanceRequired(this.advancementsConfig.getDouble(path + ".distanceRequired", 100.0));
        if (this.advancementsConfig.contains(path + ".villagerProfession"))
            adv.setVillagerProfession(this.advancementsConfig.getString(path + ".villagerProfession"));
        if (this.advancementsConfig.contains(path + ".potionEffectType"))
            adv.setPotionEffectType(this.advancementsConfig.getString(path + ".potionEffectType"));
        if (this.advancementsConfig.contains(path + ".minimumAmplifier"))
            adv.setMinimumAmplifier(this.advancementsConfig.getInt(path + ".minimumAmplifier", 0));
        if (this.advancementsConfig.contains(path + ".deathCause"))
            adv.setDeathCause(this.advancementsConfig.getString(path + ".deathCause"));
        if (this.advancementsConfig.contains(path + ".sheepColor"))
            adv.setSheepColor(this.advancementsConfig.getString(path + ".sheepColor"));
        if (this.advancementsConfig.contains(path + ".bedColor"))
            adv.setBedColor(this.advancementsConfig.getString(path + ".bedColor"));

        // Special case for TRAVEL_DISTANCE
        if (adv.getTrigger().equals("TRAVEL_DISTANCE") && this.advancementsConfig.contains(path + ".amount"))
            adv.setAmount(this.advancementsConfig.getInt(path + ".amount", 100));

        // This applies to every trigger and runs after the TRAVEL_DISTANCE line, so the amount
        // read here is the one kept.
        if (this.advancementsConfig.contains(path + ".amount"))
            adv.setAmount(this.advancementsConfig.getInt(path + ".amount", 1));
        if (this.advancementsConfig.contains(path + ".hasReward"))
            adv.setHasReward(this.advancementsConfig.getBoolean(path + ".hasReward"));
        if (this.advancementsConfig.contains(path + ".rewards"))
            adv.setRewards(this.advancementsConfig.getStringList(path + ".rewards"));

        String displayPath = path + ".display";
        // Without a display section, position, frame and notification flags stay at the
        // definition's starting values. With the section, missing keys default to x and y of 1.0,
        // TASK, toast on, chat off and action bar on.
        if (this.advancementsConfig.isConfigurationSection(displayPath)) {
            adv.setX((float) this.advancementsConfig.getDouble(displayPath + ".x", 1.0));
            adv.setY((float) this.advancementsConfig.getDouble(displayPath + ".y", 1.0));
            adv.setFrame(this.advancementsConfig.getString(displayPath + ".frame", "TASK"));
            adv.setShowToast(this.advancementsConfig.getBoolean(displayPath + ".showToast", true));
            adv.setAnnounceChat(this.advancementsConfig.getBoolean(displayPath + ".announceChat", false));
            adv.setShowActionBar(this.advancementsConfig.getBoolean(displayPath + ".showActionBar", true));
        }

        String soundPath = path + ".sound";
        if (this.advancementsConfig.isConfigurationSection(soundPath)) {
            adv.setSoundEnabled(this.advancementsConfig.getBoolean(soundPath + ".enabled", true));
            try {
                String soundType = this.advancementsConfig.getString(soundPath + ".type", "UI_TOAST_CHALLENGE_COMPLETE");

                // Dots become underscores before the case-sensitive valueOf, so
                // UI.TOAST.CHALLENGE_COMPLETE resolves to UI_TOAST_CHALLENGE_COMPLETE; an unknown
                // name falls back to that default sound.
                soundType = soundType.replace(".", "_");
                adv.setSound(Sound.valueOf(soundType));
            } catch (IllegalArgumentException e) {
                plugin.getLogger().warning("Invalid sound type for advancement '" + key + "'. Using default.");
                adv.setSound(Sound.UI_TOAST_CHALLENGE_COMPLETE);
            }
            adv.setSoundVolume((float) this.advancementsConfig.getDouble(soundPath + ".volume", 1.0));
            adv.setSoundPitch((float) this.advancementsConfig.getDouble(soundPath + ".pitch", 1.0));
        }

        String moneyPath = path + ".money";
        // Money is read only as a section; enabled defaults to false and amount to 0.0 when either
        // key is missing.
        if (this.advancementsConfig.isConfigurationSection(moneyPath)) {
            adv.setMoneyEnabled(this.advancementsConfig.getBoolean(moneyPath + ".enabled", false));
            adv.setMoneyAmount(this.advancementsConfig.getDouble(moneyPath + ".amount", 0.0D));
        }

        if (this.advancementsConfig.isConfigurationSection(path + ".rewards-items")) {
            List<RewardItem> ritems = new ArrayList<>();
            org.bukkit.configuration.ConfigurationSection itemsSection = this.advancementsConfig.getConfigurationSection(path + ".rewards-items");

            for (String itemKey : itemsSection.getKeys(false)) {
                org.bukkit.configuration.ConfigurationSection itemSection = this.advancementsConfig
                    .getConfigurationSection(path + ".rewards-items." + itemKey);
                // Each child section is handed to RewardItem.fromConfig, and a null result drops
                // that item while the rest are kept.
                RewardItem ritem = RewardItem.fromConfig(itemSection);
                if (ritem != null)
                    ritems.add(ritem);
            }
            adv.setRewardItems(ritems);
        }

        if (this.advancementsConfig.contains(path + ".rewards-permissions"))
            adv.setRewardPermissions(this.advancementsConfig.getStringList(path + ".rewards-permissions"));
        if (this.advancementsConfig.contains(path + ".rewards-permission-enabled"))
            adv.setRewardPermissionEnabled(this.advancementsConfig.getBoolean(path + ".rewards-permission-enabled"));
        if (this.advancementsConfig.contains(path + ".rewards-playerpoints")) {
            adv.setRewardPlayerPoints(this.advancementsConfig.getInt(path + ".rewards-playerpoints", 0));
        }

        // Weighted reward pools
        if (this.advancementsConfig.isConfigurationSection(path + ".rewards-pools")) {
            List<RewardPool> pools = new ArrayList<>();
            org.bukkit.configuration.ConfigurationSection poolsSection = this.advancementsConfig
                .getConfigurationSection(path + ".rewards-pools");
            if (poolsSection != null) {
                for (String poolKey : poolsSection.getKeys(false)) {
                    org.bukkit.configuration.ConfigurationSection poolSec = poolsSection.getConfigurationSection(poolKey);
                    if (poolSec == null)
                        continue;
                    // Each child key under rewards-pools becomes the pool's name, and picks
                    // defaults to 1. Entries that are not sections are skipped, both at the pool
                    // level and at the command level.
                    int picks = poolSec.getInt("picks", 1);
                    RewardPool pool = new RewardPool(poolKey, picks);
                    if (poolSec.isConfigurationSection("rewards")) {
                        org.bukkit.configuration.ConfigurationSection rewardsSec = poolSec.getConfigurationSection("rewards");
                        if (rewardsSec != null) {
                            for (String cmdKey : rewardsSec.getKeys(false)) {
                                org.bukkit.configuration.ConfigurationSection cmdSec = rewardsSec.getConfigurationSection(cmdKey);
                                if (cmdSec == null)
                                    continue;
                                String command = cmdSec.getString("command", "");
                                // A command without a weight counts with weight 1. Chance and
                                // delay are set only when their keys exist, which matches
                                // saveToFile writing them only when they differ from 1.0 and 0.
                                int weight = cmdSec.getInt("weight", 1);
                                RewardPool.WeightedCommand wc = new RewardPool.WeightedCommand(command, weight);
                                // Optional chance field (default 1.0)
                                if (cmdSec.contains("chance")) {
                                    wc.setChance(cmdSec.getDouble("chance", 1.0));
                                }
                                // Optional delay field (default 0)
                                if (cmdSec.contains("delay")) {
                                    wc.setDelay(cmdSec.getInt("delay", 0));
                                }
                                pool.getCommands().add(wc);
                            }
                        }
                    }
                    pools.add(pool);
                }
            }
            adv.setRewardPools(pools);
        }

        // Broadcast configuration
        if (this.advancementsConfig.isConfigurationSection(path + ".broadcast")) {
            adv.setBroadcastEnabled(this.advancementsConfig.getBoolean(path + ".broadcast.enabled", false));
            if (this.advancementsConfig.contains(path + ".broadcast.message"))
                adv.setBroadcastMessage(this.advancementsConfig.getString(path + ".broadcast.message"));
        }

        // Connection configuration
        if (this.advancementsConfig.isConfigurationSection(path + ".connection")) {
            String target = this.advancementsConfig.getString(path + ".connection.target");
            // An empty target string is ignored, so the definition keeps no connection and later
            // hangs under the root.
            if (target != null && !target.isEmpty()) {
                adv.setConnectionTarget(target);
            }
        }

        // Requirement configuration
        if (this.advancementsConfig.contains(path + ".requires")) {
            // Like the material keys, requires accepts a list or a single string; an empty string
            // sets nothing.
            List<String> reqs = this.advancementsConfig.getStringList(path + ".requires");
            if (!reqs.isEmpty()) {
                adv.setRequirements(reqs);
            } else {
                String single = this.advancementsConfig.getString(path + ".requires");
                if (single != null && !single.isEmpty()) {
                    adv.setRequirements(List.of(single));
                }
            }
        }

        // Hidden secret advancement flag
        if (this.advancementsConfig.contains(path + ".hidden")) {
            adv.setHidden(this.advancementsConfig.getBoolean(path + ".hidden", false));
        }

        String condPath = path + ".conditions";
        if (this.advancementsConfig.isConfigurationSection(condPath)) {
            if (this.advancementsConfig.contains(condPath + ".worlds"))
                adv.setWorlds(this.advancementsConfig.getStringList(condPath + ".worlds"));
            if (this.advancementsConfig.contains(condPath + ".permission"))
                adv.setPermission(this.advancementsConfig.getString(condPath + ".permission"));
        }

        return adv;
    }

    public void addAdvancement(AdvancementDefinition advancement) {
        // TrialLimiter.canCreate decides whether a new definition is accepted; a refusal leaves
        // both the map and the file unchanged.
        if (!TrialLimiter.canCreate()) {
            plugin.getLogger().warning("Cannot create advancement (limit reached)");
            return;
        }
        // An existing id is replaced. The change is written to the file at once, but the tab shows
        // it only after the UI is rebuilt, as the log line says.
        this.advancements.put(advancement.getId(), advancement);
        rebuildIndex();
        this.dirty = true;
        this.saveToFile();
        plugin.getLogger().info("\u001B[33m  → Advancement '" + advancement.getTitle() + "' saved to file\u001B[0m");
        plugin.getLogger().info("\u001B[33m  → Run /padv reload to see it in-game\u001B[0m");
    }

    public void removeAdvancement(String id) {
        // The file is rewritten even when the id was not present. Any UI node for the removed
        // definition stays in the tab until the UI is rebuilt.
        this.advancements.remove(id);
        rebuildIndex();
        this.dirty = true;
        this.saveToFile();
        plugin.getLogger().info("\u001B[33m  → Run /padv reload to update the advancement menu\u001B[0m");
    }

    public void saveToFile() {
        // Skipping the write when nothing changed in memory keeps manual edits to advancements.yml
        // on disk. Once a write happens, however, the file is regenerated from memory.
        if (!this.dirty) {
            plugin.getLogger().info("No unsaved changes detected, skipping save to preserve manual edits");
            return;
        }

        try {
            // The current file is copied to advancements.yml.backup before any rewrite, so the
            // catch block can restore the previous contents.
            File backupFile = new File(plugin.getDataFolder(), "advancements.yml.backup");
            if (this.advancementsFile.exists()) {
                java.nio.file.Files.copy(this.advancementsFile.toPath(), backupFile.toPath(),
                    java.nio.file.StandardCopyOption.REPLACE_EXISTING);
            }

            // The whole advancements section is wiped and rebuilt from the map. After a save, any
            // entry not in the map, and any key this method does not write, is gone from the file.
            this.advancementsConfig.set("advancements", null);

            for (AdvancementDefinition advancement : this.advancements.values()) {
                String path = "advancements." + advancement.getId();

                if (advancement.getId() == null || advancement.getId().isEmpty()) {
                    plugin.getLogger().warning("Skipping advancement with null/empty ID");
                    continue;
                }

                if (advancement.getTitle() == null || advancement.getTitle().equals("Undefined")) {
                    plugin.getLogger().warning("Advancement '" + advancement.getId() + "' has no title set, defaulting to 'Undefined'");
                }
                if (advancement.getDescription() == null || advancement.getDescription().equals("Undefined")) {
                    plugin.getLogger().warning("Advancement '" + advancement.getId() + "' has no description set, defaulting to 'Undefined'");
                }
                // A missing icon or trigger is replaced on the definition itself, not just in the
                // file, so the in-memory definition matches what gets saved.
                if (advancement.getIcon() == null) {
                    plugin.getLogger().warning("Advancement '" + advancement.getId() + "' has no icon, defaulting to STONE");
                    advancement.setIcon(Material.STONE);
                }
                if (advancement.getTrigger() == null || advancement.getTrigger().isEmpty()) {
                    plugin.getLogger().warning("Advancement '" + advancement.getId() + "' has no trigger, defaulting to JOIN");
                    advancement.setTrigger("JOIN");
                }

                this.advancementsConfig.set(path + ".title", advancement.getTitle());
                this.advancementsConfig.set(path + ".description", advancement.getDescription());
                this.advancementsConfig.set(path + ".icon", advancement.getIcon().name());
                this.advancementsConfig.set(path + ".trigger", advancement.getTrigger());

                if (advancement.hasIconCustomModelData()) {
                    this.advancementsConfig.set(path + ".iconCustomModelData", advancement.getIconCustomModelData());
                }
                if (advancement.hasDimension()) {
                    this.advancementsConfig.set(path + ".dimension", advancement.getDimension());
                }
                if (advancement.hasBlocks()) {
                    // One material is written as a single string and several as a list.
                    // loadMaterials and readAdvancement accept both forms, so a save followed by a
                    // load round-trips.
                    if (advancement.getBlocks().size() == 1) {
                        this.advancementsConfig.set(path + ".block", advancement.getBlocks().iterator().next().name());
                    } else {
                        List<String> list = new ArrayList<>();
                        for (Material m : advancement.getBlocks()) list.add(m.name());
                        this.advancementsConfig.set(path + ".block", list);
                    }
                }
                if (advancement.hasItemTypes()) {
                    if (advancement.getItemTypes().size() == 1) {
                        this.advancementsConfig.set(path + ".itemType", advancement.getItemTypes().iterator().next().name());
                    } else {
                        List<String> list = new ArrayList<>();
                        for (Material m : advancement.getItemTypes()) list.add(m.name());
                        this.advancementsConfig.set(path + ".itemType", list);
                    }
                }
                if (advancement.hasEntities()) {
                    if (advancement.getEntities().size() == 1) {
                        this.advancementsConfig.set(path + ".entity", advancement.getEntities().iterator().next());
                    } else {
                        this.advancementsConfig.set(path + ".entity", new ArrayList<>(advancement.getEntities()));
                    }
                }
                if (advancement.hasCustomModelData()) {
                    this.advancementsConfig.set(path + ".customModelData", advancement.getCustomModelData());
                }

                if (advancement.hasInputItems()) {
                    if (advancement.getInputItems().size() == 1) {
                        this.advancementsConfig.set(path + ".inputItem", advancement.getInputItems().iterator().next().name());
                    } else {
                        List<String> list = new ArrayList<>();
                        for (Material m : advancement.getInputItems()) list.add(m.name());
                        this.advancementsConfig.set(path + ".inputItem", list);
                    }
                }
                if (advancement.hasOutputItems()) {
                    if (advancement.getOutputItems().size() == 1) {
                        this.advancementsConfig.set(path + ".outputItem", advancement.getOutputItems().iterator().next().name());
                    } else {
                        List<String> list = new ArrayList<>();
                        for (Material m : advancement.getOutputItems()) list.add(m.name());
                        this.advancementsConfig.set(path + ".outputItem", list);
                    }
                }
                if (advancement.getEnchantmentType() != null) {
                    this.advancementsConfig.set(path + ".enchantmentType", advancement.getEnchantmentType());
                }
                // Numeric options are written only when positive and string options only when
                // non-null, mirroring readAdvancement, which sets a value only when its key is
                // present.
                if (advancement.getMinimumLevel() > 0) {
                    this.advancementsConfig.set(path + ".minimumLevel", advancement.getMinimumLevel());
                }
                if (advancement.getDimensionType() != null) {
                    this.advancementsConfig.set(path + ".dimensionType", advancement.getDimensionType());
                }
                if (advancement.getTravelMode() != null) {
                    this.advancementsConfig.set(path + ".travelMode", advancement.getTravelMode());
                }
                if (advancement.getDistanceRequired() > 0.0D) {
                    this.advancementsConfig.set(path + ".distanceRequired", advancement.getDistanceRequired());
                }
                if (advancement.getVillagerProfession() != null) {
                    this.advancementsConfig.set(path + ".villagerProfession", advancement.getVillagerProfession());
                }
                if (advancement.getPotionEffectType() != null) {
                    this.advancementsConfig.set(path + ".potionEffectType", advancement.getPotionEffectType());
                }
                if (advancement.getMinimumAmplifier() > 0) {
                    this.advancementsConfig.set(path + ".minimumAmplifier", advancement.getMinimumAmplifier());
                }
                if (advancement.hasDeathCause()) {
                    this.advancementsConfig.set(path + ".deathCause", advancement.getDeathCause());
                }
                if (advancement.hasSheepColor()) {
                    this.advancementsConfig.set(path + ".sheepColor", advancement.getSheepColor());
                }
                if (advancement.hasBedColor()) {
                    this.advancementsConfig.set(path + ".bedColor", advancement.getBedColor());
                }

                if (advancement.getTrigger().equals("TRAVEL_DISTANCE")) {
                    this.advancementsConfig.set(path + ".amount", advancement.getAmount());
                }

                // An amount of 1 or less is written only for TRAVEL_DISTANCE. Otherwise the key is
                // absent and loading leaves the amount as AdvancementDefinition starts it.
                if (advancement.getAmount() > 1) {
                    this.advancementsConfig.set(path + ".amount", advancement.getAmount());
                }
                // hasReward, and the display, sound and money blocks below, are written for every
                // entry. After a save, readAdvancement therefore always finds these sections.
                this.advancementsConfig.set(path + ".hasReward", advancement.hasReward());
                if (!advancement.getRewards().isEmpty()) {
                    this.advancementsConfig.set(path + ".rewards", advancement.getRewards());
                }

                String displayPath = path + ".display";
                this.advancementsConfig.set(displayPath + ".x", advancement.getX());
                this.advancementsConfig.set(displayPath + ".y", advancement.getY());
                this.advancementsConfig.set(displayPath + ".frame", advancement.getFrame());
                this.advancementsConfig.set(displayPath + ".showToast", advancement.isShowToast());
                this.advancementsConfig.set(displayPath + ".announceChat", advancement.isAnnounceChat());
                this.advancementsConfig.set(displayPath + ".showActionBar", advancement.isShowActionBar());

                String soundPath = path + ".sound";
                this.advancementsConfig.set(soundPath + ".enabled", advancement.isSoundEnabled());
                this.advancementsConfig.set(soundPath + ".type", advancement.getSound().name());
                this.advancementsConfig.set(soundPath + ".volume", advancement.getSoundVolume());
                this.advancementsConfig.set(soundPath + ".pitch", advancement.getSoundPitch());

                String moneyPath = path + ".money";
                this.advancementsConfig.set(moneyPath + ".enabled", advancement.isMoneyEnabled());
                this.advancementsConfig.set(moneyPath + ".amount", advancement.getMoneyAmount());

                if (advancement.hasRewardItems()) {
                    // Reward items are stored under keys 0, 1, 2 and so on. readAdvancement
                    // iterates those keys in order, so the item order is preserved.
                    int idx = 0;
                    for (RewardItem item : advancement.getRewardItems()) {
                        String itemPath = path + ".rewards-items." + idx;
                        this.advancementsConfig.set(itemPath + ".material", item.getMaterial().name());
                        this.advancementsConfig.set(itemPath + ".amount", item.getAmount());
                        if (item.getName() != null)
                            this.advancementsConfig.set(itemPath + ".name", item.getName());
                        if (item.getLore() != null && !item.getLore().isEmpty())
                            this.advancementsConfig.set(itemPath + ".lore", item.getLore());
                        if (item.getEnchantments() != null && !item.getEnchantments().isEmpty()) {
                            for (Map.Entry<String, Integer> ench : item.getEnchantments().entrySet()) {
                                this.advancementsConfig.set(itemPath + ".enchantments." + ench.getKey(), ench.getValue());
                            }
                        }
                        if (item.hasCustomModelData()) {
                            this.advancementsConfig.set(itemPath + ".customModelData", item.getCustomModelData());
                        }
                        idx++;
                    }
                }
                if (advancement.hasRewardPermissions()) {
                    this.advancementsConfig.set(path + ".rewards-permissions", advancement.getRewardPermissions());
                }
                if (advancement.isRewardPermissionEnabled()) {
                    this.advancementsConfig.set(path + ".rewards-permission-enabled", true);
                }
                if (advancement.hasRewardPlayerPoints()) {
                    this.advancementsConfig.set(path + ".rewards-playerpoints", advancement.getRewardPlayerPoints());
                }

                if (advancement.hasRewardPools()) {
                    for (RewardPool pool : advancement.getRewardPools()) {
                        String poolPath = path + ".rewards-pools." + pool.getName();
                        this.advancementsConfig.set(poolPath + ".picks", pool.getPicks());
                        int cidx = 0;
                        for (RewardPool.WeightedCommand cmd : pool.getCommands()) {
                            String cmdPath = poolPath + ".rewards." + cidx;
                            this.advancementsConfig.set(cmdPath + ".command", cmd.getCommand());
                            this.advancementsConfig.set(cmdPath + ".weight", cmd.getWeight());
                            // Chance is written only below 1.0 and delay only above 0. Example: a
                            // chance of 0.25 is saved, while 1.0 is omitted and on load leaves
                            // WeightedCommand's own starting value.
                            if (cmd.getChance() < 1.0) {
                                this.advancementsConfig.set(cmdPath + ".chance", cmd.getChance());
                            }
                            if (cmd.getDelay() > 0) {
                                this.advancementsConfig.set(cmdPath + ".delay", cmd.getDelay());
                            }
                            cidx++;
                        }
                    }
                }
                if (advancement.isBroadcastEnabled()) {
                    this.advancementsConfig.set(path + ".broadcast.enabled", true);
                    this.advancementsConfig.set(path + ".broadcast.message", advancement.getBroadcastMessage());
                }
                if (advancement.hasConnectionTarget()) {
                    this.advancementsConfig.set(path + ".connection.target", advancement.getConnectionTarget());
                }
                if (advancement.hasRequirements()) {
                    // A single requirement is written as a plain string and several as a list;
                    // readAdvancement accepts both forms.
                    if (advancement.getRequirements().size() == 1) {
                        this.advancementsConfig.set(path + ".requires", advancement.getRequirements().get(0));
                    } else {
                        this.advancementsConfig.set(path + ".requires", advancement.getRequirements());
                    }
                }
                if (advancement.isHidden()) {
                    this.advancementsConfig.set(path + ".hidden", true);
                }
                String condPath = path + ".conditions";
                if (advancement.hasWorlds() || advancement.hasPermission()) {
                    if (advancement.hasWorlds()) {
                        this.advancementsConfig.set(condPath + ".worlds", advancement.getWorlds());
                    }
                    if (advancement.hasPermission()) {
                        this.advancementsConfig.set(condPath + ".permission", advancement.getPermission());
                    }
                }
            }

            // dirty is cleared only after save returns, so a failed write leaves it set and the
            // next saveToFile tries again.
            this.advancementsConfig.save(this.advancementsFile);
            this.dirty = false;
            plugin.getLogger().info("Saved " + this.advancements.size() + " advancements to file");
        } catch (IOException e) {
            plugin.getLogger().severe("Failed to save advancements.yml: " + e.getMessage());
            e.printStackTrace();

            File backupFile = new File(plugin.getDataFolder(), "advancements.yml.backup");
            if (backupFile.exists()) {
                plugin.getLogger().warning("Attempting to restore from backup...");
                try {
                    java.nio.file.Files.copy(backupFile.toPath(), this.advancementsFile.toPath(),
                        java.nio.file.StandardCopyOption.REPLACE_EXISTING);
                    plugin.getLogger().info("Restored from backup successfully");
                } catch (IOException restoreEx) {
                    plugin.getLogger().severe("Failed to restore backup: " + restoreEx.getMessage());
                }
            }
        }
    }

    public void forceSave() {
        // Rebuilding the index and forcing dirty to true makes the save run even without tracked
        // changes. This covers edits made directly through getAdvancements, which sets neither the
        // index nor the flag.
        rebuildIndex();
        boolean oldDirty = this.dirty;
        this.dirty = true;
        this.saveToFile();
        if (!oldDirty) {
            plugin.getLogger().info("Force save completed");
        }
    }

    public Map<String, AdvancementDefinition> getAdvancements() {
        // This returns the live map itself. Changes made through it reach the trigger index only
        // after rebuildIndex, and reach the file only through forceSave.
        return this.advancements;
    }

    public AdvancementDefinition getAdvancement(String id) {
        return this.advancements.get(id);
    }

    public ConditionTracker getTracker() {
        return this.tracker;
    }

    public boolean isInitialized() {
        return this.initialized;
    }

    public AdvancementTab getTab() {
        // This is null before registerUi succeeds and after unregisterUi.
        return this.tab;
    }
}
