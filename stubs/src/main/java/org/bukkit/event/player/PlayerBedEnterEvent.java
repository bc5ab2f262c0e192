// Stand-in for the server API (org.bukkit.event.player): a player tries to lie down in a bed.
package org.bukkit.event.player;

import org.bukkit.block.Block;
import org.bukkit.entity.Player;
import org.bukkit.event.Cancellable;

public class PlayerBedEnterEvent extends PlayerEvent implements Cancellable {

    public enum BedEnterResult {
        OK, NOT_POSSIBLE_HERE, NOT_POSSIBLE_NOW, TOO_FAR_AWAY, NOT_SAFE, OTHER_PROBLEM
    }

    private final Block bed;
    /**
     * This is fixed here, whereas Bukkit lets listeners override it through setUseBed.
     */
    private final BedEnterResult bedEnterResult;

    public PlayerBedEnterEvent(Player who, Block bed, BedEnterResult bedEnterResult) {
        super(who);
        this.bed = bed;
        this.bedEnterResult = bedEnterResult;
    }

    public Block getBed() {
        return bed;
    }

    public BedEnterResult getBedEnterResult() {
        return bedEnterResult;
    }
}
