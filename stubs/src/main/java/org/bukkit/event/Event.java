// Stand-in for the server API (org.bukkit.event): the base of every event.
package org.bukkit.event;

public abstract class Event {

    private static final HandlerList ALL = new HandlerList();

    /** The flag of every Cancellable event, held here once rather than in each event. */
    private boolean cancelled;

    /** The stand-in keeps one handler list for all events (see HandlerList); events may override this as on the server. */
    public HandlerList getHandlers() {
        return ALL;
    }

    public String getEventName() {
        return getClass().getSimpleName();
    }

    public boolean isCancelled() {
        return cancelled;
    }

    public void setCancelled(boolean cancel) {
        this.cancelled = cancel;
    }
}
