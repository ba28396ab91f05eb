/*
 * Shows an upgrade confirmation screen while it adds a service to the account, then reveals the
 * result. onCreate picks the title, text and buttons from the intent's upgrade type and starts the
 * add request with itself as callback. onDataRequestFinished records a metric and posts a message
 * to mHandler, which shows either the error or the content and re-enables the buttons.
 */
package com.valsaro.selfhelp.myaccount.upsell;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.valsaro.selfhelp.R;
import com.valsaro.selfhelp.data.DataException;
import com.valsaro.selfhelp.data.DataManager;
import com.valsaro.selfhelp.data.DataObject;
import com.valsaro.selfhelp.data.DataRequest;
import com.valsaro.selfhelp.data.metrics.Metrics;
import com.valsaro.selfhelp.data.model.UpgradeAvailableData;
import com.valsaro.selfhelp.utils.ViewUtils;
import com.valsaro.selfhelp.utils.WiFiMonitor;
import com.valsaro.selfhelp.view.control.LoadingView;

public class UpgradeAdvertisementActivity extends Activity implements DataRequest.DataRequestCallback, View.OnClickListener
{
	/**
	 * Values for msg.what in mHandler; an error message carries its DataException in msg.obj.
	 */
	private static final int UPGRADE_ERROR_MSG = -1;
	private static final int UPGRADE_SUCCESS = 1;

	private LoadingView mLoadingView;
	private TextView mContentView;
	private Button mBackButton;
	private Button mGotoButton;
    
	private int availableUpgrade = -1;
	private String socName;
	private String mTrigger;

	public void onCreate(Bundle icicle)
	{
		super.onCreate(icicle);

		// Set up the window layout
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.upgrade);

		mLoadingView = (LoadingView) findViewById(R.id.loading_view);
		mContentView = (TextView) findViewById(R.id.content);
		mBackButton = (Button) findViewById(R.id.back_button);
		mGotoButton = (Button) findViewById(R.id.goto_button);

		Bundle extras = getIntent().getExtras();
		// Without extras there is no type or service name to request, so the screen closes at
		// once.
		if (extras == null)
		{
			finish();
			return;
		}

		// getInt returns 0 when the key is absent, so a missing type matches neither branch below:
		// the layout's own title and text stay, and the goto button gets no listener.
		availableUpgrade = extras.getInt("UPGRADEADV_TYPE");
		socName = extras.getString("SOC_NAME");
		mTrigger = extras.getString("TRIGGER");
		mBackButton.setOnClickListener(this);

		if (availableUpgrade == 1)
		{
			((TextView) findViewById(R.id.upgradeAddTitle))
					.setText(R.string.upgrade_popup_title_callertune);
			mContentView.setText(R.string.upgrade_callertunes_success);
			mGotoButton.setText(R.string.upgrade_goto_managecallertune);

			mGotoButton.setOnClickListener(this);
		}
		else
		if (availableUpgrade == 2)
		{
			((TextView) findViewById(R.id.upgradeAddTitle)).setText(R.string.upgrade_popup_title_idc);
			mContentView.setText(R.string.upgrade_idc_success);
			mGotoButton.setVisibility(View.GONE);
			mBackButton.setText(R.string.done);
		}

		// This must follow the type branches, because it reads the text they set; text between
		// each pair of "##" or "@@" markers is colored magenta.
		int color = getResources().getColor(R.color.highlight_magenta);
		CharSequence text = mContentView.getText();
		text = ViewUtils.setSpanBetweenTokens(text, "##",
		    new ForegroundColorSpan(color));
		text = ViewUtils.setSpanBetweenTokens(text, "@@",
		    new ForegroundColorSpan(color));
		mContentView.setText(text);

		WiFiMonitor.onResume();

		// Send the add request first.
		DataManager.sendServiceChange(socName, "add", "now", this);
		mLoadingView.setLoadingState(R.string.processing);
		mContentView.setVisibility(View.GONE);
		mBackButton.setEnabled(false);
		mGotoButton.setEnabled(false);
	}

	public void onResume()
	{
		super.onResume();
		WiFiMonitor.onResume();
	}

	public void onPause()
	{
		super.onPause();
		WiFiMonitor.onPause();
	}

	/**
	 * Display an error message.
	 * 
	 * @param errorText
	 *            An error message
	 */
	private void displayErrorMessage(CharSequence errorText)
	{
		mLoadingView.setErrorState(errorText);
	}

	/**
	 * A handler to update UI based on the data processing result
	 */
	private final Handler mHandler = new Handler()
	{
		public void handleMessage(Message msg)
		{
			switch (msg.what)
			{
			// On error only the loading view's error text shows; the content view stays hidden,
			// but both buttons are re-enabled.
			case UPGRADE_ERROR_MSG:
				DataException ex = (DataException) msg.obj;
				displayErrorMessage(ex.getUserMessage());
				mBackButton.setEnabled(true);
				mGotoButton.setEnabled(true);
				break;

			case UPGRADE_SUCCESS:
				mLoadingView.hide();
				mContentView.setVisibility(View.VISIBLE);
				mBackButton.setEnabled(true);
				mGotoButton.setEnabled(true);
				break;
			}
		}
	};

	@Override
	public void onDataRequestFinished(DataObject.DataObjectType subRequest, DataObject dobj, DataException ex)
	{
		if (ex != null)
		{
			// The detail is the metric code for the upgrade type plus the error text, joined by a
			// colon.
			Metrics.addTransactionMetric("UPA", mTrigger, "error",
			    UpgradeAvailableData.getMetricCode(availableUpgrade) + ":" + ex.getErrorText());
			mHandler.sendMessage(Message.obtain(mHandler, UPGRADE_ERROR_MSG, ex));
		}
		else
		{
			Metrics.addTransactionMetric("UPA", mTrigger, "success",
			    UpgradeAvailableData.getMetricCode(availableUpgrade));

			// Adding the service can change both cached objects, so they are cleared and the next
			// read loads them fresh.
			DataManager.clearCache(DataObject.DataObjectType.UPGRADE_AVAILABLE_DATA);
			DataManager.clearCache(DataObject.DataObjectType.PLAN_AND_SERVICES_DATA);

			mHandler.sendMessage(Message.obtain(mHandler, UPGRADE_SUCCESS, dobj));
		}
	}

	@Override
	public void onClick(View v)
	{
		if (v == mBackButton)
		{
			finish();
		}
		else if (v == mGotoButton)
		{
			// The goto button only has this listener for type 1, so this branch opens the caller
			// tune page in a viewer app and then closes the screen.
			startActivity(new Intent(Intent.ACTION_VIEW, Uri
			    .parse("http://tones.example/index.jsp?source=myaccount")));
			finish();
		}

	}

}
