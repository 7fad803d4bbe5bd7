/*
 * Stand-in for the performance library's ApplicationProcessState: where the app was when a
 * metric was taken.
 */
package perfmetrics;

public enum AppState {
    FOREGROUND,
    BACKGROUND
}
