// Stand-in for the server API (org.bukkit.event.player): a player uses a bucket.
package org.bukkit.event.player;

import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.event.Cancellable;
import org.bukkit.inventory.ItemStack;

public abstract class PlayerBucketEvent extends PlayerEvent implements Cancellable {

    private final Material bucket;
    private final ItemStack itemStack;

    public PlayerBucketEvent(Player who, Material bucket, ItemStack itemStack) {
        super(who);
        this.bucket = bucket;
        this.itemStack = itemStack;
    }

    /** The bucket used, e.g. BUCKET when filling and WATER_BUCKET when pouring water out. */
    public Material getBucket() {
        return bucket;
    }

    /** The item in hand afterwards, e.g. WATER_BUCKET after filling. */
    public ItemStack getItemStack() {
        return itemStack;
    }
}
