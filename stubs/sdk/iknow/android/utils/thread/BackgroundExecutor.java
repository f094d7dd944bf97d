// Stand-in for android-utils' BackgroundExecutor: runs tasks on a background pool after their delay.
package iknow.android.utils.thread;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;

public class BackgroundExecutor {
    private static final ScheduledExecutorService EXECUTOR =
            Executors.newScheduledThreadPool(2 * Runtime.getRuntime().availableProcessors(), new ThreadFactory() {
                @Override
                public Thread newThread(Runnable r) {
                    Thread t = new Thread(r, "BackgroundExecutor");
                    t.setDaemon(true);
                    return t;
                }
            });

    public static void execute(Task task) {
        EXECUTOR.schedule(task, Math.max(0L, task.delay), TimeUnit.MILLISECONDS);
    }

    public abstract static class Task implements Runnable {
        final long delay;

        /**
         * id and serial are ignored, so tasks sharing a serial may run at once, unlike
         * android-utils, which runs them one after another.
         */
        public Task(String id, long delay, String serial) {
            this.delay = delay;
        }

        @Override
        public void run() {
            execute();
        }

        public abstract void execute();
    }
}
