/*
 * Checks Wi-Fi by reading its state through WifiStateReader and treating a supplicant state of
 * COMPLETED as connected. The test fails only when Wi-Fi is on but not connected. Wi-Fi that is
 * switched off counts as success. Both flags are kept in a serializable Result for the result
 * screen.
 */
package com.valsaro.pr.mytmobile.diagnostics.test.impl.setting;

import android.content.Context;
import android.net.wifi.SupplicantState;

import com.valsaro.pr.mytmobile.diagnostics.test.core.TestInfo;
import com.valsaro.pr.mytmobile.diagnostics.test.core.TestParameters;
import com.valsaro.pr.mytmobile.diagnostics.test.core.TestResult;
import com.valsaro.pr.mytmobile.diagnostics.test.core.TestResultActivityInfo;
import com.valsaro.pr.mytmobile.diagnostics.test.core.TestStatus;
import com.valsaro.pr.mytmobile.diagnostics.test.ui.testresult.WifiResultActivity;
import com.valsaro.selfhelp.R;

import java.io.Serializable;

import unnamed.BaseTest;
import unnamed.WifiState;
import unnamed.WifiStateReader;

public class WiFiTest extends BaseTest {
	public WiFiTest(final Context context) {
		super(context);
	}

	@Override
	protected void validateParameters(final TestParameters parameters) {

	}

	@Override
	public TestInfo getTestInfo() {
		return new TestInfo(new TestResultActivityInfo(WifiResultActivity.class, true), R.string.wifi_test_label,
		        R.string.wifi_test_description);
	}

	@Override
	protected TestResult runTest() {
		final WifiState wifiState = WifiStateReader.getWifiState(getContext(), 10000L);
		final boolean enabled = wifiState.isEnabled();
		// Any supplicant state other than COMPLETED, including states reached on the way to a
		// connection, counts as not connected.
		final boolean connected = wifiState.getSupplicantState() == SupplicantState.COMPLETED;
		// There are three texts: enabled and connected gives wifi_enabled, enabled but not
		// connected gives wifi_not_connected, and disabled gives wifi_disabled whatever the
		// supplicant state.
		final int strId = enabled ? (connected ? R.string.wifi_enabled : R.string.wifi_not_connected) : R.string.wifi_disabled;
		// Only enabled=true with connected=false is FAILURE. Every other combination, including
		// Wi-Fi off with any supplicant state, is SUCCESS.
		final TestStatus status = enabled && !connected ? TestStatus.FAILURE : TestStatus.SUCCESS;
		return new TestResult(status, getContext().getString(strId), getName(), new Result(enabled, connected), getTestInfo());
	}

	public static class Result implements Serializable
	{
		private static final long serialVersionUID = -5830984070223994269L;

		private final boolean enabled;
		private final boolean connected;

		public Result(boolean enabled, boolean connected)
		{
			this.enabled = enabled;
			this.connected = connected;
		}

		public boolean isConnected()
		{
			return this.connected;
		}

		public boolean isEnabled()
		{
			return this.enabled;
		}
	}
}
