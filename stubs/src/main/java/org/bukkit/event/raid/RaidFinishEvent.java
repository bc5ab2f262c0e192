// Stand-in for the server API (org.bukkit.event.raid): a raid is won, by the players who fought in it.
package org.bukkit.event.raid;

import java.util.List;

import org.bukkit.entity.Player;
import org.bukkit.event.Event;

public class RaidFinishEvent extends Event {

    private final List<Player> winners;

    public RaidFinishEvent(List<Player> winners) {
        this.winners = winners;
    }

    public List<Player> getWinners() {
        return winners;
    }
}
