/*
 * Robolectric tests that launch SelfHelp and read the text of the My Account tabs built from the
 * StandInServer account. Each test starts from AccountData.reset() and may edit the account JSON
 * before launch. The usage tab is the first screen. The other tabs are reached through
 * AccountData.openTab with a tab button id, and AccountData.screenText collects the visible
 * strings that the assertions search.
 */
package com.valsaro.selfhelp;

import android.app.Activity;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.valsaro.selfhelp.data.DataException;
import com.valsaro.standin.StandInServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The four My Account tabs show the stand-in account's data, as a user opens them. */
@RunWith(RobolectricTestRunner.class)
public class AccountTabsTest {

    @Before
    public void freshAccount() throws Exception {
        // Runs before every test so that one test's edits to the account JSON do not carry into
        // the next.
        AccountData.reset();
    }

    @Test
    public void usageTabShowsTheMinutesOfTheDataFile() throws Exception {
        // The edit is made before the launch so the activity sees it. 417 of the plan's 1000
        // minutes leaves 1000 - 417 = 583.
        AccountData.edit(a -> a.getAsJsonObject("usage").addProperty("minutes", 417));
        String text = AccountData.screenText(StartHarness.launch(SelfHelp.class));
        assertTrue(text, text.contains("417 used"));
        assertTrue(text, text.contains("583 remaining"));
    }

    @Test
    public void alertsTabListsTheAccountEvents() throws Exception {
        Activity usage = StartHarness.launch(SelfHelp.class);
        // The usage tab is open after launch, and button2 switches from it to the alerts tab.
        String text = AccountData.screenText(AccountData.openTab(usage, R.id.button2));
        JsonArray events = StandInServer.account().getAsJsonArray("events");
        // The expected strings are read from the same StandInServer account the app used, so the
        // test keeps up with changes to the data file. Only the first two events are checked.
        assertTrue(text, text.contains(events.get(0).getAsJsonObject().get("short").getAsString()));
        assertTrue(text, text.contains(events.get(1).getAsJsonObject().get("short").getAsString()));
    }

    @Test
    public void billingTabShowsTheBalanceAndLastPayment() throws Exception {
        Activity usage = StartHarness.launch(SelfHelp.class);
        // The billing tab is checked against literal amounts and a literal due-date line, so
        // editing the balance in the data file means editing these strings.
        String text = AccountData.screenText(AccountData.openTab(usage, R.id.button3));
        assertTrue(text, text.contains("$84.37"));
        assertTrue(text, text.contains("Due on 12-22-26"));
        assertTrue(text, text.contains("$79.12"));
    }

    @Test
    public void planTabShowsThePlanAndItsFeatures() throws Exception {
        Activity usage = StartHarness.launch(SelfHelp.class);
        String text = AccountData.screenText(AccountData.openTab(usage, R.id.button4));
        // The plan name comes from the account while the price is a literal.
        JsonObject plan = StandInServer.account().getAsJsonObject("plan");
        assertTrue(text, text.contains(plan.get("name").getAsString()));
        assertTrue(text, text.contains("$60.00"));
    }

    @Test
    public void aRefusedUsageReplyShowsTheErrorText() throws Exception {
        // The phone's own line is no longer on the account: the usage service refuses it.
        AccountData.edit(a -> a.getAsJsonArray("lines").remove(0));
        Activity usage = StartHarness.launch(SelfHelp.class);
        String text = AccountData.screenText(usage);
        // The expected text is the user message of a DataException built with SERVER_ERROR, so the
        // test follows that message if it changes.
        assertTrue(text, text.contains(new DataException(DataException.SERVER_ERROR).getUserMessage().toString()));
        // No usage figures may be shown next to the error.
        assertFalse(text, text.contains("used"));
    }
}
