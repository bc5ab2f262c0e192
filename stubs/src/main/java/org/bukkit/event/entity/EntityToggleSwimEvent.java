// Stand-in for the server API (org.bukkit.event.entity): an entity starts or stops swimming.
package org.bukkit.event.entity;

import org.bukkit.entity.LivingEntity;
import org.bukkit.event.Cancellable;

public class EntityToggleSwimEvent extends EntityEvent implements Cancellable {

    private final boolean swimming;
    private boolean cancelled;

    public EntityToggleSwimEvent(LivingEntity who, boolean swimming) {
        super(who);
        this.swimming = swimming;
    }

    public boolean isSwimming() {
        return swimming;
    }

    @Override
    public boolean isCancelled() {
        return cancelled;
    }

    @Override
    public void setCancelled(boolean cancel) {
        this.cancelled = cancel;
    }
}
