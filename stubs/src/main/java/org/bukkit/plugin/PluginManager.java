// Stand-in for the Paper/Bukkit API: enables plug-ins and runs the event bus.
package org.bukkit.plugin;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.*;
import java.util.concurrent.CopyOnWriteArrayList;
import org.bukkit.Bukkit;
import org.bukkit.event.*;
import org.bukkit.plugin.java.JavaPlugin;
import standin.StandInServer;

/**
 * Event dispatch here skips the thread checks of Bukkit's callEvent, which throws
 * IllegalStateException when a synchronous event is fired off the main thread.
 */
public class PluginManager {
    private record Handler(Plugin plugin, Listener listener, Method method, EventHandler info) {}

    private final StandInServer server;
    private final List<Handler> handlers = new CopyOnWriteArrayList<>();

    public PluginManager(StandInServer server) { this.server = server; }

    /** Registers every @EventHandler method (public, or declared by the listener's class). */
    public void registerEvents(Listener listener, Plugin plugin) {
        // A plug-in that is not enabled may register here, where Bukkit throws
        // IllegalPluginAccessException.
        Set<Method> methods = new LinkedHashSet<>(List.of(listener.getClass().getMethods()));
        methods.addAll(List.of(listener.getClass().getDeclaredMethods()));
        for (Method m : methods) {
            EventHandler info = m.getAnnotation(EventHandler.class);
            // Methods with a bad signature are skipped without the error line Bukkit logs for
            // them.
            if (info == null || m.getParameterCount() != 1 || !Event.class.isAssignableFrom(m.getParameterTypes()[0])) continue;
            m.setAccessible(true);
            handlers.add(new Handler(plugin, listener, m, info));
        }
    }

    /** Runs the handlers LOWEST..MONITOR; a handler of a superclass event also gets its subclasses. */
    public void callEvent(Event event) {
        List<Handler> list = new ArrayList<>(handlers);
        list.sort(Comparator.comparing(h -> h.info().priority()));
        for (Handler h : list) {
            if (!h.method().getParameterTypes()[0].isInstance(event)) continue;
            if (h.info().ignoreCancelled() && event instanceof Cancellable c && c.isCancelled()) continue;
            try {
                h.method().invoke(h.listener(), event);
            } catch (InvocationTargetException | IllegalAccessException e) {
                server.error("Could not pass event " + event.getClass().getSimpleName() + " to " + h.plugin().getName(),
                        e instanceof InvocationTargetException i ? i.getCause() : e);
            }
        }
    }

    /** onEnable; a plug-in whose onEnable throws is printed and disabled. */
    public void enablePlugin(Plugin plugin) {
        plugin.getLogger().info("Enabling " + plugin.getName() + " v" + plugin.getDescription().getVersion());
        try {
            ((JavaPlugin) plugin).setEnabled(true);
        } catch (Throwable t) {
            server.error("Error occurred while enabling " + plugin.getName(), t);
            disablePlugin(plugin);
        }
    }

    /** onDisable, then its tasks are cancelled and its handlers removed. */
    public void disablePlugin(Plugin plugin) {
        if (plugin.isEnabled()) {
            plugin.getLogger().info("Disabling " + plugin.getName() + " v" + plugin.getDescription().getVersion());
            try {
                ((JavaPlugin) plugin).setEnabled(false);
            } catch (Throwable t) {
                server.error("Error occurred while disabling " + plugin.getName(), t);
            }
        }
        Bukkit.getScheduler().cancelTasks(plugin);
        handlers.removeIf(h -> h.plugin() == plugin);
    }
}
