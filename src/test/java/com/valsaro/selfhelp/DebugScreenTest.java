/*
 * Drives DebugActivity under Robolectric. Setup starts it by explicit component and builds its
 * options menu into a RoboMenu. Each test clicks menu items by id through the activity's shadow,
 * then reads the outcome from the results TextView, a dialog, the notification manager or
 * MyAccountPersistence. Download replies come back on another thread, so the results helper keeps
 * settling the harness until the view's text starts with an expected prefix or 30 seconds pass.
 * Expected report values are read from StandInServer.account(), not written into the test.
 */
package com.valsaro.selfhelp;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.Menu;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.valsaro.selfhelp.alert.LowBatteryNotification;
import com.valsaro.selfhelp.debug.DebugActivity;
import com.valsaro.standin.StandInServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.math.RoundingMode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The debug screen, opened by its component as a developer does: its menu and what its items run. */
@RunWith(RobolectricTestRunner.class)
public class DebugScreenTest {

    /**
     * Both are set again before every test by openedByComponent, so no test sees another's menu or
     * activity.
     */
    private DebugActivity screen;
    private Menu menu;

    @Before
    public void openedByComponent() throws Exception {
        AccountData.reset();
        StartHarness.prepareDevice();
        screen = (DebugActivity) AccountData.start(new Intent().setComponent(
                new ComponentName("com.valsaro.selfhelp", "com.valsaro.selfhelp.debug.DebugActivity")));
        // The options menu, as the framework builds it when the menu key is pressed.
        menu = new RoboMenu(screen);
        assertTrue(screen.onCreateOptionsMenu(menu));
        // Checking one known title stops setup early if the menu was not built with the item ids
        // the tests click.
        assertEquals("Change Servers", menu.findItem(6).getTitle().toString());
    }

    @Test
    public void reportDownloadShowsTheStandInsReplyAndAForcedAlertPostsItsNotification() {
        // Item 701 sits in the submenu of item 2; its presence is asserted before it is clicked.
        assertNotNull(menu.findItem(2).getSubMenu().findItem(701));
        assertTrue(shadowOf(screen).clickMenuItem(701));
        // The expected amount is derived from the same account JSON: amountDue is rounded half-up
        // to two places, so 42.5 gives "42.50" and the report must show "$42.50".
        String amountDue = StandInServer.account().getAsJsonObject("balance").get("amountDue")
                .getAsBigDecimal().setScale(2, RoundingMode.HALF_UP).toPlainString();
        String results = results("Report 701");
        assertTrue(results, results.contains("\"Amount Due\": \"$" + amountDue + "\""));

        shadowOf(screen).clickMenuItem(801);
        NotificationManager nm = (NotificationManager) screen.getSystemService(Context.NOTIFICATION_SERVICE);
        // The notification is looked up by the id 400003, and its content intent must name
        // LowBatteryNotification as the component to open.
        Notification note = shadowOf(nm).getNotification(400003);
        assertEquals(LowBatteryNotification.class.getName(),
                shadowOf(note.contentIntent).getSavedIntent().getComponent().getClassName());
    }

    @Test
    public void frequencyChangeIsStoredAndAWrongValueIsRefused() {
        shadowOf(screen).clickMenuItem(901);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // The input is found by its text, which is the stored frequency, so the dialog has to show
        // the current value before it is edited.
        EditText input = (EditText) AccountData.viewWithText(dialog.getWindow().getDecorView(),
                String.valueOf(MyAccountPersistence.getPaymentAlertUpdateFrequency()));
        input.setText("45");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling the main looper lets the positive button's work finish before the stored value is
        // read.
        ShadowLooper.idleMainLooper();
        assertEquals(45, MyAccountPersistence.getPaymentAlertUpdateFrequency());

        shadowOf(screen).clickMenuItem(901);
        // A non-numeric entry must leave 45 stored and write "Invalid Input" to the results view.
        input.setText("soon");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        // An empty prefix makes results return after its first check, so this reads the view as
        // the looper idle left it.
        assertEquals("Invalid Input", results(""));
        assertEquals(45, MyAccountPersistence.getPaymentAlertUpdateFrequency());

        // Persisted Values lists the app's own stored values
        shadowOf(screen).clickMenuItem(4);
        // Each stored value appears as a "key: value" line ending in a newline, so the match
        // includes the newline.
        assertTrue(results("").contains("payment_alert_frequency: 45\n"));
    }

    @Test
    public void aLineReportIsDownloadedForTheLinePickedFromTheAccountsLines() {
        shadowOf(screen).clickMenuItem(740);
        // Waits up to 30 seconds for text starting with "Report 723", then settles again so the
        // line picker dialog is showing.
        results("Report 723");
        StartHarness.settle();
        AlertDialog picker = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Report 740: MSISDN", shadowOf(picker).getTitle().toString());
        JsonArray lines = StandInServer.account().getAsJsonArray("lines");
        // The picker lists one row per line in the account JSON, in the same order, so row 1 holds
        // the msisdn of lines[1].
        assertEquals(lines.size(), picker.getListView().getCount());
        String picked = lines.get(1).getAsJsonObject().get("msisdn").getAsString();
        assertEquals(picked, picker.getListView().getItemAtPosition(1));
        shadowOf(picker).clickOnItem(1);
        String results = results("Report 740");
        // The report text starts with its input, a JSON object naming the picked MSISDN, and must
        // include that line's name.
        assertTrue(results, results.startsWith("Report 740\nInput: {\"MSISDN\":\"" + picked + "\"}"));
        assertTrue(results, results.contains("\"MSISDN1Name\": \"" + lines.get(1).getAsJsonObject().get("name").getAsString() + "\""));
    }

    @Test
    public void metricsLogAndDeviceConfigShowWhatTheAppRecordedAndIntlRoamingToggles() throws Exception {
        // The app starts on an account type it does not know, with one alert default on, and records the error
        AccountData.edit(a -> {
            a.addProperty("accountType", "Hybrid");
            BackgroundJobsTest.alertDefaults(a, "default_data_alert_enabled");
        });
        StartHarness.launch(SelfHelp.class);
        // The services started at launch are run so the metrics and error log are written before
        // the debug screen reads them.
        BackgroundJobsTest.runStartedServices();
        shadowOf(screen).clickMenuItem(5);
        String metrics = results("");
        // The metrics dump must hold both the launch entry and the error entry for the unknown
        // account type.
        assertTrue(metrics, metrics.contains(",PG,MAM,CUA,") && metrics.contains(",TX,,ERR,Account Type,Hybrid\n"));
        shadowOf(screen).clickMenuItem(10);
        assertTrue(results(""), results("").contains("Error_Metric_Log:\nAccount Type: Hybrid\n"));
        shadowOf(screen).clickMenuItem(11);
        // Only the default that was turned on is listed, as a single line.
        assertEquals("KEY_DATA_ALERT = true", results("").trim());
        shadowOf(screen).clickMenuItem(18);
        // Item 18 flips the setting and reports the new state, so two clicks in a row give true
        // and then false.
        assertEquals("Simulate international roaming: true", results(""));
        shadowOf(screen).clickMenuItem(18);
        assertEquals("Simulate international roaming: false", results(""));
    }

    @Test
    public void serverChangeEndsInTheRefusalWithoutTheApnProvider() {
        shadowOf(screen).clickMenuItem(6);
        // Picking the first server ends in the refusal text, because the APN setup it asks for is
        // not present on this device.
        shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(0);
        assertEquals("Unable to change servers. Please ensure the APN (epc.carrier.example) for the server you wish to switch to has been set up.",
                results(""));
    }

    /** The results view once it starts with prefix (the reply of a download arrives on another thread). */
    private String results(String prefix) {
        TextView view = (TextView) screen.findViewById(R.id.textviewResults);
        // Deadline of 30000 ms from now. When it passes, the text is returned whatever it holds,
        // so callers assert on the content themselves.
        long end = System.currentTimeMillis() + 30000;
        while (!view.getText().toString().startsWith(prefix) && System.currentTimeMillis() < end) {
            StartHarness.settle();
        }
        return view.getText().toString();
    }
}
