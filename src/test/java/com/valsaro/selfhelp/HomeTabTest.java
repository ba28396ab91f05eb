/*
 * Drives the app under Robolectric against the account data that StandInServer answers from, to
 * check the Home tab: billboards from the app config, the data-usage panel, billboard rotation and
 * taps, a usage refresh after the server's check-back time, and a refused usage request. Each test
 * starts from a reset account and may edit the account JSON. It then launches MyTMobileActivity
 * through startHome, which pumps the main looper until the background loaders' static caches are
 * filled. Assertions compare screen labels and loader results with that same JSON. The last two
 * tests call the config operation and the usage parser directly, with no screen.
 */
package com.valsaro.selfhelp;

import android.app.Application;
import android.content.Intent;
import android.os.Build;
import android.view.View;
import android.widget.Gallery;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.valsaro.pr.mytmobile.MyTMobileActivity;
import com.valsaro.pr.mytmobile.banners.Banner;
import com.valsaro.pr.mytmobile.connection.ApplicationConfigOperation;
import com.valsaro.pr.mytmobile.connection.MobileDataUsageOperation;
import com.valsaro.pr.mytmobile.connection.MobileDataUsageOperation$ServerSideException;
import com.valsaro.pr.mytmobile.data.ApplicationConfig;
import com.valsaro.pr.mytmobile.data.UsageData;
import com.valsaro.pr.mytmobile.secureconnection.network.exception.NetworkException;
import com.valsaro.pr.mytmobile.secureconnection.queue.NetworkOperationQueue;
import com.valsaro.pr.mytmobile.ui.HomeActivity;
import com.valsaro.pr.mytmobile.ui.controls.BillboardControl;
import com.valsaro.pr.mytmobile.ui.controls.LabelView;
import com.valsaro.pr.mytmobile.ui.controls.StackActivityGroup;
import com.valsaro.standin.StandInServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.w3c.dom.Document;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import javax.xml.parsers.DocumentBuilderFactory;

import unnamed.ApplicationConfigLoader;
import unnamed.ApplicationConfigMedioLoader;
import unnamed.ConnectionPreparer;
import unnamed.UsageDataLoader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** The tabbed app's Home tab: billboards, wildcards and data usage from the app-config and usage servers. */
@RunWith(RobolectricTestRunner.class)
public class HomeTabTest {
    /**
     * Holds once all three loaders (app config, usage, config-medio) have a cached result; a null
     * getConfig means that load has not answered or did not succeed, so a test whose usage load is
     * refused or whose billboards are dropped passes its own condition instead.
     */
    private static final BooleanSupplier ALL_LOADED = () -> ApplicationConfigLoader.getConfig() != null
            && UsageDataLoader.getConfig() != null && ApplicationConfigMedioLoader.getConfig() != null;

    /**
     * Runs before each test, so every test begins as a new install with the default account; edits
     * in one test never carry into the next.
     */
    @Before
    public void newInstall() throws Exception {
        AccountData.reset();
    }

    /** Starts the app and waits until the Home tab's background loads have answered. */
    private static HomeActivity startHome(BooleanSupplier loaded) {
        // The loads run in the background; the loop polls the condition at most 100 times with 100
        // ms sleeps, about 10 s in all, idling the main looper each pass so the posted results
        // reach the screen. If the condition never holds, the method still returns and the test's
        // own assertions fail.
        MyTMobileActivity main = (MyTMobileActivity) StartHarness.launch(MyTMobileActivity.class);
        for (int i = 0; i < 100 && !loaded.getAsBoolean(); i++) {
            ShadowLooper.idleMainLooper();
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                // An interrupt ends the wait early instead of propagating; settle and the returned
                // screen still follow.
                break;
            }
        }
        // Runs after the loads have answered, so the screen has taken in their results before any
        // label is read.
        StartHarness.settle();
        // Each tab is a StackActivityGroup whose current activity is the screen on top; the cast
        // assumes the Home screen is what the app opens on.
        return (HomeActivity) ((StackActivityGroup) main.getCurrentActivity()).getCurrentActivity();
    }

    /**
     * The label text is trimmed, so padding around a value such as "5120 MB" does not affect the
     * comparisons.
     */
    private static String label(HomeActivity home, int id) {
        return ((LabelView) home.findViewById(id)).getText().trim();
    }

    /**
     * The billboards, deviceManagement and qelpUrls the tests read or edit all sit under this
     * object.
     */
    private static JsonObject appConfig(JsonObject account) {
        return account.getAsJsonObject("appConfig");
    }

    @Test
    public void homeFromStartShowsTheConfigsBillboardsAndTheAccountsDataUsage() {
        // Billboards are compared one by one, in order, with the config's list: text, target URL,
        // image file name, and that a drawable was actually obtained.
        HomeActivity home = startHome(ALL_LOADED);
        JsonArray expected = appConfig(StandInServer.account()).getAsJsonArray("billboards");
        Banner[] billboards = BillboardControl.getBanners(HomeActivity.getBillboard(home));
        assertEquals(expected.size(), billboards.length);
        for (int i = 0; i < billboards.length; i++) {
            JsonObject b = expected.get(i).getAsJsonObject();
            assertEquals(b.get("text").getAsString(), billboards[i].getDescription());
            assertEquals(b.get("target").getAsString(), billboards[i].getUri());
            // Only the tail of the image URL is checked: an image named "billboard-plans" must
            // give a URL ending in "/billboard-plans.png", whatever host and path come before it.
            assertTrue(billboards[i].getImageUrl().endsWith("/" + b.get("image").getAsString() + ".png"));
            assertTrue(billboards[i].getDrawable(home) != null);
        }
        // With usage loaded, the usage panel shows and the welcome banner is hidden; the
        // refused-usage test checks the reverse.
        assertEquals(View.VISIBLE, home.findViewById(R.id.current_usage_view).getVisibility());
        assertEquals(View.GONE, home.findViewById(R.id.welcome_banner).getVisibility());
        // The first figure is the account's used data and the second its plan limit, the same
        // limit that data_title shows; the check-back test changes only the first.
        assertEquals("2310 MB/5120 MB", label(home, R.id.data_remained));
        assertEquals("5120 MB", label(home, R.id.data_title));
        assertEquals("12/16/2026 07:45 AM", label(home, R.id.usage_as_of_value));
        // The cycle ends 12/27; the new one starts the day after.
        assertEquals("12/28", label(home, R.id.new_cycle_value));
        // The featured wildcard is the first offer; the config's own wildcards come after it.
        assertTrue(AccountData.screenText(home).contains("Double your data"));
    }

    @Test
    public void billboardsRotateEveryTwelveSecondsAndATapOpensTheShownOne() throws Exception {
        // A third billboard lets the rotation be seen running past the end of the list and
        // wrapping to the first.
        AccountData.edit(a -> {
            JsonObject third = new JsonObject();
            third.addProperty("image", "billboard-plans");
            third.addProperty("color", "#6A1B9A");
            third.addProperty("text", "Plans for everyone");
            third.addProperty("target", "http://www.carrier.example/promo/plans");
            appConfig(a).getAsJsonArray("billboards").add(third);
        });
        HomeActivity home = startHome(ALL_LOADED);
        BillboardControl billboard = HomeActivity.getBillboard(home);
        Banner[] banners = BillboardControl.getBanners(billboard);
        assertEquals(3, banners.length);
        // On start the first banner is the one selected.
        assertEquals(banners[0].getUri(), billboard.getSelectedBanner().getUri());
        // the second, the third, then the first again
        for (int i : new int[] {1, 2, 0, 1}) {
            // Each pass moves the main looper's clock on by 12 s; with three banners the order 1,
            // 2, 0, 1 shows the wrap from the last to the first and leaves the second banner
            // selected.
            ShadowLooper.idleMainLooper(12, TimeUnit.SECONDS);
            assertEquals(banners[i].getUri(), billboard.getSelectedBanner().getUri());
        }
        Gallery gallery = BillboardControl.getGallery(billboard);
        // Taps whatever item the gallery has selected, which after the loop is banners[1].
        gallery.performItemClick(gallery.getSelectedView(), gallery.getSelectedItemPosition(), gallery.getSelectedItemId());
        // The tap starts an activity that the application's shadow records; its data string must
        // be that banner's target URI.
        Intent opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(banners[1].getUri(), opened.getDataString());
    }

    @Test
    public void aChangedUsageShowsWhenTheServersCheckBackTimeHasPassed() throws Exception {
        // The usage server asks to be checked again after 0.0005 h (1.8 s).
        AccountData.edit(a -> a.getAsJsonObject("dataUsageService").addProperty("checkBackIn", 0.0005));
        // The first start caches the original usage together with the server's short check-back
        // time.
        startHome(ALL_LOADED);
        // The usage changes only after the first load, so only a new request to the server can
        // show 4096.
        AccountData.edit(a -> a.getAsJsonObject("usage").addProperty("dataMB", 4096));
        // Waits past the 1.8 s check-back, so the next start asks the server again instead of
        // reusing the cached usage.
        Thread.sleep(2000);
        // Waits until the loader's cache holds the new figure; with the old cache the label would
        // still read 2310 MB.
        HomeActivity home = startHome(() -> "4096 MB".equals(UsageDataLoader.getConfig().getInternetUsed()));
        assertEquals("4096 MB/5120 MB", label(home, R.id.data_remained));
    }

    @Test
    public void aRefusedUsageRequestKeepsTheWelcomeBannerAndPausesRequests() throws Exception {
        // Giving the usage service a different secret makes the server refuse the app's usage
        // request.
        AccountData.edit(a -> a.getAsJsonObject("dataUsageService").addProperty("secret", "another secret"));
        Application app = RuntimeEnvironment.getApplication();
        // getConfig stays null after a refusal, so a non-null result from load is taken as the
        // sign that the refused request has been answered and recorded.
        HomeActivity home = startHome(() -> UsageDataLoader.load(app) != null && ApplicationConfigLoader.getConfig() != null);
        assertNull(UsageDataLoader.getConfig());
        assertEquals(View.VISIBLE, home.findViewById(R.id.welcome_banner).getVisibility());
        assertEquals(View.GONE, home.findViewById(R.id.current_usage_view).getVisibility());
        // The server's refusal pauses the next requests for 12 hours.
        assertTrue(UsageDataLoader.load(app).getTime() > System.currentTimeMillis() + Duration.ofHours(11).toMillis());
    }

    @Test
    public void anImageWithAWrongMd5DropsItsListOnly() throws Exception {
        AccountData.edit(a -> {
            // The md5 no longer matches the second billboard's image, and the failing check drops
            // the whole billboard list, not just that entry.
            appConfig(a).getAsJsonArray("billboards").get(1).getAsJsonObject().addProperty("md5", "00000000000000000000000000000000");
            // With no offers there is no featured wildcard, so the "Family Locator" text checked
            // below must come from the config's own wildcards.
            a.add("offers", new JsonArray());
        });
        // Waits only on the config and usage loads, not on the config-medio load.
        HomeActivity home = startHome(() -> ApplicationConfigLoader.getConfig() != null && UsageDataLoader.getConfig() != null);
        // The config itself still loads; only its billboards are null.
        assertNull(ApplicationConfigLoader.getConfig().getBillboards());
        // The billboard falls back to the built-in one; the wildcards still come from the config.
        Banner[] billboards = BillboardControl.getBanners(HomeActivity.getBillboard(home));
        assertEquals(1, billboards.length);
        // This target belongs to the built-in billboard that stands in when the config has none.
        assertEquals("http://upsell.example/upsell/options.do?src=app", billboards[0].getUri());
        assertTrue(AccountData.screenText(home).contains("Family Locator"));
    }

    @Test
    public void configRules() throws Exception {
        // The operation runs directly through NetworkOperationQueue with no screen started, so the
        // device and the connection are prepared by hand first.
        StartHarness.prepareDevice();
        Application app = RuntimeEnvironment.getApplication();
        ConnectionPreparer.prepare(app);
        AccountData.edit(a -> {
            // Each field checks one rule: "0.5" is a number below the minimum, "soon" is not a
            // number, 30 is a plain number, and RestartTimeframe is taken out to get its default.
            JsonObject dm = appConfig(a).getAsJsonObject("deviceManagement");
            dm.addProperty("CheckBackIn", "0.5");
            dm.addProperty("TriggerCheckBackIn", "soon");
            dm.addProperty("OfferCheckBackIn", 30);
            dm.remove("RestartTimeframe");
            JsonObject qelp = new JsonObject();
            // A qelpUrls entry for this device's Build.MODEL makes its URL the help content URL.
            qelp.addProperty("model", Build.MODEL);
            qelp.addProperty("url", "http://support.carrier.example/docs/this-model");
            appConfig(a).getAsJsonArray("qelpUrls").add(qelp);
        });
        // execute returns the parsed result of the operation once it has run.
        ApplicationConfig config = (ApplicationConfig) NetworkOperationQueue.getInstance().execute(new ApplicationConfigOperation());
        // Below the minimum of 1 hour: raised to it; not a number: the default.
        assertEquals(1f, config.getCheckbackin(), 0f);
        // "soon" cannot be parsed, so TriggerCheckBackIn falls back to its default of 72.
        assertEquals(72f, config.getTriggerCheckBackIn(), 0f);
        assertEquals(30f, config.getOfferCheckBackIn(), 0f);
        // With RestartTimeframe removed the default of 160 applies.
        assertEquals(160f, config.getRestartTimeframe(), 0f);
        assertEquals("http://support.carrier.example/docs/this-model", config.getHelpContentURL());
        // The default account's two billboards; edits from other tests are gone after the reset.
        assertEquals(2, config.getBillboards().length);

        // A RestartTimeframe that is present but not a number fails the whole operation, unlike
        // TriggerCheckBackIn, which falls back to a default.
        AccountData.edit(a -> appConfig(a).getAsJsonObject("deviceManagement").addProperty("RestartTimeframe", "never"));
        try {
            NetworkOperationQueue.getInstance().execute(new ApplicationConfigOperation());
            fail("a restart timeframe that is no number is taken");
        } catch (Exception e) {
            // Any exception other than NetworkException fails here.
            assertTrue(e instanceof NetworkException);
        }
    }

    private static UsageData parseUsage(String xml) throws Exception {
        // Builds a DOM from the XML text and hands it to the operation's parseDocument, so the
        // usage rules can be checked without a server.
        Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                .parse(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8)));
        return new MobileDataUsageOperation().parseDocument(doc);
    }

    @Test
    public void usageRules() throws Exception {
        try {
            // A returnCode of 500 makes the parser throw ServerSideException even though a usage
            // figure is present; the error message comes back trimmed.
            parseUsage("<r><returnCode>500</returnCode><errorMsg> Busy </errorMsg><totalUsageToDate>1</totalUsageToDate></r>");
            fail("an error returnCode is taken as usage");
        } catch (MobileDataUsageOperation$ServerSideException e) {
            assertEquals("Busy", e.getParsedErrorMessage());
        }
        // No plan limit with a usage: unlimited. The year's last cycle day: the next cycle starts 01/01.
        UsageData unlimited = parseUsage("<r><totalUsageToDate>10 MB</totalUsageToDate><monthlyPlanDataLimit/>"
                + "<billCycleEndDate>12/31</billCycleEndDate><checkbackin>6</checkbackin></r>");
        // A usage figure alone is enough for hasInternetData, even with an empty plan limit.
        assertTrue(unlimited.hasInternetData());
        assertEquals("UNL", unlimited.getInternetAllowed());
        assertEquals("01/01", unlimited.getNewCycle());
        assertEquals(6f, unlimited.getMobileDataCheckBackIn(), 0f);
        // No usage: no data shown; a cycle date in another form and a check-back of 0 are dropped.
        UsageData none = parseUsage("<r><monthlyPlanDataLimit>5 GB</monthlyPlanDataLimit>"
                + "<billCycleEndDate>2026-12-27</billCycleEndDate><checkbackin>0</checkbackin></r>");
        assertFalse(none.hasInternetData());
        // Only a month/day date such as 12/31 gives a new-cycle value; 2026-12-27 yields null.
        assertNull(none.getNewCycle());
        // A check-back of 0 is replaced by the constant for no scheduled update.
        assertEquals(UsageData.MOBILE_DATA_DEFAULT_NO_SCHEDULE_UPDATE, none.getMobileDataCheckBackIn(), 0f);
    }
}
