/*
 * Stand-in for the shrunk resource table's styleables: appcompat's DrawerArrowToggle attributes
 * in the order its indices follow (aapt2's, by name), which aapt v1's
 * R.styleable.DrawerArrowToggle does not keep.
 */
package resources;

import androidx.appcompat.R;

public final class StyleableIds {
    public static final int[] DrawerArrowToggle = {
        R.attr.arrowHeadLength, R.attr.arrowShaftLength, R.attr.barLength, R.attr.color,
        R.attr.drawableSize, R.attr.gapBetweenBars, R.attr.spinBars, R.attr.thickness
    };
}
