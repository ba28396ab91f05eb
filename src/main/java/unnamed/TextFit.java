package unnamed;

import android.content.Context;
import android.graphics.Paint;
import android.util.TypedValue;

/** Text size helpers: dp to pixels, and a font size that makes a text fill a width range. */
public final class TextFit {
    private TextFit() {
    }

    /** Converts a size in density-independent pixels to pixels. */
    public static float toPixels(Context context, float dp) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
    }

    /**
     * Returns the pixel size at which {@code text} is between {@code minWidth} and {@code maxWidth}
     * pixels wide, starting from {@code baseSize}; the base size is returned when it already fits.
     */
    public static float fitTextSize(String text, float baseSize, int minWidth, int maxWidth) {
        if (text == null || text.length() == 0 || baseSize <= 0) {
            return baseSize;
        }
        Paint paint = new Paint();
        paint.setTextSize(baseSize);
        float width = paint.measureText(text);
        if (width <= 0) {
            return baseSize;
        }
        if (width > maxWidth) {
            return baseSize * maxWidth / width;
        }
        if (width < minWidth) {
            return baseSize * minWidth / width;
        }
        return baseSize;
    }
}
