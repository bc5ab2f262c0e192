// Stand-in for UltimateAdvancementAPI's BaseAdvancement: an advancement linked to a parent in the same tab.
package com.fren_gor.ultimateAdvancementAPI.advancement;

import com.fren_gor.ultimateAdvancementAPI.advancement.display.AdvancementDisplay;

public class BaseAdvancement extends Advancement {

    private final Advancement parent;

    public BaseAdvancement(String key, AdvancementDisplay display, Advancement parent, int maxProgression) {
        super(parent.getTab(), key, display, maxProgression);
        this.parent = parent;
    }

    public Advancement getParent() {
        return parent;
    }
}
