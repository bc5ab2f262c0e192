// Stand-in for the server API (org.bukkit.scheduler): runs tasks on later ticks of the host's clock.
package org.bukkit.scheduler;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.logging.Level;

import org.bukkit.Bukkit;
import org.bukkit.plugin.Plugin;

public class BukkitScheduler {

    private final List<BukkitTask> pending = new ArrayList<>();
    private long currentTick;
    private int nextId = 1;

    /** Runs on the next tick. */
    public BukkitTask runTask(Plugin plugin, Runnable task) {
        return runTaskLater(plugin, task, 1);
    }

    /** Runs delay ticks from now (at least one). */
    public synchronized BukkitTask runTaskLater(Plugin plugin, Runnable task, long delay) {
        if (!plugin.isEnabled()) {
            throw new IllegalStateException("Plugin attempted to register task while disabled");
        }
        BukkitTask t = new BukkitTask(nextId++, plugin, task, currentTick + Math.max(1, delay));
        pending.add(t);
        return t;
    }

    public synchronized void cancelTasks(Plugin plugin) {
        pending.forEach(t -> {
            if (t.getOwner() == plugin) {
                t.cancel();
            }
        });
    }

    /** Host side: passes one tick, running the due tasks in the order they were due and made. */
    public void tick() {
        List<BukkitTask> due = new ArrayList<>();
        synchronized (this) {
            currentTick++;
            pending.removeIf(BukkitTask::isCancelled);
            for (BukkitTask t : pending) {
                if (t.due <= currentTick) {
                    due.add(t);
                }
            }
            due.sort(Comparator.comparingLong((BukkitTask t) -> t.due).thenComparingInt(BukkitTask::getTaskId));
        }
        for (BukkitTask t : due) {
            if (t.isCancelled()) {
                continue;
            }
            try {
                t.task.run();
            } catch (Throwable ex) {
                Bukkit.getLogger().log(Level.WARNING, "Task #" + t.getTaskId() + " for "
                        + t.getOwner().getDescription().getFullName() + " generated an exception", ex);
            }
            t.cancel();
        }
    }
}
