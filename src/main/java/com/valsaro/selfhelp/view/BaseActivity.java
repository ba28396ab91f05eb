/*
 * A shared base for the app's screens that runs one-time startup checks, wires the navigation
 * buttons, builds the options menu and owns the managed dialogs. onCreate initializes startup
 * state and, on the first creation of any subclass while this class is loaded, may queue the
 * what's-new, update, roaming and survey dialogs through showDialog. onCreateDialog builds each
 * dialog once per id, and onPrepareDialog refreshes it before every display. Navigation uses
 * either implicit intents carrying one of the tab action strings (showTab) or explicit intents to
 * a subclass (setButton). A static redirect set by showTab is consumed by the next onResume of any
 * subclass, which closes itself and opens that tab.
 */
package com.valsaro.selfhelp.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.widget.TextView;
import android.widget.Toast;

import com.valsaro.selfhelp.AppStartup;
import com.valsaro.selfhelp.DeviceConfig;
import com.valsaro.selfhelp.MyAccountPersistence;
import com.valsaro.selfhelp.R;
import com.valsaro.selfhelp.data.metrics.Metrics;
import com.valsaro.selfhelp.data.model.UpgradeAvailableData;
import com.valsaro.selfhelp.myaccount.AccountActivity;
import com.valsaro.selfhelp.myaccount.MyAccountAbstractActivity;
import com.valsaro.selfhelp.mydevice.MyDeviceAbstractActivity;
import com.valsaro.selfhelp.utils.Utils;
import com.valsaro.selfhelp.utils.ViewUtils;
import com.valsaro.selfhelp.view.control.PopupDialog;

import java.lang.reflect.Method;

public abstract class BaseActivity extends Activity {
	/**
	 * Intent actions sent by showTab; startActivity throws ActivityNotFoundException when no
	 * activity handles the action.
	 */
	public static final String QUICK_TOOLS = "com.valsaro.intent.action.quicktools";
	public static final String BILLING = "com.valsaro.intent.action.billing";
	public static final String TIPS_TRICKS = "com.valsaro.intent.action.tipstricks";
	public static final String PLAN_SERVICES = "com.valsaro.intent.action.planservices";
	public static final String STORAGE_BATTERY = "com.valsaro.intent.action.storagebattery";
	public static final String ALERTS = "com.valsaro.intent.action.alerts";
	public static final String PERSONALIZATION = "com.valsaro.intent.action.personalization";
	public static final String CURRENT_ACTIVITY = "com.valsaro.intent.action.currentactivity";

	/**
	 * Options menu item ids; handleMenuChoice switches on these, so each value must stay distinct.
	 */
	public static final int MENU_ABOUT = Menu.FIRST;
	public static final int MENU_MYACCOUNT = Menu.FIRST + 1;
	protected static final int DIALOG_UPGRADE_ADV_CALLERTUNE = 101;
	protected static final int DIALOG_UPGRADE_ADV_IDC = 102;
	protected static final int DIALOG_UPGRADE_ADV_MEXICO_IDC = 103;
	protected static final int DIALOG_GIFTCARD = 104;

	/**
	 * Ids for showDialog; onCreateDialog builds only the about, what's new, new version, roaming,
	 * both survey and gift card dialogs and passes every other id to the superclass, so a subclass
	 * that shows the rest must override onCreateDialog.
	 */
	protected static final int DIALOG_LOADING = 5;
	public static final int DIALOG_ABOUT = 1;
	public static final int DIALOG_WHATS_NEW = 2;
	public static final int DIALOG_NEW_VERSION_AVAILABLE = 3;
	public static final int DIALOG_WARN_DATA_ROAMING = 4;
	public static final int DIALOG_SURVEY = 6;
	public static final int DIALOG_SURVEY_NO_BUTTONS = 7;
	public static final int DIALOG_HAS_EASYPAY = 8;
	public static final int MENU_HELP = Menu.FIRST + 2;
	public static final int MENU_DEBUG = Menu.FIRST + 3;

	private static final String URL = "market://search?q=pname:com.valsaro.selfhelp";
	/**
	 * Static, so it is shared by every subclass instance: showTab with a redirect stores it here
	 * and the next onResume of any BaseActivity consumes and clears it.
	 */
	private static String mRedirectTo;

	/**
	 * Static flag that limits the startup dialogs to the first onCreate while this class stays
	 * loaded; later screens skip them.
	 */
	public static boolean SHOWN_POPUPS = false;

	public static void showTab(Context context, String tab) {
		Intent intent = new Intent();
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.setAction(tab);
		context.startActivity(intent);
	}

	/**
	 * Like the two-argument form, but also remembers redirectTo, so whichever BaseActivity resumes
	 * next closes itself and opens that tab.
	 */
	public static void showTab(Context context, String tab, String redirectTo) {
		mRedirectTo = redirectTo;
		Intent intent = new Intent();
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.setAction(tab);
		context.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Startup state is initialized before the checks below read stored versions and survey
		// flags.
		AppStartup.initializeViaTabs(this);
		// Must run before any subclass calls setContentView; requestWindowFeature throws once
		// content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		if (!SHOWN_POPUPS) {
			// The flag is set before the checks run, so a failing check or a later screen cannot
			// show the same popups again.
			SHOWN_POPUPS = true;

			checkWhatsNew();
			checkNewVersionUpdate();
			checkInternationalRoaming();

			if (AppStartup.checkSurvey(this, true)) {
				showDialog(DIALOG_SURVEY);
			}
		}
	}

	@Override
	public void onNewIntent(Intent intent) {
		// Keeps getIntent current when an existing instance is reused through SINGLE_TOP or
		// CLEAR_TOP instead of being created anew.
		setIntent(intent);
	}

	@Override
	protected void onResume() {
		if (mRedirectTo != null) {
			try {
				// The redirect is consumed by closing this screen and opening the stored tab. The
				// finally block clears the static even if startActivity throws, so the redirect
				// never repeats.
				finish();
				showTab(this, mRedirectTo);
			} finally {
				mRedirectTo = null;
			}
		}
		super.onResume();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Reapplies the header background after a configuration change that did not recreate the
		// activity; screens without that view are skipped.
		View topBg = findViewById(R.id.top_bg);
		if (topBg != null) {
			topBg.setBackgroundResource(R.drawable.bg_top);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return super.onKeyDown(keyCode, event);
	}

	// wire the main navigation buttons
	protected void setButton(int id, int captionResourceId, final Class<? extends BaseActivity> clazz) {
		TextView button = (TextView) findViewById(id);
		if (button != null) {
			button.setText(captionResourceId);
			// Highlights the button for the screen currently shown, including when the current
			// activity is a subclass of clazz.
			if (clazz.isInstance(this)) {
				button.setSelected(true);
			}
			button.setOnClickListener(new View.OnClickListener() {

				public void onClick(View v) {
					// The current screen closes before the target starts. CLEAR_TOP with
					// SINGLE_TOP reuses an existing instance of clazz in the task instead of
					// stacking a new one.
					finish();
					Intent intent = new Intent();
					intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
					intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					intent.setClass(BaseActivity.this, clazz);
					intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
					BaseActivity.this.startActivity(intent);
					// disable animation
					try {
						Class<?>[] paramTypes = { int.class, int.class };
						Method myMethod;
						// overridePendingTransition is looked up by reflection and invoked with
						// 0,0 to suppress the switch animation. Any failure is swallowed, so the
						// navigation itself still completes.
						myMethod = Activity.class.getDeclaredMethod(
								"overridePendingTransition", paramTypes);
						myMethod.invoke(BaseActivity.this, 0, 0);
					} catch (Exception e) {
					}
				}
			});
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		menu.add(0, MENU_ABOUT, 0, R.string.menu_about).setIcon(R.drawable.menu_about);
		// Account screens get a help item that opens tips and tricks, and device screens get an
		// item that opens the account tab; any other subclass gets only About.
		if (this instanceof MyAccountAbstractActivity) {
			menu.add(0, MENU_HELP, 0, R.string.app_launcher_help_caption).setIcon(R.drawable.menu_help);
		} else if (this instanceof MyDeviceAbstractActivity) {
			menu.add(0, MENU_MYACCOUNT, 0, R.string.app_launcher_caption).setIcon(R.drawable.menu_my_account);
		}
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Falls through to the superclass when handleMenuChoice reports the item as unhandled.
		return handleMenuChoice(item, this) || super.onOptionsItemSelected(item);
	}

	/**
	 * Maps the menu ids to actions: About shows its dialog, and the other two open tabs through
	 * showTab.
	 */
	private boolean handleMenuChoice(MenuItem item, Context context) {
		boolean retVal = false;
		switch (item.getItemId()) {

		case MENU_ABOUT:
			showDialog(DIALOG_ABOUT);
			break;

		case MENU_MYACCOUNT:
			BaseActivity.showTab(this, BaseActivity.CURRENT_ACTIVITY);
			break;

		case MENU_HELP:
			BaseActivity.showTab(this, BaseActivity.TIPS_TRICKS);
			break;

		default:
			break;
		}
		return retVal;
	}

	private void startActivity(Class<? extends Activity> class1) {
		Intent intent = new Intent(this, class1);
		intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
	}

	private void checkWhatsNew() {
		// The what's-new dialog is due whenever the version it was last acknowledged for is lower
		// than the installed one. For example, stored 12 with installed 13 shows it, while stored
		// 13 does not.
		int actualVersion = Utils.getApplicationVersion(this, false);
		int version = MyAccountPersistence.getWhatsNewVersion();
		if (version < actualVersion) {
			showDialog(DIALOG_WHATS_NEW);
		}
	}

	/**
	 * Offers an update only when a newer version is recorded, the device's SDK level meets that
	 * version's recorded minimum, and the last offer was more than three days ago. For example,
	 * installed 13, recorded 14, minimum SDK 8 on an SDK 10 device, last shown four days earlier:
	 * the timestamp is updated and the dialog shown. Any exception from these lookups silently
	 * skips the offer.
	 */
	private void checkNewVersionUpdate() {
		try {
			int actualVersion = Utils.getApplicationVersion(this, true);
			// new version published
			int newVersion = MyAccountPersistence.getApplicationVersion();
			int actualSDKVersion = Utils.getSdkVersion();
			// version of the app > version the device supports, don't try to update
			int androidMinSDKVersion = MyAccountPersistence.getAndroidMinSDKVersion();
			if (newVersion > actualVersion && (actualSDKVersion >= androidMinSDKVersion)) {
				// not already reminded to update
				long lastWhatsNewTime = MyAccountPersistence.getNewVersionAvailableDialogTimestamp();
				long now = System.currentTimeMillis();
				// 3 days
				if (now - lastWhatsNewTime > 1000 * 60 * 60 * 24 * 3) {
					// The timestamp is stored before showing, so dismissing the offer waits
					// another three days.
					MyAccountPersistence.setNewVersionAvailableDialogTimestamp(now);
					showDialog(DIALOG_NEW_VERSION_AVAILABLE);
				}
			}
		} catch (Exception e) {
			// ignore
		}
	}

	private void checkInternationalRoaming() {
		// DATA_ROAMING is read as a string. Only "1" together with Utils.isInternationalRoaming
		// shows the warning, and a null setting fails the equals check.
		String rm = Settings.Secure.getString(getContentResolver(), Settings.Secure.DATA_ROAMING);
		// data roaming is on
		if ("1".equals(rm)) {
			if (Utils.isInternationalRoaming(this)) {
				showDialog(DIALOG_WARN_DATA_ROAMING);
			}
		}
	}

	// dialogs

	@Override
	protected Dialog onCreateDialog(int id) {
		// The framework calls this only the first time each id is shown and caches the returned
		// dialog, so per-display setup belongs in onPrepareDialog.
		Dialog dialog = null;
		switch (id) {
		case DIALOG_ABOUT:
			dialog = createAboutPopup();
			break;
		case DIALOG_WHATS_NEW:
			dialog = createWhatsNewPopup();
			break;
		case DIALOG_NEW_VERSION_AVAILABLE:
			dialog = createNewVersionAvailablePopup();
			break;
		case DIALOG_WARN_DATA_ROAMING:
			dialog = createWarnDataRoamingPopup();
			break;
		case DIALOG_SURVEY:
			dialog = createSurveyPopup(true);
			break;
		case DIALOG_SURVEY_NO_BUTTONS:
			dialog = createSurveyPopup(false);
			break;
		case DIALOG_GIFTCARD:
			dialog = createGiftcardPopup();
			break;
		default:
			dialog = super.onCreateDialog(id);
			break;
		}
		return dialog;

	}

	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {

		// Every managed dialog that has a header view gets its title text sized to 20 before each
		// display.
		View title = dialog.findViewById(R.id.headerId);
		if (title != null) {
			((TextView) title).setTextSize(20);
		}
		switch (id) {
		case DIALOG_WHATS_NEW:
			WebView whatsNew = (WebView) dialog.findViewById(R.id.whats_new_message);
			// Reloads the what's-new page from the asset folder chosen by Utils.getAssetDir on
			// every display. The transparent background lets the dialog's own background show
			// through.
			whatsNew.loadUrl("file:///android_asset/" + Utils.getAssetDir(this) + "/whats_new.html");
			whatsNew.setBackgroundColor(0);
			break;

		case DIALOG_GIFTCARD:
			// Turns two fixed phrases, one per language, into links to the same page, so the
			// message gets a link in either language.
			title = dialog.findViewById(R.id.message);
			if (title != null) {
				final String url = "http://locator.example/Locator.aspx?WT.z_unav=mst_global_sl";
				TextView message = (TextView) title;
				Utils.linkify(message, "T-Mobile Store", url);
				Utils.linkify(message, "tiendas de T-Mobile", url);
			}
			break;
		}
		super.onPrepareDialog(id, dialog);
	}

	private Dialog createAboutPopup() {
		String msg = null;
		try {
			PackageManager pm = getPackageManager();
			PackageInfo pi = pm.getPackageInfo("com.valsaro.selfhelp", 0);
			String model = Build.MODEL;
			// A non-blank model is followed by a newline so it sits on its own line in the
			// formatted text; for example, "Pixel" becomes "Pixel\n". A blank model adds nothing.
			if (Utils.isBlank(model)) {
				model = "";
			} else {
				model += "\n";
			}
			msg = String.format(getString(R.string.menu_about_text), pi.versionName, model);
		} catch (Exception e) {
			// ignore
		}
		// If the package lookup or the formatting fails, msg stays null and the fallback text is
		// shown.
		String message = Utils.isBlank(msg) ? "Unknown Version" : msg;

		return new AlertDialog.Builder(this).setIcon(R.drawable.launcher_myaccount).setTitle(R.string.app_name)
				.setMessage(message)
				.setPositiveButton(R.string.ok, null)
				.setNegativeButton(R.string.whatsnew_short, new DialogInterface.OnClickListener() {

					public void onClick(DialogInterface dialog, int which) {
						// The negative button reuses the what's-new dialog id, so it opens that
						// same cached dialog.
						showDialog(DIALOG_WHATS_NEW);
					}
				})
				.create();
	}

	public Dialog createWhatsNewPopup() {
		View contentView = LayoutInflater.from(this).inflate(R.layout.whats_new, null);
		PopupDialog dialog = PopupDialog.createCustomView(this, getText(R.string.whatsnew), 0, contentView, getString(R.string.ok),
				getString(R.string.whatsnew_button), null,
				new DialogInterface.OnClickListener() {

					// Records the installed version as acknowledged, so checkWhatsNew stops
					// showing the dialog until the version rises. A version of 0 or below is not
					// stored.
					public void onClick(DialogInterface dialog, int which) {
						int actualVersion = Utils.getApplicationVersion(BaseActivity.this, false);
						if (actualVersion > 0) {
							MyAccountPersistence.setWhatsNewVersion(actualVersion);
						}
					}
				}, null, false);
		return dialog;
	}

	private Dialog createNewVersionAvailablePopup() {
		View contentView = LayoutInflater.from(this).inflate(R.layout.new_version_update, null);

		TextView newVersion = (TextView) contentView.findViewById(R.id.new_version);
		CharSequence text = newVersion.getText();
		// Colors the text between the "##" markers of the layout's string with the accent color
		// from ViewUtils.
		newVersion.setText(ViewUtils.setSpanBetweenTokens(text, "##", new ForegroundColorSpan(ViewUtils.TMOBILE_PINK_COLOR)));

		PopupDialog dialog = PopupDialog.createCustomView(this, getText(R.string.newversion_title), 0, contentView,
				getString(R.string.newversion_updatebutton), getString(R.string.remind_me_later),
				new DialogInterface.OnClickListener() {

					public void onClick(DialogInterface dialog, int which) {
						// Opens the app market search URI. The other button has no listener
						// because checkNewVersionUpdate already wrote the throttle timestamp.
						Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(URL));
						startActivity(intent);
					}
				}, null, null, false);
		return dialog;
	}

	private Dialog createWarnDataRoamingPopup() {
		View contentView = LayoutInflater.from(this).inflate(R.layout.webview_popup, null);
		WebView message = (WebView) contentView.findViewById(R.id.message);
		// The roaming warning string is rendered as HTML in a WebView.
		message.loadData(getString(R.string.warn_data_roaming_message), "text/html", "utf-8");
		PopupDialog dialog = PopupDialog.createCustomView(this,
				getString(R.string.warn_data_roaming_title), R.drawable.icon_info, contentView, getString(R.string.ok),
				getString(R.string.warn_data_roaming_btnchange),
				null, new DialogInterface.OnClickListener() {

					public void onClick(DialogInterface dialog, int which) {
						Intent intent = new Intent();
						intent.setAction(Intent.ACTION_MAIN);
						// Targets the phone app's settings activity by explicit component;
						// NEW_TASK starts it in its own task.
						intent.setClassName("com.android.phone", "com.android.phone.Settings");
						intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						BaseActivity.this.startActivity(intent);
					}

				}, null, false);
		return dialog;
	}

	private Dialog createSurveyPopup(boolean showRemindDontShow) {
		View contentView = LayoutInflater.from(this).inflate(R.layout.dialog_survey, null);

		TextView messageView = (TextView) contentView.findViewById(R.id.title);
		// The layout's title text is a format string that receives the device model.
		String model = String.format(messageView.getText().toString(), Build.MODEL);
		messageView.setText(model);

		// When showRemindDontShow is false, the second and third captions and the don't-show
		// listener are all null, leaving only the start button.
		PopupDialog dialog = PopupDialog.createThreeButtonCustomView(this, getString(R.string.survey_title), 0, contentView,
				getString(R.string.start), showRemindDontShow ? getString(R.string.remind_me_later) : null,
				showRemindDontShow ? getString(R.string.dont_show_again) : null,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// Without a user id, a toast is shown instead of the survey. Otherwise the
						// id is appended as the c query parameter; for example, id 42 gives the
						// survey URL plus "?c=42".
						String userId = Utils.getUserId(BaseActivity.this);
						if (Utils.isBlank(userId)) {
							Toast.makeText(BaseActivity.this, "Survey not available", Toast.LENGTH_LONG).show();
						} else {
							userId = "?c=" + userId;
							SurveyWebViewActivity.show(BaseActivity.this, DeviceConfig.getSurveyUrl() + userId);
						}
					}
				}, null,
				showRemindDontShow ? new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// Don't show again records a metric and stores the survey suppression
						// flag.
						Metrics.addTransactionMetric("UPH", null,
								"success", UpgradeAvailableData.getMetricCode(4));
						MyAccountPersistence.setSuppressSurveyPopup(true);
					}
				}
						: null, null, false);
		return dialog;
	}

	private Dialog createGiftcardPopup() {
		View contentView = LayoutInflater.from(this).inflate(R.layout.gift_card, null);

		// Only the account screen offers don't show again; on other screens the second caption and
		// its listener are null.
		boolean isAccountTab = this instanceof AccountActivity;

		PopupDialog dialog = PopupDialog.createCustomView(this, getString(R.string.giftorder_title), 0, contentView,
				getString(R.string.close), isAccountTab ? getText(R.string.dont_show_again) : null, null,
				isAccountTab
						? new DialogInterface.OnClickListener() {

							public void onClick(DialogInterface dialog, int which) {
								// Hides the upgradeAdv view in the current layout right away, then
								// records a metric and stores the gift card suppression flag.
								View giftcardView = findViewById(R.id.upgradeAdv);
								if (giftcardView != null) {
									giftcardView.setVisibility(View.GONE);
								}
								Metrics.addTransactionMetric("UPH", null, "success",
										UpgradeAvailableData.getMetricCode(5));
								MyAccountPersistence.setSupressGiftcard(true);
							}
						}
						: null, null, false);
		return dialog;
	}
}
