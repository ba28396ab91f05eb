/*
 * Checks under Robolectric that DataManager answers a request through its callback at once, with
 * an error, when the device state rules the request out. The callback copies its three arguments
 * into fields, and each test asserts on them right after the request call. Setup resets account
 * data and prepares the device, so every test starts from the same state. With airplane mode on,
 * the answer is NETWORK_ERROR. Roaming where the network and SIM countries differ gives
 * INTL_ROAMING_ERROR, while matching countries let the request go on to the airplane-mode check.
 */
package com.valsaro.selfhelp;

import android.content.Context;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.valsaro.selfhelp.data.DataException;
import com.valsaro.selfhelp.data.DataManager;
import com.valsaro.selfhelp.data.DataObject;
import com.valsaro.selfhelp.data.DataRequest;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowTelephonyManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** DataManager refuses requests the network cannot serve, before anything is queued. */
@RunWith(RobolectricTestRunner.class)
public class DataManagerTest {
    /**
     * Written only by the callback, so they stay null until it runs; reading error.getErrorCode()
     * before that throws NullPointerException.
     */
    private DataObject.DataObjectType type;
    private DataObject data;
    private DataException error;

    /**
     * Stores the three arguments unchanged, so the assertions see exactly what DataManager passed
     * back.
     */
    private final DataRequest.DataRequestCallback callback = new DataRequest.DataRequestCallback() {
        public void onDataRequestFinished(DataObject.DataObjectType t, DataObject d, DataException e) {
            type = t;
            data = d;
            error = e;
        }
    };

    @Before
    public void device() throws Exception {
        // Account data is reset before the device is prepared, so nothing stored by an earlier
        // test reaches this one.
        AccountData.reset();
        StartHarness.prepareDevice();
    }

    @Test
    public void airplaneModeAnswersANetworkErrorAtOnce() {
        Context context = RuntimeEnvironment.getApplication();
        // The value 1 turns airplane mode on in the system settings Robolectric keeps for this
        // test.
        Settings.System.putInt(context.getContentResolver(), Settings.System.AIRPLANE_MODE_ON, 1);
        DataManager.requestCurrentActivityData(callback);
        // Answered on the calling thread: nothing went to the queue.
        assertEquals(DataObject.DataObjectType.CURRENT_ACTIVITY_DATA, type);
        assertNull(data);
        // No looper is idled before this read, so the test passes only if the callback ran before
        // requestCurrentActivityData returned.
        assertEquals(DataException.NETWORK_ERROR, error.getErrorCode());
    }

    @Test
    public void internationalRoamingRefusesUsageAlertsOnly() {
        Context context = RuntimeEnvironment.getApplication();
        ShadowTelephonyManager phone = shadowOf((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE));
        // Roaming with network country "mx" and SIM country "us": the two differ, so the roaming
        // counts as international.
        phone.setIsNetworkRoaming(true);
        phone.setNetworkCountryIso("mx");
        phone.setSimCountryIso("us");
        DataManager.requestUsageMinutes(callback);
        assertEquals(DataException.INTL_ROAMING_ERROR, error.getErrorCode());

        // Domestic roaming (same country) is not international.
        error = null;
        // Both captured values are cleared so the next assertion can only see the callback of the
        // second request.
        type = null;
        // Now both countries are "us". With airplane mode on, NETWORK_ERROR instead of
        // INTL_ROAMING_ERROR shows the second request got past the roaming check.
        phone.setNetworkCountryIso("us");
        Settings.System.putInt(context.getContentResolver(), Settings.System.AIRPLANE_MODE_ON, 1);
        DataManager.requestUsageMinutes(callback);
        assertEquals(DataException.NETWORK_ERROR, error.getErrorCode());
    }
}
