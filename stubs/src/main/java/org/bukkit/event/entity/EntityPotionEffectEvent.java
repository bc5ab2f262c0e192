// Stand-in for the server API (org.bukkit.event.entity): a potion effect is added to, changed on or removed from an entity.
package org.bukkit.event.entity;

import org.bukkit.entity.LivingEntity;
import org.bukkit.event.Cancellable;
import org.bukkit.potion.PotionEffect;

public class EntityPotionEffectEvent extends EntityEvent implements Cancellable {

    private final PotionEffect newEffect;

    public EntityPotionEffectEvent(LivingEntity livingEntity, PotionEffect newEffect) {
        super(livingEntity);
        this.newEffect = newEffect;
    }

    /** The effect the entity has afterwards, or null when it was removed. */
    public PotionEffect getNewEffect() {
        return newEffect;
    }
}
