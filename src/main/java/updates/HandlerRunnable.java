package updates;

import android.os.Handler;

import app.fragments.MainFragment;
import app.fragments.RefreshTimerTask;

import java.util.Timer;

/**
 * Starts the main screen's duration timer, which counts a second at a time and posts the update to
 * the handler's thread, and marks it started.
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
        Timer timer = new Timer();
        MainFragment.Companion.setDurationTimer(timer);
        MainFragment.uploadBytes = 1;
        timer.scheduleAtFixedRate(new RefreshTimerTask(handler), 1000L, 1000L);
    }
}
