// Stand-in for UltimateAdvancementAPI's AdvancementFrameType: the advancement frame shapes.
package com.fren_gor.ultimateAdvancementAPI.advancement.display;

public enum AdvancementFrameType {
    TASK, GOAL, CHALLENGE
}
