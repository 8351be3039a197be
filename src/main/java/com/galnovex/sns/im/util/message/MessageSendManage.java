/*
 * Runs queued Runnables one at a time on a single daemon thread named "MessageResUpload".
 * addRunnable refuses tasks once 100 are waiting. startUp must be called once to start the thread,
 * and shunDown sets a flag that the loop checks between tasks.
 */
package com.galnovex.sns.im.util.message;

import com.galnovex.sns.im.log.YYIMLogger;

import java.util.concurrent.ArrayBlockingQueue;

public class MessageSendManage {

    public static final int MAX_UPLOAD_SIZE = 100;
    public final static String TAG = "MessageSendManage";

    private ArrayBlockingQueue<Runnable> queue = new ArrayBlockingQueue<Runnable>(MAX_UPLOAD_SIZE);
    /**
     * volatile so the worker thread sees a shutdown requested from another thread.
     */
    private volatile boolean done = false;
    private Thread executeThread;

    public MessageSendManage() {
        executeThread = new Thread("MessageResUpload") {
            @Override
            public void run() {
                executeUpload(this);
            }
        };
        executeThread.setDaemon(true);
    }

    /**
     * offer does not block; when 100 tasks are already waiting, the task is dropped and false is
     * returned.
     */
    public boolean addRunnable(Runnable task) {
        boolean queueResul = queue.offer(task);
        if (!queueResul) {
            YYIMLogger.d(TAG, "消息到达最大限制数量" + MAX_UPLOAD_SIZE);
            return false;
        }
        return true;
    }

    public void shunDown() {
        done = true;
    }

    /**
     * A Thread can be started only once, so a second call throws IllegalThreadStateException.
     */
    public void startUp() {
        executeThread.start();
    }

    private void executeUpload(Thread executeThread) {
        // Keeps running while no shutdown is requested and the running thread is the one stored in
        // the field.
        while (!done && this.executeThread == executeThread) {
            Runnable next = nextUpload();
            if (next != null) {
                try {
                    next.run();
                } catch (RuntimeException e) {
                    YYIMLogger.d(TAG, "upload task failed: " + e);
                }
            }
        }
    }

    private Runnable nextUpload() {
        if (done) {
            return null;
        }
        Runnable nextRunnable = null;
        try {
            // take blocks until a task arrives. After shunDown, a waiting worker stays blocked
            // until the next addRunnable, and that task is still run before the loop sees done.
            nextRunnable = queue.take();
        } catch (InterruptedException e) {
            YYIMLogger.d(TAG, e);
        }
        return nextRunnable;
    }
}
