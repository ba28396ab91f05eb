package com.valsaro.selfhelp.myaccount;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;

import com.valsaro.selfhelp.MyAccountApplication;
import com.valsaro.selfhelp.MyAccountPersistence;
import com.valsaro.selfhelp.R;
import com.valsaro.selfhelp.data.DataException;
import com.valsaro.selfhelp.data.DataManager;
import com.valsaro.selfhelp.data.DataObject;
import com.valsaro.selfhelp.data.metrics.Metrics;
import com.valsaro.selfhelp.data.model.UpgradeAvailableData;
import com.valsaro.selfhelp.myaccount.upsell.UpgradeAdvertisementActivity;
import com.valsaro.selfhelp.utils.Utils;
import com.valsaro.selfhelp.utils.WiFiMonitor;
import com.valsaro.selfhelp.utils.WiFiMonitorListener;
import com.valsaro.selfhelp.utils.WiFiPopup;
import com.valsaro.selfhelp.view.BaseActivity;
import com.valsaro.selfhelp.view.control.LoadingView;
import com.valsaro.selfhelp.view.control.PopupDialog;

/**
 * Base activity for MyAccount related screens
 */
public abstract class MyAccountAbstractActivity extends BaseActivity
	implements WiFiMonitorListener, WiFiPopup.WiFiPopupListener, DialogInterface.OnClickListener
{
    protected LoadingView mLoadingView;
    protected View mContentView;
    
    protected boolean mActive = true;
    
    /**
     * Holds the currently resumed screen. It is set in onResume and cleared in onPause, so a WiFi
     * drop only triggers a new request on the screen in the foreground.
     */
    public static WiFiMonitorListener wifiListener;

    /**
     * Values for setStateVisibility; a CHANGE_STATE message carries one of them in arg1.
     */
    protected final static int LOADING = 0;
    protected final static int SUCCESS = 1;
    protected final static int ERROR   = 2;
    protected final static int PARTIAL_SUCCESS = 3;
    
    /**
     * Handler message codes. DATA_RECEIVED carries a DataObject in obj, DATA_EXCEPTION_RECEIVED
     * carries a CharSequence in obj, and CHANGE_STATE carries a state in arg1.
     */
    protected final static int DATA_RECEIVED         = 1;
    protected final static int DATA_EXCEPTION_RECEIVED = 2;
    protected final static int CHANGE_STATE = 3;



    /**
     * Inner class used to send messages to UI thread when network response is
     * received.
     */
    protected Handler handler;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Create Handler that receives messages from other threads and execute them on the UI thread
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                // test to see which message has been received
                if (msg.what == DATA_RECEIVED) {
                    onDataReceived((DataObject) msg.obj);
                } else if (msg.what == DATA_EXCEPTION_RECEIVED) {
                    onExceptionReceived((CharSequence) msg.obj);
                } else if (msg.what == CHANGE_STATE)
                	setStateVisibility (msg.arg1);
            }
        }; 
    }

    // ///////////////////////////////////////////////////////////////////////////////
    // UI Lifetime
    // ///////////////////////////////////////////////////////////////////////////////
    
    @Override
    protected void onPostCreate(Bundle savedInstanceState)
    {
    	super.onPostCreate (savedInstanceState);
        // onPostCreate runs after the subclass onCreate, so the content view holding button1 to
        // button4 is already set.
        setButton(R.id.button1, R.string.tab_current_activity, AccountActivity.class);
        setButton(R.id.button2, R.string.tab_alerts_events, AlertEventsActivity.class);
        setButton(R.id.button3, R.string.tab_billing, BillingActivity.class);
        setButton(R.id.button4, R.string.tab_plan, PlanServiceActivity.class);
    }
    
	@Override
    public void onPause()
    {
		//Make sure the wiFi monitor event is ignored since data is no longer being requested
		wifiListener = null;
		mActive = false;
		super.onPause();
		WiFiMonitor.onPause();
    }

    @Override
    public void onResume() 
    {
    	//Setup the wiFi monitoring
    	wifiListener = this;
        mActive = true;
        super.onResume();
        WiFiMonitor.onResume();
        
        // Runs on every resume, so data is requested again whenever the screen returns to the
        // foreground.
        requestData();
        
    	// The popup's answer arrives in onWiFiPopupResponse.
    	if (this instanceof MyAccountAbstractActivity && WiFiMonitor.isWiFiOn ())
    		mWifiDialog = new WiFiPopup (this, this);
    }
    
	@Override
    public void onDestroy ()
    {
		super.onDestroy ();
		if (mWifiDialog != null)
			mWifiDialog.destroy ();
    }
	
	@Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
		return super.onKeyDown(keyCode, event);
    }
	
	/**
	 * Any ERROR set through this overload shows null error text.
	 */
	protected void setStateVisibility (int state)
	{
		setStateVisibility (state, null);
	}
	
	/**
	 * Internal wrapper for this throbber.
	 * @param state one of LOADING, SUCCESS, ERROR or PARTIAL_SUCCESS.
	 * @param errorText the text shown in the error state.
	 */
	protected void setStateVisibility(int state, CharSequence errorText) {
	    // The subclass must assign mLoadingView and mContentView before the first state change.
	    // Unknown state values are ignored. PARTIAL_SUCCESS shows the content while the loading
	    // indicator stays up.
	    switch(state){
        case LOADING:
            mLoadingView.setLoadingState(R.string.loading_account, R.string.loading_timeout);
            mContentView.setVisibility(View.GONE);
            break;
        case SUCCESS:
            mLoadingView.hide();
            mContentView.setVisibility(View.VISIBLE);
            break;
        case ERROR:
            mLoadingView.setErrorState(errorText);
            mContentView.setVisibility(View.GONE);
            break;
        case PARTIAL_SUCCESS:
            mLoadingView.setLoadingState(R.string.loading_account, R.string.loading_timeout);
            mContentView.setVisibility(View.VISIBLE);
            break;
        }
	}

    /**
     * subclasses get a chance to load/request data
     */
    protected abstract void requestData();

    // ///////////////////////////////////////////////////////////////////////////////
    // UI State
    // ///////////////////////////////////////////////////////////////////////////////
    
    @Override
    protected Dialog onCreateDialog(int id) 
    {
        // Ids 101 to 103 are upgrade popups and all other ids go to the superclass. Each popup is
        // tagged with setId so onClick can tell them apart.
        Dialog dialog = null;
        //callertunes upgrade popup
        if (id == 101)
    	{
        	CharSequence title = getString (R.string.upgrade_popup_title_callertune);
        	CharSequence message = getString(R.string.upgrade_callertunes_popup_message);
        	CharSequence posText = getString(R.string.upgrade_feature_now);
        	CharSequence negText = getString(R.string.back);
        	dialog = PopupDialog.create(this, title, 0, message, posText, negText, this, null, null, false) .setId(id);
    	}
        //international roaming upgrade popup
        else if (id == 102)
    	{
        	LayoutInflater factory = LayoutInflater.from(this);
            final View popupView = factory.inflate(R.layout.webview_popup, null);
            WebView web = (WebView) popupView.findViewById(R.id.message);
		 
            String htmlFile = "file:///android_asset/" + Utils.getAssetDir(this) + "/idc.html";
            web.loadUrl(htmlFile);
            // A color of 0 is fully transparent, so the popup background shows through the page.
            web.setBackgroundColor(0);
        	CharSequence title = getString (R.string.upgrade_popup_title_idc);
        	CharSequence posText = getString(R.string.upgrade_feature_now);
        	CharSequence negText = getString(R.string.back);
        	dialog = PopupDialog.createCustomView(this, title, 0, popupView, (String) posText, negText, this, null, null, false) .setId(id);
    	}
        
        else if (id == 103)
    	{
        	LayoutInflater factory = LayoutInflater.from(this);
            final View popupView = factory.inflate(R.layout.webview_popup, null);
            WebView web = (WebView) popupView.findViewById(R.id.message);
		 
            String htmlFile = "file:///android_asset/" + Utils.getAssetDir(this) + "/mexico_idc.html";
            web.loadUrl(htmlFile);
            web.setBackgroundColor(0);
        	CharSequence title = getString (R.string.upgrade_popup_title_mexico_idc);
        	CharSequence posText = getString(R.string.upgrade_feature_now);
        	CharSequence negText = getString(R.string.back);
        	dialog = PopupDialog.createCustomView(this, title, 0, popupView, (String) posText, negText, this, null, null, false) .setId(id);
    	}
        else 
        	dialog = super.onCreateDialog(id);
    	return dialog;
    }

	public void onClick (DialogInterface dlg, int which)
	{
		String triggerID;
		// Hide the upgrade advertisement button as we click either ok or cancel
		Button upgradeAdv = (Button) findViewById(R.id.upgradeAdv);
		if (upgradeAdv != null)
			upgradeAdv.setVisibility(View.GONE);
		Intent upgradeAdvIntent;
		// Assumes the clicked dialog is a PopupDialog as built in onCreateDialog, since the id
		// decides the branch.
		PopupDialog dialog = ((PopupDialog) dlg);
		int dialogId = dialog.getId();
		
		// The trigger is used both for the metric and for the promo bundle. It is "CUA" only on
		// the account screen and "PLS" on every other screen.
		if (this instanceof AccountActivity)
			triggerID = "CUA";
		else
			triggerID = "PLS";
		
		// Mexico roaming link opens https://my.t-mobile.com instead of showing an advt on the same screen
		if(dialogId == 103)
		{
			// Both cached entries are dropped, so the next request for them fetches them again
			// instead of reusing stale copies.
			DataManager.clearCache(DataObject.DataObjectType.UPGRADE_AVAILABLE_DATA);
			DataManager.clearCache(DataObject.DataObjectType.PLAN_AND_SERVICES_DATA);
			Metrics.addTransactionMetric("UPA",triggerID,"success",UpgradeAvailableData.getMetricCode(3));
			upgradeAdvIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://my.t-mobile.com"));
			// NEW_TASK is required because the activity is started from the application context
			// rather than from an activity.
			upgradeAdvIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			MyAccountApplication.getContext().startActivity(upgradeAdvIntent);
		}
		else if(dialogId == 101 || dialogId == 102 )
		{
			// promoId 1 is the caller tunes promotion and 2 is the IDC promotion.
			// UpgradeAdvertisementActivity reads them under UPGRADEADV_TYPE, SOC_NAME and TRIGGER.
			String soc = "";
			int promoId = 1;
			
			//if soc is callertunes, then it is Callertunes Promotion
			if(dialogId == 101)
			{
				soc = MyAccountPersistence.getCallerTuneUpgradeSOC();
				promoId = 1;
			}
			//else International Roaming/IDC Promotion
			else 
			{
				soc = MyAccountPersistence.getIDCUpgradeSOC();
				promoId = 2;	        			
			}
			
			//Start Upgrade Advertisement Screen with the above parameters
			upgradeAdvIntent = new Intent(this, UpgradeAdvertisementActivity.class);
			Bundle promoBundle = new Bundle ();
			promoBundle.putInt("UPGRADEADV_TYPE", promoId);
			promoBundle.putString("SOC_NAME", soc);
			promoBundle.putString("TRIGGER", triggerID);

			upgradeAdvIntent.putExtras(promoBundle);
			startActivity(upgradeAdvIntent);
		}
	}

    // ///////////////////////////////////////////////////////////////////////////////
    // WiFi Dialog
    // ///////////////////////////////////////////////////////////////////////////////
	private WiFiPopup mWifiDialog;
	
	/**
	 * Reached through the static wifiListener, so only the resumed screen reissues its request.
	 */
	public void wiFiDisabled ()
	{
		// Redo the request now that wifi has switched to WAN
		requestData ();
	}

	// Called with result from warning dialog display from onResume
	public void onWiFiPopupResponse (boolean continueWithNewConnection)
	{
		// If no screen is resumed, wifiListener is null and accepting does nothing. Declining
		// always finishes this activity.
		if (continueWithNewConnection)
		{
			// Notify the main screen that wifi was dropped
			if (wifiListener != null)
				wifiListener.wiFiDisabled ();
		}
		else
		{
			// Close the activity instead
			finish();
		}
	}

	/**
	 * Used as a callback from the worker thread, this delivers the data to listening
	 * objects on the main UI thread.
	 * @param data is the data that was retrieved from the DataManager.
	 */
    protected void handleDataReceived(DataObject data) 
    {
        // The message is taken from the shared pool, and onDataReceived runs later on the UI
        // thread.
        handler.sendMessage(Message.obtain(handler, DATA_RECEIVED, data));
    }

	/**
	 * Used as a callback from the worker thread, this delivers the error text to listening
	 * objects on the main UI thread.
	 */
    protected void handleDataError(DataException exception) {
        // Only the user-facing text crosses to the UI thread, not the exception itself.
        CharSequence errorText = exception.getUserMessage();
        handler.sendMessage(Message.obtain(handler, DATA_EXCEPTION_RECEIVED, errorText));
    }

    /**
     * subclasses should display the data when this message is called
     */
    protected abstract void onDataReceived(DataObject data);

    /**
     * subclasses should display the error when this message is called
     */
    protected abstract void onExceptionReceived(CharSequence errorText);


}
