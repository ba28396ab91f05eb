package unnamed;

import android.text.SpannableStringBuilder;
import android.text.Spanned;

/** Puts the brand name in place of the BRAND placeholder of the opt-in texts, keeping their links. */
public final class TextReplacer {
    private static final String PLACEHOLDER = "BRAND";

    private TextReplacer() {
    }

    public static Spanned replaceBrandName(Spanned text, String brandName) {
        SpannableStringBuilder builder = new SpannableStringBuilder(text);
        int index = builder.toString().indexOf(PLACEHOLDER);
        while (index >= 0) {
            builder.replace(index, index + PLACEHOLDER.length(), brandName);
            index = builder.toString().indexOf(PLACEHOLDER, index + brandName.length());
        }
        return builder;
    }
}
