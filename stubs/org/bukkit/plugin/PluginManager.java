// Stand-in for the Bukkit server API, which cannot be had here; a real server provides this type.
package org.bukkit.plugin;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.LinkedHashMap;
import java.util.Map;

import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.plugin.java.JavaPlugin;

/** Holds the @EventHandler methods of registered listeners and calls those that take an event. */
public class PluginManager {
    private final Map<Method, Listener> handlers = new LinkedHashMap<>();

    public void registerEvents(Listener listener, JavaPlugin plugin) {
        for (Method m : listener.getClass().getMethods()) {
            if (m.isAnnotationPresent(EventHandler.class) && m.getParameterCount() == 1) handlers.put(m, listener);
        }
    }

    public void callEvent(Object event) {
        for (Map.Entry<Method, Listener> h : handlers.entrySet()) {
            if (!h.getKey().getParameterTypes()[0].isInstance(event)) continue;
            try {
                h.getKey().invoke(h.getValue(), event);
            } catch (IllegalAccessException | InvocationTargetException e) {
                throw new IllegalStateException("Event handler failed", e);
            }
        }
    }
}
