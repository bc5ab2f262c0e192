// Stand-in for the server API (org.bukkit.event): the registered handlers of every event, in priority order.
package org.bukkit.event;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.RegisteredListener;

public class HandlerList {

    /** One list for all events: a handler receives every event its parameter type accepts. */
    private static final List<RegisteredListener> HANDLERS = new ArrayList<>();

    public static synchronized void register(RegisteredListener listener) {
        HANDLERS.add(listener);
        // Stable sort: equal priorities keep their registration order.
        HANDLERS.sort(Comparator.comparing(RegisteredListener::getPriority));
    }

    public static synchronized List<RegisteredListener> getRegisteredListeners(Plugin plugin) {
        List<RegisteredListener> out = new ArrayList<>();
        for (RegisteredListener l : HANDLERS) {
            if (l.getPlugin() == plugin) {
                out.add(l);
            }
        }
        return out;
    }

    public static synchronized List<RegisteredListener> snapshot() {
        return new ArrayList<>(HANDLERS);
    }

    public static synchronized void unregisterAll(Plugin plugin) {
        HANDLERS.removeIf(l -> l.getPlugin() == plugin);
    }

    public static synchronized void unregisterAll() {
        HANDLERS.clear();
    }
}
