package com.valsaro.selfhelp;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Binder;
import android.os.IInterface;
import android.view.View;
import android.widget.Button;

import com.valsaro.selfhelp.myaccount.wificalling.E911AddressEditActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowContextImpl;
import org.robolectric.shadows.ShadowNotificationManager;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Proxy;

import static com.valsaro.selfhelp.BackgroundJobsTest.alarm;
import static com.valsaro.selfhelp.BackgroundJobsTest.app;
import static com.valsaro.selfhelp.BackgroundJobsTest.fire;
import static com.valsaro.selfhelp.BackgroundJobsTest.notification;
import static com.valsaro.selfhelp.BackgroundJobsTest.runStartedServices;
import static com.valsaro.selfhelp.BackgroundJobsTest.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The Wi-Fi calling job: every 5 days the metrics upload alarm asks the phone's GBA service
 * whether Wi-Fi calling can work with this SIM and, when it can, the account's E911 address;
 * a wrong SIM or a missing address is notified, and the popup leads to the address editor.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = WiFiCallingTest.GbaPackageCode.class)
public class WiFiCallingTest {

    private static final String GBA = "javax.microedition.gba.android";
    private static final String UPLOAD = "com.valsaro.selfhelp.data.metrics.UploadService";
    private static final int SIM_FITS = 2;
    private static final int SIM_UNFIT = 1;
    private static final long TEN_DAYS = 10 * 86400000L;

    @Before
    public void freshAccount() throws Exception {
        AccountData.reset();
    }

    @Test
    public void missingE911AddressIsNotifiedAndThePopupOpensTheAddressEditor() throws Exception {
        // No E911 address on file: the stand-in answers an empty one.
        AccountData.edit(a -> a.remove("e911"));
        phoneWithGba(SIM_FITS);
        StartHarness.launch(SelfHelp.class);
        runStartedServices();
        fire(alarm(UPLOAD));
        Notification note = notification(400012);
        assertEquals("Wi-Fi Calling needs your attention", shadowOf(note).getContentTitle());
        assertEquals("Tap to get Wi-Fi Calling ready.", shadowOf(note).getContentText());
        Activity popup = tap(note);
        assertEquals("Wi-Fi Calling\nYour E911 address is needed\n\nBefore you call 911 over Wi-Fi, add the E911 "
                + "address where emergency services should find you.\nSet up address\nRemind me later\nDon't show again",
                AccountData.screenText(popup));
        assertNull(notifications().getNotification(400012));
        Activity editor = AccountData.open(popup, button(popup, "Set up address"));
        assertTrue(editor instanceof E911AddressEditActivity);
        assertTrue(popup.isFinishing());
    }

    // ---- when the check runs, and what it finds ----

    @Test
    public void afterThePopupTheNextCheckWaits() throws Exception {
        AccountData.edit(a -> a.remove("e911"));
        phoneWithGba(SIM_FITS);
        StartHarness.launch(SelfHelp.class);
        runStartedServices();
        fire(alarm(UPLOAD));
        Activity popup = tap(notification(400012));
        button(popup, "Remind me later").performClick();
        fire(alarm(UPLOAD));
        assertNull(notifications().getNotification(400012));
        // The popup stored now + 5 days, and the check waits 5 days past that: ten days on it runs.
        MyAccountPersistence.setNextWiFiCallingCheckTimestamp(MyAccountPersistence.getNextWiFiCallingCheckTimestamp() - TEN_DAYS);
        fire(alarm(UPLOAD));
        notification(400012);
    }

    @Test
    public void dontShowAgainStopsTheChecks() throws Exception {
        AccountData.edit(a -> a.remove("e911"));
        phoneWithGba(SIM_FITS);
        StartHarness.launch(SelfHelp.class);
        runStartedServices();
        fire(alarm(UPLOAD));
        Activity popup = tap(notification(400012));
        button(popup, "Don't show again").performClick();
        MyAccountPersistence.setNextWiFiCallingCheckTimestamp(MyAccountPersistence.getNextWiFiCallingCheckTimestamp() - TEN_DAYS);
        fire(alarm(UPLOAD));
        assertNull(notifications().getNotification(400012));
    }

    @Test
    public void phoneWithoutGbaIsNotAskedForTheAddress() throws Exception {
        AccountData.edit(a -> a.remove("e911"));
        // The phone has no GBA service: binding to it fails.
        shadowOf(app()).declareActionUnbindable(GBA + ".IGbaService");
        StartHarness.launch(SelfHelp.class);
        runStartedServices();
        fire(alarm(UPLOAD));
        assertNull(notifications().getNotification(400012));
        assertEquals(MyAccountPersistence.FALSE, MyAccountPersistence.isGBASupported());
        assertEquals(MyAccountPersistence.UNKNOWN, MyAccountPersistence.getRequiresE911AddressUpdate());
    }

    @Test
    public void anInstalledAppUnderTheGbaNameIsNotRun() throws Exception {
        AccountData.edit(a -> a.remove("e911"));
        phoneWithGba(SIM_FITS, 0);
        StartHarness.launch(SelfHelp.class);
        runStartedServices();
        fire(alarm(UPLOAD));
        assertNull(notifications().getNotification(400012));
        assertEquals(MyAccountPersistence.FALSE, MyAccountPersistence.isGBASupported());
    }

    @Test
    public void wrongSimIsNotifiedWithoutTheAddressSetup() throws Exception {
        phoneWithGba(SIM_UNFIT);
        StartHarness.launch(SelfHelp.class);
        runStartedServices();
        fire(alarm(UPLOAD));
        Activity popup = tap(notification(400012));
        assertEquals("Wi-Fi Calling\nYour SIM card needs to be replaced\n\nYour SIM card does not support Wi-Fi "
                + "Calling. Visit a store for a new SIM card.\nRemind me later\nDon't show again",
                AccountData.screenText(popup));
    }

    private static ShadowNotificationManager notifications() {
        return shadowOf((NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE));
    }

    /** The popup's button with this word. */
    private static View button(Activity popup, String word) {
        for (int id : new int[] {R.id.button1, R.id.button2, R.id.button3}) {
            Button button = popup.findViewById(id);
            if (word.contentEquals(button.getText()) && button.getVisibility() == View.VISIBLE) {
                return button;
            }
        }
        throw new AssertionError("no button " + word);
    }

    // ---- the phone's part ----

    /**
     * Stands in for the phone's GBA service (part of the phone, not of this app): its package is
     * installed and binds to the service action; the auth manager answers isGbaSupported with
     * simState, 2 when the SIM suits GBA and 1 when it does not.
     */
    private static void phoneWithGba(int simState) throws Exception {
        phoneWithGba(simState, ApplicationInfo.FLAG_SYSTEM);
    }

    /** The same service in a package with these flags: FLAG_SYSTEM when it is part of the phone. */
    private static void phoneWithGba(int simState, int flags) throws Exception {
        PackageInfo gbaPackage = new PackageInfo();
        gbaPackage.packageName = GBA;
        gbaPackage.applicationInfo = new ApplicationInfo();
        gbaPackage.applicationInfo.packageName = GBA;
        gbaPackage.applicationInfo.flags = flags;
        shadowOf(app().getPackageManager()).installPackage(gbaPackage);
        Class<?> service = GBA_CODE.loadClass(GBA + ".IGbaService");
        Binder binder = new Binder();
        AuthManager manager = new AuthManager(simState);
        Object gba = Proxy.newProxyInstance(GBA_CODE, new Class<?>[] {service},
                (proxy, method, args) -> method.getName().equals("asBinder") ? binder : manager);
        binder.attachInterface((IInterface) gba, service.getName());
        shadowOf(app()).setComponentNameAndServiceForBindServiceForIntent(new Intent(service.getName()).setPackage(GBA),
                new ComponentName(GBA, GBA + ".GbaService"), binder);
    }

    /** The GBA auth manager of the phone's service. */
    public static class AuthManager {
        private final int simState;

        AuthManager(int simState) {
            this.simState = simState;
        }

        public int isGbaSupported() {
            return simState;
        }
    }

    /**
     * The code of the phone's GBA package, with a class loader of its own as an installed package
     * has: it defines the package's classes (the stand-in interface under src/test/java) itself,
     * on top of the app's Android classes. Robolectric hands its own class loader to every
     * context and never loads javax.* itself, which would link the interface against another copy
     * of android.os.
     */
    static final ClassLoader GBA_CODE = new ClassLoader(WiFiCallingTest.class.getClassLoader()) {
        @Override
        protected Class<?> loadClass(String name, boolean resolve) throws ClassNotFoundException {
            if (!name.startsWith(GBA + ".")) {
                return super.loadClass(name, resolve);
            }
            synchronized (getClassLoadingLock(name)) {
                Class<?> loaded = findLoadedClass(name);
                if (loaded == null) {
                    try (InputStream in = getParent().getResourceAsStream(name.replace('.', '/') + ".class")) {
                        if (in == null) {
                            throw new ClassNotFoundException(name);
                        }
                        byte[] code = in.readAllBytes();
                        loaded = defineClass(name, code, 0, code.length);
                    } catch (IOException e) {
                        throw new ClassNotFoundException(name, e);
                    }
                }
                return loaded;
            }
        }
    };

    /** Host part: a context made for the GBA package loads that package's code. */
    @Implements(className = ShadowContextImpl.CLASS_NAME, isInAndroidSdk = false)
    public static class GbaPackageCode extends ShadowContextImpl {
        @RealObject
        private Context context;

        @Implementation
        @Override
        protected ClassLoader getClassLoader() {
            return GBA.equals(context.getPackageName()) ? GBA_CODE : super.getClassLoader();
        }
    }
}
