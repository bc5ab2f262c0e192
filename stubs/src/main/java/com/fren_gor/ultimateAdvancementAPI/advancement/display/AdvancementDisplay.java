// Stand-in for UltimateAdvancementAPI's AdvancementDisplay: how an advancement looks in the tab.
package com.fren_gor.ultimateAdvancementAPI.advancement.display;

import org.bukkit.Material;
import org.bukkit.inventory.ItemStack;

public class AdvancementDisplay {

    // Only the title is read here (the runner's tab lines); icon, frame, toast, chat and position
    // are what a client would draw.
    private final String title;

    public AdvancementDisplay(Material icon, String title, AdvancementFrameType frame, boolean showToast,
                              boolean announceChat, float x, float y, String... description) {
        this.title = title;
    }

    public AdvancementDisplay(ItemStack icon, String title, AdvancementFrameType frame, boolean showToast,
                              boolean announceChat, float x, float y, String... description) {
        this.title = title;
    }

    public String getTitle() {
        return title;
    }
}
