package common.badge;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;

/**
 * Count badge for the ic_badge layer of a LayerDrawable icon (see Tools.UI.setBadgeCount): a red
 * circle with the count in white text in the top right of its bounds. A count of 0 draws nothing.
 */
public class BadgeDrawable extends Drawable {

    private final Paint mBadgePaint;
    private final Paint mTextPaint;
    private final Rect mTextRect = new Rect();

    /**
     * Starts empty and not drawing, so draw is a no-op until setCount gets a positive value.
     */
    private String mCount = "";
    private boolean mWillDraw = false;

    public BadgeDrawable(Context context) {
        float density = context.getResources().getDisplayMetrics().density;

        mBadgePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mBadgePaint.setColor(Color.RED);
        mBadgePaint.setStyle(Paint.Style.FILL);

        mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mTextPaint.setColor(Color.WHITE);
        mTextPaint.setTypeface(Typeface.DEFAULT_BOLD);
        // 11 dp in pixels, so the digits keep the same physical size on every density.
        mTextPaint.setTextSize(11 * density);
        mTextPaint.setTextAlign(Paint.Align.CENTER);
    }

    @Override
    public void draw(Canvas canvas) {
        if (!mWillDraw) {
            return;
        }
        Rect bounds = getBounds();
        float width = bounds.right - bounds.left;
        float height = bounds.bottom - bounds.top;

        // The circle sits in the top right corner; its radius is a quarter of the smaller side.
        float radius = Math.min(width, height) / 4;
        // With 48 x 48 bounds at the origin, the radius is 12 and the centre is (36, 12), so the
        // circle covers x 24..48 and y 0..24.
        float centerX = bounds.right - radius;
        float centerY = bounds.top + radius;
        canvas.drawCircle(centerX, centerY, radius, mBadgePaint);

        // Centre the count vertically inside the circle.
        mTextPaint.getTextBounds(mCount, 0, mCount.length(), mTextRect);
        // Text bounds are measured from the baseline, with top negative. Putting the baseline half
        // a text height below centerY centres the glyphs on the circle's centre.
        float textHeight = mTextRect.bottom - mTextRect.top;
        canvas.drawText(mCount, centerX, centerY + textHeight / 2f, mTextPaint);
    }

    public void setCount(int count) {
        mCount = Integer.toString(count);
        // Zero and negative counts still store the text but draw nothing, so the layer shows
        // through unchanged.
        mWillDraw = count > 0;
        // Without this the host icon keeps showing the old count until something else redraws it.
        invalidateSelf();
    }

    @Override
    public void setAlpha(int alpha) {
        // Both paints take the alpha so the circle and the digits fade together.
        mBadgePaint.setAlpha(alpha);
        mTextPaint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter cf) {
        mBadgePaint.setColorFilter(cf);
        mTextPaint.setColorFilter(cf);
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}
