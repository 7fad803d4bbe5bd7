/*
 * Stand-in for core's DrawableCompat helpers: a drawable's layout direction (API 23+).
 */
package compat;

import android.graphics.drawable.Drawable;

public final class DrawableCompatUtils {
    public static final class Api23 {
        public static int getLayoutDirection(Drawable drawable) {
            return drawable.getLayoutDirection();
        }
    }
}
