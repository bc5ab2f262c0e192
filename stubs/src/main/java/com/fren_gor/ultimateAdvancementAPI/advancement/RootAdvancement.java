// Stand-in for UltimateAdvancementAPI's RootAdvancement: the tab's first advancement.
package com.fren_gor.ultimateAdvancementAPI.advancement;

import com.fren_gor.ultimateAdvancementAPI.AdvancementTab;
import com.fren_gor.ultimateAdvancementAPI.advancement.display.AdvancementDisplay;

public class RootAdvancement extends Advancement {

    // The background texture only matters to a client drawing the tab, so it is not kept.
    public RootAdvancement(AdvancementTab tab, String key, AdvancementDisplay display, String backgroundTexture) {
        super(tab, key, display, 1);
    }
}
