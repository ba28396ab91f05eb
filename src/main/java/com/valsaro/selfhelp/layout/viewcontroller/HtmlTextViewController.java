package com.valsaro.selfhelp.layout.viewcontroller;

import android.graphics.Bitmap;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.valsaro.selfhelp.R;
import com.valsaro.selfhelp.layout.LayoutController;
import com.valsaro.selfhelp.layout.model.HtmlText;
import com.valsaro.selfhelp.layout.model.LayoutElement;
import com.valsaro.selfhelp.layout.model.URL;
import com.valsaro.selfhelp.utils.Utils;
import com.valsaro.selfhelp.view.control.LoadingView;

/**
 * Shows the HTML file of a {@link HtmlText} element in a web view, with a loading indicator while
 * a page loads. Links that match a URL child of the element are opened like that URL; local links
 * ("http://local/file.html") load the help file in place.
 */
public class HtmlTextViewController extends AbstractViewController {

    private static final String PREFIX_HTTP = "http";

    public HtmlTextViewController(LayoutElement layoutElement, LayoutController layoutController) {
        super(layoutElement, layoutController);
    }

    @Override
    protected View createView() {
        HtmlText htmlText = (HtmlText) getLayoutElement();
        View view = LayoutInflater.from(getContext()).inflate(R.layout.help_web_view, null);

        final LoadingView loadingView = (LoadingView) view.findViewById(R.id.help_loadingview);
        final WebView webView = (WebView) view.findViewById(R.id.webview);

        // transparent background
        webView.setBackgroundColor(0x00000000);

        final WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setLoadsImagesAutomatically(true);
        settings.setSupportZoom(false);

        // Back goes through the pages of the web view first; only then does the help screen go
        // back.
        webView.setOnKeyListener(new View.OnKeyListener() {

            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                boolean eventConsumed = false;
                if (keyCode == KeyEvent.KEYCODE_BACK && webView.canGoBack()) {
                    if (event.getAction() == KeyEvent.ACTION_DOWN) {
                        webView.goBack();
                    }
                    eventConsumed = true;
                }
                return eventConsumed;
            }
        });

        webView.setWebViewClient(new WebViewClient() {

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                boolean consumed = false;
                if (url != null) {
                    URL link = findLink(url);
                    if (link != null) {
                        openUrl(link);
                        consumed = true;
                    } else if (url.startsWith(LOCAL_PREFIX)) {
                        // local resources, relative to the assets directory.
                        loadFile(view, url.substring(LOCAL_PREFIX.length()));
                        consumed = true;
                    }
                }
                // Any other link is loaded by the web view itself.
                return consumed;
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                loadingView.setLoadingState(R.string.loading);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                loadingView.hide();
            }
        });

        loadingView.setLoadingState(R.string.loading);
        loadFile(webView, htmlText.getFileName());
        return view;
    }

    /**
     * Returns the URL child of the element whose link is the given url, or null.
     */
    private URL findLink(String url) {
        LayoutElement htmlText = getLayoutElement();
        for (int i = 0; i < htmlText.getChildrenCount(); i++) {
            LayoutElement child = htmlText.getChild(i);
            if (child instanceof URL && url.equals(((URL) child).getURLasString())) {
                return (URL) child;
            }
        }
        return null;
    }

    /**
     * Loads a web page, or a file from the language folder of the assets.
     */
    private void loadFile(WebView webView, String file) {
        if (file.startsWith(PREFIX_HTTP)) {
            webView.loadUrl(file);
        } else {
            final String assetDir = Utils.getAssetDir(getContext());
            webView.loadUrl("file:///android_asset/" + assetDir + "/" + file);
        }
    }

}
