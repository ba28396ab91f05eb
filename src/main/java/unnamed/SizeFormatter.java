package unnamed;

import android.content.Context;
import android.text.format.Formatter;

/**
 * Formats a size in bytes for display (for example "1.2 GB").
 */
public final class SizeFormatter {
    private SizeFormatter() {
    }

    public static String formatSize(Context context, long bytes) {
        return Formatter.formatFileSize(context, bytes);
    }
}
