/*
 * Builds the personalize screen: a vertical list of tappable rows taken from two parallel
 * string-array resources, plus an optional video button whose caption embeds the device model.
 * onCreate caches the three row labels first, because createListItems uses them to filter rows and
 * onClick uses them to route taps, both by case-insensitive comparison with a row's caption. A tap
 * on the wallpaper row opens the wallpaper screen. A tap on either remote-content row shows a
 * Wi-Fi warning popup when Wi-Fi is on, or otherwise opens a fixed web address. A page metric is
 * recorded on each creation.
 */
package com.valsaro.selfhelp.mydevice.personalize;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.style.CharacterStyle;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valsaro.selfhelp.DeviceConfig;
import com.valsaro.selfhelp.MyAccountApplication;
import com.valsaro.selfhelp.MyAccountPersistence;
import com.valsaro.selfhelp.R;
import com.valsaro.selfhelp.data.metrics.Metrics;
import com.valsaro.selfhelp.data.model.AccountTypeData;
import com.valsaro.selfhelp.mydevice.MyDeviceAbstractActivity;
import com.valsaro.selfhelp.utils.Utils;
import com.valsaro.selfhelp.utils.ViewUtils;
import com.valsaro.selfhelp.view.control.PopupDialog;

import java.util.ArrayList;

public class MyDevicePersonalizeActivity extends MyDeviceAbstractActivity implements View.OnClickListener {

	private String mLabelWallpaper;
	private String mLabelRingtones;
	private String mLabelCallerTunes;

	@Override
	protected void onCreate(Bundle icicle) {
		super.onCreate(icicle);

		// These labels are loaded before createListItems runs, since both the row filters and the
		// click routing match captions against them.
		mLabelWallpaper = getResources().getString(R.string.title_wallpaper);
		mLabelRingtones = getResources().getString(R.string.title_ringtones);
		mLabelCallerTunes = getResources()
				.getString(R.string.title_callertunes);

		setContentView(R.layout.personalize_main);

		setVideoLink();

		LinearLayout listView = (LinearLayout) findViewById(R.id.personalize_list);

		createListItems(listView);

		Metrics.addPageMetric("MAM", "PER");
	}

	/**
	 * Inflates one row for each title that passes the filters, then adds the rows with dividers
	 * between them. Titles and descriptions are read with the same index, so the descriptions
	 * array needs at least as many entries as titles, or descriptions[i] throws.
	 */
	private void createListItems(LinearLayout listView) {
		LayoutInflater mInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		String[] titles = getResources().getStringArray(R.array.personalize_items);
		String[] descriptions = getResources().getStringArray(R.array.personalize_descriptions);

		ArrayList<View> views = new ArrayList<View>();

		for (int i = 0; i < titles.length; i++) {
			// add if options to suit device
			boolean add = true;
			// The caller-tunes row is hidden for UNKNOWN and PREPAID account types and kept for
			// every other type.
			if (titles[i].equalsIgnoreCase(mLabelCallerTunes)) {
				AccountTypeData.AccountType acct = MyAccountPersistence.getAccountType();
				if ((acct == AccountTypeData.AccountType.UNKNOWN)
						|| (acct == AccountTypeData.AccountType.PREPAID)) {
					add = false;
				}
			}
			
			// Content & Apps for data only Devices
			if ((titles[i].equalsIgnoreCase(mLabelCallerTunes)
					|| titles[i].equalsIgnoreCase(mLabelRingtones))
					 && DeviceConfig.isDeviceDataOnly()) {
				add = false;
			}
			
			// Both filters can only clear add, so a row rejected by either check stays out; for
			// example, caller tunes on a data-only postpaid device passes the first check and
			// fails the second.
			if (add) {
				// create views
				View view = mInflater.inflate(
						R.layout.list_item_with_arrow, listView, false);

				TextView text = (TextView) view.findViewById(R.id.caption_text);
				text.setText(titles[i]);

				TextView descriptionText = (TextView) view
						.findViewById(R.id.description_text);
				descriptionText.setText(descriptions[i]);

				// Every row shares this activity as its listener; onClick tells rows apart by
				// caption text, not by position.
				view.setOnClickListener(this);

				views.add(view);
			}
		}

		// add views to layout
		for (int i = 0; i < views.size(); i++) {
			listView.addView(views.get(i));

			// Dividers go only between rows: with 3 rows, i=0 and i=1 each get one and i=2 gets
			// none, so there are 2 dividers.
			if (i < (views.size() - 1)) {
				// The divider height is the display density truncated to an int: 1 px at density
				// 1.0, 1 px at 1.5, 2 px at 2.0.
				int h = (int) getResources().getDisplayMetrics().density;
				View view = new View(this, null, R.style.list_divider);
				view.setBackgroundResource(R.drawable.list_divider);
				ViewGroup.LayoutParams p = new ViewGroup.LayoutParams(
						ViewGroup.LayoutParams.MATCH_PARENT, h);
				listView.addView(view, p);
			}
		}
	}

	/**
	 * Sets up check visibility and styling of the My Touch button based on
	 * configuration settings
	 */
	private void setVideoLink() {
		Button button = (Button) findViewById(R.id.btn_personalize_my_touch);
		final String videoURL = DeviceConfig.getHomepageHomeLayoutUrlVideo();
		String videoCaption = DeviceConfig.getHomepageUrlVideoButtonText();

		// The button shows only when both caption and URL are configured; otherwise GONE removes
		// it from the layout entirely.
		if (Utils.isNotBlank(videoCaption) && Utils.isNotBlank(videoURL)) {
			// The configured caption is resolved through getStringResource, with
			// personalize_device_button_caption as the fallback, and the result becomes the format
			// pattern passed to formatString.
			String text = Utils.getStringResource(this, videoCaption,
					R.string.personalize_device_button_caption);

			// Format String
			button.setText(formatString(text));

			button.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent callIntent = new Intent(android.content.Intent.ACTION_VIEW,
							Uri.parse(videoURL));
					startActivity(callIntent);
				}
			});
		} else {
			button.setVisibility(View.GONE);
		}
	}

	/**
	 * Format String with Device Name, highlighting the name in bold pink
	 */
	private CharSequence formatString(CharSequence caption) {

		// The caption is used as a format pattern whose first %s receives the model name, and the
		// first occurrence of that name is then coloured and bolded. For example, pattern "Learn
		// your %s" with model "X1" gives "Learn your X1", with both spans over indices 11 to 13.
		String deviceName = Utils.validateString(android.os.Build.MODEL);
		String formatted = String.format(caption.toString(), deviceName);

		CharSequence styledResults = new SpannableString(formatted);

		int i = formatted.indexOf(deviceName);
		// When the name is absent from the result, for example because the pattern has no %s, the
		// plain unstyled string is returned.
		if (i > -1) {
			CharacterStyle cs = new ForegroundColorSpan(
					ViewUtils.TMOBILE_PINK_COLOR);
			StyleSpan ss = new StyleSpan(Typeface.BOLD);
			SpannableStringBuilder ssb = new SpannableStringBuilder(
					styledResults);
			ssb.setSpan(cs, i, deviceName.length() + i, 0);
			ssb.setSpan(ss, i, deviceName.length() + i, 0);

			styledResults = ssb;
		}

		return styledResults;
	}

	@Override
	public void onClick(View v) {
		// The cast to String holds because createListItems sets each caption from a plain String
		// array entry.
		TextView tv = (TextView) v.findViewById(R.id.caption_text);
		String text = (String) tv.getText();
		if (text.equalsIgnoreCase(mLabelWallpaper)) {
			Intent intent = new Intent(this, MyDeviceWallpaperActivity.class);
			startActivity(intent);
		} else if (text.equalsIgnoreCase(mLabelCallerTunes)) {
			// A remote row launches only while Wi-Fi is off; while Wi-Fi is on, only the warning
			// popup appears.
			if (Utils.isWiFiOn()) {
				showWifiPopup();

			} else {
				Uri uri = Uri.parse("http://pda.tunes.example/index.jsp?source=myaccount");
				Intent myIntent = new Intent(Intent.ACTION_VIEW, uri);
				startActivity(myIntent);
			}
		} else if (text.equalsIgnoreCase(mLabelRingtones)) {
			if (Utils.isWiFiOn()) {
				showWifiPopup();

			} else {
				Uri uri = Uri.parse("http://ringtones.store.example");
				Intent myIntent = new Intent(Intent.ACTION_VIEW, uri);
				startActivity(myIntent);
			}
		}
	}
	
	private void showWifiPopup(){
		
			// Only the title and message are supplied; the other content slots are passed as null.
			PopupDialog.create(this, MyAccountApplication.getResString(R.string.wifierror_title), 0,
					MyAccountApplication.getResString(R.string.wifierror_text), null,
					null, null, null, null, true);

	}
}
