package com.valsaro.selfhelp;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.valsaro.selfhelp.data.DataManager;
import com.valsaro.selfhelp.data.NMC.SessionUtils;
import com.valsaro.selfhelp.layout.LayoutController;
import com.valsaro.selfhelp.view.BaseActivity;
import com.valsaro.standin.StandInServer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.function.Consumer;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Test support: the stand-in's account data, and moving between screens as a user does it
 * (tapping, opening the activity a tap started, finding a view by its text, typing, logging in,
 * reading a dialog).
 */
final class AccountData {
    private AccountData() {
    }

    /**
     * A fresh copy of stubs/account.json for the stand-in, and the app as a new install in a new
     * process: Robolectric gives each test new preferences and files but keeps the app's static
     * state, so the session and the start-up flags a process would begin without are cleared.
     */
    static void reset() throws ReflectiveOperationException {
        StandInServer.start();
        StandInServer.reset();
        setStatic(SessionUtils.class, "sSession", null);
        setStatic(SessionUtils.class, "sLastDownloadedManifest", 0L);
        setStatic(AppStartup.class, "sAlreadyInitializedViaTabs", false);
        setStatic(DeviceConfig.class, "sInstance", null);
        BaseActivity.SHOWN_POPUPS = false;
        DataManager.clearCache(null);
        setStatic(LayoutController.class, "layoutCache", null);
        // The tabbed app's network library, unconfigured, and its operation queue, idle, as a new process has them.
        for (String name : new String[] {"applicationContext", "libraryConfiguration", "instance"}) {
            setStatic(com.valsaro.pr.mytmobile.secureconnection.SecureConnection.class, name, null);
        }
        setStatic(com.valsaro.pr.mytmobile.secureconnection.MmsRouter.class, "mmsRouter", null);
        Field executor = com.valsaro.pr.mytmobile.secureconnection.queue.NetworkOperationQueue.class.getDeclaredField("executor");
        executor.setAccessible(true);
        executor.set(com.valsaro.pr.mytmobile.secureconnection.queue.NetworkOperationQueue.getInstance(),
                java.util.concurrent.Executors.newSingleThreadExecutor());
        // The tabbed app's showing dialogs (ConnectionDialog) a new process starts without.
        Field showing = unnamed.ConnectionDialog.class.getDeclaredField("sShowing");
        showing.setAccessible(true);
        ((java.util.List<?>) showing.get(null)).clear();
        // The Home tab's loaded app config, Medio config and data usage, none yet in a new process.
        for (Class<?> loader : new Class<?>[] {unnamed.ApplicationConfigLoader.class, unnamed.ApplicationConfigMedioLoader.class}) {
            setStatic(loader, "config", null);
            setStatic(loader, "configRead", false);
        }
        setStatic(unnamed.UsageDataLoader.class, "usageData", null);
        setStatic(unnamed.UsageDataLoader.class, "usageDataRead", false);
        setStatic(unnamed.UsageDataRefresher.class, "loading", false);
        // The Device Support tab's state a new process starts without: its group folded, no alert raised, no app picked.
        com.valsaro.pr.mytmobile.ui.DeviceSupportActivity.setGroupExpanded(false);
        unnamed.FeatureListenerLb.getInstance().setAlert(false);
        unnamed.FeatureListenerKp.getInstance().setAlert(false);
        com.valsaro.pr.mytmobile.ui.ApplicationSupportActivity.setSelectedApp(null);
        // The Device Health engine's singletons, none yet in a new process (each held the old test's files).
        setStatic(unnamed.DiagnosticsManager.class, "instance", null);
        setStatic(unnamed.TestManager.class, "instance", null);
        setStatic(com.valsaro.pr.mytmobile.diagnostics.database.HistoryDatabase.class, "instance", null);
        // Issue Assist's cached reports and the IQ toggle's database and state listeners, none yet in a new process.
        setStatic(unnamed.IssueAssistStore.class, "reports", null);
        setStatic(unnamed.StatisticsStore.class, "instance", null);
        Field iqListeners = unnamed.IqStateNotifier.class.getDeclaredField("listeners");
        iqListeners.setAccessible(true);
        ((java.util.List<?>) iqListeners.get(unnamed.IqStateNotifier.get(null))).clear();
        // The Device Health screens registered for the engine's events, none in a new process.
        Field subscribers = unnamed.ScreenTracker.class.getDeclaredField("sSubscribers");
        subscribers.setAccessible(true);
        ((java.util.List<?>) subscribers.get(null)).clear();
    }

    private static void setStatic(Class<?> owner, String name, Object value) throws ReflectiveOperationException {
        Field field = owner.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }

    /** Changes the stand-in's working copy of the account. */
    static void edit(Consumer<JsonObject> change) throws IOException {
        JsonObject account = StandInServer.account();
        change.accept(account);
        Files.write(Paths.get("target", "standin-account.json"),
                new GsonBuilder().setPrettyPrinting().create().toJson(account).getBytes(StandardCharsets.UTF_8));
    }

    /**
     * The activity class an intent names, or, when it names none, the activity that answers its
     * action (a tab).
     */
    @SuppressWarnings("unchecked")
    static Class<? extends Activity> activityClass(Intent intent) {
        String name = intent.getComponent() != null ? intent.getComponent().getClassName()
                : RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(intent, 0).activityInfo.name;
        try {
            return (Class<? extends Activity>) Class.forName(name);
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Creates the activity an intent starts, as the system would, and lets its requests answer. */
    static Activity start(Intent intent) {
        Activity screen = Robolectric.buildActivity(activityClass(intent), intent).setup().get();
        StartHarness.settle();
        return screen;
    }

    /** Opens the activity the screen started last; null if it started none. */
    static Activity openNext(Activity from) {
        Intent next = shadowOf(from).getNextStartedActivity();
        return next == null ? null : start(next);
    }

    /**
     * Taps a view, lets the requests answer, and opens the activity the screen started; null if
     * it started none.
     */
    static Activity tapAndOpen(Activity screen, View view) {
        view.performClick();
        StartHarness.settle();
        return openNext(screen);
    }

    /**
     * Opens the activity a screen started (it must have started one), and on through the screens
     * that only route on and finish: the login check (which a prepaid account passes without a
     * password), the card check.
     */
    static Activity follow(Activity from) {
        Intent next = shadowOf(from).getNextStartedActivity();
        assertTrue("nothing started from " + from.getClass().getSimpleName(), next != null);
        Activity screen = start(next);
        if (screen.isFinishing() && shadowOf(screen).peekNextStartedActivity() != null) {
            return follow(screen);
        }
        return screen;
    }

    /** Taps a tab button and opens the activity it starts. */
    static Activity openTab(Activity from, int buttonId) {
        from.findViewById(buttonId).performClick();
        return start(shadowOf(from).getNextStartedActivity());
    }

    /** Taps a view (a row or button) and opens the activity it starts. */
    static Activity open(Activity from, View view) {
        view.performClick();
        // The screen may start the next one only when a background request has answered.
        for (int i = 0; i < 50 && shadowOf(from).peekNextStartedActivity() == null; i++) {
            ShadowLooper.idleMainLooper();
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                break;
            }
        }
        Intent next = shadowOf(from).getNextStartedActivity();
        if (next == null) {
            throw new AssertionError("tapping " + view + " started no activity");
        }
        return start(next);
    }

    /** The account's password in the stand-in's data file. */
    static String password() {
        return StandInServer.account().getAsJsonObject("login").get("password").getAsString();
    }

    /**
     * Types the password on the login screen and taps its login button: the screen that opened,
     * or null if none did.
     */
    static Activity logIn(Activity login, String password) {
        type(login, R.id.postpay_password, password);
        return tapAndOpen(login, login.findViewById(R.id.login_button));
    }

    /** The app's string resource with this id. */
    static String string(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    /** Types the text into the screen's edit field with this id. */
    static void type(Activity screen, int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    /** The texts shown in a view, such as a dialog's window. */
    static String viewText(View view) {
        return String.join("\n", StartHarness.visibleTexts(view));
    }

    /** The texts shown in a dialog's window. */
    static String dialogText(Dialog dialog) {
        return viewText(dialog.getWindow().getDecorView());
    }

    /** The texts of the latest dialog while it is showing; empty when no dialog is showing. */
    static String showingDialogText() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog == null || !dialog.isShowing() ? "" : dialogText(dialog);
    }

    static String screenText(Activity screen) {
        return String.join("\n", StartHarness.visibleTexts(screen.getWindow().getDecorView()));
    }

    /**
     * The first text view under root, in layout order, whose text is exactly this, shown or not;
     * null if none.
     */
    static View viewWithText(View root, String text) {
        return viewWithText(root, text, false);
    }

    /**
     * The first text view under root, in layout order, whose text is exactly this, among the views
     * that are shown (visible with all their parents); null if none. The two differ where a screen
     * holds a hidden view with the same text ahead of the shown one, as the prepaid Billing tab
     * does with its refill rows.
     */
    static View shownViewWithText(View root, String text) {
        return viewWithText(root, text, true);
    }

    private static View viewWithText(View view, String text, boolean shownOnly) {
        if (shownOnly && !view.isShown()) {
            return null;
        }
        if (view instanceof TextView && ((TextView) view).getText().toString().equals(text)) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = viewWithText(((ViewGroup) view).getChildAt(i), text, shownOnly);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
