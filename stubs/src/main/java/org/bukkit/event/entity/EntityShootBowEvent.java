// Stand-in for the server API (org.bukkit.event.entity): a living entity shoots a bow or crossbow.
package org.bukkit.event.entity;

import org.bukkit.entity.LivingEntity;
import org.bukkit.event.Cancellable;
import org.bukkit.inventory.ItemStack;

public class EntityShootBowEvent extends EntityEvent implements Cancellable {

    private final ItemStack bow;

    public EntityShootBowEvent(LivingEntity shooter, ItemStack bow) {
        super(shooter);
        this.bow = bow;
    }

    public ItemStack getBow() {
        return bow;
    }
}
