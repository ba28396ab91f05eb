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
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.function.Consumer;

import static org.robolectric.Shadows.shadowOf;

/** Test support: the stand-in's account data, and moving between tabs as a user taps them. */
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

    /** Taps a tab button and opens the activity it starts. */
    @SuppressWarnings("unchecked")
    static Activity openTab(Activity from, int buttonId) throws ClassNotFoundException {
        from.findViewById(buttonId).performClick();
        Intent next = shadowOf(from).getNextStartedActivity();
        Activity screen = Robolectric.buildActivity(
                (Class<? extends Activity>) Class.forName(next.getComponent().getClassName()), next).setup().get();
        StartHarness.settle();
        return screen;
    }

    /** Taps a view (a row or button) and opens the activity it starts. */
    @SuppressWarnings("unchecked")
    static Activity open(Activity from, android.view.View view) throws ClassNotFoundException {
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
        Activity screen = Robolectric.buildActivity(
                (Class<? extends Activity>) Class.forName(next.getComponent().getClassName()), next).setup().get();
        StartHarness.settle();
        return screen;
    }

    /** Types the text into the screen's edit field with this id. */
    static void type(Activity screen, int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    /** The texts shown in a view, such as a dialog's window. */
    static String viewText(android.view.View view) {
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
