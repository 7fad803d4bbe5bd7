package app.fragments

import android.os.Handler
import androidx.lifecycle.f0_2
import java.util.TimerTask

class RefreshTimerTask(val handler: Handler) : TimerTask() {
    override fun run() {
        MainFragment.downloadBytes++;
        // run executes on the Timer thread, so UI work is posted to the handler's thread.
        handler.post(UpdateRunnable);
        f0_2.d(MainFragment.downloadBytes);
    }

    companion object {
        const val INITIAL_COUNT = 0;
    }
}
