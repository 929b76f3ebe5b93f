/*
 * Runs a task on the main thread after a delay, through a new main-looper Handler on each call.
 */
package org.garvivo.android.sutekitwsticker.i;

import android.os.Handler;
import android.os.Looper;

public class TaskScheduler {

    public interface DelayedTask extends Runnable {
    }

    public static void schedule(DelayedTask task, long delayMillis) {
        new Handler(Looper.getMainLooper()).postDelayed(task, delayMillis);
    }
}
