// Stand-in Paper server: the scheduler; sync tasks run in tick(), async ones on a thread pool.
package standin;

import java.util.List;
import java.util.concurrent.*;
import java.util.concurrent.atomic.AtomicInteger;
import org.bukkit.plugin.Plugin;
import org.bukkit.scheduler.BukkitScheduler;
import org.bukkit.scheduler.BukkitTask;

/**
 * Keeps every task in one list that tick() counts down, so time advances only as fast as the
 * caller ticks. Due sync tasks run on the thread that calls tick(), and async ones run on a daemon
 * pool. running counts pool jobs still busy, and awaitAsync waits on that count together with the
 * common pool. An exception from a task body goes to the server's error output and does not stop
 * the rest of the tick.
 */
public class Scheduler implements BukkitScheduler {
    private final StandInServer server;
    private final List<Task> tasks = new CopyOnWriteArrayList<>();
    private final AtomicInteger running = new AtomicInteger();
    private final ExecutorService pool = Executors.newCachedThreadPool(r -> {
        Thread t = new Thread(r, "StandIn-Async");
        t.setDaemon(true);
        return t;
    });

    Scheduler(StandInServer server) { this.server = server; }

    /** remaining: ticks until the next run; period -1 runs once. */
    private class Task implements BukkitTask {
        final Plugin plugin;
        final Runnable body;
        final boolean async;
        final long period;
        long remaining;
        volatile boolean cancelled;

        Task(Plugin plugin, Runnable body, boolean async, long delay, long period) {
            this.plugin = plugin;
            this.body = body;
            this.async = async;
            this.remaining = Math.max(1, delay);
            this.period = period == 0 ? 1 : period;
        }

        public void cancel() {
            cancelled = true;
            tasks.remove(this);
        }

        public boolean isCancelled() { return cancelled; }
    }

    private BukkitTask add(Plugin plugin, Runnable body, boolean async, long delay, long period) {
        Task t = new Task(plugin, body, async, delay, period);
        tasks.add(t);
        return t;
    }

    public BukkitTask runTask(Plugin p, Runnable r) { return add(p, r, false, 0, -1); }
    public BukkitTask runTaskLater(Plugin p, Runnable r, long delay) { return add(p, r, false, delay, -1); }
    public BukkitTask runTaskTimer(Plugin p, Runnable r, long delay, long period) { return add(p, r, false, delay, period); }
    public BukkitTask runTaskLaterAsynchronously(Plugin p, Runnable r, long delay) { return add(p, r, true, delay, -1); }
    public BukkitTask runTaskTimerAsynchronously(Plugin p, Runnable r, long delay, long period) { return add(p, r, true, delay, period); }

    public BukkitTask runTaskAsynchronously(Plugin p, Runnable r) {
        Task t = new Task(p, r, true, 0, -1);
        run(t);
        return t;
    }

    public void cancelTasks(Plugin plugin) {
        tasks.stream().filter(t -> t.plugin == plugin).forEach(Task::cancel);
    }

    /** One tick: counts every task down and runs those that are due. */
    void tick() {
        for (Task t : tasks) {
            if (--t.remaining > 0) continue;
            if (t.period > 0) t.remaining = t.period;
            else tasks.remove(t);
            run(t);
        }
    }

    private void run(Task t) {
        if (t.cancelled) return;
        if (!t.async) {
            execute(t);
            return;
        }
        running.incrementAndGet();
        pool.execute(() -> {
            execute(t);
            running.decrementAndGet();
        });
    }

    private void execute(Task t) {
        try {
            t.body.run();
        } catch (Throwable e) {
            server.error("Task of " + t.plugin.getName() + " generated an exception", e);
        }
    }

    /** Waits (a minute at most) until the pool and ForkJoinPool.commonPool() stay idle. */
    void awaitAsync() {
        ForkJoinPool common = ForkJoinPool.commonPool();
        long end = System.currentTimeMillis() + 60_000;
        for (int quiet = 0; quiet < 3 && System.currentTimeMillis() < end; sleep(10)) {
            boolean idle = running.get() == 0 && common.isQuiescent() && common.getQueuedSubmissionCount() == 0;
            quiet = idle ? quiet + 1 : 0;
        }
    }

    void shutdown() {
        tasks.clear();
        pool.shutdown();
        try {
            pool.awaitTermination(10, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    static void sleep(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}
