/*
 * Draws the three-bar toggle icon, which turns into an arrow as a progress value goes from 0 to 1.
 * The constructor reads color, stroke thickness, spin, gap and lengths from the theme's
 * DrawerArrowToggle style. draw() rebuilds one Path on every call by interpolating bar lengths,
 * the arrow-head angle and the canvas rotation with that progress, and the layout direction
 * decides which way the arrow points. setProgress, setAlpha and setColorFilter change state and
 * request a redraw.
 */
package drawerarrow;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.appcompat.R;
import androidx.core.graphics.drawable.DrawableCompat;

public final class DrawerArrowDrawable extends Drawable {
    public float mArrowHeadLength;
    public float mArrowShaftLength;
    public float mBarGap;
    public float mBarLength;
    /**
     * Read in draw(). A value of 0 never flips the arrow and 1 always flips it. A value of 3 flips
     * it under left-to-right layout, and any other value, including the default 2, flips it under
     * right-to-left layout.
     */
    public int mDirection = 2;
    /**
     * Half the stroke width times cos 45°, so a 4 px stroke gives 2 × 0.707 ≈ 1.41. draw() uses it
     * to trim the middle bar and to move the outer bars as progress grows.
     */
    public float mMaxCutForBarThickness;
    public final Paint mPaint;
    /**
     * At 0 the icon shows three bars and at 1 the full arrow; values in between blend the two.
     * setProgress does not clamp it.
     */
    public float mProgress;
    public final Path mPath;
    public final int mSize;
    public boolean mSpin;
    public static final float ARROW_ANGLE_RADIANS = (float) Math.toRadians(45.0d);

    public DrawerArrowDrawable(Context context) {
        Paint paint = new Paint();
        this.mPaint = paint;
        this.mPath = new Path();
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeJoin(Paint.Join.MITER);
        paint.setStrokeCap(Paint.Cap.BUTT);
        paint.setAntiAlias(true);
        TypedArray attributes = context.getTheme().obtainStyledAttributes(null, R.styleable.DrawerArrowToggle, R.attr.drawerArrowStyle, R.style.Base_Widget_AppCompat_DrawerArrowToggle);
        int color = attributes.getColor(R.styleable.DrawerArrowToggle_color, 0);
        if (color != this.mPaint.getColor()) {
            this.mPaint.setColor(color);
            invalidateSelf();
        }
        float thickness = attributes.getDimension(R.styleable.DrawerArrowToggle_thickness, 0.0f);
        if (this.mPaint.getStrokeWidth() != thickness) {
            this.mPaint.setStrokeWidth(thickness);
            this.mMaxCutForBarThickness = (float) (Math.cos(ARROW_ANGLE_RADIANS) * (thickness / 2.0f));
            invalidateSelf();
        }
        boolean spin = attributes.getBoolean(R.styleable.DrawerArrowToggle_spinBars, true);
        if (this.mSpin != spin) {
            this.mSpin = spin;
            invalidateSelf();
        }
        // The gap, bar length and arrow-head length are rounded to whole pixels; the arrow shaft
        // length is not.
        float barGap = (float) Math.round(attributes.getDimension(R.styleable.DrawerArrowToggle_gapBetweenBars, 0.0f));
        if (barGap != this.mBarGap) {
            this.mBarGap = barGap;
            invalidateSelf();
        }
        this.mSize = attributes.getDimensionPixelSize(R.styleable.DrawerArrowToggle_drawableSize, 0);
        this.mBarLength = (float) Math.round(attributes.getDimension(R.styleable.DrawerArrowToggle_barLength, 0.0f));
        this.mArrowHeadLength = (float) Math.round(attributes.getDimension(R.styleable.DrawerArrowToggle_arrowHeadLength, 0.0f));
        this.mArrowShaftLength = attributes.getDimension(R.styleable.DrawerArrowToggle_arrowShaftLength, 0.0f);
        attributes.recycle();
    }

    @Override
    public final void draw(Canvas canvas) {
        Rect bounds = getBounds();
        int direction = this.mDirection;
        // 1 when the arrow has to point the other way for the current direction and layout direction
        int flipToPointRight = 1;
        if (direction == 0 || direction != 1 && (direction != 3 ? DrawableCompat.getLayoutDirection(this) != View.LAYOUT_DIRECTION_RTL : DrawableCompat.getLayoutDirection(this) != View.LAYOUT_DIRECTION_LTR)) {
            flipToPointRight = 0;
        }
        float arrowHeadLength = this.mArrowHeadLength;
        // The diagonal of a square with side arrowHeadLength, that is arrowHeadLength × √2. A head
        // length of 10 gives about 14.14, the length each outer bar reaches at progress 1.
        float arrowHeadDiagonal = (float) Math.sqrt(arrowHeadLength * arrowHeadLength * 2.0f);
        float barLength = this.mBarLength;
        float progress = this.mProgress;
        float arrowHeadBarLength = lerp(barLength, arrowHeadDiagonal, progress);
        float arrowShaftLength = lerp(barLength, this.mArrowShaftLength, progress);
        // The middle bar loses this much at each end. It is rounded to whole pixels and grows from
        // 0 to mMaxCutForBarThickness.
        float arrowShaftCut = Math.round(lerp(0.0f, this.mMaxCutForBarThickness, progress));
        float arrowAngle = ARROW_ANGLE_RADIANS;
        float currentProgress = this.mProgress;
        float rotation = lerp(0.0f, arrowAngle, currentProgress);
        float startRotation;
        if (flipToPointRight != 0) {
            startRotation = 0.0f;
        } else {
            startRotation = -180.0f;
        }
        // Without a flip the rotation runs from -180 at progress 0 to 0 at progress 1; with a flip
        // it runs from 0 to 180. At progress 0.5 that is -90 or 90.
        float canvasRotate = lerp(startRotation, flipToPointRight != 0 ? 180.0f : 0.0f, currentProgress);
        double headLength = arrowHeadBarLength;
        double angle = rotation;
        // These are the outer-bar end points relative to their start. At progress 0 the angle is
        // 0, so each bar is horizontal with width barLength and height 0. At progress 1 the angle
        // is 45° and the length is arrowHeadLength × √2, so width and height each come to
        // arrowHeadLength.
        float arrowWidth = Math.round(Math.cos(angle) * headLength);
        float arrowHeight = Math.round(Math.sin(angle) * headLength);
        // rewind() clears the previous frame's lines but keeps the path's internal storage for
        // reuse.
        this.mPath.rewind();
        float barGap = this.mBarGap;
        float barOffset = this.mPaint.getStrokeWidth() + barGap;
        // The vertical offset of the outer bars from the middle one. It is one stroke width plus
        // the gap at progress 0 and moves to -mMaxCutForBarThickness at progress 1.
        float topBottomBarOffset = lerp(barOffset, -this.mMaxCutForBarThickness, this.mProgress);
        // The shape is centred on x = 0, so the later canvas rotation turns it about its middle.
        float arrowEdge = -arrowShaftLength / 2.0f;
        // middle bar
        this.mPath.moveTo(arrowEdge + arrowShaftCut, 0.0f);
        this.mPath.rLineTo(arrowShaftLength - arrowShaftCut * 2.0f, 0.0f);
        // top and bottom bars
        this.mPath.moveTo(arrowEdge, topBottomBarOffset);
        this.mPath.rLineTo(arrowWidth, arrowHeight);
        this.mPath.moveTo(arrowEdge, -topBottomBarOffset);
        this.mPath.rLineTo(arrowWidth, -arrowHeight);
        this.mPath.close();
        canvas.save();
        float strokeWidth = this.mPaint.getStrokeWidth();
        float remainingSpace = bounds.height() - 3.0f * strokeWidth;
        float gap = this.mBarGap;
        // The y position of the middle bar. For height 24, stroke 2 and gap 3, remainingSpace is
        // 18, and (int)(18 - 6) / 4 * 2 = 6, giving 3 + 3 + 6 = 12. The integer division keeps
        // that last term an even whole number.
        float yOffset = strokeWidth * 1.5f + gap + (int) (remainingSpace - 2.0f * gap) / 4 * 2;
        canvas.translate(bounds.centerX(), yOffset);
        if (this.mSpin) {
            // Flipped, the spin runs the opposite way.
            canvas.rotate(canvasRotate * (flipToPointRight != 0 ? -1 : 1));
        } else if (flipToPointRight != 0) {
            // Without spin, a flipped icon is simply turned half a turn with no animated rotation.
            canvas.rotate(180.0f);
        }
        canvas.drawPath(this.mPath, this.mPaint);
        // save() and restore() keep the translation and rotation from affecting later drawing on
        // the same canvas.
        canvas.restore();
    }

    @Override
    public final int getIntrinsicHeight() {
        return this.mSize;
    }

    @Override
    public final int getIntrinsicWidth() {
        return this.mSize;
    }

    @Override
    public final int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }

    @Override
    public final void setAlpha(int alpha) {
        // Setting the same alpha again skips the redraw.
        if (alpha != this.mPaint.getAlpha()) {
            this.mPaint.setAlpha(alpha);
            invalidateSelf();
        }
    }

    @Override
    public final void setColorFilter(ColorFilter colorFilter) {
        // This always invalidates, even when the same filter is set again.
        this.mPaint.setColorFilter(colorFilter);
        invalidateSelf();
    }

    public final void setProgress(float progress) {
        // Any change triggers a redraw, and draw() rebuilds the whole path from the new value.
        if (this.mProgress != progress) {
            this.mProgress = progress;
            invalidateSelf();
        }
    }

    // The value at t on the way from start to end: start at 0, end at 1.
    private static float lerp(float start, float end, float t) {
        return start + (end - start) * t;
    }
}
