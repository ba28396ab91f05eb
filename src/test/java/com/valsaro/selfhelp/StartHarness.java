package com.valsaro.selfhelp;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.TabActivity;
import android.content.Context;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.BatteryManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.valsaro.selfhelp.data.DataRequestQueue;
import com.valsaro.standin.StandInServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowTelephonyManager;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the program as the host would: a launcher activity is created, the activity it hands
 * off to is started, and the screen's texts are printed and drawn to target/&lt;launcher&gt;.png.
 * The launcher is picked with -Dlauncher=MyTMobileActivity (default, the tabbed app's main launcher),
 * -Dlauncher=SelfHelp or -Dlauncher=MyDeviceLauncherActivity.
 * Run: mvn test -Dtest=StartHarness -Dlauncher=...
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartHarness {

    @Test
    public void start() throws Exception {
        String name = System.getProperty("launcher", "MyTMobileActivity");
        Class<?> launcher = Class.forName(name.equals("MyTMobileActivity")
                ? "com.valsaro.pr.mytmobile.MyTMobileActivity" : "com.valsaro.selfhelp." + name);
        Activity screen = launch(launcher.asSubclass(Activity.class));
        List<String> texts = visibleTexts(screen.getWindow().getDecorView());
        System.out.println("Screen " + screen.getClass().getName() + ":");
        for (String text : texts) {
            System.out.println("  " + text);
        }
        // The device's clock runs on before the screenshot, with a frame drawn every 10 ms as a
        // device draws them, so animations (the usage bars' fill, a step a frame) have played out.
        View root = screen.getWindow().getDecorView();
        Bitmap frame = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
        for (int i = 0; i < 50; i++) {
            root.draw(new Canvas(frame));
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
        }
        File png = new File("target/" + name + ".png");
        screenshot(screen, png);
        System.out.println("Screenshot " + png.getAbsolutePath());
    }

    /**
     * Creates the launcher, then the activity it started, and lets pending work finish. The tabbed
     * app's launcher is its own screen: it is returned itself.
     */
    static Activity launch(Class<? extends Activity> launcher) {
        prepareDevice();
        // Android always holds a sticky battery broadcast; the host here starts with none.
        Intent battery = new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, 80).putExtra(BatteryManager.EXTRA_SCALE, 100)
                .putExtra(BatteryManager.EXTRA_PLUGGED, 0).putExtra(BatteryManager.EXTRA_VOLTAGE, 4000)
                .putExtra(BatteryManager.EXTRA_TEMPERATURE, 250)
                .putExtra(BatteryManager.EXTRA_HEALTH, BatteryManager.BATTERY_HEALTH_GOOD);
        RuntimeEnvironment.getApplication().sendStickyBroadcast(battery);
        Activity first = Robolectric.buildActivity(launcher).setup().get();
        if (first instanceof TabActivity) {
            settle();
            return first;
        }
        return AccountData.start(shadowOf(first).getNextStartedActivity());
    }

    /**
     * The host's part before the app runs: the stand-in servers are up, and the device has the
     * identity of the data file's account (IMEI, IMSI, number, SIM operator), mobile data with
     * Wi-Fi off, and the phone-state permission the user granted.
     */
    static void prepareDevice() {
        StandInServer.start();
        JsonObject account = StandInServer.account();
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        ShadowTelephonyManager phone = shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE));
        String imsi = account.get("imsi").getAsString();
        phone.setDeviceId(account.get("imei").getAsString());
        phone.setSubscriberId(imsi);
        phone.setLine1Number(account.get("msisdn").getAsString());
        phone.setSimOperator(imsi.substring(0, 6));
        phone.setNetworkOperator(imsi.substring(0, 6));
        ((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setWifiEnabled(false);
    }

    /**
     * Runs the main looper until the app's data request worker has stopped and the looper has
     * stayed idle for a moment (at most 20 s): the answers the screen asked for have arrived.
     */
    static void settle() {
        long end = System.currentTimeMillis() + 20000;
        int quiet = 0;
        while (quiet < 3 && System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper();
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                return;
            }
            boolean idle = dataWorkerStopped() && shadowOf(Looper.getMainLooper()).isIdle();
            quiet = idle ? quiet + 1 : 0;
        }
        ShadowLooper.idleMainLooper();
    }

    private static boolean dataWorkerStopped() {
        try {
            Field worker = DataRequestQueue.class.getDeclaredField("thread");
            worker.setAccessible(true);
            return worker.get(null) == null;
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    static List<String> visibleTexts(View view) {
        List<String> out = new ArrayList<String>();
        collect(view, out);
        return out;
    }

    private static void collect(View view, List<String> out) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            if (text != null && text.length() > 0) {
                out.add(text.toString());
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), out);
            }
        }
    }

    static void screenshot(Activity activity, File file) throws Exception {
        View root = activity.getWindow().getDecorView();
        int width = 480;
        int height = 800;
        root.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, width, height);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        file.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(file);
        try {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } finally {
            out.close();
        }
    }
}
