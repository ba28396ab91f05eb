/*
 * Shows the page named by the "URL" extra in a full-screen WebView, loading it only after Wi-Fi is
 * dealt with. If Wi-Fi is on at creation, a WiFiPopup asks the user; a positive answer loads the
 * page four seconds later, and a negative one finishes the activity. Every load, including link
 * taps inside the page, goes through LoadUrl, which calls MMSRoutingUtils.startMMSRouting off the
 * main thread and then loads either the URL or an error page. WiFiMonitor is paused and resumed
 * along with the activity.
 */
package com.valsaro.selfhelp.mydevice.personalize;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.valsaro.selfhelp.R;
import com.valsaro.selfhelp.utils.MMSRoutingUtils;
import com.valsaro.selfhelp.utils.WiFiMonitor;
import com.valsaro.selfhelp.utils.WiFiPopup;
import com.valsaro.selfhelp.view.control.LoadingView;

public class WebViewNoWifiActivity extends Activity implements WiFiPopup.WiFiPopupListener {

    private WebView mWebView;
    private LoadingView mLoadingView;
    private WiFiPopup mWifiDialog;

    @Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        
        Intent intent = getIntent();
        // getExtras returns null when the intent carries no extras, so this line needs the
        // starting intent to include the "URL" extra.
        final String url = intent.getExtras().getString("URL");

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.web_progressbar);

        mLoadingView = (LoadingView) findViewById(R.id.loading_view);
        mLoadingView.setLoadingState(R.string.loading);

        mWebView = (WebView) findViewById(R.id.webview);

        WebSettings webSettings = mWebView.getSettings();
        webSettings.setJavaScriptEnabled(true);

        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
            	// On each finished page the spinner is hidden and the WebView is revealed.
            	mLoadingView.hide();
            	mWebView.setVisibility(View.VISIBLE);
            }
            
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
            	// Returning true stops the WebView from following the link itself; LoadUrl loads
            	// it after the routing call instead.
            	new LoadUrl().execute(url);
            	 
                return true;
            }
        });

        if (WiFiMonitor.isWiFiOn()) {
            // The popup is kept in a field so onDestroy can release it.
            mWifiDialog = new WiFiPopup(this, this);
        } else {
        	new LoadUrl().execute(url);
        }

    }

    @Override
    public void onPause(){
        super.onPause();
        
        WiFiMonitor.onPause();
    }
    
    @Override
    public void onResume(){
        super.onResume();
        
        WiFiMonitor.onResume();
    }
    
    @Override
    public void onDestroy(){
        super.onDestroy();
        // Null when Wi-Fi was off at creation and no popup was made.
        if(mWifiDialog != null){
            mWifiDialog.destroy();
        }
    }

    @Override
    public void onWiFiPopupResponse(boolean response) {
        if(response){
            // Wi-Fi is given four seconds to go off; the page is loaded after them without holding
            // the main thread.
            new Handler().postDelayed(new Runnable() {
                public void run() {
                    Intent intent = getIntent();
                    String url = intent.getExtras().getString("URL");
                    new LoadUrl().execute(url);
                }
            }, 4000);
        } else {
            finish();
        }
    }
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
	     boolean handled;
	     // Back first steps through the WebView history; only when there is no history left does
	     // it fall through to the default handling.
	     if ((keyCode == KeyEvent.KEYCODE_BACK) && mWebView.canGoBack()) {
	    	 mWebView.goBack();
	    	 
	         handled = true;
	     } else {
	    	
	         handled = super.onKeyDown(keyCode, event);
	     }
	
	     return handled;
	 }
    
    /**
     * doInBackground returns the URL only when startMMSRouting completes without throwing, and
     * null signals failure. onPostExecute runs on the main thread and loads either the URL or the
     * server_unavailable text.
     */
    private class LoadUrl extends AsyncTask<String, Void, String> {
    	
    	@Override
		protected String doInBackground(String... params) {
    		String routingUrl;
    		
    		try{
    			MMSRoutingUtils.startMMSRouting(params[0]);
    			routingUrl = params[0];
    		}catch(Exception ex){
    			routingUrl = null;
    		}
			
			return routingUrl;
		}

		@Override
		protected void onPostExecute(String url) {
			if(url != null){
				mWebView.loadUrl(url);
			}else{
				// The error string is rendered as HTML in place of the page.
				mWebView.loadData(getResources().getString(R.string.server_unavailable), "text/html", "utf-8");
			}
		}

    }
}
