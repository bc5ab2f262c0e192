// Stand-in for the PlayerPoints plug-in: hands out the points API.
package org.black_ixx.playerpoints;

import org.bukkit.plugin.java.JavaPlugin;

public class PlayerPoints extends JavaPlugin {

    private static PlayerPoints instance;

    private PlayerPointsAPI api;

    public PlayerPoints() {
    }

    @Override
    public void onEnable() {
        instance = this;
        api = new PlayerPointsAPI(this);
    }

    public static PlayerPoints getInstance() {
        return instance;
    }

    public PlayerPointsAPI getAPI() {
        return api;
    }
}
