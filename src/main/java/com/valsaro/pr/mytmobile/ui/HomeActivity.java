package com.valsaro.pr.mytmobile.ui;

import android.app.Activity;
import android.app.TabActivity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import com.valsaro.pr.mytmobile.banners.Banner;
import com.valsaro.pr.mytmobile.base.util.debug.DebugLog;
import com.valsaro.pr.mytmobile.data.ApplicationConfig;
import com.valsaro.pr.mytmobile.data.ApplicationConfigMedio;
import com.valsaro.pr.mytmobile.data.BaseConfig;
import com.valsaro.pr.mytmobile.data.UsageData;
import com.valsaro.pr.mytmobile.ui.controls.BillboardControl;
import com.valsaro.pr.mytmobile.ui.controls.CurrentUsageView;
import com.valsaro.pr.mytmobile.ui.controls.StackActivityGroup;
import com.valsaro.selfhelp.R;

import unnamed.DeviceInfo2;
import unnamed.Analytics;
import unnamed.ActivityHelper;
import unnamed.Wildcard;
import unnamed.ConfigLoader;
import unnamed.ApplicationConfigMedioLoader;
import unnamed.ApplicationConfigLoader;
import unnamed.ConfigSource;
import unnamed.UsageListener;
import unnamed.UsageDataLoader;
import unnamed.DeviceSupportClickListener;
import unnamed.DeviceHealthClickListener;
import unnamed.MyAccountClickListener;
import unnamed.NotificationsClickListener;
import unnamed.UsageDataUiUpdate;
import unnamed.ApplicationConfigUiUpdate;
import unnamed.MedioConfigUiUpdate;
import unnamed.UsageClickListener;
import unnamed.HomeRefreshTask;
import unnamed.ConnectionDialog;
import unnamed.FeatureToggled;
import unnamed.FeatureChange;
import unnamed.FeatureListener;
import unnamed.FeatureObserver;
import unnamed.PrimaryAlertFeature;
import unnamed.SecondaryAlertFeature;
import unnamed.TertiaryAlertFeature;
import unnamed.NotificationAlertFeature;
import unnamed.ScreenTracker;
import unnamed.DeviceCapabilities;
import unnamed.PromptPolicy;
import unnamed.FeatureToggleEvent;

/**
 * Implements the Home screen UI and functionality.
 *
 */
public class HomeActivity extends Activity implements UsageListener, FeatureObserver {

	private CurrentUsageView usageView;
	private View welcomeBanner;
	private BillboardControl billboard;

	private View.OnClickListener deviceSupportListener = new DeviceSupportClickListener(this);
	private View.OnClickListener deviceHealthListener = new DeviceHealthClickListener(this);
	View.OnClickListener usageClickListener = new UsageClickListener(this);

	/**
	 * Slot order is fixed by createPlugins: 0 account, 1 device support or health, 2
	 * notifications, 3 featured app. getDeviceSupportPlugin reads slot 1 directly.
	 */
	private Wildcard[] plugins;

	private LinearLayout container;

	/**
	 * Opens a tab specified by index in the parent TabActivity.
	 *
	 * @param tabIndex index of the tab to open
	 */
	private void openTab(int tabIndex) {
		// Failures are logged, not thrown. When getTabActivity returns null, nothing happens.
		try {
			TabActivity tabActivity = ActivityHelper.getTabActivity(this);

			if (tabActivity != null) {
				tabActivity.getTabHost().setCurrentTab(tabIndex);
			}
		} catch (Exception e) {
			DebugLog.logException(e, getClass().getSimpleName() + ".openTab(): Failed.");
		}
	}

	private void setPlugins(LinearLayout layout, Wildcard[] wildcardsArr) {
		// The field is set before the try block, so the array is kept even if building the views
		// fails.
		plugins = wildcardsArr;

		try {
			// Every child before the trailing child is an earlier plugin view. These are removed
			// first so a repeated call does not stack duplicates.
			if (layout.getChildCount() > 1) {
				layout.removeViews(0, layout.getChildCount() - 1);
			}

			for (int i = 0; i < wildcardsArr.length; ++i) {
				View pluginView = wildcardsArr[i].createView(ActivityHelper.getTabActivity(this), Wildcard.VIEW_HOME);

				// A null view is skipped, so the layout may end up with fewer than four plugin
				// views.
				if (pluginView != null) {
					// Inserting at count-1 keeps the last child at the bottom. With 1 child,
					// plugins go to indices 0 to 3 and that child ends at index 4.
					layout.addView(pluginView, layout.getChildCount()-1);
				}
			}

			layout.invalidate();
		} catch (Exception e) {
			DebugLog.logException(e, getClass().getSimpleName() + ".setPlugins(): Failed.");
		}
	}

	/** Opens a tab of the parent TabActivity (for the wildcard click listeners). */
	public static void openTab(HomeActivity activity, int tabIndex) {
		activity.openTab(tabIndex);
	}

	/** Shows the given usage data (for UsageDataUiUpdate). */
	public static void showUsage(HomeActivity activity, UsageData usageData) {
		activity.updateCurrentUsage(usageData);
	}

	/** Rebuilds the wildcards from the current configs and alerts. */
	public static void refreshPlugins(HomeActivity activity) {
		activity.setPlugins(activity.container, activity.createPlugins());
	}

	/** Billboard accessor. */
	public static BillboardControl getBillboard(HomeActivity activity) {
		return activity.billboard;
	}

	private Wildcard[] createPlugins() {
		// Every slot must be filled before use. updateDeviceSupportWildcard relies on slot 1.
		Wildcard[] result = new Wildcard[4];

		View.OnClickListener myAccountListener = new MyAccountClickListener(this);
		result[0] = new Wildcard(getResources().getDrawable(R.drawable.wildcard_my_account), getString(R.string.tab_title_account_info), myAccountListener, Wildcard.TYPE_LISTENER, "Home: My Account Wildcard is clicked", 2);

		View.OnClickListener notificationsListener = new NotificationsClickListener(this);

		// This fills slot 1 and sets its alert badge from hasAnyAlert().
		setDeviceSupportWildcard(result);

		result[2] = new Wildcard(getResources().getDrawable(R.drawable.wildcard_notifications), getString(R.string.tab_title_notifications),
								notificationsListener, Wildcard.TYPE_LISTENER, "Home: Notification Wildcard is clicked", 2);

		DebugLog.logInfo(getClass().getSimpleName() + ".getPlugins():  Setting up notifications wildcard badge.");
		result[2].setAlert(NotificationAlertFeature.getInstance().hasAlert());

		// The featured app comes from the Medio banners first, then from the application config wildcards.
		ApplicationConfigMedio medioConfig = ApplicationConfigMedioLoader.getConfig();
		ApplicationConfig generalConfig = ApplicationConfigLoader.getConfig();

		if (medioConfig != null) {
			Banner[] banners = medioConfig.getBanners();

			// A null or empty banner array falls through to the next source. Only banners[0] is
			// used, and returning here skips the later sources.
			if (banners != null && banners.length > 0) {
				result[3] = new Wildcard(banners[0].getDrawable(getApplicationContext()),
										 banners[0].getDescription(),
										 banners[0].getUri(),
										 Wildcard.TYPE_URI,
										 "Home: Featured App Wildcard is clicked", 1);

				return result;
			}
		}

		if (generalConfig != null) {
			Banner[] banners = generalConfig.getWildcards();

			if (banners != null && banners.length > 0) {
				result[3] = new Wildcard(banners[0].getDrawable(getApplicationContext()),
										 banners[0].getDescription(),
										 banners[0].getUri(),
										 Wildcard.TYPE_URI,
										 "Home: Featured App Wildcard is clicked", 1);

				return result;
			}
		}

		// === Begin hard-coded default ===
		// Used when neither config provides a featured app banner.

		result[3] = new Wildcard(getResources().getDrawable(R.drawable.wildcard_featured_app),
										getString(R.string.wildcard_mobile_life_family_where),
										"market://details?id=com.wavemarket.finder.mobile",
										Wildcard.TYPE_URI,
										"Home: Featured App Wildcard is clicked", 1);
		// === End hard-coded default ===

		return result;
	}

	/**
	 * Refreshes the current data usage section of the Home screen based on the
	 * UsageData object passed in
	 *
	 * @param usageData the usage data to show
	 */
	private void updateCurrentUsage(UsageData usageData) {
		try {
			// The welcome banner is hidden before the usage view is shown. On failure the catch
			// restores it, so exactly one of the two stays visible.
			welcomeBanner.setVisibility(View.GONE);
			usageView.setVisibility(View.VISIBLE);

			usageView.updateUsage(usageData);

			usageView.setClickListeners(usageClickListener);

			Analytics.logEvent("Usage Statistics App is shown");
		} catch (Exception e) {
			DebugLog.logException(e, getClass().getSimpleName() + ".updateCurrentUsage(): Failed during updating current data usage.");

			welcomeBanner.setVisibility(View.VISIBLE);
			usageView.setVisibility(View.GONE);
		}
	}

	/**
	 * Refreshes the current data usage section of the Home screen based on the most recently
	 * queried usage data, if there is any.
	 *
	 * */
	private void showCurrentUsageStatistics() {
		try {
			UsageData usageData = UsageDataLoader.getConfig();

			// With no cached usage, the welcome banner stays as laid out.
			if (usageData != null) {
				updateCurrentUsage(usageData);
			}
		} catch (Exception e) {
			DebugLog.logException(e, getClass().getSimpleName() + ".showCurrentUsageStatistics(): Failed.");
		}
	}

	/**
	 * The click handler for the upgrade button.
	 *
	 */
	private void onUpgradeClick() {
		// The same value 2 is passed as connection_type_key in showFramedWebPage.
		int connectionResult = DeviceInfo2.checkConnection(2);

		if (connectionResult != DeviceInfo2.CONNECTION_OK) {
			DebugLog.logDebug(getClass().getSimpleName() + ".onUpgradeClick(): Connection requirements test failed.");

			// connectionResult doubles as a string resource id, so every non-OK result from
			// checkConnection must be a valid string id.
			ConnectionDialog.show(this, getResources().getString(connectionResult), false);
		} else {
			DebugLog.logDebug(getClass().getSimpleName() + ".onUpgradeClick(): Connection requirements test passed.");

			showFramedWebPage();
		}
	}

	/**
	 * Shows the upgrade options page in a framed web view.
	 *
	 */
	private void showFramedWebPage() {
		try {
			// If the parent is not a StackActivityGroup, the cast throws. The exception is caught
			// and logged, and no page opens.
			StackActivityGroup homeGroup = (StackActivityGroup) getParent();

			Intent i = new Intent(getParent(), FramedWebViewActivity.class);
			i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);

			i.putExtra("url_key", "http://upsell.example/upsell/options.do?src=app");
			i.putExtra("connection_type_key", 2);

			homeGroup.pushActivity("UpgradeButtonUrl", i);
		} catch (Exception e) {
			DebugLog.logException(e, getClass().getSimpleName() + ".showFramedWebPage(): Failed.");
		}
	}

	private void refreshUi() {
		// runOnUiThread runs the task at once on the UI thread, and otherwise posts it. This lets
		// feature callbacks arrive from any thread.
		runOnUiThread(new HomeRefreshTask(this));
	}

	private void updateDeviceSupportWildcard() {
		boolean isUsingDeviceHealth = DeviceCapabilities.usesDeviceHealth(this);

		// This guards calls that arrive before createPlugins has set the field.
		if (plugins == null) {
			DebugLog.d("plugins is null");

			return;
		}

		// The existing wildcard is changed in place, so the view already in the layout is redrawn
		// instead of rebuilt.
		Wildcard deviceSupportWildcard = getDeviceSupportPlugin();

		if (isUsingDeviceHealth) {
			deviceSupportWildcard.setClickAction(deviceHealthListener, getString(R.string.tab_title_device_health));
			deviceSupportWildcard.setIcon(getResources().getDrawable(R.drawable.wildcard_device_health));
		} else {
			deviceSupportWildcard.setClickAction(deviceSupportListener, getString(R.string.tab_title_device_support));
			deviceSupportWildcard.setIcon(getResources().getDrawable(R.drawable.wildcard_device_support));
		}

		deviceSupportWildcard.getView().invalidate();
	}

	private Wildcard getDeviceSupportPlugin() {
		return plugins[1];
	}

	/**
	 * Checks whether an alert should be shown on the device support wildcard.
	 *
	 * @return true if any of the alert features reports an alert
	 */
	private boolean hasAnyAlert() {
		return PrimaryAlertFeature.getInstance().hasAlert() || SecondaryAlertFeature.getInstance().hasAlert() || TertiaryAlertFeature.getInstance().hasAlert();
	}

	private void toggleFeatureListeners(boolean enable) {
		// Both branches use the same four singletons, so every observer added in onResume is
		// removed again in onPause.
		FeatureListener[] listeners = new FeatureListener[] { PrimaryAlertFeature.getInstance(),
															  SecondaryAlertFeature.getInstance(),
															  TertiaryAlertFeature.getInstance(),
															  NotificationAlertFeature.getInstance()
															};

		if (enable) {
			for (FeatureListener listener : listeners) {
				listener.addObserver(this);
			}
		} else {
			for (FeatureListener listener : listeners) {
				listener.removeObserver(this);
			}
		}
	}

	private void maybeShowPrompt() {
		if (PromptPolicy.isPromptEnabled()) {
			// The prompt is currently not shown.
		}
	}

	private void setDeviceSupportWildcard(Wildcard[] wildcards) {
		if (DeviceCapabilities.usesDeviceHealth(this)) {
			wildcards[1] = new Wildcard(getResources().getDrawable(R.drawable.wildcard_device_health),
											 getString(R.string.tab_title_device_health),
											 deviceHealthListener, Wildcard.TYPE_LISTENER, "Home: Device Support Wildcard is clicked", 0);
		} else {
			wildcards[1] = new Wildcard(getResources().getDrawable(R.drawable.wildcard_device_support),
											 getString(R.string.tab_title_device_support),
											 deviceSupportListener, Wildcard.TYPE_LISTENER, "Home: Device Support Wildcard is clicked", 0);
		}

		// The badge is computed once here. Later alert changes reach the screen through
		// onFeatureChange and refreshUi.
		wildcards[1].setAlert(hasAnyAlert());
	}

	/**
	 * Updates the usage section with the loaded usage data on the UI thread.
	 *
	 */
	public void onUsageDataLoaded(UsageData usageData) {
		runOnUiThread(new UsageDataUiUpdate(this, usageData));
	}

	/**
	 * Updates the UI with the loaded application configuration on the UI thread.
	 *
	 * @param config the loaded configuration
	 */
	public void onApplicationConfigLoaded(ApplicationConfig config) {
		// A null config is dropped and the current UI is kept.
		if (config != null) {
			runOnUiThread(new ApplicationConfigUiUpdate(this, config));
		}
	}

	/**
	 * Updates the UI with the loaded Medio configuration on the UI thread.
	 *
	 * @param loader the source of the configuration
	 */
	public void onMedioConfigLoaded(ConfigSource loader, ApplicationConfigMedio config) {
		if (config != null) {
			runOnUiThread(new MedioConfigUiUpdate(this, loader, config));
		}
	}

	/**
	 * Dispatches a ConfigLoader's notification to the suitable onConfigLoaded method.
	 */
	@Override
	public void onConfigChanged(ConfigSource source, BaseConfig newConfigFile) {
		// The first matching check wins. Each cast throws if the config type does not match its
		// source.
		if (source instanceof ApplicationConfigLoader) {
			onApplicationConfigLoaded(((ApplicationConfig)newConfigFile));
		} else if (source instanceof ConfigLoader || source instanceof ApplicationConfigMedioLoader) {
			onMedioConfigLoaded(source, ((ApplicationConfigMedio)newConfigFile));
		} else if (source instanceof UsageDataLoader) {
			onUsageDataLoaded((UsageData)newConfigFile);
		}
	}

	@Override
	public void onFeatureChange(FeatureChange featureEvent) {
		refreshUi();
	}

	/**
	 * Called when the activity is created. Sets up the layout and the wildcards.
	 * @param savedInstanceState saved instance state, if there is any
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.home);

		usageView = (CurrentUsageView)findViewById(R.id.current_usage_view);
		welcomeBanner = (View)findViewById(R.id.welcome_banner);

		billboard = (BillboardControl)findViewById(R.id.billboard_control);

		// The plugins must exist before setPlugins adds their views to the container.
		plugins = createPlugins();
		container = ((LinearLayout)findViewById(R.id.home_container));

		setPlugins(container, plugins);
	}

	@FeatureToggled
	public void onFeatureToggled(FeatureToggleEvent eventData) {
		updateDeviceSupportWildcard();
	}

	@Override
	protected void onPause() {
		// Every registration made in onResume is undone here, so the singletons stop calling back
		// into a paused activity.
		ScreenTracker.unregister(this);

		toggleFeatureListeners(false);
		billboard.stopAutoScroll();
		UsageDataLoader.getInstance().removeListener((UsageListener) this);
		ApplicationConfigLoader.getInstance().removeListener(this);
		ConfigLoader.getInstance().removeListener(this);
		ApplicationConfigMedioLoader.getInstance().removeListener(this);

		if (usageView != null) {
			usageView.clearUpsell();
		}

		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();

		ScreenTracker.register(this);

		Analytics.onActivityResumed();

		// Slot 1 is re-read on every resume, so icon and click action match the current
		// DeviceCapabilities result.
		updateDeviceSupportWildcard();
		toggleFeatureListeners(true);

		billboard.startAutoScroll();
		UsageDataLoader.getInstance().addListener((UsageListener) this);
		ApplicationConfigLoader.getInstance().addListener(this);
		ConfigLoader.getInstance().addListener(this);
		ApplicationConfigMedioLoader.getInstance().addListener(this);

		// Cached usage is shown at once. Newer data arrives through onUsageDataLoaded, since the
		// listeners are now registered.
		showCurrentUsageStatistics();
		maybeShowPrompt();
	}

	@Override
	protected void onStart() {
		super.onStart();

		Analytics.onActivityStarted(this);
	}

	@Override
	protected void onStop() {
		Analytics.onActivityStopped(this);

		super.onStop();
	}
}
