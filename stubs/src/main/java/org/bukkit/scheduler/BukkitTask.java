// Stand-in for the server API (org.bukkit.scheduler): a scheduled task.
package org.bukkit.scheduler;

import org.bukkit.plugin.Plugin;

/**
 * Real Bukkit's BukkitTask is an interface and also offers isSync().
 */
public class BukkitTask {

    private final int taskId;
    private final Plugin owner;
    final Runnable task;
    final long due;
    private boolean cancelled;

    BukkitTask(int taskId, Plugin owner, Runnable task, long due) {
        this.taskId = taskId;
        this.owner = owner;
        this.task = task;
        this.due = due;
    }

    public int getTaskId() {
        return taskId;
    }

    public Plugin getOwner() {
        return owner;
    }

    public boolean isCancelled() {
        return cancelled;
    }

    public void cancel() {
        cancelled = true;
    }
}
