// Stand-in for the server API (org.bukkit.event.player): a player empties a bucket.
package org.bukkit.event.player;

import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;

public class PlayerBucketEmptyEvent extends PlayerBucketEvent {

    public PlayerBucketEmptyEvent(Player who, Material bucket, ItemStack itemStack) {
        super(who, bucket, itemStack);
    }
}
