package com.valsaro.selfhelp.help;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

import com.valsaro.selfhelp.R;
import com.valsaro.selfhelp.utils.Utils;

public class HelpWebView extends Activity {
    
    private static final String PREFIX_HTTP = "http";
    
    private View mContentView;

    @Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        
       // The no-title feature must be requested before setContentView, or Android throws.
       requestWindowFeature(Window.FEATURE_NO_TITLE);
       setContentView(R.layout.web_progressbar);
        
       final Intent intent = getIntent();
       final String fileName = intent.getExtras().getString("HELP_FILE_NAME");
        
       // The view is built and loading starts here, but the view is not attached yet; mContentView
       // is assigned before any onPageFinished callback can run on this thread, and the swap below
       // relies on that.
       mContentView = new AndroidHtmlTextView(this, fileName);
    }
    
    private void loadFile(WebView wv, String file) {
        if (file.startsWith(PREFIX_HTTP)) {
            wv.loadUrl(file);
        } else {
            //                    Open from assets folder
            final String assetDir = Utils.getAssetDir(this);
            wv.loadUrl("file:///android_asset/" + assetDir + "/" + file);
        }
    }
    
    class AndroidHtmlTextView extends LinearLayout {
        
        private static final String LOCAL_PREFIX = "http://local/";

        // webview for displaying html in native android app
        public AndroidHtmlTextView(Context context, final String fileName) {
            super(context);

            final WebView wv = new WebView(context);
            
            // transparent background :)
            wv.setBackgroundColor(0x00000000);

            final WebSettings settings = wv.getSettings();
            settings.setSavePassword(false);
            settings.setSaveFormData(false);
            settings.setJavaScriptEnabled(true);
            settings.setLoadsImagesAutomatically(true);
            settings.setSupportZoom(false);

            // hook on physicalhardware back-key.
            wv.setOnKeyListener(new View.OnKeyListener() {

                @Override
                public boolean onKey(View v, int keyCode, KeyEvent event) {
                    boolean eventConsumed = false;
                    // Back is consumed only while the WebView has its own history; returning false
                    // lets the activity handle the key.
                    if (keyCode == KeyEvent.KEYCODE_BACK && wv.canGoBack()) {
                        wv.goBack();
                        eventConsumed = true;
                    }

                    return eventConsumed;
                }
            });
            
            wv.setWebViewClient(new WebViewClient() {
                
                @Override
                public boolean shouldOverrideUrlLoading (WebView view, String url) {
                    boolean consumed = false;
                    if (url != null) {
                        if (url.startsWith(LOCAL_PREFIX)) {
                            // local resources, relative to assets directory.
                            String localFile = url.substring(LOCAL_PREFIX.length());
                            loadFile(view, localFile); // e.g. "help_about_info.html"
                            consumed = true;
                        } else {
                            // Other URLs load in this same WebView, and returning true stops the
                            // WebView from also handling them; a null URL returns false and is
                            // left to the WebView.
                            try {
                                view.loadUrl(url);
                                consumed = true;
                            } catch (Exception e) {
                             // If failed to load WebView, give up gracefully.
                            }
                        }
                    }
                            
                    return consumed;
                }
                
                @Override
                public void onLoadResource (WebView view, String url) {
                    super.onLoadResource(view, url);
                }
                
                // Runs after every finished page, later link navigations included, setting the
                // same view again each time.
                @Override
                public void onPageFinished (WebView view, String url) {
                    // replace the progress bar layout once the page has loaded
                    setContentView(mContentView, new LinearLayout.LayoutParams(
                            LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
                }
            });
            
            // Load html file from assets
            loadFile(wv, fileName);
            
            // The WebView fills this layout, which becomes the content only once onPageFinished
            // fires.
            addView(wv, new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
        }
    }
}
