// Stand-in for the server API (org.bukkit.event): the base of every event.
package org.bukkit.event;

public abstract class Event {

    private static final HandlerList ALL = new HandlerList();

    /** The stand-in keeps one handler list for all events (see HandlerList); events may override this as on the server. */
    public HandlerList getHandlers() {
        return ALL;
    }

    public String getEventName() {
        return getClass().getSimpleName();
    }
}
