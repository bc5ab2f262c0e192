// Stand-in for UltimateAdvancementAPI's PlayerLoadingCompletedEvent: fired once a joining player's data is loaded.
package com.fren_gor.ultimateAdvancementAPI.events;

import org.bukkit.entity.Player;
import org.bukkit.event.Event;

public class PlayerLoadingCompletedEvent extends Event {

    private final Player player;

    public PlayerLoadingCompletedEvent(Player player) {
        this.player = player;
    }

    public Player getPlayer() {
        return player;
    }
}
