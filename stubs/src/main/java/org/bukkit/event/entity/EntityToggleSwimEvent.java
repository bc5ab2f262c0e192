// Stand-in for the server API (org.bukkit.event.entity): an entity starts or stops swimming.
package org.bukkit.event.entity;

import org.bukkit.entity.LivingEntity;
import org.bukkit.event.Cancellable;

public class EntityToggleSwimEvent extends EntityEvent implements Cancellable {

    private final boolean swimming;

    public EntityToggleSwimEvent(LivingEntity who, boolean swimming) {
        super(who);
        this.swimming = swimming;
    }

    public boolean isSwimming() {
        return swimming;
    }
}
