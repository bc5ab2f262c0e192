// Stand-in for the server API (org.bukkit.event.player): a player fills a bucket.
package org.bukkit.event.player;

import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;

public class PlayerBucketFillEvent extends PlayerBucketEvent {

    public PlayerBucketFillEvent(Player who, Material bucket, ItemStack itemStack) {
        super(who, bucket, itemStack);
    }
}
