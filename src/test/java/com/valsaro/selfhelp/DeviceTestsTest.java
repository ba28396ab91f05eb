/*
 * Checks, under Robolectric, the status each device test reports as the device's state changes. A
 * test sets up settings, broadcasts, shadows or provider rows, then runs one test through
 * TestManager on a worker thread while the main looper keeps running, or drives a whole run from
 * the main activity's health tab and reads it back from HistoryDatabase. newInstall resets the
 * shared account data and provider row counts and seeds settings and storage before each test,
 * because many checks pass only against those baseline values. ShadowProcessMemory supplies
 * per-process memory, and Rows answers call-log and SMS queries with a set number of rows, so the
 * memory and log tests have data to read.
 */
package com.valsaro.selfhelp;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.ActivityManager;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothProfile;
import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SyncAdapterType;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageStats;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Debug;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.provider.CallLog;
import android.provider.Settings;
import android.provider.Telephony;
import android.telephony.TelephonyManager;

import com.valsaro.pr.mytmobile.MyTMobileActivity;
import com.valsaro.pr.mytmobile.diagnostics.database.HistoryDatabase;
import com.valsaro.pr.mytmobile.diagnostics.test.core.TestResult;
import com.valsaro.pr.mytmobile.diagnostics.test.impl.memory.RamUsage;
import com.valsaro.pr.mytmobile.diagnostics.test.impl.space.AppsInfoTest;
import com.valsaro.pr.mytmobile.diagnostics.test.impl.space.TextMessagesTest$Result;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivityManager;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowWifiInfo;
import org.robolectric.util.ReflectionHelpers;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;

import unnamed.TestManager;
import unnamed.TestNames;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The Device Health engine's device tests: each one's result from the device's own state. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = DeviceTestsTest.ShadowProcessMemory.class)
public class DeviceTestsTest {
    /**
     * Tab index selected on the main activity's tab host to show the health tab; the full-run
     * tests then wait for a run to appear in the history.
     */
    private static final int HEALTH = 3;

    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Every Settings.Global, System and Secure write in these tests goes through this resolver,
     * and the device tests' outcomes follow those same values.
     */
    private final ContentResolver settings = app.getContentResolver();

    /** Host part: the memory (PSS) of each running process, which Robolectric's ActivityManager does not report. */
    @Implements(ActivityManager.class)
    public static class ShadowProcessMemory extends ShadowActivityManager {
        /**
         * Kilobytes of PSS given to every process; the memory test expects it back in bytes, 30000
         * × 1024 = 30,720,000.
         */
        static final int PSS_KB = 30000;

        @Implementation
        protected Debug.MemoryInfo[] getProcessMemoryInfo(int[] pids) {
            // One MemoryInfo per requested pid, in the same order, so a caller can pair each
            // result with its pid by index.
            Debug.MemoryInfo[] memory = new Debug.MemoryInfo[pids.length];
            for (int i = 0; i < pids.length; i++) {
                memory[i] = new Debug.MemoryInfo();
                // The other PSS fields keep Java's default of zero, so any PSS total for a process
                // equals this value.
                memory[i].otherPss = PSS_KB;
            }
            return memory;
        }
    }

    /** Host part: the phone's call log and SMS providers, holding this many rows a URI. */
    public static class Rows extends ContentProvider {
        /**
         * Row count per exact URI, static and so shared by every provider instance; newInstall
         * clears it before each test, and a URI missing from the map yields an empty cursor.
         */
        static final Map<Uri, Integer> COUNTS = new HashMap<>();

        /**
         * Registers this class for both the call-log authority and "sms"; until this is called
         * those queries have no provider, which the space test relies on to see empty results
         * first.
         */
        static void install() {
            Robolectric.setupContentProvider(Rows.class, CallLog.AUTHORITY);
            Robolectric.setupContentProvider(Rows.class, "sms");
        }

        @Override
        public boolean onCreate() {
            // Nothing to set up, since the counts live in the static map.
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // The cursor's columns are the caller's projection and each row carries one value, so
            // callers must project exactly one column or addRow rejects the row; for a count of 4
            // the rows hold 1, 2, 3 and 4.
            MatrixCursor rows = new MatrixCursor(projection);
            for (int i = 0; i < COUNTS.getOrDefault(uri, 0); i++) {
                rows.addRow(new Object[] {i + 1});
            }
            return rows;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        /**
         * Writes are not supported: insert returns no URI, and delete and update report zero rows
         * changed.
         */
        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    /** A phone's settings, storage and sync adapters (none), which Robolectric's device starts without. */
    @Before
    public void newInstall() throws Exception {
        // Account data and provider counts are static, so both are reset here to keep one test's
        // data from reaching the next.
        AccountData.reset();
        Rows.COUNTS.clear();
        // Declares the telephony feature, which Robolectric's package manager otherwise reports as
        // absent.
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_TELEPHONY, true);
        // Baseline the setting checks treat as passing: roaming off, mobile data on, a 30 s screen
        // timeout and manual brightness of 100 out of 255; each check then changes one value and
        // expects FAILURE.
        Settings.Global.putInt(settings, Settings.Global.DATA_ROAMING, 0);
        Settings.Global.putInt(settings, "mobile_data", 1);
        Settings.System.putInt(settings, Settings.System.SCREEN_OFF_TIMEOUT, 30000);
        Settings.System.putInt(settings, Settings.System.SCREEN_BRIGHTNESS, 100);
        Settings.System.putInt(settings, Settings.System.SCREEN_BRIGHTNESS_MODE, Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL);
        // Data partition of 1000 blocks with 500 free and 500 available; SPACE passes with this
        // and fails once the test drops it to 50.
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 1000, 500, 500);
        // No sync adapters by default, so the account-sync check has nothing to inspect unless a
        // test registers one.
        ShadowContentResolver.setSyncAdapterTypes(new SyncAdapterType[0]);
    }

    /**
     * Polls up to 300 times, 50 ms apart (about 15 s), idling the main looper each time so posted
     * work can finish; if the condition never holds, the final assert fails the test.
     */
    private static void waitFor(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 300 && !condition.call(); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(50);
        }
        // A last idle so work posted on the final pass runs before the check.
        ShadowLooper.idleMainLooper();
        assertTrue(condition.call());
    }

    /** Runs one device test as the engine's run does, off the main thread. */
    private TestResult run(String test) throws Exception {
        // The test runs on its own thread while this one idles the main looper every 10 ms, so
        // work posted to the main thread still runs; there is no timeout, and a test that never
        // finishes hangs here.
        FutureTask<TestResult> task = new FutureTask<>(() -> TestManager.getInstance(app).runTest(test));
        new Thread(task).start();
        while (!task.isDone()) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(10);
        }
        // Any exception thrown by runTest comes back wrapped in an ExecutionException.
        return task.get();
    }

    /**
     * Status enum name of a single run, such as "SUCCESS", "WARNING" or "FAILURE".
     */
    private String status(String test) throws Exception {
        return run(test).getStatus().name();
    }

    @Test
    public void aFullRunGivesEveryTestAResultAndTheNextRunFollowsTheDevice() throws Exception {
        // Providers are registered before the run so the call-log and SMS tests in it get answers.
        Rows.install();
        MyTMobileActivity main = (MyTMobileActivity) StartHarness.launch(MyTMobileActivity.class);
        // Showing the health tab starts the first run; settle finishes the launch work before the
        // history is polled.
        main.getTabHost().setCurrentTab(HEALTH);
        StartHarness.settle();
        waitFor(() -> HistoryDatabase.getInstance(app).getRuns().size() == 1);
        // Results are keyed by test name; runs come back newest first, as the id check further
        // down confirms.
        Map<String, TestResult> results = HistoryDatabase.getInstance(app).getRuns().get(0).getResults();
        List<String> empty = new ArrayList<>();
        // Collects every battery and performance test whose result is missing or empty; exactly
        // one name is expected there.
        for (String[] group : new String[][] {TestNames.BATTERY_TESTS, TestNames.PERFORMANCE_TESTS}) {
            for (String test : group) {
                if (results.get(test) == null || results.get(test).isEmpty()) {
                    empty.add(test);
                }
            }
        }
        // The APN test needs an editable APN, which Android 4.2 and later give only to system apps.
        assertEquals(Arrays.asList(TestNames.APN_SETTINGS), empty);
        assertEquals("SUCCESS", results.get(TestNames.AIRPLANE_MODE).getStatus().name());

        // With airplane mode on, the next run's airplane-mode result must flip, which shows that a
        // run reads the device again rather than reusing the first run's results.
        Settings.Global.putInt(settings, Settings.Global.AIRPLANE_MODE_ON, 1);
        // The run button is disabled until the first run is done, so the click waits for it.
        waitFor(() -> main.findViewById(R.id.run_tests).isEnabled());
        main.findViewById(R.id.run_tests).performClick();
        waitFor(() -> HistoryDatabase.getInstance(app).getRuns().size() == 2);
        HistoryDatabase.Run latest = HistoryDatabase.getInstance(app).getRuns().get(0);
        // The newest run is at index 0 and carries the larger id.
        assertTrue(latest.getId() > HistoryDatabase.getInstance(app).getRuns().get(1).getId());
        assertEquals("FAILURE", latest.getResults().get(TestNames.AIRPLANE_MODE).getStatus().name());
    }

    @Test
    public void batteryTestsFailOnAnOverheatedBatteryAndChargingPassesALowLevel() throws Exception {
        StartHarness.launch(MyTMobileActivity.class);
        // With the default battery state both tests pass.
        assertEquals("SUCCESS", status(TestNames.BATTERY_HEALTH));
        assertEquals("SUCCESS", status(TestNames.BATTERY_TEMPERATURE));
        // Sticky broadcast that replaces the battery state the tests read: 5 of 100 percent, 520
        // tenths of a degree Celsius (52.0 °C), charging on AC, health reported as overheat.
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_LEVEL, 5)
                .putExtra(BatteryManager.EXTRA_SCALE, 100).putExtra(BatteryManager.EXTRA_TEMPERATURE, 520)
                .putExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_CHARGING)
                .putExtra(BatteryManager.EXTRA_PLUGGED, BatteryManager.BATTERY_PLUGGED_AC)
                .putExtra(BatteryManager.EXTRA_HEALTH, BatteryManager.BATTERY_HEALTH_OVERHEAT));
        TestResult health = run(TestNames.BATTERY_HEALTH);
        assertEquals("FAILURE", health.getStatus().name());
        // The brief description names the health state as "Overheating".
        assertEquals(app.getString(R.string.battery_health_value, "Overheating"), health.getBriefResultDescription());
        TestResult temperature = run(TestNames.BATTERY_TEMPERATURE);
        assertEquals("FAILURE", temperature.getStatus().name());
        assertEquals(app.getString(R.string.battery_temperature, 126), temperature.getBriefResultDescription());
        // The level is 5 percent, yet the level test passes because the battery is charging.
        assertEquals("SUCCESS", status(TestNames.BATTERY_LEVEL));
    }

    @Test
    public void settingTestsPassOrFailByTheDeviceSettings() throws Exception {
        StartHarness.launch(MyTMobileActivity.class);
        Account account = new Account("user@example.com", "com.example.mail");
        shadowOf(AccountManager.get(app)).addAccount(account);
        ShadowContentResolver.setSyncAdapterTypes(new SyncAdapterType[] {new SyncAdapterType("com.example.mail.provider", account.type, true, true)});
        // One account with an auto-syncing adapter; the account-sync result then follows the
        // master sync switch, SUCCESS while it is off and WARNING while it is on.
        ContentResolver.setSyncAutomatically(account, "com.example.mail.provider", true);
        ContentResolver.setMasterSyncAutomatically(false);
        assertEquals("SUCCESS", status(TestNames.ACCOUNT_SYNC));
        ContentResolver.setMasterSyncAutomatically(true);
        assertEquals("WARNING", status(TestNames.ACCOUNT_SYNC));

        // Bluetooth on: fine while a headset is connected, not once it has gone an hour without one.
        BluetoothAdapter bluetooth = BluetoothAdapter.getDefaultAdapter();
        shadowOf(bluetooth).setEnabled(true);
        shadowOf(bluetooth).setProfileConnectionState(BluetoothProfile.HEADSET, BluetoothProfile.STATE_CONNECTED);
        assertEquals("SUCCESS", status(TestNames.BLUETOOTH));
        shadowOf(bluetooth).setProfileConnectionState(BluetoothProfile.HEADSET, BluetoothProfile.STATE_DISCONNECTED);
        // The app last saw a device connected two hours ago.
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putLong("bluetooth_last_connection_time", System.currentTimeMillis() - 2 * 3600 * 1000L).commit();
        assertEquals("FAILURE", status(TestNames.BLUETOOTH));

        // Each following pair checks that the newInstall baseline passes, then changes that one
        // setting and expects FAILURE.
        assertEquals("SUCCESS", status(TestNames.DATA_ROAMING));
        Settings.Global.putInt(settings, Settings.Global.DATA_ROAMING, 1);
        assertEquals("FAILURE", status(TestNames.DATA_ROAMING));

        assertEquals("SUCCESS", status(TestNames.MOBILE_DATA));
        Settings.Global.putInt(settings, "mobile_data", 0);
        assertEquals("FAILURE", status(TestNames.MOBILE_DATA));

        LocationManager location = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        // GPS off passes and GPS on fails.
        shadowOf(location).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        assertEquals("SUCCESS", status(TestNames.GPS));
        shadowOf(location).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        assertEquals("FAILURE", status(TestNames.GPS));

        assertEquals("SUCCESS", status(TestNames.DEVICE_UPTIME));
        // Moving the clock eight days past boot makes the uptime test fail.
        ShadowSystemClock.advanceBy(Duration.ofDays(8));
        assertEquals("FAILURE", status(TestNames.DEVICE_UPTIME));

        assertEquals("SUCCESS", status(TestNames.SCREEN_BRIGHTNESS));
        // Full brightness, 255, fails against the baseline of 100.
        Settings.System.putInt(settings, Settings.System.SCREEN_BRIGHTNESS, 255);
        assertEquals("FAILURE", status(TestNames.SCREEN_BRIGHTNESS));

        assertEquals("SUCCESS", status(TestNames.SCREEN_TIMEOUT));
        // A ten-minute timeout, 600000 ms, fails against the baseline of 30000 ms.
        Settings.System.putInt(settings, Settings.System.SCREEN_OFF_TIMEOUT, 600000);
        assertEquals("FAILURE", status(TestNames.SCREEN_TIMEOUT));

        assertEquals("SUCCESS", status(TestNames.UNKNOWN_SOURCES));
        Settings.Secure.putInt(settings, Settings.Secure.INSTALL_NON_MARKET_APPS, 1);
        assertEquals("FAILURE", status(TestNames.UNKNOWN_SOURCES));

        // Wi-Fi on: fine while connected, not while on without a connection.
        WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        wifi.setWifiEnabled(true);
        WifiInfo connection = ShadowWifiInfo.newInstance();
        shadowOf(connection).setSupplicantState(SupplicantState.COMPLETED);
        shadowOf(wifi).setConnectionInfo(connection);
        assertEquals("SUCCESS", status(TestNames.WIFI));
        shadowOf(connection).setSupplicantState(SupplicantState.DISCONNECTED);
        assertEquals("FAILURE", status(TestNames.WIFI));
        // Wi-Fi is turned back off so it does not carry into the checks below.
        wifi.setWifiEnabled(false);

        // The mobile network reaches the best generation the device has, or falls short of it.
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // First case: TYPE_MOBILE on LTE and HIPRI on EDGE, which passes; swapping the two
        // subtypes fails, so the outcome follows TYPE_MOBILE's subtype.
        shadowOf(connectivity).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_LTE, true, NetworkInfo.State.CONNECTED));
        shadowOf(connectivity).setNetworkInfo(ConnectivityManager.TYPE_MOBILE_HIPRI, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_MOBILE_HIPRI, TelephonyManager.NETWORK_TYPE_EDGE, true, NetworkInfo.State.CONNECTED));
        assertEquals("SUCCESS", status(TestNames.NETWORK_TYPE));
        shadowOf(connectivity).setNetworkInfo(ConnectivityManager.TYPE_MOBILE_HIPRI, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_MOBILE_HIPRI, TelephonyManager.NETWORK_TYPE_LTE, true, NetworkInfo.State.CONNECTED));
        shadowOf(connectivity).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_EDGE, true, NetworkInfo.State.CONNECTED));
        assertEquals("FAILURE", status(TestNames.NETWORK_TYPE));

        // Robolectric's build has no date: older than the configured firmware date.
        assertEquals("FAILURE", status(TestNames.OS_VERSION));
        // A nonzero build time on the passing side of the configured date turns the result to
        // SUCCESS.
        ReflectionHelpers.setStaticField(Build.class, "TIME", 1500000000000L);
        assertEquals("SUCCESS", status(TestNames.OS_VERSION));

        // Only one side of these is a state the host gives: no su binary, a still wallpaper.
        assertEquals("SUCCESS", status(TestNames.OS_ROOTED));
        assertEquals("SUCCESS", status(TestNames.WALLPAPER));
    }

    @Test
    public void memoryTestsCountTheRunningAppsAndReadTheRam() throws Exception {
        StartHarness.launch(MyTMobileActivity.class);
        ActivityManager activities = (ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processes = new ArrayList<>();
        // Ten processes, pids 100 to 109, all under this app's package; that count passes.
        for (int pid = 100; pid < 110; pid++) {
            processes.add(new ActivityManager.RunningAppProcessInfo("com.valsaro.selfhelp", pid, new String[] {"com.valsaro.selfhelp"}));
        }
        shadowOf(activities).setProcesses(processes);
        assertEquals("SUCCESS", status(TestNames.APPS_RUNNING));
        // Thirty more, pids 110 to 139, bring the list to 40, which gives WARNING.
        for (int pid = 110; pid < 140; pid++) {
            processes.add(new ActivityManager.RunningAppProcessInfo("com.valsaro.selfhelp", pid, new String[] {"com.valsaro.selfhelp"}));
        }
        shadowOf(activities).setProcesses(processes);
        assertEquals("WARNING", status(TestNames.APPS_RUNNING));

        // RAM: the totals from the host's /proc/meminfo (so only the host decides pass or fail),
        // each process's memory from the activity manager.
        TestResult ram = run(TestNames.RAM);
        // The RAM figures come back as a RamUsage object attached to the result.
        RamUsage usage = ram.getData(RamUsage.class);
        // The first line of /proc/meminfo reads like "MemTotal: <n> kB", so splitting on
        // whitespace puts n at index 1, and the test expects n × 1024 bytes; a host without that
        // file fails here.
        String memTotal = Files.readAllLines(Paths.get("/proc/meminfo")).get(0).split("\\s+")[1];
        assertEquals(Long.parseLong(memTotal) * 1024, usage.getTotal());
        // One entry for each of the 40 processes set above.
        assertEquals(40, usage.getProcesses().size());
        assertEquals(ShadowProcessMemory.PSS_KB * 1024L, usage.getProcesses().get(0).getRam());
        // Every process lists this app's package, so its first package resolves to the app's own
        // label.
        assertEquals(app.getString(R.string.app_name), usage.getProcesses().get(0).getPackages().get(0).getLabel());
    }

    @Test
    public void spaceTestsReadTheStorageTheAppsAndTheLogs() throws Exception {
        StartHarness.launch(MyTMobileActivity.class);
        assertEquals("SUCCESS", status(TestNames.SPACE));
        // Dropping to 50 free blocks out of 1000 turns SPACE to FAILURE.
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 1000, 50, 50);
        assertEquals("FAILURE", status(TestNames.SPACE));

        PackageInfo game = userApp("com.games.example");
        // 3000 bytes of code, 2000 of data and 1000 of cache, which APPS_INFO must total to 6000
        // for this package.
        PackageStats sizes = new PackageStats(game.packageName);
        sizes.codeSize = 3000;
        sizes.dataSize = 2000;
        sizes.cacheSize = 1000;
        shadowOf(app.getPackageManager()).addPackage(game, sizes);
        TestResult apps = run(TestNames.APPS_INFO);
        assertEquals("SUCCESS", apps.getStatus().name());
        long gameSize = 0;
        for (AppsInfoTest.AppInfo info : apps.getData(AppsInfoTest.AppsSizeInfo.class).getApps(false)) {
            // Sums only this package's total, so other installed apps do not change the expected
            // 6000.
            gameSize += info.getPackageName().equals(game.packageName) ? info.getTotalSize() : 0;
        }
        assertEquals(6000, gameSize);
        // Fifty more user apps turn APPS_INFO to WARNING.
        for (int i = 0; i < 50; i++) {
            shadowOf(app.getPackageManager()).installPackage(userApp("com.apps.example" + i));
        }
        assertEquals("WARNING", status(TestNames.APPS_INFO));

        // The logs are counted once their providers answer; unreadable logs give no result.
        assertTrue(run(TestNames.CALL_LOG).isEmpty());
        assertTrue(run(TestNames.TEXT_MESSAGES).isEmpty());
        // The providers are registered only now; the counts give 4 calls, 3 received messages and
        // 2 sent messages.
        Rows.install();
        Rows.COUNTS.put(CallLog.Calls.CONTENT_URI, 4);
        Rows.COUNTS.put(Telephony.Sms.Inbox.CONTENT_URI, 3);
        Rows.COUNTS.put(Telephony.Sms.Sent.CONTENT_URI, 2);
        assertEquals(app.getString(R.string.call_log_entries_text, 4), run(TestNames.CALL_LOG).getBriefResultDescription());
        TextMessagesTest$Result messages = run(TestNames.TEXT_MESSAGES).getData(TextMessagesTest$Result.class);
        assertEquals(3, messages.getReceived());
        assertEquals(2, messages.getSent());
    }

    /**
     * Builds an installed package with FLAG_INSTALLED as its only flag, with the same name on the
     * package and its application info.
     */
    private static PackageInfo userApp(String name) {
        PackageInfo info = new PackageInfo();
        info.packageName = name;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = name;
        info.applicationInfo.flags = ApplicationInfo.FLAG_INSTALLED;
        return info;
    }
}
