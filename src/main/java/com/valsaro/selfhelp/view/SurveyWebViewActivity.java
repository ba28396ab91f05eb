/*
 * Shows a web survey whose address arrives in the URL extra set by show(), running JavaScript in a
 * WebView that stays hidden behind a LoadingView while each page loads. As soon as a page starts
 * loading from outside the survey host, the survey is recorded as completed and the activity
 * closes.
 */
package com.valsaro.selfhelp.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.valsaro.selfhelp.MyAccountPersistence;
import com.valsaro.selfhelp.R;
import com.valsaro.selfhelp.view.control.LoadingView;

/**
 * Web view for the survey
 */
public class SurveyWebViewActivity extends Activity {
	private WebView mContentView;
	private LoadingView mLoadingView;
	public String mCurrentHTML;

	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);

		Intent intent = getIntent();
		// Requires the URL extra that show() sets; getExtras must not be null here.
		String url = intent.getExtras().getString("URL");

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.web_survey);

		mContentView = (WebView) findViewById(R.id.content);
		mLoadingView = (LoadingView) findViewById(R.id.loading_view);

		TextView tv = (TextView) findViewById(R.id.title);
		String model = String.format(tv.getText().toString(), Build.MODEL);
		tv.setText(model);
		tv.setSelected(true);// marquee

		WebSettings webSettings = mContentView.getSettings();
		webSettings.setJavaScriptEnabled(true);
		mContentView.setVisibility(View.GONE);
		mContentView.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
				// Any page outside the survey host counts as the end of the survey. finish() does
				// not stop this method, so the loading state below still runs.
				if (url != null && url.toLowerCase().indexOf("surveymonkey") == -1) {
					MyAccountPersistence.setSurveyCompleted(true);
					finish();
				}
				mLoadingView.setLoadingState(R.string.loading);
				mContentView.setVisibility(View.GONE);
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				mLoadingView.hide();
				mContentView.setVisibility(View.VISIBLE);
			}

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				mLoadingView.setLoadingState(R.string.loading);
				mContentView.setVisibility(View.GONE);
				// Returning false lets the WebView load the link itself; the content stays hidden
				// until onPageFinished.
				return false;
			}
		});

		mContentView.loadUrl(url);
		mLoadingView.setLoadingState(R.string.loading);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return super.onKeyDown(keyCode, event);
	}

	public static void show(Context context, String url) {
		// Launch helper; the url becomes the URL extra that onCreate reads.
		Intent intent = new Intent(context, SurveyWebViewActivity.class);
		intent.putExtra("URL", url);
		context.startActivity(intent);
	}

}
