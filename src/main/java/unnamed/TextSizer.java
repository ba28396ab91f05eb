package unnamed;

import android.content.Context;
import android.util.TypedValue;

/** Font size helpers for the tab and banner titles. */
public final class TextSizer {
    private TextSizer() {
    }

    /** The pixel size at which {@code text} fills between {@code minWidth} and {@code maxWidth} pixels. */
    public static float calculateFontSize(String text, float defaultSize, int minWidth, int maxWidth) {
        return TextFit.fitTextSize(text, defaultSize, minWidth, maxWidth);
    }

    /** Converts a text size in scaled pixels to pixels. */
    public static float getScaledTextSize(Context context, float sp) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp, context.getResources().getDisplayMetrics());
    }
}
