/*
 * Checks two library pieces under Robolectric: ComponentNameInjector must keep the component
 * order, pass an unnamed component through as the same instance and give named ones factories that
 * still return their names, and DrawerArrowDrawable must paint bars at progress 0 and a left arrow
 * at 1, judged by sampling a rendered bitmap.
 */
package library;

import static org.junit.Assert.*;

import android.app.Application;
import android.graphics.*;
import android.view.ContextThemeWrapper;

import components.ComponentNameInjector;
import drawerarrow.DrawerArrowDrawable;
import registry.RegisteredComponent;

import java.util.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.*;
import org.robolectric.shadows.ShadowTrace;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PiecesTest {
    /**
     * The factory records the innermost open trace section, or "null" when none is open since
     * peekLast of an empty deque is null, and then returns the component's name.
     */
    static RegisteredComponent<?> component(String name, List<String> sections) {
        return new RegisteredComponent<Object>(name, Set.of(String.class), Set.of(), 1, 0, c -> {
            sections.add(String.valueOf(ShadowTrace.getCurrentSections().peekLast()));
            return name;
        }, Set.of());
    }

    @Test
    public void injectorKeepsOrderAndBindsNames() {
        List<String> sections = new ArrayList<>();
        RegisteredComponent<?> named = component("a", sections);
        RegisteredComponent<?> unnamed = component(null, sections);
        List<RegisteredComponent<?>> out = new ComponentNameInjector().processComponents(() -> List.of(named, unnamed, component("c", sections)));
        assertSame(unnamed, out.get(1));
        // The named one need not come back as the same instance, but it must keep the very same
        // providedInterfaces set.
        assertSame(named.providedInterfaces, out.get(0).providedInterfaces);
        for (RegisteredComponent<?> component : out) {
            assertEquals(component.name, component.factory.create(null));
        }
        // named ones are made in a trace section of their name
        assertEquals(Arrays.asList("a", "null", "c"), sections);
    }

    static Bitmap draw(float progress) {
        DrawerArrowDrawable drawable = new DrawerArrowDrawable(new ContextThemeWrapper(RuntimeEnvironment.getApplication(), androidx.appcompat.R.style.Theme_AppCompat_Light));
        int size = drawable.getIntrinsicWidth();
        Bitmap bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        drawable.setBounds(0, 0, size, size);
        drawable.setProgress(progress);
        drawable.draw(new Canvas(bitmap));
        return bitmap;
    }

    // whether the point (x, y) dp from the centre is painted
    static boolean painted(Bitmap bitmap, float x, float y) {
        // At 4 px per dp the 96 px bitmap's centre is pixel 48, so (8, -5) samples pixel (80, 28)
        // and (-0.5, -6.8) samples (46, 21) after rounding; alpha above 128 means more than half
        // opaque.
        return Color.alpha(bitmap.getPixel(Math.round(48 + 4 * x), Math.round(48 + 4 * y))) > 128;
    }

    /**
     * NATIVE graphics make Robolectric really rasterise into the bitmap, and xxxhdpi gives the 4
     * px per dp that painted() assumes.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    @Config(qualifiers = "xxxhdpi")
    public void drawerArrowIsBarsAtZeroAndAnArrowAtOne() {
        Bitmap bars = draw(0f);
        Bitmap arrow = draw(1f);
        assertEquals(96, bars.getWidth()); // 24dp at 4px a dp
        // three 18dp bars 5dp apart
        assertTrue(painted(bars, 8, -5) && painted(bars, -8.5f, 0) && !painted(bars, -0.5f, -6.8f));
        // a left arrow: a 16dp shaft and the upper head from (-8, 0.7) to (2, -9.3)
        assertTrue(!painted(arrow, 8, -5) && painted(arrow, -6, 0) && !painted(arrow, -8.5f, 0) && painted(arrow, -0.5f, -6.8f));
    }
}
