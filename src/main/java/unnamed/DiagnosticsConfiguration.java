package unnamed;

import com.valsaro.pr.mytmobile.base.util.debug.DebugLog;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.valsaro.selfhelp.R;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;

/**
 * The diagnostics configuration the app ships (res/raw/dd_configuration.json): the prompt policy
 * with the power saver's limits. Loading it keeps it as the policy last loaded and posts a
 * {@link ConfigLoadedEvent} on the main thread.
 */
public final class DiagnosticsConfiguration {
    private DiagnosticsConfiguration() {
    }

    /** Loads the configuration (on the caller's thread) and reports the outcome to the screens. */
    public static void load(Context context) {
        PromptPolicy policy = null;
        try {
            policy = read(context);
            PromptPolicy.save(context, policy);
        } catch (Exception e) {
            DebugLog.logException(e, DiagnosticsConfiguration.class.getSimpleName() + ".load(): Failed.");
        }
        final ConfigLoadedEvent event = new ConfigLoadedEvent(policy);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                event.post();
            }
        });
    }

    /** The shipped policy with its limits. */
    public static PromptPolicy read(Context context) throws IOException {
        JsonObject json;
        InputStream in = context.getResources().openRawResource(R.raw.dd_configuration);
        Reader reader = new InputStreamReader(in, "UTF-8");
        try {
            json = JsonParser.parseReader(reader).getAsJsonObject();
        } finally {
            reader.close();
        }
        JsonObject limits = json.getAsJsonObject("powerSaver");
        return new PromptPolicy(json.get("promptEnabled").getAsBoolean(),
                new FeatureLimits(limits.get("accountSyncBlocked").getAsBoolean(),
                        limits.get("bluetoothBlocked").getAsBoolean(),
                        limits.get("gpsBlocked").getAsBoolean(),
                        limits.get("wifiBlocked").getAsBoolean(),
                        limits.get("screenBrightness").getAsInt(),
                        limits.get("screenTimeout").getAsInt()));
    }
}
