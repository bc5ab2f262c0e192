// Stand-in for the server API (org.bukkit.event.entity): an entity starts or stops gliding with an elytra.
package org.bukkit.event.entity;

import org.bukkit.entity.LivingEntity;
import org.bukkit.event.Cancellable;

public class EntityToggleGlideEvent extends EntityEvent implements Cancellable {

    private final boolean gliding;

    public EntityToggleGlideEvent(LivingEntity who, boolean gliding) {
        super(who);
        this.gliding = gliding;
    }

    public boolean isGliding() {
        return gliding;
    }
}
