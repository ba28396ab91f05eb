package com.valsaro.selfhelp.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.valsaro.selfhelp.R;

/**
 * Loading indicator shown as List view footer.
 */
public class ListViewLoadingFooter extends LinearLayout {
	private final TextView buttonMessage;
	private final ProgressBar loadprogressbar;

	/**
	 * The inflated layout is wrapped in this vertical LinearLayout. msg is shown until
	 * playProgress or stopProgress replaces it.
	 */
	public ListViewLoadingFooter(Context context, String msg) {
		super(context);
		setOrientation(VERTICAL);

		View loadingView = LayoutInflater.from(context).inflate(R.layout.listview_loading_footer, null);

		buttonMessage = (TextView) loadingView.findViewById(R.id.loading_message);
		buttonMessage.setText(msg);

		loadprogressbar = (ProgressBar) loadingView.findViewById(R.id.loading_bar);

		addView(loadingView);

	}

	/**
	 * Start visual progress indication
	 * 
	 * @param msg Text to be shown as a state
	 */
	public void playProgress(CharSequence msg) {
		buttonMessage.setText(msg);
		loadprogressbar.setVisibility(View.VISIBLE);
	}

	/**
	 * Stop visual progress indication
	 * 
	 * @param msg Text to be shown as a state
	 */
	public void stopProgress(CharSequence msg) {
		buttonMessage.setText(msg);
		// GONE also removes the bar's space, so only the message remains.
		loadprogressbar.setVisibility(View.GONE);
	}
}
