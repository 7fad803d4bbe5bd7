package drawerarrow;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

import androidx.appcompat.widget.u0;

import com.karumi.dexter.R;

import resources.StyleableIds;

/**
 * Stroked three-bar icon whose shape, length and rotation are driven by mProgress. Bounds only
 * position the drawing; the size comes from the theme.
 */
public final class DrawerArrowDrawable extends Drawable {
    public float mArrowHeadLength;
    public float mArrowShaftLength;
    public float mBarGap;
    public float mBarLength;
    public int mDirection = 2;
    public float mMaxCutForBarThickness;
    public final Paint mPaint;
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
        // The indices read below are positions in the DrawerArrowToggle styleable. Values come
        // from the theme's drawerArrowStyle, falling back to the AppCompat default style.
        TypedArray obtainStyledAttributes = context.getTheme().obtainStyledAttributes(null, StyleableIds.DrawerArrowToggle, R.attr.drawerArrowStyle, R.style.Base_Widget_AppCompat_DrawerArrowToggle);
        int color = obtainStyledAttributes.getColor(3, 0);
        if (color != this.mPaint.getColor()) {
            this.mPaint.setColor(color);
            invalidateSelf();
        }
        float dimension = obtainStyledAttributes.getDimension(7, 0.0f);
        if (this.mPaint.getStrokeWidth() != dimension) {
            this.mPaint.setStrokeWidth(dimension);
            // This is half the stroke width projected at 45 degrees. For example, a 4px stroke
            // gives cos(45°) * 2 ≈ 1.41px, which is the most a bar end is trimmed.
            this.mMaxCutForBarThickness = (float) (Math.cos(ARROW_ANGLE_RADIANS) * (dimension / 2.0f));
            invalidateSelf();
        }
        boolean z = obtainStyledAttributes.getBoolean(6, true);
        if (this.mSpin != z) {
            this.mSpin = z;
            invalidateSelf();
        }
        // Gap, bar length and arrow head length are rounded to whole pixels. The shaft length is
        // kept fractional.
        float round = (float) Math.round(obtainStyledAttributes.getDimension(5, 0.0f));
        if (round != this.mBarGap) {
            this.mBarGap = round;
            invalidateSelf();
        }
        this.mSize = obtainStyledAttributes.getDimensionPixelSize(4, 0);
        this.mBarLength = (float) Math.round(obtainStyledAttributes.getDimension(2, 0.0f));
        this.mArrowHeadLength = (float) Math.round(obtainStyledAttributes.getDimension(0, 0.0f));
        this.mArrowShaftLength = obtainStyledAttributes.getDimension(1, 0.0f);
        // The TypedArray is released here, so it must not be read after this line.
        obtainStyledAttributes.recycle();
    }

    @Override
    public final void draw(Canvas canvas) {
        Rect bounds = getBounds();
        int direction = this.mDirection;
        // 1 when the arrow has to point the other way for the current direction and layout direction
        int flipToPointRight = 1;
        // The drawing is flipped for direction 1 in any layout, for direction 3 only in
        // left-to-right layout, and for other directions except 0 only in right-to-left layout.
        // Direction 0 never flips.
        if (direction == 0 || direction != 1 && (direction != 3 ? compat.DrawableCompatUtils.Api23.getLayoutDirection(this) != 1 : compat.DrawableCompatUtils.Api23.getLayoutDirection(this) != 0)) {
            flipToPointRight = 0;
        }
        float arrowHeadLength = this.mArrowHeadLength;
        // This is the diagonal of a square whose side is the head length. For example, a 9px head
        // gives sqrt(162) ≈ 12.7px.
        float arrowHeadDiagonal = (float) Math.sqrt(arrowHeadLength * arrowHeadLength * 2.0f);
        float barLength = this.mBarLength;
        float progress = this.mProgress;
        float arrowHeadBarLength = u0.c(arrowHeadDiagonal, barLength, progress, barLength);
        float arrowShaftLength = u0.c(this.mArrowShaftLength, barLength, progress, barLength);
        // The cut grows linearly from 0 at progress 0 to mMaxCutForBarThickness at progress 1,
        // then is rounded. For example, 1.41 * 0.5 = 0.705 rounds to 1.
        float arrowShaftCut = Math.round((this.mMaxCutForBarThickness - 0.0f) * progress + 0.0f);
        float arrowAngle = ARROW_ANGLE_RADIANS;
        float currentProgress = this.mProgress;
        float rotation = u0.c(arrowAngle, 0.0f, currentProgress, 0.0f);
        float startRotation;
        if (flipToPointRight != 0) {
            startRotation = 0.0f;
        } else {
            startRotation = -180.0f;
        }
        float canvasRotate = u0.c(flipToPointRight != 0 ? 180.0f : 0.0f, startRotation, currentProgress, startRotation);
        double headLength = arrowHeadBarLength;
        double angle = rotation;
        float arrowWidth = Math.round(Math.cos(angle) * headLength);
        float arrowHeight = Math.round(Math.sin(angle) * headLength);
        // The path is rebuilt on every draw. rewind clears it but keeps its allocated storage.
        this.mPath.rewind();
        float barGap = this.mBarGap;
        float barOffset = this.mPaint.getStrokeWidth() + barGap;
        float topBottomBarOffset = u0.c(-this.mMaxCutForBarThickness, barOffset, this.mProgress, barOffset);
        float arrowEdge = -arrowShaftLength / 2.0f;
        // middle bar
        this.mPath.moveTo(arrowEdge + arrowShaftCut, 0.0f);
        // The middle bar is shortened by the cut at both ends, so its length is arrowShaftLength
        // minus twice the cut.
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
        // This is the vertical centre of the three bars. For example, height 24, stroke 2 and gap
        // 3 give remaining 18 and (18 - 6) / 4 * 2 = 6, so the offset is 3 + 3 + 6 = 12.
        float yOffset = strokeWidth * 1.5f + gap + (int) (remainingSpace - 2.0f * gap) / 4 * 2;
        canvas.translate(bounds.centerX(), yOffset);
        if (this.mSpin) {
            // (0 ^ flipToPointRight) != 0 is true exactly when flipped, so the spin runs the
            // opposite way in that case.
            canvas.rotate(canvasRotate * ((0 ^ flipToPointRight) != 0 ? -1 : 1));
        } else if (flipToPointRight != 0) {
            canvas.rotate(180.0f);
        }
        canvas.drawPath(this.mPath, this.mPaint);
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
        // -3 is PixelFormat.TRANSLUCENT.
        return -3;
    }

    @Override
    public final void setAlpha(int i) {
        // Alpha and progress changes trigger a redraw only when the value actually differs.
        if (i != this.mPaint.getAlpha()) {
            this.mPaint.setAlpha(i);
            invalidateSelf();
        }
    }

    @Override
    public final void setColorFilter(ColorFilter colorFilter) {
        this.mPaint.setColorFilter(colorFilter);
        invalidateSelf();
    }

    /**
     * The value is stored as given, with no clamping.
     */
    public final void setProgress(float f) {
        if (this.mProgress != f) {
            this.mProgress = f;
            invalidateSelf();
        }
    }
}
