/*
 * On each timer tick, increments MainFragment's connected-seconds counter and posts UpdateRunnable
 * to the handler's thread.
 */
package app.fragments

import android.os.Handler
import java.util.TimerTask

class RefreshTimerTask(val handler: Handler) : TimerTask() {
    override fun run() {
        MainFragment.connectedSeconds++;
        handler.post(UpdateRunnable);
    }

    companion object {
        const val INITIAL_COUNT = 0;
    }
}
