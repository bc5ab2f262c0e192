// Stand-in for the server API (org.bukkit): the player statistics the server counts.
package org.bukkit;

public enum Statistic {
    JUMP, CLIMB_ONE_CM
}
