package app.fragments

/**
 * Shows the seconds counted since the tunnel came up in the main screen's duration view.
 */
object UpdateRunnable : Runnable {
    override fun run() {
        val seconds = MainFragment.connectedSeconds
        MainFragment.durationView.text = String.format("%02d:%02d:%02d", seconds / 3600, seconds / 60 % 60, seconds % 60)
    }
}
