/*
 * Judges the device's mobile network generation against a required best type. execute gathers the
 * available mobile generations from ConnectivityManager and either takes the target from the
 * parameters or picks it from that set. It then samples the WiFi state and the current mobile
 * connection, and reports SUCCESS when WiFi is connected or the current generation is at least the
 * target. Ranking relies on NetworkType declaration order (NONE, 2G, 3G, 4G, UNKNOWN), and NONE
 * and UNKNOWN are handled as special cases before any ordinal comparison. The Result keeps only
 * code strings and a WiFi state integer.
 */
package com.valsaro.pr.mytmobile.diagnostics.test.impl.setting;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.SupplicantState;

import com.valsaro.pr.mytmobile.diagnostics.test.core.TestInfo;
import com.valsaro.pr.mytmobile.diagnostics.test.core.TestParameters;
import com.valsaro.pr.mytmobile.diagnostics.test.core.TestResult;
import com.valsaro.pr.mytmobile.diagnostics.test.core.TestResultActivityInfo;
import com.valsaro.pr.mytmobile.diagnostics.test.core.TestStatus;
import com.valsaro.pr.mytmobile.diagnostics.test.exception.InvalidTestParametersException;
import com.valsaro.pr.mytmobile.diagnostics.test.ui.testresult.NetworkTypeResultActivity;
import com.valsaro.selfhelp.R;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.TreeSet;

import unnamed.DiagnosticTest;
import unnamed.SettingsReader;
import unnamed.WifiInfoReader;
import unnamed.WifiInfoSnapshot;

public class NetworkTypeTest extends DiagnosticTest {

    public NetworkTypeTest(final Context context) {
        super(context);
    }

    /**
     * Returns the highest generation in the collection, or UNKNOWN when it is empty. UNKNOWN
     * doubles as the nothing-picked-yet marker, so the first element is always taken and later
     * ones replace it only with a higher ordinal. Example: with input from collectNetworkTypes
     * such as {3G, 2G, 4G}, any iteration order gives 4G, because ordinals 1, 2 and 3 follow
     * declaration order.
     */
    private NetworkType pickBestNetworkType(final Collection<NetworkType> networkTypes) {

        NetworkType result = NetworkType.UNKNOWN;

        for (final NetworkType type : networkTypes) {

            // check if we already have network and it's better
            if (result != NetworkType.UNKNOWN && type.ordinal() <= result.ordinal()) {
                continue;
            }

            result = type;

        }

        return result;

    }

    /**
     * Chooses the message by precedence: connected WiFi overrides everything, then no mobile
     * network, then an unrecognized subtype, and only then the best or not-best verdict. execute
     * passes the overall success flag as considerAsBest, so only a 2G, 3G or 4G current type
     * reaches the last two branches.
     */
    private String getNetworkMessage(final int wifiState, final NetworkType currentNetworkType,
                                     final boolean considerAsBest) {

        final Context context = this.getContext();

        final int messageId;

        if (wifiState == Result.WIFI_ENABLED_AND_CONNECTED) {
            messageId = R.string.wifi_network;
        } else if (currentNetworkType == NetworkType.NONE) {
            messageId = R.string.no_mobile_network;
        } else if (currentNetworkType == NetworkType.UNKNOWN) {
            messageId = R.string.unknown_mobile_network;
        } else if (considerAsBest) {
            messageId = R.string.mobile_network_is_best;
        } else {
            messageId = R.string.mobile_network_is_not_best;
        }

        return context.getString(messageId);

    }

    /**
     * fromNetworkInfo turns null or unavailable entries into NONE and unmatched subtypes into
     * UNKNOWN, and both are discarded. The set therefore holds only 2G, 3G or 4G, with duplicates
     * collapsed, and may be empty.
     */
    private Set<NetworkType> collectNetworkTypes(final ConnectivityManager connectivityManager) {

        final Set<NetworkType> result = new HashSet<>();

        final NetworkInfo[] networkInfoArray = connectivityManager.getAllNetworkInfo();

        for (final NetworkInfo networkInfo : networkInfoArray) {

            final NetworkType networkType = NetworkType.fromNetworkInfo(networkInfo);

            // filter out unknown and none network
            if (networkType != NetworkType.NONE && networkType != NetworkType.UNKNOWN) {
                result.add(networkType);
            }

        }

        return result;

    }

    /**
     * TreeSet sorts the codes alphabetically, so the result has a stable order such as 2g, 3g, 4g
     * whatever order the HashSet iterates in.
     */
    private Set<String> toNetworkCodes(final Set<NetworkType> networkTypes) {

        final Set<String> result = new TreeSet<>();

        for (final NetworkType type : networkTypes) {
            result.add(type.getCode());
        }

        return result;

    }

    /**
     * True when there is no usable target (best is NONE or UNKNOWN), when the current type is NONE
     * or UNKNOWN, or when the current generation is at least the target by ordinal. Example:
     * current 3G (ordinal 2) against best 4G (ordinal 3) gives false; current 4G against best 3G
     * gives true.
     */
    private boolean isNetworkSufficient(final NetworkType currentNetworkType,
                                        final NetworkType bestNetworkType) {

        return bestNetworkType == NetworkType.NONE || bestNetworkType == NetworkType.UNKNOWN
                || currentNetworkType == NetworkType.UNKNOWN
                || currentNetworkType == NetworkType.NONE
                || currentNetworkType.ordinal() >= bestNetworkType.ordinal();

    }

    @Override
    protected void validateParameters(final TestParameters parameters) throws InvalidTestParametersException {

        // parse compares codes exactly and case-sensitively, so only none, 2g, 3g, 4g or unknown
        // pass; a null value or a differently cased one such as 4G is rejected.
        if (NetworkType.parse(parameters.getParameters(NetworkTypeTest.Parameters.class).bestNetworkType) == null) {
            throw new InvalidTestParametersException("can't parse best network type");
        }

    }

    @Override
    protected TestResult execute() {

        // retrieve best network type from parameters
        final Parameters parameters = this.loadParameters(NetworkTypeTest.Parameters.class);
        // execute parses the same value again and relies on it being one of the NetworkType codes
        // that validateParameters enforces.
        final NetworkType inputBestNetworkType = NetworkType.parse(parameters.bestNetworkType);

        final Context context = this.getContext();

        // retrieve connectivity manager
        final ConnectivityManager connectivityManager = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);

        // Collected before the target is chosen because the automatic pick needs it; the same set
        // also feeds the Result's list of codes.
        final Set<NetworkType> networkTypeSet = this.collectNetworkTypes(connectivityManager);

        final NetworkType bestNetworkType;

        // check if we need to pick best network type automatically
        if (inputBestNetworkType == NetworkType.UNKNOWN) {
            // An input of unknown makes the target whatever best generation the device currently
            // offers. With no mobile generation present this yields UNKNOWN, which
            // isNetworkSufficient treats as always met.
            bestNetworkType = this.pickBestNetworkType(networkTypeSet);
        } else {
            bestNetworkType = inputBestNetworkType;
        }

        final int wifiState;

        if (SettingsReader.isWifiEnabled(context)) {

            // The snapshot may be null. Only a COMPLETED supplicant state counts as connected, so
            // any other state reports enabled but not connected.
            final WifiInfoSnapshot wifiInfoSnapshot = WifiInfoReader.getWifiInfo(context, 10000L);

            if (wifiInfoSnapshot != null
                    && wifiInfoSnapshot.getSupplicantState() == SupplicantState.COMPLETED) {
                wifiState = Result.WIFI_ENABLED_AND_CONNECTED;
            } else {
                wifiState = Result.WIFI_ENABLED_NOT_CONNECTED;
            }

        } else {
            wifiState = Result.WIFI_DISABLED;
        }

        // retrieve current network type
        final NetworkType currentNetworkType = NetworkType.fromNetworkInfo(connectivityManager
                .getNetworkInfo(ConnectivityManager.TYPE_MOBILE));

        // build result
        final Result result = new Result(currentNetworkType.getCode(),
                new ArrayList<>(this.toNetworkCodes(networkTypeSet)), wifiState);

        // a wifi connection or a sufficient mobile network counts as success
        final boolean successful = wifiState == Result.WIFI_ENABLED_AND_CONNECTED
                || this.isNetworkSufficient(currentNetworkType, bestNetworkType);

        // The status and the message's best or not-best choice share one flag, so a connected WiFi
        // yields SUCCESS even when the mobile generation is below the target.
        return new TestResult(successful ? TestStatus.SUCCESS : TestStatus.FAILURE,
                this.getNetworkMessage(wifiState, currentNetworkType, successful), this.getTestName(),
                result, this.getInfo());

    }

    @Override
    public Class<? extends Serializable> getParametersClass() {
        // Parameters is the input model that validateParameters and execute read for this test.
        return NetworkTypeTest.Parameters.class;
    }

    @Override
    public TestInfo getInfo() {
        return new TestInfo(new TestResultActivityInfo(NetworkTypeResultActivity.class, true),
                R.string.network_test_label, R.string.network_test_description);
    }

    /**
     * Data model for passing input parameters for {@link NetworkTypeTest} test.
     */
    public static class Parameters implements Serializable {

        private static final long serialVersionUID = -3544237252611014134L;

        /**
         * Must hold a NetworkType code for validation to pass; unknown asks execute to choose the
         * target itself.
         */
        String bestNetworkType;

        /**
         * Getter for uppercase best network type value.
         *
         * @return Requested network type value in uppercase format.
         */
        public String getFormattedBestNetworkType() {
            // Example: 4g becomes 4G, using the default locale.
            return this.bestNetworkType.toUpperCase(Locale.getDefault());
        }

    }

    /**
     * Data model for storing result information of the {@link NetworkTypeTest} network test.
     */
    public static class Result implements Serializable {

        private static final long serialVersionUID = -385850406373749210L;

        /**
         * Value of {@link #wifiState} marking that there is no enabled WiFi adapter.
         */
        public static final int WIFI_DISABLED = 0;

        /**
         * Value of {@link #wifiState} marking that WiFi adapter is enabled, but there is no connection.
         */
        public static final int WIFI_ENABLED_NOT_CONNECTED = 1;

        /**
         * Value of {@link #wifiState} marking that WiFi adapter is enabled and connected.
         */
        public static final int WIFI_ENABLED_AND_CONNECTED = 2;

        /**
         * A NetworkType code, so besides a generation it can also be none or unknown.
         */
        private final String currentNetworkType;

        /**
         * Sorted codes from toNetworkCodes; as built by execute it holds only 2g, 3g or 4g and may
         * be empty.
         */
        private final List<String> networkTypes;

        private final int wifiState;

        /**
         * Creates a new instance of result object.
         *
         * @param currentNetworkType Current network type.
         * @param networkTypes       Set of all network types.
         * @param wifiState          State of the WiFi adapter.
         */
        public Result(final String currentNetworkType,
                      final List<String> networkTypes,
                      final int wifiState) {
            this.currentNetworkType = currentNetworkType;
            this.networkTypes = networkTypes;
            this.wifiState = wifiState;
        }

        /**
         * @return the currentNetworkType
         */
        public String getCurrentNetworkType() {
            return currentNetworkType;
        }

        /**
         * Uppercases generation codes for display, so 3g becomes 3G, but leaves none and unknown
         * unchanged.
         */
        public String getFormattedNetworkType() {

            return !NetworkType.NONE.getCode().equals(this.currentNetworkType)
                    && !NetworkType.UNKNOWN.getCode().equals(this.currentNetworkType) ?
                    this.currentNetworkType.toUpperCase(Locale.getDefault()) : this.currentNetworkType;

        }

        /**
         * @return the networkTypes
         */
        public List<String> getNetworkTypes() {
            return networkTypes;
        }

        /**
         * @return the wifiState
         */
        public int getWiFiState() {
            return wifiState;
        }

    }

}
