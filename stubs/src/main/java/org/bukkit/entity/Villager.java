// Stand-in for the server API (org.bukkit.entity): a villager and its profession.
package org.bukkit.entity;

import java.util.UUID;

import org.bukkit.Location;
import org.bukkit.inventory.Merchant;

public class Villager extends LivingEntity implements Merchant {

    public enum Profession {
        NONE, ARMORER, BUTCHER, CARTOGRAPHER, CLERIC, FARMER, FISHERMAN, FLETCHER, LEATHERWORKER, LIBRARIAN, MASON,
        NITWIT, SHEPHERD, TOOLSMITH, WEAPONSMITH
    }

    /**
     * Only the profession is kept; unlike the server's villager, this stub has no villager type,
     * level or experience.
     */
    private Profession profession = Profession.NONE;

    public Villager(Location location) {
        super(UUID.randomUUID(), "Villager", location);
    }

    @Override
    public EntityType getType() {
        return EntityType.VILLAGER;
    }

    public Profession getProfession() {
        return profession;
    }

    public void setProfession(Profession profession) {
        this.profession = profession;
    }
}
