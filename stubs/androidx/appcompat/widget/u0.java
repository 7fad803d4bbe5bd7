/*
 * Stand-in for appcompat's shrunk math helper: c(a, b, t, d) = (a - b) * t + d, which with d = b
 * is the linear interpolation from b to a at t.
 */
package androidx.appcompat.widget;

public final class u0 {
    public static float c(float a, float b, float t, float d) {
        return (a - b) * t + d;
    }
}
