package text2barcode.schedule;

import java.util.Timer;

import text2barcode.utils.Log;

public final class TaskScheduler {

    // daemon = true
    final Timer timer = new Timer("Text2 Barcode LD_TaskScheduler", true);

    /**
     * Starts the TaskScheduler, scheduling license monitoring and advertising tasks.
     * <p>
     * The {@code LicenseTask} is first executed after a 1-second delay and repeats
     * every 5 minutes (300_000 milliseconds). It checks the application's license
     * and updates the GUI with license-related information.
     * <p>
     * The {@code AdvertisingTask} is first executed after a 2-second delay and repeats
     * every 5 minutes (300_000 milliseconds). It fetches advertising data and updates
     * the local cache if necessary. If the application is activated with a valid license,
     * the advertising task is skipped.
     * <p>
     * Both tasks run on a daemon timer thread.
     *
     * @throws IllegalStateException if the timer has already been canceled before starting the tasks.
     */
    public void start() {
        Log.d("TaskScheduler.start");
        // Both tasks share one timer thread, so a slow network call in one delays the other. The 1
        // s and 2 s offsets order the first runs, with license before advertising.
        timer.schedule(new LicenseTask(), 1_000, 300_000);
        timer.schedule(new AdvertisingTask(), 2_000, 300_000);
    }

    /**
     * Cancels all scheduled tasks.
     */
    public void cancel() {
        Log.d("TaskScheduler.cancel");
        // A cancelled Timer cannot be reused; calling start afterwards throws
        // IllegalStateException.
        timer.cancel();
    }

}
