package advancements.ui;

import com.fren_gor.ultimateAdvancementAPI.advancement.BaseAdvancement;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import org.bukkit.Material;
import org.bukkit.Sound;

/**
 * One advancement's definition as read from advancements.yml or built in the creation menu.
 * Accessors are named after the keys that loading and saving use. Defaults are what loading uses
 * for an absent key and what the creation menu shows for a new draft; -1 means no custom model
 * data.
 */
public class AdvancementDefinition {

    private final String id;
    private String title;
    private String description;
    private Material icon;
    private String trigger;

    private int iconCustomModelData = -1;
    private String dimension;
    // Filter sets keep insertion order, so the menu's right click can remove the last one added.
    private final Set<Material> blocks = new LinkedHashSet<>();
    private final Set<Material> itemTypes = new LinkedHashSet<>();
    private final Set<String> entities = new LinkedHashSet<>();
    private final Set<Material> inputItems = new LinkedHashSet<>();
    private final Set<Material> outputItems = new LinkedHashSet<>();
    private int customModelData = -1;

    private String enchantmentType;
    private int minimumLevel;
    private String dimensionType;
    private String travelMode;
    private double distanceRequired;
    private String villagerProfession;
    private String potionEffectType;
    private int minimumAmplifier;
    private String deathCause;
    private String sheepColor;
    private String bedColor;
    private int amount = 1;

    private boolean hasReward;
    private final List<String> rewards = new ArrayList<>();
    private float x = 1.0f;
    private float y = 1.0f;
    private String frame = "TASK";
    private boolean showToast = true;
    private boolean announceChat = false;
    private boolean showActionBar = true;
    private boolean soundEnabled = true;
    private Sound sound = Sound.UI_TOAST_CHALLENGE_COMPLETE;
    private float soundVolume = 1.0f;
    private float soundPitch = 1.0f;
    private boolean moneyEnabled;
    private double moneyAmount;
    private final List<RewardItem> rewardItems = new ArrayList<>();
    private final List<String> rewardPermissions = new ArrayList<>();
    private boolean rewardPermissionEnabled;
    private int rewardPlayerPoints;
    private final List<RewardPool> rewardPools = new ArrayList<>();
    private boolean broadcastEnabled;
    private String broadcastMessage;

    private String connectionTarget;
    private final List<String> requirements = new ArrayList<>();
    private boolean hidden;
    private final List<String> worlds = new ArrayList<>();
    private String permission;
    private BaseAdvancement uiAdvancement;

    public AdvancementDefinition(String id, String title, String description, Material icon, String trigger) {
        this.id = id;
        this.title = title;
        this.description = description;
        this.icon = icon;
        this.trigger = trigger;
    }

    // Replaces the contents of a live collection with a copy of the given values (null clears).
    private static <T> void replace(Collection<T> target, Collection<? extends T> values) {
        target.clear();
        if (values != null) target.addAll(values);
    }

    private static <T> T first(Set<T> set) {
        return set.isEmpty() ? null : set.iterator().next();
    }

    public String getId() { return id; }

    public String getTitle() { return title; }
    public void setTitle(String title) { this.title = title; }

    public String getDescription() { return description; }
    public void setDescription(String description) { this.description = description; }

    public Material getIcon() { return icon; }
    public void setIcon(Material icon) { this.icon = icon; }

    public String getTrigger() { return trigger; }
    public void setTrigger(String trigger) { this.trigger = trigger; }

    public int getIconCustomModelData() { return iconCustomModelData; }
    public void setIconCustomModelData(int value) { this.iconCustomModelData = value; }
    public boolean hasIconCustomModelData() { return iconCustomModelData != -1; }

    public String getDimension() { return dimension; }
    public void setDimension(String dimension) { this.dimension = dimension; }
    public boolean hasDimension() { return dimension != null; }

    public Set<Material> getBlocks() { return blocks; }
    public void setBlocks(Collection<Material> values) { replace(blocks, values); }
    public void addBlock(Material m) { blocks.add(m); }
    public void removeBlock(Material m) { blocks.remove(m); }
    public void clearBlocks() { blocks.clear(); }
    public boolean hasBlocks() { return !blocks.isEmpty(); }
    // The single-value form: the first block, and setting one makes it the whole filter.
    public Material getBlock() { return first(blocks); }
    public void setBlock(Material m) { replace(blocks, m == null ? null : List.of(m)); }

    public Set<Material> getItemTypes() { return itemTypes; }
    public void setItemTypes(Collection<Material> values) { replace(itemTypes, values); }
    public void addItemType(Material m) { itemTypes.add(m); }
    public void removeItemType(Material m) { itemTypes.remove(m); }
    public void clearItemTypes() { itemTypes.clear(); }
    public boolean hasItemTypes() { return !itemTypes.isEmpty(); }
    public Material getItem() { return first(itemTypes); }
    public void setItem(Material m) { replace(itemTypes, m == null ? null : List.of(m)); }

    public Set<String> getEntities() { return entities; }
    public void setEntities(Collection<String> values) { replace(entities, values); }
    public void addEntity(String entity) { entities.add(entity); }
    public void removeEntity(String entity) { entities.remove(entity); }
    public void clearEntities() { entities.clear(); }
    public boolean hasEntities() { return !entities.isEmpty(); }

    public Set<Material> getInputItems() { return inputItems; }
    public void addInputItem(Material m) { inputItems.add(m); }
    public boolean hasInputItems() { return !inputItems.isEmpty(); }

    public Set<Material> getOutputItems() { return outputItems; }
    public void addOutputItem(Material m) { outputItems.add(m); }
    public boolean hasOutputItems() { return !outputItems.isEmpty(); }

    public int getCustomModelData() { return customModelData; }
    public void setCustomModelData(int value) { this.customModelData = value; }
    public boolean hasCustomModelData() { return customModelData != -1; }

    public String getEnchantmentType() { return enchantmentType; }
    public void setEnchantmentType(String value) { this.enchantmentType = value; }

    public int getMinimumLevel() { return minimumLevel; }
    public void setMinimumLevel(int value) { this.minimumLevel = value; }

    public String getDimensionType() { return dimensionType; }
    public void setDimensionType(String value) { this.dimensionType = value; }

    public String getTravelMode() { return travelMode; }
    public void setTravelMode(String value) { this.travelMode = value; }

    public double getDistanceRequired() { return distanceRequired; }
    public void setDistanceRequired(double value) { this.distanceRequired = value; }

    public String getVillagerProfession() { return villagerProfession; }
    public void setVillagerProfession(String value) { this.villagerProfession = value; }
    public boolean hasProfession() { return villagerProfession != null; }

    public String getPotionEffectType() { return potionEffectType; }
    public void setPotionEffectType(String value) { this.potionEffectType = value; }
    public boolean hasPotionEffect() { return potionEffectType != null; }

    public int getMinimumAmplifier() { return minimumAmplifier; }
    public void setMinimumAmplifier(int value) { this.minimumAmplifier = value; }

    public String getDeathCause() { return deathCause; }
    public void setDeathCause(String value) { this.deathCause = value; }
    public boolean hasDeathCause() { return deathCause != null; }

    public String getSheepColor() { return sheepColor; }
    public void setSheepColor(String value) { this.sheepColor = value; }
    public boolean hasSheepColor() { return sheepColor != null; }

    public String getBedColor() { return bedColor; }
    public void setBedColor(String value) { this.bedColor = value; }
    public boolean hasBedColor() { return bedColor != null; }

    public int getAmount() { return amount; }
    public void setAmount(int amount) { this.amount = amount; }

    public boolean hasReward() { return hasReward; }
    public void setHasReward(boolean value) { this.hasReward = value; }

    public List<String> getRewards() { return rewards; }
    public void setRewards(List<String> values) { replace(rewards, values); }
    public void addRewardCommand(String command) { rewards.add(command); }
    public boolean hasRewards() { return !rewards.isEmpty(); }

    public float getX() { return x; }
    public void setX(float x) { this.x = x; }

    public float getY() { return y; }
    public void setY(float y) { this.y = y; }

    public String getFrame() { return frame; }
    public void setFrame(String frame) { this.frame = frame; }

    public boolean isShowToast() { return showToast; }
    public void setShowToast(boolean value) { this.showToast = value; }

    public boolean isAnnounceChat() { return announceChat; }
    public void setAnnounceChat(boolean value) { this.announceChat = value; }

    public boolean isShowActionBar() { return showActionBar; }
    public void setShowActionBar(boolean value) { this.showActionBar = value; }

    public boolean isSoundEnabled() { return soundEnabled; }
    public void setSoundEnabled(boolean value) { this.soundEnabled = value; }
    public Sound getSound() { return sound; }
    public void setSound(Sound sound) { this.sound = sound; }
    public float getSoundVolume() { return soundVolume; }
    public void setSoundVolume(float value) { this.soundVolume = value; }
    public float getSoundPitch() { return soundPitch; }
    public void setSoundPitch(float value) { this.soundPitch = value; }

    public boolean isMoneyEnabled() { return moneyEnabled; }
    public void setMoneyEnabled(boolean value) { this.moneyEnabled = value; }
    public double getMoneyAmount() { return moneyAmount; }
    public void setMoneyAmount(double value) { this.moneyAmount = value; }
    // Money is paid only when switched on and above zero.
    public boolean hasMoneyReward() { return moneyEnabled && moneyAmount > 0; }

    public List<RewardItem> getRewardItems() { return rewardItems; }
    public void setRewardItems(List<RewardItem> values) { replace(rewardItems, values); }
    public boolean hasRewardItems() { return !rewardItems.isEmpty(); }

    public List<String> getRewardPermissions() { return rewardPermissions; }
    public void setRewardPermissions(List<String> values) { replace(rewardPermissions, values); }
    public boolean hasRewardPermissions() { return !rewardPermissions.isEmpty(); }
    public boolean isRewardPermissionEnabled() { return rewardPermissionEnabled; }
    public void setRewardPermissionEnabled(boolean value) { this.rewardPermissionEnabled = value; }

    public int getRewardPlayerPoints() { return rewardPlayerPoints; }
    public void setRewardPlayerPoints(int value) { this.rewardPlayerPoints = value; }
    public boolean hasRewardPlayerPoints() { return rewardPlayerPoints > 0; }

    public List<RewardPool> getRewardPools() { return rewardPools; }
    public void setRewardPools(List<RewardPool> values) { replace(rewardPools, values); }
    public boolean hasRewardPools() { return !rewardPools.isEmpty(); }

    public boolean isBroadcastEnabled() { return broadcastEnabled; }
    public void setBroadcastEnabled(boolean value) { this.broadcastEnabled = value; }
    public String getBroadcastMessage() { return broadcastMessage; }
    public void setBroadcastMessage(String value) { this.broadcastMessage = value; }

    public String getConnectionTarget() { return connectionTarget; }
    public void setConnectionTarget(String value) { this.connectionTarget = value; }
    public boolean hasConnectionTarget() { return connectionTarget != null && !connectionTarget.isEmpty(); }

    public List<String> getRequirements() { return requirements; }
    public void setRequirements(List<String> values) { replace(requirements, values); }
    public boolean hasRequirements() { return !requirements.isEmpty(); }

    public boolean isHidden() { return hidden; }
    public void setHidden(boolean hidden) { this.hidden = hidden; }

    public List<String> getWorlds() { return worlds; }
    public void setWorlds(List<String> values) { replace(worlds, values); }
    public boolean hasWorlds() { return !worlds.isEmpty(); }

    public String getPermission() { return permission; }
    public void setPermission(String permission) { this.permission = permission; }
    public boolean hasPermission() { return permission != null && !permission.isEmpty(); }

    public BaseAdvancement getUiAdvancement() { return uiAdvancement; }
    public void setUiAdvancement(BaseAdvancement value) { this.uiAdvancement = value; }
}
