// Stand-in for the server API (org.bukkit.event.entity): two animals breed; the event's entity is the child.
package org.bukkit.event.entity;

import org.bukkit.entity.LivingEntity;
import org.bukkit.event.Cancellable;

public class EntityBreedEvent extends EntityEvent implements Cancellable {

    private final LivingEntity breeder;

    public EntityBreedEvent(LivingEntity child, LivingEntity breeder) {
        super(child);
        this.breeder = breeder;
    }

    /** Who fed the parents, or null. */
    public LivingEntity getBreeder() {
        return breeder;
    }
}
