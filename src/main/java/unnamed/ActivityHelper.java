package unnamed;

import android.app.Activity;
import android.app.TabActivity;
import android.view.ViewGroup;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** Helpers for the tabbed app's screens: the hosting tab activity, asset text, amounts and hex. */
public class ActivityHelper {
    private static final Pattern AMOUNT = Pattern.compile("([-+]?[0-9]*[.,]?[0-9]+)\\s*([A-Za-z]*)");

    private final Activity activity;

    private ActivityHelper(Activity activity) {
        this.activity = activity;
    }

    /** Wraps an activity, for builders that need its context. */
    public static ActivityHelper createHelper(Activity activity) {
        return new ActivityHelper(activity);
    }

    public Activity getActivity() {
        return activity;
    }

    /** The TabActivity that hosts the activity (itself or an ancestor), or null. */
    public static TabActivity getTabActivity(Activity activity) {
        Activity current = activity;
        while (current != null) {
            if (current instanceof TabActivity) {
                return (TabActivity) current;
            }
            current = current.getParent();
        }
        return null;
    }

    /** The content view group of the activity's window. */
    public static ViewGroup getRootView(Activity activity) {
        return (ViewGroup) activity.findViewById(android.R.id.content);
    }

    /** Reads the whole stream as UTF-8 text and closes it. */
    public static String readStream(InputStream in) throws IOException {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
            return out.toString("UTF-8");
        } finally {
            in.close();
        }
    }

    /** Reads the whole stream as text for a TextView. */
    public static CharSequence readText(InputStream in) throws IOException {
        return readStream(in);
    }

    /**
     * The number at the start of an amount such as "750", "2.5 GB" or "300MB"; 0 when there is none
     * (e.g. an unlimited amount). With {@code convert}, the amount is converted from its own unit
     * (KB, MB or GB, 1024 apart; none means the target unit) to {@code unit}.
     */
    public static float parseAmount(String amount, boolean convert, String unit) {
        if (amount == null) {
            return 0;
        }
        Matcher m = AMOUNT.matcher(amount.trim());
        if (!m.find()) {
            return 0;
        }
        float value = Float.parseFloat(m.group(1).replace(',', '.'));
        if (convert && unit != null) {
            String from = m.group(2).isEmpty() ? unit : m.group(2);
            value = value * (float) Math.pow(1024, unitPower(from) - unitPower(unit));
        }
        return value;
    }

    private static int unitPower(String unit) {
        String u = unit.toUpperCase(Locale.US);
        if (u.startsWith("G")) {
            return 3;
        } else if (u.startsWith("M")) {
            return 2;
        } else if (u.startsWith("K")) {
            return 1;
        }
        return 0;
    }

    /** Bytes of a hexadecimal string ("07912160..."). */
    public static byte[] hexToBytes(String hex) {
        int length = hex.length() / 2;
        byte[] bytes = new byte[length];
        for (int i = 0; i < length; i++) {
            bytes[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
        }
        return bytes;
    }
}
