/* Stand-in for Bukkit's scheduler (Minecraft 1.12): tasks due at a tick; synchronous ones run on the server thread, asynchronous ones off it. */
package org.bukkit.scheduler;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import org.bukkit.plugin.Plugin;

public class BukkitScheduler {
    private final List<Task> tasks = new ArrayList<>();
    private final ExecutorService async = Executors.newCachedThreadPool(r -> {
        Thread t = new Thread(r, "async task");
        t.setDaemon(true);
        return t;
    });
    private long tick;

    private static final class Task {
        final Plugin plugin;
        final Runnable task;
        final long period;
        final boolean async;
        long due;

        Task(Plugin plugin, Runnable task, long due, long period, boolean async) {
            this.plugin = plugin;
            this.task = task;
            this.due = due;
            this.period = period;
            this.async = async;
        }
    }

    public synchronized void runTaskLater(Plugin plugin, Runnable task, long delay) {
        tasks.add(new Task(plugin, task, tick + Math.max(1, delay), 0, false));
    }

    /** Runs the task on the server thread at the next tick. */
    public synchronized void runTask(Plugin plugin, Runnable task) {
        runTaskLater(plugin, task, 1);
    }

    public synchronized void runTaskTimerAsynchronously(Plugin plugin, Runnable task, long delay, long period) {
        tasks.add(new Task(plugin, task, tick + Math.max(1, delay), period, true));
    }

    public synchronized void cancelTasks(Plugin plugin) {
        tasks.removeIf(t -> t.plugin == plugin);
    }

    /** Runs the ticks one by one on the calling (server) thread, and waits for the asynchronous runs they started. */
    public void advance(long ticks) {
        List<Future<?>> started = new ArrayList<>();
        for (long i = 0; i < ticks; i++) {
            List<Task> due = new ArrayList<>();
            synchronized (this) {
                tick++;
                for (Task t : new ArrayList<>(tasks)) {
                    if (t.due > tick) continue;
                    due.add(t);
                    if (t.period > 0) t.due += t.period;
                    else tasks.remove(t);
                }
            }
            for (Task t : due) {
                if (t.async) started.add(async.submit(t.task));
                else runSafely(t.task);
            }
        }
        // Unlike Bukkit, where nothing waits on asynchronous tasks, advance returns only after
        // every asynchronous run it started has ended.
        for (Future<?> f : started) {
            try {
                f.get();
            } catch (InterruptedException | ExecutionException e) {
                e.printStackTrace();
            }
        }
    }

    private static void runSafely(Runnable task) {
        try {
            task.run();
        } catch (RuntimeException e) {
            e.printStackTrace();
        }
    }
}
