/*
 * Hosts the app's main tab bar and sends notification, widget and alert intents to the right
 * screens. setupTabs builds six tabs in a fixed order (home, two tabs from
 * FramedWebViewActivity.createIntent, device health, device support, options), and the rest of the
 * class refers to them by index 0 to 5. Tabs 0, 3, 4 and 5 hold StackActivityGroup stacks that
 * handleIntent pushes screens onto. While resumed, the activity observes four feature listeners to
 * redraw tab alert badges, and it shows only one of the two device tabs depending on whether
 * device health is enabled. previousTab, set by selectTab, decides where back and close navigation
 * return.
 */
package com.valsaro.pr.mytmobile;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.TabActivity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.res.Configuration;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.Window;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TabHost;
import android.widget.TabWidget;

import com.valsaro.pr.mytmobile.base.util.debug.DebugLog;
import com.valsaro.pr.mytmobile.diagnostics.test.ui.DeviceHealthActivity;
import com.valsaro.pr.mytmobile.ui.AboutActivity;
import com.valsaro.pr.mytmobile.ui.ApplicationSupportActivity;
import com.valsaro.pr.mytmobile.ui.CallCustomerCareActivity;
import com.valsaro.pr.mytmobile.ui.ConnectivityIssuesActivity;
import com.valsaro.pr.mytmobile.ui.DataPlanCheckActivity;
import com.valsaro.pr.mytmobile.ui.DeviceDataSettingsActivity;
import com.valsaro.pr.mytmobile.ui.DeviceSupportActivity;
import com.valsaro.pr.mytmobile.ui.DeviceUptimeActivity;
import com.valsaro.pr.mytmobile.ui.FramedWebViewActivity;
import com.valsaro.pr.mytmobile.ui.HomeActivity;
import com.valsaro.pr.mytmobile.ui.NetworkIssueAssistMoreInfoActivity;
import com.valsaro.pr.mytmobile.ui.OptionsActivity;
import com.valsaro.pr.mytmobile.ui.WhatsNewActivity;
import com.valsaro.pr.mytmobile.ui.controls.ResizableTabView;
import com.valsaro.pr.mytmobile.ui.controls.StackActivityGroup;
import com.valsaro.pr.mytmobile.widget.BaseWidget;
import com.valsaro.pr.mytmobile.widget.MobileDataWidget;
import com.valsaro.selfhelp.R;

import java.io.File;
import java.util.HashMap;

import unnamed.TwoApkChecker;
import unnamed.StartupTasks;
import unnamed.DeviceInfo2;
import unnamed.Analytics;
import unnamed.ActivityHelper;
import unnamed.Wildcard;
import unnamed.UsageNotificationSettings;
import unnamed.RateUsState;
import unnamed.UsageDataLoader;
import unnamed.WhatsNewState;
import unnamed.StartupLauncher;
import unnamed.CloseListener;
import unnamed.ConnectionDialog;
import unnamed.MenuPopup;
import unnamed.FeatureToggled;
import unnamed.AppConfig;
import unnamed.HomeButtonClickListener;
import unnamed.UninstallClickListener;
import unnamed.TwoApkDismissListener;
import unnamed.RoamingOkClickListener;
import unnamed.DisableRoamingClickListener;
import unnamed.RateUsClickListener;
import unnamed.RemindLaterClickListener;
import unnamed.NoThanksClickListener;
import unnamed.TabChangeListener;
import unnamed.MenuStubClickListener;
import unnamed.TabClickListener;
import unnamed.AlertStateUpdater;
import unnamed.UsageDismissClickListener;
import unnamed.UsageRemindClickListener;
import unnamed.OpenMyAccountClickListener;
import unnamed.CancelClickListener;
import unnamed.FeatureObservable;
import unnamed.FeatureChange;
import unnamed.FeatureObserver;
import unnamed.FeatureListenerKg;
import unnamed.FeatureListenerKp;
import unnamed.FeatureListenerLb;
import unnamed.FeatureListenerLd;
import unnamed.ScreenTracker;
import unnamed.DeviceCapabilities;
import unnamed.NotificationHandler;
import unnamed.FeatureToggleEvent;
import unnamed.ServiceIntentFactory;

/**
 * Implements CloseListener and FeatureObserver so other objects can call back into it through
 * onClose and onAlertStateChanged.
 */
public class MyTMobileActivity extends TabActivity implements CloseListener, FeatureObserver {
  /**
   * Tab index that back and close return to. -1 means none, so they fall back to the home tab or
   * to default handling. It is written by selectTab and by the static setter.
   */
  private int previousTab = -1;
  
  private MediaPlayer mediaPlayer;
  /**
   * Created by setupHeader only when the options menu is not used. It stays null otherwise, which
   * onConfigurationChanged checks for.
   */
  private MenuPopup menuPopup;
  /**
   * Assigned in onCreateOptionsMenu only when showOptionsMenu is true. onPrepareOptionsMenu reads
   * it to hide the Options entry on tab 5.
   */
  private MenuItem optionsMenuItem;
  /**
   * Decided once in setupHeader from the API level and the menu key. It chooses between the system
   * options menu and the header popup.
   */
  private boolean showOptionsMenu;
  /**
   * Loaded by loadTabTitles and used as the tags of tabs 3 and 4. loadTabTitles must therefore run
   * before setupTabs, and before any tab change reaches updateDeviceTabSelection.
   */
  private String deviceHealthTabTitle;
  private String deviceSupportTabTitle;
  
  /**
   * Static accessor for code outside this class, which cannot read the private field.
   */
  public static int getPreviousTab(MyTMobileActivity action) {
    return action.previousTab;
  }
  
  /**
   * Static setter counterpart. It returns the value it stored, so a caller can use it inline.
   */
  public static int setPreviousTab(MyTMobileActivity action, int recentTab) {
    action.previousTab = recentTab;
    return recentTab;
  }
  
  /**
   * Brings a tab back to its root screen. It switches to the tab while recording the old tab in
   * previousTab, clears the tab's StackActivityGroup and restarts its default activity. It then
   * starts the class AppConfig reports as the main activity, with animation turned off. The cast
   * assumes the tab is one of the stack tabs (0, 3, 4 or 5).
   */
  private void resetTabStack(int tabNumber) {
    // Skipping the switch when already on the tab keeps previousTab as it was; selecting anyway
    // would overwrite it with the same index. Example: on tab 0, resetTabStack(3) leaves
    // previousTab at 0.
    if (getTabHost().getCurrentTab() != tabNumber) {
      selectTab(tabNumber, true);
    }
    
    String tabTag = getTabHost().getCurrentTabTag();
    StackActivityGroup activities = (StackActivityGroup) getLocalActivityManager().getActivity(tabTag);
    activities.initStack();
    activities.startDefaultActivity();
    
    startActivity(new Intent(this, AppConfig.getMainActivityClass()).addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION));
  }
  
  /**
   * Acts on an intent's extras in three stages: pick a tab from active_tab_number_key, open a
   * screen chosen by source_key, then show the two-APK dialog or possibly the rate dialog. Any
   * exception in a stage is logged and ends the whole method, so later stages are skipped.
   */
  private void handleIntent(Intent intent) {
    try {
      Bundle data = intent.getExtras();
      if ((data != null) && (data.containsKey("active_tab_number_key"))) {
        int tabNumberToSelect = data.getInt("active_tab_number_key");
        
        // An alert opening the device support tab goes to the device health tab while device health is enabled
        boolean isDiaglogAlertIntent = (data.containsKey("source_key"));
        // Example: tab 4 with a source_key and device health enabled becomes tab 3, which is the
        // visible device tab. Tab 4 without a source_key is kept.
        if (((tabNumberToSelect == 4) && isDiaglogAlertIntent) 
            && DeviceCapabilities.isDeviceHealthEnabled(this)) {
          tabNumberToSelect = 3;
        }
        
        // Re-selecting the current tab resets its stack to the default screen, so the request
        // lands on the tab's root. If the tab's activity is not a StackActivityGroup, the cast
        // throws and the inner catch ignores it.
        if (getTabHost().getCurrentTab() == tabNumberToSelect) {
          getTabHost().setCurrentTab(tabNumberToSelect);
          
          String tabTag = getTabHost().getCurrentTabTag();
          try {
            StackActivityGroup activities = (StackActivityGroup) getLocalActivityManager().getActivity(tabTag);
            activities.initStack();
            activities.startDefaultActivity();
          } catch (Exception ex) {}
          
        } else {
          getTabHost().setCurrentTab(tabNumberToSelect);
        }
      }
      // Each branch below that pushes a screen does so on the current tab's stack, either the tab
      // chosen above or the one already showing. If that activity is not a StackActivityGroup, the
      // cast throws and the outer catch ends the method, skipping the dialog stage.
      if ((data != null) && (data.containsKey("source_key"))) {
        // Closes any open ConnectionDialog before a new screen or dialog is shown for the source.
        ConnectionDialog.dismissAll();
        String srcString = data.getString("source_key");
        // The restart, data plan and mobile network alert sources each log a click event and push
        // their screen onto the current stack.
        if ("restart_alert_src".equals(srcString)) {
          Analytics.logEvent("Restart Device Alert Click");
          
          StackActivityGroup activities = (StackActivityGroup) getLocalActivityManager().getActivity(getTabHost().getCurrentTabTag());
          activities.pushActivity("DeviceUptimeAlert", new Intent(activities, DeviceUptimeActivity.class));
        } else if ("data_plan_check_alert_src".equals(srcString)) {
          Analytics.logEvent("Data Plan Check Alert Click");
          
          StackActivityGroup activities = (StackActivityGroup) getLocalActivityManager().getActivity(getTabHost().getCurrentTabTag());
          activities.pushActivity("DataPlanCheckAlert", new Intent(activities, DataPlanCheckActivity.class));
        } else if ("mobile_network_alert_src".equals(srcString)) {
          Analytics.logEvent("Data Network Alert Click");
          
          StackActivityGroup activities = (StackActivityGroup) getLocalActivityManager().getActivity(getTabHost().getCurrentTabTag());
          activities.pushActivity("ResetDataSettings", new Intent(activities, DeviceDataSettingsActivity.class));
        } else if ("usage_windowshade_notification_src".equals(srcString)) {
          Analytics.logEvent("Usage Statistics notification Click");
          
          // A usage notification returns to home and, when the notification bar is enabled, asks
          // the user whether to keep the bar.
          getTabHost().setCurrentTab(0);
          if (UsageNotificationSettings.isNotificationBarEnabled(getApplicationContext())) {
            showManageUsageBarDialog();
          }
        } else if ("usage_windowshade_upsell_notification_src".equals(srcString)) {
          Analytics.logEvent("Usage Statistics notification Click");
          
          StackActivityGroup activities = (StackActivityGroup) getLocalActivityManager().getActivity(getTabHost().getCurrentTabTag());
          // The parameter is reused for the new web-view intent; its extras were already read into
          // data.
          intent = FramedWebViewActivity.createIntent(getApplicationContext(), 
                                                      "http://u.portal.example/upsell/options.do?src=accessapp", 2);
          activities.pushActivity("UpgradeButtonUrl", intent);
          if (UsageNotificationSettings.isNotificationBarEnabled(getApplicationContext())) {
            showManageUsageBarDialog();
          }
        } else if ("usage_widget_src".equals(srcString)) {
          Analytics.logEvent("Usage widget Click");
          
          getTabHost().setCurrentTab(0);
        } else if ("mobile_data_widget_src".equals(srcString)) {
          Analytics.logEvent("Mobile data widget Click");
          
          getTabHost().setCurrentTab(0);
          // Besides showing home, a widget tap may ask the widget to refresh if its update
          // interval has passed.
          refreshMobileDataWidget();
        } else if ("mobile_data_upsell_widget_src".equals(srcString)) {
          Analytics.logEvent("Mobile data widget Click");
          
          StackActivityGroup activities = (StackActivityGroup) getLocalActivityManager().getActivity(getTabHost().getCurrentTabTag());
          intent = FramedWebViewActivity.createIntent(getApplicationContext(), 
                                                      "http://u.portal.example/upsell/options.do?src=accessapp", 2);
          activities.pushActivity("UpgradeButtonUrl", intent);
          refreshMobileDataWidget();
        } else if ("trigger_alert_src".equals(srcString)) {
          // Clears the alert that drives tab 1's badge in setupAlerts before that tab is shown.
          FeatureListenerLd.getInstance().clearAlert();
          
          HashMap<String, String>  analyticsParams = new HashMap();
          analyticsParams.put("Trigger_ID", data.getString("trigger_id"));
          Analytics.logEventWithParams("Push Trigger Alert Clicked", analyticsParams);
          
          // TabHost ignores setCurrentTab for the tab already shown. Switching to 0 first makes
          // the switch to 1 a real change that reaches the tab change listener.
          if (getTabHost().getCurrentTab() == 1) {
            getTabHost().setCurrentTab(0);
          }
          
          getTabHost().setCurrentTab(1);
        } else if ("binary_update_src".equals(srcString)) {
          HashMap<String, String> analyticsParams = new HashMap();
          analyticsParams.put("Campaign Name", data.getString("campaign_name"));
          Analytics.logEventWithParams("Binary update notification Click", analyticsParams);
          if (data.containsKey("url_to_open_key")) {
            // Example of the choice: resolve returning null gives source 1, and anything else
            // gives 2.
            int urlSource = DeviceInfo2.resolve(data.getString("url_to_open_key")) == null ? 1 : 2;
            StackActivityGroup activities = (StackActivityGroup) getLocalActivityManager().getActivity(getTabHost().getCurrentTabTag());
            intent = FramedWebViewActivity.createIntent(getApplicationContext(), 
                                                        data.getString("url_to_open_key"), 
                                                        urlSource);
            activities.pushActivity("BinaryUpdateUrl", intent);
          } else if (data.containsKey("activity_to_open_key")) {
            String activityToOpenKey = data.getString("activity_to_open_key");
            StackActivityGroup activities = (StackActivityGroup) getLocalActivityManager().getActivity(getTabHost().getCurrentTabTag());
            try {
              // Names are taken relative to this package's ui subpackage: AboutActivity becomes
              // com.valsaro.pr.mytmobile.ui.AboutActivity. An unknown name is logged with the
              // resolved name, and no screen is pushed.
              activityToOpenKey = MyTMobileActivity.class.getPackage().getName() + ".ui." + activityToOpenKey;
              activities.pushActivity("BinaryUpdateActivity", new Intent(activities, Class.forName(activityToOpenKey)));
            } catch (Exception ex) {
              DebugLog.logException(ex, getClass().getSimpleName() + ".handleIntent(): Failed. Received unknown activity for Binary Update: " + activityToOpenKey);
            }
            
          }
        } else if ("installed_apps_src".equals(srcString)) {
          StackActivityGroup activities = (StackActivityGroup) getLocalActivityManager().getActivity(getTabHost().getCurrentTabTag());
          activities.pushActivity("ApplicationSupport", new Intent(activities, ApplicationSupportActivity.class));
        } else if ("device_help_src".equals(srcString)) {
          StackActivityGroup activities = (StackActivityGroup) getLocalActivityManager().getActivity(getTabHost().getCurrentTabTag());
          intent = FramedWebViewActivity.createIntent(getApplicationContext(), 
                                                      "http://support.carrier.example/docs/DOC-4209", 
                                                      1);
          activities.pushActivity("DeviceHelp", intent);
        } else if ("device_uptime_src".equals(srcString)) {
          StackActivityGroup activities = (StackActivityGroup) getLocalActivityManager().getActivity(getTabHost().getCurrentTabTag());
          activities.pushActivity("DeviceUptime", new Intent(activities, DeviceUptimeActivity.class));
        } else if ("data_plan_check_src".equals(srcString)) {
          StackActivityGroup activities = (StackActivityGroup) getLocalActivityManager().getActivity(getTabHost().getCurrentTabTag());
          activities.pushActivity("DataPlanCheckAlert", new Intent(activities, DataPlanCheckActivity.class));
        } else if ("device_data_settings_src".equals(srcString)) {
          StackActivityGroup activities = (StackActivityGroup) getLocalActivityManager().getActivity(getTabHost().getCurrentTabTag());
          activities.pushActivity("DeviceDataSettings", new Intent(activities, DeviceDataSettingsActivity.class));
        } else if ("connectivity_issues_src".equals(srcString)) {
          StackActivityGroup activities = (StackActivityGroup) getLocalActivityManager().getActivity(getTabHost().getCurrentTabTag());
          activities.pushActivity("ConnectivityIssues", new Intent(activities, ConnectivityIssuesActivity.class));
        } else if ("support_community_src".equals(srcString)) {
          StackActivityGroup activities = (StackActivityGroup) getLocalActivityManager().getActivity(getTabHost().getCurrentTabTag());
          intent = FramedWebViewActivity.createIntent(getApplicationContext(), 
                                                      "http://support.carrier.example/docs/DOC-2742", 
                                                      1);
          activities.pushActivity("SupportCommunity", intent);
        } else if ("call_customer_care_src".equals(srcString)) {
          StackActivityGroup activities = (StackActivityGroup) getLocalActivityManager().getActivity(getTabHost().getCurrentTabTag());
          activities.pushActivity("CallCustomerCare", new Intent(activities, CallCustomerCareActivity.class));
        } else if ("network_issue_assist_src".equals(srcString)) {
          StackActivityGroup activities = (StackActivityGroup) getLocalActivityManager().getActivity(getTabHost().getCurrentTabTag());
          Activity currentActivity = activities.getCurrentActivity();
          // Pushes only when the top screen is not already this activity, so repeated
          // notifications do not stack copies of it.
          if (currentActivity.getClass() != NetworkIssueAssistMoreInfoActivity.class) {
            activities.pushActivity("NetworkIssueAssistGetMoreInfo", new Intent(currentActivity, NetworkIssueAssistMoreInfoActivity.class));
          }
        } else if ("device_support_src".equals(srcString)) {
          StackActivityGroup activities = (StackActivityGroup) getLocalActivityManager().getActivity(getTabHost().getCurrentTabTag());
          activities.pushActivity("DeviceSupport", new Intent(activities, DeviceSupportActivity.class));
        } else if ("device_diagnostics_src".equals(srcString)) {
          // The device diagnostics and options sources reset tab 3 or tab 5 to its root before
          // handing the notification to NotificationHandler.
          resetTabStack(3);
            
            new NotificationHandler(this).handle();
        }  else if ("source_options".equals(srcString)) {
          resetTabStack(5);
            
            new NotificationHandler(this).handle();
        }
      }
      // Final stage: another installed APK takes priority. Otherwise the rate dialog is considered
      // only when it is enabled in config, is due according to RateUsState, and no
      // ConnectionDialog is already on screen.
      if ((TwoApkChecker.isOtherApkInstalled(getApplicationContext()))) {
        showTwoApkDialog();
      } else {
        if ((AppConfig.isRateUsEnabled()) && (RateUsState.shouldShowRateDialog(getApplicationContext()))) {
          if (!ConnectionDialog.isAnyShowing()) {
            checkAndShowRateDialog();
          }
        }
      }
    } catch (Exception ex) {
      DebugLog.logException(ex, getClass().getSimpleName() + ".handleIntent(): Failed.");
    }
  }
  
  /**
   * Static bridge into the private updateDeviceTabSelection for code outside this class.
   */
  public static void onTabTagChanged(MyTMobileActivity myTmobileActivity, String tabTag) {
    myTmobileActivity.updateDeviceTabSelection(tabTag);
  }
  
  /**
   * Static bridge into setupAlerts. An isInit of true also refreshes the device tab badge.
   */
  public static void refreshAlerts(MyTMobileActivity myTMobileActivity, boolean isInit) {
    myTMobileActivity.setupAlerts(isInit);
  }
  
  /**
   * updateDeviceTabVisibility marks tab views 3 and 4 as selected by hand, so choosing any other
   * tab clears that mark on both. A device tab tag leaves them as they are.
   */
  private void updateDeviceTabSelection(String tabTag) {
    if ((!deviceSupportTabTitle.equals(tabTag)) && (!deviceHealthTabTitle.equals(tabTag))) {
      getTabHost().getTabWidget().getChildAt(3).setSelected(false);
      getTabHost().getTabWidget().getChildAt(4).setSelected(false);
    } 
  }
  
  /**
   * Adds or removes this activity as observer on all four alert listeners, skipping any
   * getInstance that returns null. onResume enables this and onPause disables it, so alert
   * callbacks arrive only while the activity is in the foreground.
   */
  private void setAlertListeners(boolean enabled) {
    try {
      FeatureObservable[] listeners = {FeatureListenerLb.getInstance(), FeatureListenerKp.getInstance(), FeatureListenerKg.getInstance(), FeatureListenerLd.getInstance()};
      int length = listeners.length;
      
      for (int i = 0; i < length; i++) {
        FeatureObservable listener = listeners[i];
        if (listener != null) {
          if (enabled) {
            listener.addObserver(this);
          } else {
            listener.removeObserver(this);
          }
        }
      }
    } catch (Exception ex) {
      DebugLog.logException(ex, getClass().getSimpleName() + ".listenAlertsState(): Failed.");
    }
  }
  
  /**
   * Needs the layout to be set first. When the options menu is in use, the header menu button is
   * hidden and the stub gets a click listener; otherwise the button is shown and anchors a
   * MenuPopup.
   */
  private void setupHeader() {
	  View header = findViewById(R.id.header);
    View menuHomeButton = header.findViewById(R.id.menu_button);
    
    this.showOptionsMenu = shouldShowOptionsMenu();
    if (this.showOptionsMenu) {
      menuHomeButton.setVisibility(View.GONE);
      
      header.findViewById(R.id.stub).setOnClickListener(new MenuStubClickListener(this));
    } else {
      menuHomeButton.setVisibility(View.VISIBLE);

      menuPopup = new MenuPopup(this, menuHomeButton);
    }
  }
  
  /**
   * Static bridge into updateDeviceTabVisibility for code outside this class.
   */
  public static void refreshDeviceTabVisibility(MyTMobileActivity myTMobileActivity) {
    myTMobileActivity.updateDeviceTabVisibility();
  }
  
  /**
   * Refreshes alert badges. On init it redraws the visible device tab first, then it always
   * redraws tab 1 from FeatureListenerLd. Tab 1's indicator is a ResizableTabView from setupTabs,
   * which the cast relies on.
   */
  private void setupAlerts(boolean isInit) {
    try {
      if (isInit) {
        updateTabAlert();
      }
      
      ResizableTabView accountDetailsIndicator = (ResizableTabView) getTabHost().getTabWidget().getChildTabViewAt(1);
      boolean hasAlert = FeatureListenerLd.getInstance().hasAlert();
      accountDetailsIndicator.setAlert(hasAlert);
    } catch (Exception ex) {
      DebugLog.logException(ex, getClass().getSimpleName() + ".setupAlerts(): Failed.");
    }
  }
  
  // The options menu is used below API 11 and on API 14+ devices with a hardware menu key
  @TargetApi(14)
  private boolean shouldShowOptionsMenu() {
    boolean shouldShow = true;
    
    boolean isHoneycomb = Build.VERSION.SDK_INT >= 11;
    boolean isAboveHoneycomb = Build.VERSION.SDK_INT >= 14;
    
    // Traces: API 10 gives false, false and returns true; API 12 gives isHoneycomb true and
    // returns false; API 16 returns whether a permanent menu key exists. shouldShow is still true
    // at the check below.
    isHoneycomb = isHoneycomb && (Build.VERSION.SDK_INT <= 13);
    isAboveHoneycomb = isAboveHoneycomb && (Build.VERSION.SDK_INT > 13);
    if (shouldShow) {
      shouldShow = isHoneycomb ? false : isAboveHoneycomb ? ViewConfiguration.get(this).hasPermanentMenuKey() : true;
    }
    
    return shouldShow;
  }
  
  private void showStartupDialogs() {
    // Request code 89 ties this to onActivityResult. If the launcher starts an activity, What's
    // New is shown after that activity returns instead of here.
    if ((!StartupLauncher.launchIfNeeded(this, 89)) && 
        (WhatsNewState.shouldShow(getApplicationContext()))) {
      WhatsNewState.markShown(getApplicationContext());
      startActivity(new Intent(this, WhatsNewActivity.class));
    }
    
    Bundle data = getIntent().getExtras();
    // The roaming warning is read only from the launch intent, not from intents arriving through
    // onNewIntent.
    if ((data != null) && (data.containsKey("show_roaming_warning_key")) && 
        (data.getBoolean("show_roaming_warning_key"))) {
      showRoamingDialog();
    }
  }
  
  private void loadTabTitles() {
    deviceHealthTabTitle = getString(R.string.tab_title_device_health);
    deviceSupportTabTitle = getString(R.string.tab_title_device_support);
  }
  
  /**
   * Asks the mobile data widget to update when its interval has passed since the last update.
   * Example: 6 hours is 21,600,000 ms, so with the last update at time T the broadcast is sent
   * once now is at least T + 21,600,000.
   */
  private void refreshMobileDataWidget() {
    DebugLog.log(getClass().getSimpleName() + ".executeWidgetOnClickAction(): DUS widget is clicked");
    
    float dusUpdateIntervalInHours = UsageDataLoader.getUpdateIntervalHours();
    // An interval of exactly 99999 hours skips the check and sends nothing.
    if (dusUpdateIntervalInHours != 99999.0F) {
      long dusUpdateIntervalInMillis = (long) (dusUpdateIntervalInHours * 3600000.0F);
      long dusLastUpdateInMillis = UsageDataLoader.getLastUpdateTime(this);
      
      long currentTriggerTime = dusLastUpdateInMillis + dusUpdateIntervalInMillis;
      long now = System.currentTimeMillis();
      if (now >= currentTriggerTime) {
        DebugLog.log(getClass().getSimpleName() + ".executeWidgetOnClickAction(): DUS widget update interval elapsed, performing update-schedule broadcast.");
        
        Intent updateBroadcast = BaseWidget.getOnClickUpdateIntent(this, MobileDataWidget.class);
        sendBroadcast(updateBroadcast);
      }
    }
  }
  
  /**
   * Builds the six tabs in the order whose indexes the rest of the class uses: 0 home stack, 1 and
   * 2 from FramedWebViewActivity.createIntent, 3 device health stack, 4 device support stack, 5
   * options stack. Stack tabs pass their default screen's class name and an id to
   * StackActivityGroup through extras. Any failure is logged and leaves the tabs built so far.
   */
  private void setupTabs() {
    try {
      TabHost tabHost = getTabHost();
      Class<?> defaultActivity = HomeActivity.class;
      String tabTitle = getString(R.string.tab_title_home);
      Intent defaultIntent = new Intent(this, StackActivityGroup.class);
      defaultIntent.putExtra("activity_id_key", "HomeActivity");
      defaultIntent.putExtra("default_class_name_key", defaultActivity.getName());

      defaultIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
      tabHost.addTab(tabHost.newTabSpec(tabTitle).setIndicator(tabTitle).setContent(defaultIntent));
      
      tabTitle = getString(R.string.tab_title_notifications);
      String notificationsTabUrl = "http://ma.portal.example/myaccount/offerList.do?src=accessapp";
      Intent notificationsIntent = FramedWebViewActivity.createIntent(getApplicationContext(), notificationsTabUrl, 3);
      notificationsIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
      tabHost.addTab(tabHost.newTabSpec(tabTitle).setIndicator(new ResizableTabView(this, R.string.tab_title_notifications, false, false)).setContent(notificationsIntent));
      

      tabTitle = getString(R.string.tab_title_account_info);
      String accountInfoTabUrl = "http://ma.portal.example/myaccount/home.do?src=aapp";
      Intent accountIntent = FramedWebViewActivity.createIntent(getApplicationContext(), accountInfoTabUrl, 3);
      accountIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
      tabHost.addTab(tabHost.newTabSpec(tabTitle).setIndicator(new ResizableTabView(this, R.string.tab_title_account_info, true, false)).setContent(accountIntent));
      
      tabTitle = deviceHealthTabTitle;
      defaultActivity = DeviceHealthActivity.class;
      defaultIntent = new Intent(this, StackActivityGroup.class);
      defaultIntent.putExtra("activity_id_key", tabTitle);
      defaultIntent.putExtra("default_class_name_key", defaultActivity.getName());

      tabHost.addTab(tabHost.newTabSpec(tabTitle).setIndicator(new ResizableTabView(this, R.string.tab_title_device_health, true, false)).setContent(defaultIntent));
      
      tabTitle = deviceSupportTabTitle;
      defaultActivity = DeviceSupportActivity.class;
      defaultIntent = new Intent(this, StackActivityGroup.class);
      defaultIntent.putExtra("activity_id_key", tabTitle);
      defaultIntent.putExtra("default_class_name_key", defaultActivity.getName());

      tabHost.addTab(tabHost.newTabSpec(tabTitle).setIndicator(new ResizableTabView(this, R.string.tab_title_device_support, true, false)).setContent(defaultIntent));
      
      tabTitle = "Options";
      defaultActivity = OptionsActivity.class;
      defaultIntent = new Intent(this, StackActivityGroup.class);
      defaultIntent.putExtra("activity_id_key", "OptionsActivity");
      defaultIntent.putExtra("default_class_name_key", defaultActivity.getName());

      defaultIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
      tabHost.addTab(tabHost.newTabSpec(tabTitle).setIndicator(tabTitle).setContent(defaultIntent));
      
      // Only tabs 1 to 4 get click listeners. Tabs 0 and 5 are hidden from the bar, and tab 5 is
      // opened by the Options menu item.
      for (int i = 1; i <= 4; i++) {
        getTabWidget().getChildAt(i).setOnClickListener(new TabClickListener(this, i));
      }
      getTabWidget().getChildTabViewAt(0).setVisibility(View.GONE);
      getTabWidget().getChildTabViewAt(5).setVisibility(View.GONE);
      tabHost.setCurrentTab(0);
      
      // The launch intent is handled only after all tabs exist, since handleIntent selects and
      // casts tabs by index.
      handleIntent(getIntent());
    } catch (Exception ex) {
      DebugLog.logException(ex, getClass().getSimpleName() + ".setupTabs(): Failed.");
    }
  }
  
  /**
   * Shows exactly one device tab: health (3) when device health is enabled, support (4) otherwise.
   * The current tab index only moves when the user is on a hidden tab 3, which sends them home; in
   * the other cases the visible view is marked selected by hand. The badge is redrawn last because
   * findAlertTabView depends on the visibility set here.
   */
  private void updateDeviceTabVisibility() {
    boolean isDeviceHealthEnabled = DeviceCapabilities.isDeviceHealthEnabled(this);
    
    int currentTab = getTabHost().getCurrentTab();
    
    TabWidget tabWidget = getTabHost().getTabWidget();
    
    View deviceHealthTab = tabWidget.getChildTabViewAt(3);
    View deviceSupportTab = tabWidget.getChildTabViewAt(4);
    if (isDeviceHealthEnabled) {
      DebugLog.debug("device health is enabled");
      if (currentTab == 4) {
        deviceHealthTab.setSelected(true);
        deviceSupportTab.setSelected(false);
      } 
      deviceHealthTab.setVisibility(View.VISIBLE);
      deviceSupportTab.setVisibility(View.GONE);
    } else {
      DebugLog.debug("device health is disabled");
      
      deviceHealthTab.setVisibility(View.GONE);
      deviceSupportTab.setVisibility(View.VISIBLE);
      if (currentTab == 3) {
        getTabHost().setCurrentTab(0);
      } else if (currentTab == 4) {
        deviceSupportTab.setSelected(true);
        deviceHealthTab.setSelected(false);
      } else {
        deviceSupportTab.setSelected(false);
        deviceHealthTab.setSelected(false);
      }
    }
    updateTabAlert();
  }
  
  /**
   * Opens a mail chooser whose subject names the Android release and the device model. The log
   * file on external storage is attached only when storage is mounted and the file exists.
   */
  private void sendDebugLog() {
    try {
      Intent returnIt = new Intent("android.intent.action.SEND");
      
      String[] email = { "logs@support.example" };
      returnIt.putExtra("android.intent.extra.EMAIL", email);
      String model = Build.MODEL;
      
      returnIt.putExtra("android.intent.extra.SUBJECT", "App Access Log Info from Android " + Build.VERSION.RELEASE + " on " + model);
      String filename = Environment.getExternalStorageDirectory() + "/App Access Log.txt";
      if ((Environment.getExternalStorageState().equals("mounted")) && (new File(Environment.getExternalStorageDirectory(), "/App Access Log.txt").exists())) {
        returnIt.putExtra("android.intent.extra.STREAM", Uri.parse("file://" + filename));
      }
      
      returnIt.setType("text/html");
      startActivity(Intent.createChooser(returnIt, "Send mail..."));
    } catch (Exception ex) {
      DebugLog.logException(ex, getClass().getSimpleName() + ".sendDebugLog(): Failed.");
    }
  }
  
  /**
   * The device tab badge shows an alert if any of FeatureListenerLb, Kp or Kg has one.
   * FeatureListenerLd feeds tab 1 instead.
   */
  private void updateTabAlert() {
    ResizableTabView deviceHealthTabIndicator = (ResizableTabView) findAlertTabView();
    boolean hasAlert = (FeatureListenerLb.getInstance().hasAlert()) || (FeatureListenerKp.getInstance().hasAlert()) || (FeatureListenerKg.getInstance().hasAlert());
    deviceHealthTabIndicator.setAlert(hasAlert);
  }
  
  // Returns whichever of the two device tabs is currently shown
  private View findAlertTabView() {
    TabWidget tabWidget = getTabHost().getTabWidget();
    View healthDiagTabIndicator = tabWidget.getChildTabViewAt(4);
    View supportTabIndicator = tabWidget.getChildTabViewAt(3);
    
    // Example: with device health enabled, view 4 is gone, so view 3 is returned. With it
    // disabled, view 4 is visible and is returned.
    return healthDiagTabIndicator.getVisibility() == View.VISIBLE ? healthDiagTabIndicator : supportTabIndicator;
  }
  
  /**
   * Offers dismiss and remind buttons. Like each dialog in this class, it is prepared before its
   * buttons and text are set, then shown. A failure is logged and no dialog appears.
   */
  private void showManageUsageBarDialog() {
    try {
      ConnectionDialog dlg = new ConnectionDialog(this);
      
      UsageDismissClickListener dismissDlg = new UsageDismissClickListener(this, dlg);
      UsageRemindClickListener remindMeLaterDlg = new UsageRemindClickListener(this, dlg);
      
      Wildcard[] buttons = { 
        new Wildcard(null, getString(R.string.dismiss), dismissDlg, Wildcard.DEFAULT_STYLE, "Notification bar dialog: Dismiss was clicked", 0), 
        new Wildcard(null, getString(R.string.remind_me_again), remindMeLaterDlg, Wildcard.DEFAULT_STYLE, "Notification bar dialog: Remind me later was clicked", 0) };
      
      dlg.prepare();
      dlg.setButtons(buttons);
      dlg.setMessageText(getString(R.string.manage_notifcation_bar_text));
      
      dlg.show();
    } catch (Exception ex) {
      DebugLog.logException(ex, getClass().getSimpleName() + ".showManageUsageBarDialog(): Failed.");
    }
  }
  
  /**
   * With no other package found, it may launch MyTMobileActivity as a new task and finish,
   * depending on AppConfig's main activity value. Otherwise it shows a dialog tagged twoApk whose
   * buttons depend on isUninstallRequired: either uninstall and cancel plus a dismiss listener, or
   * open account and uninstall.
   */
  private void showTwoApkDialog() {
    String packageName = TwoApkChecker.getOtherApkPackage(getApplicationContext());
    if (packageName == null) {
      if ("com.valsaro.selfhelp".equals(AppConfig.getMainActivityClass())) 
      {
        Intent intent = new Intent("android.intent.action.MAIN", null);
        intent.addCategory("android.intent.category.LAUNCHER");
        intent.setComponent(new ComponentName("com.valsaro.pr.mytmobile", "com.valsaro.pr.mytmobile.MyTMobileActivity"));
        
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
        
        finish();
      }
    } else {
      ConnectionDialog dlg = new ConnectionDialog(this);
      dlg.setDialogTag("twoApk");
      
      OpenMyAccountClickListener openMyTMobile = new OpenMyAccountClickListener(this, dlg);
      CancelClickListener cancel = new CancelClickListener(this, dlg);
      UninstallClickListener uninstallBoth = new UninstallClickListener(this, packageName, dlg);
      
      if (TwoApkChecker.isUninstallRequired()) {
        dlg.setOnDismissListener(new TwoApkDismissListener(this));
      }
      
      Wildcard[] buttons = new Wildcard[2];
      if (TwoApkChecker.isUninstallRequired()) {
        buttons[0] = new Wildcard(null, getString(R.string.uninstall), uninstallBoth, Wildcard.DEFAULT_STYLE, "Two APK Dialog: Uninstall is clicked", 0);
        buttons[1] = new Wildcard(null, getString(R.string.cancel), cancel, Wildcard.DEFAULT_STYLE, "Two APK Dialog: Cancel is clicked", 0);
      } else {
        buttons[0] = new Wildcard(null, getString(R.string.open_my_account), openMyTMobile, Wildcard.DEFAULT_STYLE, "Two APK Dialog: Open My Account is clicked", 0);
        buttons[1] = new Wildcard(null, getString(R.string.uninstall), uninstallBoth, Wildcard.DEFAULT_STYLE, "Two APK Dialog: Uninstall is clicked", 0);
      }
      dlg.prepare();
      dlg.setButtons(buttons);
      dlg.setMessageText(getString(R.string.two_apk_installed_text));
      
      dlg.show();
    }
  }
  
  /**
   * The message comes from the roaming_popup_text.txt asset. If reading it throws, the exception
   * is logged and the dialog is never shown.
   */
  private void showRoamingDialog() {
    try {
      ConnectionDialog dlg = new ConnectionDialog(this);
      
      RoamingOkClickListener ok = new RoamingOkClickListener(this, dlg);
      DisableRoamingClickListener disableDataRoaming = new DisableRoamingClickListener(this, dlg);
      
      Wildcard[] buttons = { 
        new Wildcard(null, getString(R.string.ok), ok, Wildcard.DEFAULT_STYLE, "Roaming Dialog: Ok is clicked", 0), 
        new Wildcard(null, getString(R.string.disable_data_roaming), disableDataRoaming, Wildcard.DEFAULT_STYLE, "Roaming Dialog: Disable Data Roaming is clicked", 0) };
      
      dlg.prepare();
      dlg.setButtons(buttons);
      dlg.setMessageText(ActivityHelper.readStream(getResources().getAssets().open("roaming_popup_text.txt")));
      
      dlg.show();
    } catch (Exception ex) {
      DebugLog.logException(ex, getClass().getSimpleName() + ".showRoamingDialog(): Failed.");
    }
  }
  
  /**
   * Shows the rate dialog only when no other APK is installed and the current tab's stack has
   * HomeActivity on top. It therefore never appears over another screen or over a tab without a
   * stack.
   */
  private void checkAndShowRateDialog() {
    try {
      if (!TwoApkChecker.isOtherApkInstalled(getApplicationContext()))
      {
        Activity currentActivity = getLocalActivityManager().getActivity(getTabHost().getCurrentTabTag());
        if (currentActivity != null) {
          if ((currentActivity instanceof StackActivityGroup)) {
            Activity homeActivity = ((StackActivityGroup)currentActivity).getCurrentActivity();
            if ((homeActivity instanceof HomeActivity)) {
              showRateUsDialog();
            }
          }
        }
      }
    } catch (Exception ex) {
      DebugLog.logException(ex, getClass().getSimpleName() + ".checkAndShowRateDialog(): Failed.");
    }
  }
  
  /**
   * Shows three buttons and a title. The analytics event is logged only after show returns without
   * throwing.
   */
  private void showRateUsDialog() {
    try {
      ConnectionDialog dlg = new ConnectionDialog(this);
      
      RateUsClickListener rateUs = new RateUsClickListener(this, dlg);
      RemindLaterClickListener remindLater = new RemindLaterClickListener(this, dlg);
      NoThanksClickListener noThanks = new NoThanksClickListener(this, dlg);
      
      Wildcard[] buttons = {
        new Wildcard(null, getString(R.string.rate_us_now), rateUs, Wildcard.DEFAULT_STYLE, "Rate Us Dialog: Rate Us is clicked", 0), 
        new Wildcard(null, getString(R.string.remind_me_later), remindLater, Wildcard.DEFAULT_STYLE, "Rate Us Dialog: Remind Me Later is clicked", 0), 
        new Wildcard(null, getString(R.string.no_thanks), noThanks, Wildcard.DEFAULT_STYLE, "Rate Us Dialog: No Thanks is clicked", 0) };
      

      dlg.prepare();
      dlg.setButtons(buttons);
      dlg.setMessageText(getString(R.string.rate_us_text));
      dlg.setTitle(R.string.rate_us_title);
      
      dlg.show();
      Analytics.logEvent("Rate Us Dialog was displayed");
    } catch (Exception ex) {
      DebugLog.logException(ex, getClass().getSimpleName() + ".showRateUsDialog(): Failed.");
    }
  }
  
  /**
   * Reads the current tab before switching, because afterwards getCurrentTab returns the new
   * index. It writes previousTab after the switch, so this value is what remains. Example: on tab
   * 2, selectTab(5, true) sets previousTab to 2; selectTab(0, false) sets -1.
   */
  public void selectTab(int index, boolean keepPrevious) {
    int newPrevious = keepPrevious ? getTabHost().getCurrentTab() : -1;
    


    getTabHost().setCurrentTab(index);
    
    previousTab = newPrevious;
  }
  
  @Override
  public void onAlertStateChanged(FeatureChange featureChange) {
    // Badge changes are posted to the UI thread through AlertStateUpdater, since views may only be
    // changed there. The change details are not used.
    runOnUiThread(new AlertStateUpdater(this));
  }
  
  /**
   * Returns to previousTab if set, otherwise home. It reports the close as handled even when the
   * switch fails.
   */
  @Override
  public boolean onClose() {
    try {
      if (previousTab >= 0) {
        getTabHost().setCurrentTab(previousTab);
      } else {
        getTabHost().setCurrentTab(0);
      }
    } catch (Exception ex) {
      DebugLog.logException(ex, getClass().getSimpleName() + ".onClose(): Failed.");
    }
    return true;
  }
  
  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    DebugLog.debug("onActivityResult: requestCode = " + requestCode + ", resultCode = " + resultCode);
    switch (requestCode) {
    // 89 is the request code that showStartupDialogs passes to StartupLauncher. What's New is
    // shown once that activity returns, if it is still due.
    case 89: 
      boolean showWhatsNew = WhatsNewState.shouldShow(getApplicationContext());
      if (showWhatsNew) {
        DebugLog.debug("show What's new");
        
        WhatsNewState.markShown(getApplicationContext());
        
        startActivity(new Intent(this, WhatsNewActivity.class));
      } else {
        DebugLog.debug("don't need to show what's new");
      }
    }
  }
  
  @Override
  public void onAttachedToWindow()
  {
    super.onAttachedToWindow();
    
    Window window = getWindow();
    // 1 is PixelFormat.RGBA_8888, giving the window a 32-bit format.
    window.setFormat(1);
  }
  
  @Override
  public void onBackPressed() {
    try {
      // Back first returns to previousTab, then goes home from any other tab. Only on home with no
      // previous tab does it fall to the default, which finishes the activity; an exception also
      // falls through to the default.
      if (previousTab >= 0) {
        getTabHost().setCurrentTab(previousTab);
        
        return;
      }
      TabHost tabHost = getTabHost();
      if (tabHost.getCurrentTab() != 0) {
        tabHost.setCurrentTab(0);
        
        return;
      }
    } catch (Exception ex) {
      DebugLog.logException(ex, getClass().getSimpleName() + ".onBackPressed(): Failed.");
    }
    
    super.onBackPressed();
  }
  
  @Override
  public void onConfigurationChanged(Configuration newConfig)
  {
    super.onConfigurationChanged(newConfig);
    
    if ((menuPopup != null) && (menuPopup.isOpen())) {
      menuPopup.close();
    }
  }
  
  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    
    // The layout must be set before setupHeader looks up header views, and the titles must be
    // loaded before setupTabs uses them as tags.
    setContentView(R.layout.main);
    setupHeader();
    loadTabTitles();
    
    RateUsState.recordLaunch(getApplicationContext());
    try
    {
      RelativeLayout titleBar_RL = (RelativeLayout)findViewById(R.id.header);
      Button homeButton = (Button)titleBar_RL.findViewById(R.id.header_home_button);
      HomeButtonClickListener homeButtonHandler = new HomeButtonClickListener(this);
      titleBar_RL.setOnClickListener(homeButtonHandler);
      homeButton.setOnClickListener(homeButtonHandler);
      
      // The tab change listener is set before tabs are added, so the tab changes made in setupTabs
      // and handleIntent reach it.
      getTabHost().setOnTabChangedListener(new TabChangeListener(this));
      setupTabs();
      // The alert service check runs on a background thread, and its result is ignored.
      new MyTMobileActivity$CheckServiceLaunchTask(this).execute(new Void[0]);
      showStartupDialogs();
      

      StartupTasks.run();
      

      startService(new ServiceIntentFactory(this).createIntent());
    } catch (Exception ex) {
      DebugLog.logException(ex, getClass().getSimpleName() + ".onCreate(): Failed.");
    }
  }
  
  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    // The returned flag decides whether the system shows the menu at all, so while the header
    // popup is in use the options menu never appears.
    if (showOptionsMenu) {
      MenuInflater inflater = getMenuInflater();
      inflater.inflate(R.menu.main_activity_menu, menu);
      
      optionsMenuItem = menu.findItem(R.id.options);
    }
    return showOptionsMenu;
  }
  
  @FeatureToggled
  public void onFeatureToggled(FeatureToggleEvent event) {
    updateDeviceTabVisibility();
  }
  
  @Override
  protected void onNewIntent(Intent intent) {
    super.onNewIntent(intent);
    // Intents delivered to the running instance are handled like the launch intent, but getIntent
    // still returns the launch intent.
    handleIntent(intent);
  }
  
  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    boolean handled = true;
    try {
      switch (item.getItemId()) {
      case R.id.about: 
        startActivity(new Intent(getBaseContext(), AboutActivity.class));
        break;
      case R.id.options: 
        // Opening options counts as seeing What's New. Tab 5 is then selected, remembering the
        // current tab for back.
        if (WhatsNewState.shouldShow(getApplicationContext())) {
          WhatsNewState.markShown(getApplicationContext());
        }
        
        selectTab(5, true);
        break;
      case R.id.debug: 
        sendDebugLog();
        break;
      default: 
        handled = super.onOptionsItemSelected(item);
        break;
      }
      
    }
    catch (Exception ex)
    {
      // On failure the item is passed to the default handling instead.
      DebugLog.logException(ex, getClass().getSimpleName() + ".onOptionsItemSelected(): Failed.");
      
      handled = super.onOptionsItemSelected(item);
    }
    
    return handled;
  }
  
  @Override
  protected void onPause() {
    try {
      ScreenTracker.stopTracking(this);
      setAlertListeners(false);
    } catch (Exception ex) {
      DebugLog.logException(ex, getClass().getSimpleName() + ".onPause(): Failed.");
    } finally {
      // super.onPause is in finally so it runs even when unregistering fails, as Android requires
      // it to be called.
      super.onPause();
    }
  }
  
  @Override
  public boolean onPrepareOptionsMenu(Menu menu) {
    // The Options item is hidden while the options tab is showing.
    boolean enable = getTabHost().getCurrentTab() != 5;
    optionsMenuItem.setVisible(enable);
    
    return super.onPrepareOptionsMenu(menu);
  }
  
  @Override
  protected void onResume()
  {
    super.onResume();
    try {
      ScreenTracker.startTracking(this);
      
      // The order matters. Visibility comes first because it redraws the device badge on whichever
      // tab it leaves visible; then tab 1's badge is redrawn, then observers are added for later
      // changes.
      updateDeviceTabVisibility();
      setupAlerts(false);
      setAlertListeners(true);
    } catch (Exception ex) {
      DebugLog.logException(ex, getClass().getSimpleName() + ".onResume(): Failed.");
    }
  }
  
  @Override
  protected void onStop()
  {
    try
    {
      // Stops and releases the player if one exists, and clears the field so it is not released
      // twice.
      if (mediaPlayer != null) {
        if (mediaPlayer.isPlaying()) {
          mediaPlayer.stop();
        }
        
        mediaPlayer.release();
        mediaPlayer = null;
      }
    } catch (Exception ex) {
      DebugLog.logException(ex, getClass().getSimpleName() + ".onStop(): Failed.");
    }
    
    super.onStop();
  }
}
