/*
 * Holds one instance per process, created from the application context on the first getInstance
 * call. runTest creates a fresh test through the name chain in createTest, builds its parameters
 * from the dd_test_parameters raw resource and runs it. The JSON is read once, on the first
 * parameter lookup, and kept for all later tests. The ResultController is created along with the
 * manager and shared through getResultController.
 */
package unnamed;

import com.valsaro.pr.mytmobile.base.util.debug.DebugLog;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.valsaro.pr.mytmobile.diagnostics.test.core.TestParameters;
import com.valsaro.pr.mytmobile.diagnostics.test.core.TestResult;
import com.valsaro.pr.mytmobile.diagnostics.test.exception.UnknownTestException;
import com.valsaro.pr.mytmobile.diagnostics.test.impl.battery.BatteryHealthTest;
import com.valsaro.pr.mytmobile.diagnostics.test.impl.battery.BatteryLevelTest;
import com.valsaro.pr.mytmobile.diagnostics.test.impl.battery.BatteryTemperatureTest;
import com.valsaro.pr.mytmobile.diagnostics.test.impl.memory.AppsRunningTest;
import com.valsaro.pr.mytmobile.diagnostics.test.impl.memory.RamTest;
import com.valsaro.pr.mytmobile.diagnostics.test.impl.setting.AccountSyncTest;
import com.valsaro.pr.mytmobile.diagnostics.test.impl.setting.AirplaneModeTest;
import com.valsaro.pr.mytmobile.diagnostics.test.impl.setting.ApnSettingsTest;
import com.valsaro.pr.mytmobile.diagnostics.test.impl.setting.BluetoothTest;
import com.valsaro.pr.mytmobile.diagnostics.test.impl.setting.DataRoamingTest;
import com.valsaro.pr.mytmobile.diagnostics.test.impl.setting.DeviceUptimeTest;
import com.valsaro.pr.mytmobile.diagnostics.test.impl.setting.GpsTest;
import com.valsaro.pr.mytmobile.diagnostics.test.impl.setting.MobileDataTest;
import com.valsaro.pr.mytmobile.diagnostics.test.impl.setting.NetworkTypeTest;
import com.valsaro.pr.mytmobile.diagnostics.test.impl.setting.OsRootedTest;
import com.valsaro.pr.mytmobile.diagnostics.test.impl.setting.OsVersionTest;
import com.valsaro.pr.mytmobile.diagnostics.test.impl.setting.ScreenBrightnessTest;
import com.valsaro.pr.mytmobile.diagnostics.test.impl.setting.ScreenTimeoutTest;
import com.valsaro.pr.mytmobile.diagnostics.test.impl.setting.UnknownSourcesTest;
import com.valsaro.pr.mytmobile.diagnostics.test.impl.setting.WallpaperTest;
import com.valsaro.pr.mytmobile.diagnostics.test.impl.setting.WiFiTest;
import com.valsaro.pr.mytmobile.diagnostics.test.impl.space.AppsInfoTest;
import com.valsaro.pr.mytmobile.diagnostics.test.impl.space.CallLogTest;
import com.valsaro.pr.mytmobile.diagnostics.test.impl.space.SpaceTest;
import com.valsaro.pr.mytmobile.diagnostics.test.impl.space.TextMessagesTest;
import com.valsaro.selfhelp.R;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.Serializable;

/**
 * Process-wide owner of the device health tests: creates a test by its name, gives it its
 * parameters from the built-in test configuration and runs it; holds the {@link ResultController}.
 */
public final class TestManager {
    /**
     * Set once under the class lock in getInstance and never cleared.
     */
    private static TestManager instance;

    private final Context context;

    private final ResultController resultController;

    /**
     * Null until the first getParameters call; after that it is never null, and it is an empty
     * object if the read failed.
     */
    private JsonObject parameters;

    private TestManager(Context context) {
        this.context = context;
        resultController = new ResultController(context);
    }

    public static synchronized TestManager getInstance(Context context) {
        if (instance == null) {
            // The application context is kept so the singleton doesn't hold an activity; the
            // context passed on later calls is ignored.
            instance = new TestManager(context.getApplicationContext());
        }
        return instance;
    }

    public ResultController getResultController() {
        return resultController;
    }

    /**
     * Creates the test of the given name; any other name is unknown.
     */
    public AbstractTest createTest(String testName) throws UnknownTestException {
        // Each call builds a new test object, and nothing is cached. A null name matches no
        // branch, since every comparison calls equals on the constant, so it ends in the exception
        // with the text Unknown test: null.
        if (TestNames.BATTERY_LEVEL.equals(testName)) {
            return new BatteryLevelTest(context);
        } else if (TestNames.BATTERY_TEMPERATURE.equals(testName)) {
            return new BatteryTemperatureTest(context);
        } else if (TestNames.BATTERY_HEALTH.equals(testName)) {
            return new BatteryHealthTest(context);
        } else if (TestNames.OS_ROOTED.equals(testName)) {
            return new OsRootedTest(context);
        } else if (TestNames.DEVICE_UPTIME.equals(testName)) {
            return new DeviceUptimeTest(context);
        } else if (TestNames.NETWORK_TYPE.equals(testName)) {
            return new NetworkTypeTest(context);
        } else if (TestNames.AIRPLANE_MODE.equals(testName)) {
            return new AirplaneModeTest(context);
        } else if (TestNames.RAM.equals(testName)) {
            return new RamTest(context);
        } else if (TestNames.APPS_RUNNING.equals(testName)) {
            return new AppsRunningTest(context);
        } else if (TestNames.ACCOUNT_SYNC.equals(testName)) {
            return new AccountSyncTest(context);
        } else if (TestNames.APN_SETTINGS.equals(testName)) {
            return new ApnSettingsTest(context);
        } else if (TestNames.BLUETOOTH.equals(testName)) {
            return new BluetoothTest(context);
        } else if (TestNames.DATA_ROAMING.equals(testName)) {
            return new DataRoamingTest(context);
        } else if (TestNames.GPS.equals(testName)) {
            return new GpsTest(context);
        } else if (TestNames.MOBILE_DATA.equals(testName)) {
            return new MobileDataTest(context);
        } else if (TestNames.OS_VERSION.equals(testName)) {
            return new OsVersionTest(context);
        } else if (TestNames.SCREEN_BRIGHTNESS.equals(testName)) {
            return new ScreenBrightnessTest(context);
        } else if (TestNames.SCREEN_TIMEOUT.equals(testName)) {
            return new ScreenTimeoutTest(context);
        } else if (TestNames.UNKNOWN_SOURCES.equals(testName)) {
            return new UnknownSourcesTest(context);
        } else if (TestNames.WALLPAPER.equals(testName)) {
            return new WallpaperTest(context);
        } else if (TestNames.WIFI.equals(testName)) {
            return new WiFiTest(context);
        } else if (TestNames.SPACE.equals(testName)) {
            return new SpaceTest(context);
        } else if (TestNames.APPS_INFO.equals(testName)) {
            return new AppsInfoTest(context);
        } else if (TestNames.CALL_LOG.equals(testName)) {
            return new CallLogTest(context);
        } else if (TestNames.TEXT_MESSAGES.equals(testName)) {
            return new TextMessagesTest(context);
        }
        throw new UnknownTestException("Unknown test: " + testName);
    }

    /**
     * The test's entry in the configuration, read as its parameters class; a test without
     * parameters, or without an entry, gets parameters wrapping null.
     */
    public TestParameters loadParameters(String testName, AbstractTest test) {
        Object params = null;
        // A null parameters class means the test takes no parameters, so the configuration isn't
        // read for it.
        Class<? extends Serializable> parametersClass = test.getParametersClass();
        if (parametersClass != null) {
            // JsonObject.get returns null when the name has no member, which leaves params null.
            JsonElement entry = getParameters().get(testName);
            if (entry != null) {
                // Gson maps the entry's members onto the fields of the parameters class by name.
                params = new Gson().fromJson(entry, parametersClass);
            }
        }
        // A TestParameters is returned even when it wraps null, so test.run never gets a null
        // TestParameters from here.
        return new TestParameters(params);
    }

    public TestResult runTest(String testName) throws UnknownTestException {
        // Unknown names throw before any parameters are read.
        AbstractTest test = createTest(testName);
        return test.run(loadParameters(testName, test));
    }

    /**
     * Synchronized so that two threads asking at the same time read the resource only once.
     */
    private synchronized JsonObject getParameters() {
        if (parameters == null) {
            parameters = readParameters();
        }
        return parameters;
    }

    /**
     * Starts from an empty object so a failure still returns one. Because getParameters caches the
     * result, a failed read means every test gets null parameters until the process restarts.
     */
    private JsonObject readParameters() {
        JsonObject result = new JsonObject();
        try {
            InputStream in = context.getResources().openRawResource(R.raw.dd_test_parameters);
            Reader reader = new InputStreamReader(in, "UTF-8");
            try {
                // A top-level value that is not a JSON object makes getAsJsonObject throw; the
                // outer catch logs it and the empty object is kept.
                result = JsonParser.parseReader(reader).getAsJsonObject();
            } finally {
                // Closing the reader also closes the resource stream under it, and this happens
                // even when parsing throws.
                reader.close();
            }
        } catch (Exception e) {
            DebugLog.logException(e, getClass().getSimpleName() + ".readParameters(): Failed.");
        }
        return result;
    }
}
