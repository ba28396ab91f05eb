/*
 * Checks under Robolectric that each of the two launchers ends on its own screen with its first
 * tab selected. SelfHelp must land on AccountActivity, whose fourth tab is labelled as the plan
 * tab. MyDeviceLauncherActivity must land on HelpActivity with help rows already built. Each test
 * starts from AccountData.reset(), so neither launch sees account state left by the other.
 */
package com.valsaro.selfhelp;

import android.app.Activity;
import android.view.ViewGroup;
import android.widget.TextView;

import com.valsaro.selfhelp.help.HelpActivity;
import com.valsaro.selfhelp.myaccount.AccountActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Each launcher opens its first tab, as the host starts it. */
@RunWith(RobolectricTestRunner.class)
public class LaunchersTest {

    @Before
    public void newInstall() throws Exception {
        AccountData.reset();
    }

    @Test
    public void myAccountLauncherOpensTheUsageTab() {
        Activity screen = StartHarness.launch(SelfHelp.class);
        assertTrue(screen instanceof AccountActivity);
        TextView tab = (TextView) screen.findViewById(R.id.button1);
        assertEquals(screen.getString(R.string.tab_current_activity), tab.getText().toString());
        // The label and the selected state are both checked, because the label alone would still
        // match if another tab were the active one.
        assertTrue(tab.isSelected());
        assertEquals(screen.getString(R.string.tab_plan),
                ((TextView) screen.findViewById(R.id.button4)).getText().toString());
    }

    @Test
    public void myDeviceLauncherOpensTheHelpTab() {
        Activity screen = StartHarness.launch(MyDeviceLauncherActivity.class);
        assertTrue(screen instanceof HelpActivity);
        TextView tab = (TextView) screen.findViewById(R.id.button1);
        assertEquals(screen.getString(R.string.tab_tips_tricks), tab.getText().toString());
        assertTrue(tab.isSelected());
        // The help content is built from the XML help layout.
        ViewGroup content = (ViewGroup) screen.findViewById(R.id.standard_content);
        // At least one child in standard_content shows that the help list was filled, not just
        // that the empty container was inflated.
        assertTrue(content.getChildCount() > 0);
    }
}
