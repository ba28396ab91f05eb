/*
 * Checks the device's preferred APN against a set of acceptable APN contracts. validateParameters
 * refuses API 17 and later unless SettingsReader reports the APN as editable, and it also refuses
 * a missing or empty contract list. execute queries the telephony provider for the preferred APN
 * row, converts it with ApnSettings.fromCursor and matches it through ApnSettingsTest$Parameters.
 * It then closes the cursor and reports one of three messages with an ApnSettingsTest$Result,
 * shown by ApnSettingsResultActivity.
 */
package com.valsaro.pr.mytmobile.diagnostics.test.impl.setting;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;

import com.valsaro.pr.mytmobile.base.util.debug.DebugLog;
import com.valsaro.pr.mytmobile.diagnostics.test.core.TestInfo;
import com.valsaro.pr.mytmobile.diagnostics.test.core.TestParameters;
import com.valsaro.pr.mytmobile.diagnostics.test.core.TestResult;
import com.valsaro.pr.mytmobile.diagnostics.test.core.TestResultActivityInfo;
import com.valsaro.pr.mytmobile.diagnostics.test.core.TestStatus;
import com.valsaro.pr.mytmobile.diagnostics.test.exception.InvalidTestParametersException;
import com.valsaro.pr.mytmobile.diagnostics.test.ui.testresult.ApnSettingsResultActivity;
import com.valsaro.selfhelp.R;

import java.io.Serializable;

import unnamed.AbstractTest;
import unnamed.DefaultResultHandler;
import unnamed.ResultHandler;
import unnamed.SettingsReader;

public class ApnSettingsTest extends AbstractTest {

    /**
     * Points at the telephony provider's preferred APN; execute reads only the first row the query
     * returns.
     */
    private static final Uri preferredApnUri = Uri.parse("content://telephony/carriers/preferapn");

    public ApnSettingsTest(Context context) {
        super(context);
    }

    @Override
    protected void validateParameters(TestParameters testParameters) throws InvalidTestParametersException {
        // JELLY_BEAN_MR1 is API 17 (Android 4.2). From that level on, the test proceeds only when
        // SettingsReader.isApnEditable returns true for this context.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 && !SettingsReader.isApnEditable(getContext())) {
            throw new InvalidTestParametersException("this test can be performed only on devices with Android version less than 4.2");
        }
        ApnContract[] contracts = testParameters.getParameters(ApnSettingsTest$Parameters.class).getApnContracts();
        // A null or empty array is refused here, so matchAnyApnContract later has at least one
        // contract to check.
        if (contracts == null || contracts.length == 0) {
            throw new IllegalArgumentException("no apn contracts");
        }
    }

    @Override
    protected TestResult execute() {
        ContentResolver cr = getContext().getContentResolver();
        // A null projection asks for every column, which fromCursor needs because it looks each
        // column up by name.
        Cursor cursor = cr.query(preferredApnUri, null, null, null, null);
        // A false result means the provider returned no cursor or has no preferred APN row, and the
        // test ends with apn_settings_missed.
        boolean hasPreferredApn = cursor != null && cursor.moveToFirst();
        DebugLog.debug("has preferred = " + hasPreferredApn);
        boolean preferredApnSatisfyRequirements = false;
        ApnSettings apnSettings;
        if (hasPreferredApn) {
            // hasPreferredApn already proved the cursor has a first row, so fromCursor returns a
            // filled object on this path.
            apnSettings = ApnSettings.fromCursor(cursor);
            if (apnSettings != null) {
                apnSettings.logObject("Preferred APN:");
            } else {
                DebugLog.d("preferred = null");
            }
            // A single fulfilled contract is enough for the APN to count as matching.
            preferredApnSatisfyRequirements = getParameters(ApnSettingsTest$Parameters.class).matchAnyApnContract(apnSettings);
        }

        // Closed after fromCursor has copied the values out. This also covers a cursor that came
        // back with no rows.
        if (cursor != null) {
            cursor.close();
        }

        // There are three outcomes. No preferred row gives FAILURE with apn_settings_missed. A row
        // that fulfils no contract gives FAILURE with apn_settings_wrong. A row fulfilling any
        // contract gives SUCCESS with apn_settings_ok.
        TestStatus status = (hasPreferredApn && preferredApnSatisfyRequirements) ? TestStatus.SUCCESS : TestStatus.FAILURE;
        int message = hasPreferredApn ? (preferredApnSatisfyRequirements ? R.string.apn_settings_ok : R.string.apn_settings_wrong) : R.string.apn_settings_missed;
        return new TestResult(status, getContext().getString(message), getName(), new ApnSettingsTest$Result(hasPreferredApn, preferredApnSatisfyRequirements), getInfo());
    }

    @Override
    public Class<? extends Serializable> getParametersClass() {
        return ApnSettingsTest$Parameters.class;
    }

    @Override
    public ResultHandler getResultHandler() {
        return new DefaultResultHandler(null);
    }

    @Override
    public TestInfo getInfo() {
        // Links results to ApnSettingsResultActivity with the label and description resources;
        // execute attaches this info to the TestResult it returns.
        return new TestInfo(new TestResultActivityInfo(ApnSettingsResultActivity.class, true), R.string.apn_settins_test_label, R.string.apn_settings_test_description);
    }
}
