package updates;

import android.os.Handler;

import app.fragments.MainFragment;
import app.fragments.RefreshTimerTask;

import java.util.Timer;

/**
 * Marks the main screen's duration timer started and starts it in place of any earlier one: it
 * counts a second at a time and posts the update to the handler's thread.
 */
public final class HandlerRunnable implements Runnable {
    public final Handler handler;
    public final int caseId;

    public HandlerRunnable(Handler handler, int caseId) {
        this.handler = handler;
        this.caseId = caseId;
    }

    @Override
    public final void run() {
        MainFragment.timerRunning = 1;
        Timer previous = MainFragment.Companion.getDurationTimer();
        if (previous != null) {
            previous.cancel();
        }
        Timer timer = new Timer();
        MainFragment.Companion.setDurationTimer(timer);
        timer.scheduleAtFixedRate(new RefreshTimerTask(handler), 1000L, 1000L);
    }
}
