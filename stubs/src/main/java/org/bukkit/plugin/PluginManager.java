// Stand-in for the server API (org.bukkit.plugin): the loaded plug-ins, their permissions and the event bus.
package org.bukkit.plugin;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;

import org.bukkit.Bukkit;
import org.bukkit.event.Event;
import org.bukkit.event.EventHandler;
import org.bukkit.event.HandlerList;
import org.bukkit.event.Listener;
import org.bukkit.permissions.Permission;

public class PluginManager {

    private final Map<String, Plugin> plugins = new LinkedHashMap<>();
    private final Map<String, Permission> permissions = new LinkedHashMap<>();

    /** Host side: adds a loaded plug-in and the permissions its plugin.yml declares. */
    public void addPlugin(Plugin plugin) {
        plugins.put(plugin.getName().toLowerCase(), plugin);
        for (Permission p : plugin.getDescription().getPermissions()) {
            permissions.put(p.getName().toLowerCase(), p);
        }
    }

    public Plugin getPlugin(String name) {
        return plugins.get(name.toLowerCase());
    }

    public Permission getPermission(String name) {
        return permissions.get(name.toLowerCase());
    }

    public List<Permission> getPermissions() {
        return new ArrayList<>(permissions.values());
    }

    /** Registers each @EventHandler method that takes one event. */
    public void registerEvents(Listener listener, Plugin plugin) {
        if (!plugin.isEnabled()) {
            // Real Bukkit throws IllegalPluginAccessException here, not IllegalStateException.
            throw new IllegalStateException("Plugin attempted to register " + listener + " while not enabled");
        }
        Set<Method> methods = new LinkedHashSet<>(List.of(listener.getClass().getMethods()));
        methods.addAll(List.of(listener.getClass().getDeclaredMethods()));
        for (Method m : methods) {
            EventHandler h = m.getAnnotation(EventHandler.class);
            if (h == null || m.getParameterCount() != 1 || !Event.class.isAssignableFrom(m.getParameterTypes()[0])) {
                // Real Bukkit logs an @EventHandler with a bad signature as an error; this stub
                // skips it silently.
                continue;
            }
            HandlerList.register(new RegisteredListener(listener, m, h.priority(), plugin, h.ignoreCancelled()));
        }
    }

    /** Delivers the event to every handler taking its type, in priority order; a handler's error is logged. */
    public void callEvent(Event event) {
        // Unlike real Bukkit, this stub makes no check that the event is fired on the right
        // thread.
        for (RegisteredListener l : HandlerList.snapshot()) {
            if (!l.accepts(event.getClass()) || !l.getPlugin().isEnabled()) {
                continue;
            }
            try {
                l.callEvent(event);
            } catch (Throwable ex) {
                Bukkit.getLogger().log(Level.SEVERE, "Could not pass event " + event.getEventName() + " to "
                        + l.getPlugin().getName() + " v" + l.getPlugin().getDescription().getVersion(), ex);
            }
        }
    }
}
