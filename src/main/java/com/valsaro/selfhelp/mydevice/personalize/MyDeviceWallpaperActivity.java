/*
 * Lists wallpaper sources as tappable rows and launches the chosen one. When the device config
 * names a custom wallpaper intent action, the rows come from every activity that resolves that
 * action. Otherwise they come from activities handling ACTION_SET_WALLPAPER, with a web shop entry
 * forced to the top. Each row's view id is its index into mActivitiesList, which onClick uses to
 * pick a ListItem that intentForPosition turns into either an explicit component intent or a data
 * intent. The personalize layout is reused, with its video button and tab bar hidden.
 */
package com.valsaro.selfhelp.mydevice.personalize;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valsaro.selfhelp.DeviceConfig;
import com.valsaro.selfhelp.MyAccountApplication;
import com.valsaro.selfhelp.R;
import com.valsaro.selfhelp.utils.Utils;
import com.valsaro.selfhelp.view.control.PopupDialog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class MyDeviceWallpaperActivity extends Activity implements
		View.OnClickListener {

	/**
	 * Filled once by createListItems; row view ids index into it, so its order is the on-screen
	 * order.
	 */
	protected ArrayList<ListItem> mActivitiesList;
	/**
	 * Set in onCreate before createListItems, because both list builders query it.
	 */
	protected PackageManager mPackageManager;

	@Override
	protected void onCreate(Bundle icicle) {
		super.onCreate(icicle);

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.personalize_main);

		findViewById(R.id.btn_personalize_my_touch).setVisibility(View.GONE);
		findViewById(R.id.tab_bar).setVisibility(View.GONE);

		mPackageManager = getPackageManager();

		LinearLayout listView = (LinearLayout) findViewById(R.id.personalize_list);

		createListItems(listView);
	}

	private void createListItems(LinearLayout listView) {
		LayoutInflater mInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		String customWallaperIntentAction = DeviceConfig
				.getCustomWallpaperIntent();

		// A non-blank custom action replaces the standard wallpaper query completely, so no shop
		// entry is added in that case.
		if (Utils.isNotBlank(customWallaperIntentAction)) {
			String customWallaperLabel = DeviceConfig.getCustomWallpaperLabel();
			
			Intent intent = new Intent(customWallaperIntentAction);
			mActivitiesList = makeCustomGalleryListItems(this, intent,
					customWallaperLabel);
		} else {
			mActivitiesList = makeListItems();
		}

		// create views
		for (int i = 0; i < mActivitiesList.size(); i++) {
			View view = mInflater.inflate(R.layout.list_item_with_arrow,
					listView, false);
			// The view id stores the list position, and onClick reads it back to find the matching
			// ListItem.
			view.setId(i);

			TextView text = (TextView) view.findViewById(R.id.caption_text);
			text.setText(mActivitiesList.get(i).label);

			TextView descriptionText = (TextView) view
					.findViewById(R.id.description_text);
			// Wallpaper rows have no description, so the line is hidden instead of left empty.
			descriptionText.setVisibility(View.GONE);

			view.setOnClickListener(this);

			listView.addView(view);

			if (i < (mActivitiesList.size() - 1)) {
				int h = (int) getResources().getDisplayMetrics().density;
				View divider = new View(this, null, R.style.list_divider);
				divider.setBackgroundResource(R.drawable.list_divider);
				ViewGroup.LayoutParams p = new ViewGroup.LayoutParams(
						ViewGroup.LayoutParams.MATCH_PARENT, h);
				listView.addView(divider, p);
			}
		}

	}

	/**
	 * Queries the handlers of ACTION_SET_WALLPAPER, sorts them by display label, and wraps each
	 * one in a ListItem. It then drops at most one entry labelled like the shop title or "shop",
	 * and inserts the shop URL item at index 0. For example, sorted labels [Gallery, Live, Shop]
	 * become [shop item, Gallery, Live].
	 */
	public ArrayList<ListItem> makeListItems() {

		Intent mIntent = new Intent(Intent.ACTION_SET_WALLPAPER);

		List<ResolveInfo> list = mPackageManager.queryIntentActivities(mIntent,
				0 /*
				 * no flags
				 */);

		// Sort alphabetically
		Collections.sort(list,
				new ResolveInfo.DisplayNameComparator(mPackageManager));

		ArrayList<ListItem> result = new ArrayList<ListItem>(list.size());
		int listSize = list.size();
		for (int i = 0; i < listSize; i++) {
			ResolveInfo resolveInfo = list.get(i);
			result.add(new ListItem(mPackageManager, resolveInfo, mIntent
					.getAction(), null));
		}

		// remove the first item labelled like the shop wallpaper item or "shop"
		for (int i = 0; i < listSize; i++) {
			if (result.get(i).label
					.toString()
					.equalsIgnoreCase(
							getString(R.string.title_shop_wallpaper))
					|| result.get(i).label.toString()
							.equalsIgnoreCase("shop")) {
				result.remove(i);
				break;
			}
		}

		// add shop wallpaper item to top of list
		result.add(0, new ListItem("http://wallpaper.store.example",
				getString(R.string.title_shop_wallpaper)));

		return result;
	}
	
	/**
	 * Generate a list of wallpaper galleries to include in the list
	 * 
	 * @param context Application context
	 * @param customIntent Custom intent to launch custom gallery within my device
	 * @param resCustomLabel Custom label for gallery
	 * @return list items for all activities handling the custom intent
	 */
	public ArrayList<ListItem> makeCustomGalleryListItems(Context context,
			Intent customIntent, String resCustomLabel) {

		// When no label is configured, customLabel stays null and each ListItem falls back to its
		// activity's own label. A configured label is resolved with default_wallpaper_label as the
		// fallback, and every row then carries that same label.
		String customLabel = resCustomLabel;
		if (resCustomLabel != null) {
			customLabel = Utils.getStringResource(context, resCustomLabel, R.string.default_wallpaper_label);
		}

		List<ResolveInfo> list = mPackageManager.queryIntentActivities(
				customIntent, 0 /*
				 * no flags
				 */);

		// Sort alphabetically
		Collections.sort(list,
				new ResolveInfo.DisplayNameComparator(mPackageManager));

		ArrayList<ListItem> result = new ArrayList<ListItem>(list.size());
		int listSize = list.size();
		for (int i = 0; i < listSize; i++) {
			ResolveInfo resolveInfo = list.get(i);
			result.add(new ListItem(mPackageManager, resolveInfo,
					customIntent.getAction(), customLabel));
		}

		return result;
	}

	/**
	 * Returns null before the list exists. Otherwise the action is copied when present; an item
	 * without a uri gets an explicit component from packageName and className, and the URL item
	 * gets its uri as data. The position must be a valid index, or get throws.
	 */
	public Intent intentForPosition(int position) {
		if (mActivitiesList == null) {
			return null;
		}

		Intent intent = new Intent();

		ListItem item = mActivitiesList.get(position);
		if (item.action != null) {
			intent.setAction(item.action);
		}
		if (item.uri == null) {
			intent.setClassName(item.packageName, item.className);
		} else {
			intent.setData(item.uri);
		}

		return intent;
	}

	@Override
	public void onClick(View v) {
		int position = v.getId();
		// The shop entry is recognised as row 0 with a uri; in the custom branch row 0 has no uri,
		// so it is launched through intentForPosition.
		if (position == 0 && mActivitiesList.get(position).uri != null) {// open wallpaper site
			// Same Wi-Fi gate as the personalize screen: with Wi-Fi on, only the warning popup
			// appears.
			if (Utils.isWiFiOn()) {
				showWifiPopup();
			} else {
				Uri uri = Uri.parse("http://wallpaper.store.example");
				Intent myIntent = new Intent(Intent.ACTION_VIEW, uri);
				startActivity(myIntent);
			}
		} else {
			Intent intent = intentForPosition(position);
			if (intent != null) {
				startActivity(intent);
			}
		}
	}

	private void showWifiPopup() {
		PopupDialog.create(this,
				MyAccountApplication.getResString(R.string.wifierror_title),
				0, MyAccountApplication
						.getResString(R.string.wifierror_text), null, null,
				null, null, null, true);

	}

	/**
	 * An entry of the list: a label and either an activity to launch or a URI
	 * to view.
	 */
	private class ListItem {
		/**
		 * Not final, because each constructor assigns it and may then replace it with a
		 * capitalized copy.
		 */
		public CharSequence label;

		public final String packageName;
		public final String className;
		public final String action;
		public final Uri uri;

		ListItem(PackageManager pm, ResolveInfo resolveInfo, String pAction,
				String customLabel) {

			// The label is chosen in this order: a non-blank custom label, then loadLabel, then
			// the activity class name. A non-null result is then capitalized.
			if (Utils.isNotBlank(customLabel)) {
				label = customLabel;
			} else {
				label = resolveInfo.loadLabel(pm);
				if (label == null && resolveInfo.activityInfo != null) {
					label = resolveInfo.activityInfo.name;
				}
			}

			this.action = pAction;
			if (label != null) {
				this.label = capitalize(label);
			}
			// intentForPosition uses this package and class pair to build an explicit intent for
			// the row.
			this.packageName = resolveInfo.activityInfo.applicationInfo.packageName;
			this.className = resolveInfo.activityInfo.name;
			// A null uri marks this as an activity row rather than a web row.
			uri = null;
		}

		/**
		 * Create a list item that views the given URL
		 * 
		 * @param url
		 *            URL to open when launched
		 * @param pTitle
		 *            Title of the item
		 */
		ListItem(String url, String pTitle) {
			label = pTitle;
			if (label != null) {
				this.label = capitalize(label);
			}
			// The web item always uses ACTION_VIEW with the parsed URL as data.
			this.action = Intent.ACTION_VIEW;
			this.uri = Uri.parse(url);
			this.packageName = null;
			this.className = null;
		}

		// Upper-cases the first character after each space
		private final CharSequence capitalize(CharSequence text) {
			int count = text.length();
			StringBuilder out = new StringBuilder(count);
			boolean thisIsSpace = false;

			for (int i = 0; i < count; i++) {
				char c = text.charAt(i);
				if (c == ' ') {
					thisIsSpace = true;
				} else if (thisIsSpace) {
					c = Character.toUpperCase(c);
					thisIsSpace = false;
				}
				out.append(c);
			}

			return out;
		}

	}
}
