/*
 * A list-row button with a label, an optional icon, an alert marker and an arrow that shows plus
 * or minus when the row is expandable. The layout is inflated into the view itself, and XML
 * attributes then set the label, the icon and the expandable flag. The view ignores touches until
 * a non-null click listener is set. isSelected and setSelected keep their own flag, and that flag
 * changes only the arrow.
 */
package com.valsaro.pr.mytmobile.diagnostics.test.ui.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valsaro.selfhelp.R;

import unnamed.Styleables;

public class AlertButton extends RelativeLayout {

	private ImageView icon;
	private ImageView arrowView;
	private TextView nameView;
	private ImageView alertIcon;
	private boolean clickable = false;
	private boolean expandable = false;
	private boolean selected = false;
	private boolean alerted = false;
	private View insertView;

	public AlertButton(Context context) {
		super(context);
		initViews(context);
	}

	public AlertButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		initViews(context);
		applyAttributes(attrs);
	}

	public AlertButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initViews(context);
		applyAttributes(attrs);
	}

	private void initViews(Context context) {
		LayoutInflater li = LayoutInflater.from(context);
		View view = li.inflate(R.layout.dd_alert_button, this, true);
		icon = (ImageView) view.findViewById(R.id.icon);
		nameView = (TextView) view.findViewById(R.id.name);
		alertIcon = (ImageView) view.findViewById(R.id.alert_icon);
		alertIcon.setVisibility(View.GONE);
		insertView = view.findViewById(R.id.transparent_insert);
		arrowView = (ImageView) view.findViewById(R.id.arrow);
		// Makes the alert marker INVISIBLE, replacing the GONE set above so the marker keeps its
		// space; it also hides the insert view, since expandable is still false here.
		setAlerted(false);
	}

	private void applyAttributes(AttributeSet attributeSet) {
		// Indexes 0, 1 and 2 hold the label, the icon and the expandable flag in the
		// Styleables.AlertButton array.
		TypedArray a = getContext().obtainStyledAttributes(attributeSet, Styleables.AlertButton, 0, 0);

		try {
			String alertLabel = a.getString(0);
			nameView.setText(alertLabel);
			Drawable listIcon = a.getDrawable(1);
			if (listIcon != null) {
				icon.setImageDrawable(listIcon);
			}
			expandable = a.getBoolean(2, false);
			// Expandable rows show the icon and drop the insert view; other rows hide the icon and
			// keep the insert view as an invisible spacer.
			icon.setVisibility(expandable ? View.VISIBLE : View.GONE);
			insertView.setVisibility(expandable ? View.GONE : View.INVISIBLE);
			if (expandable) {
				// selected is still false during construction, so an expandable row starts with
				// the plus drawable.
				arrowView.setImageDrawable(selected ? getResources().getDrawable(R.drawable.minus_selector) : getResources().getDrawable(R.drawable.plus_selector));
			} else {
				arrowView.setVisibility(View.VISIBLE);
			}
		} finally {
			a.recycle();
		}
	}
	
	public boolean isAlerted() {
		return alerted;
	}

	@Override
	public boolean isSelected() {
		return selected;
	}

	@Override
	public boolean onTouchEvent(MotionEvent me) {
		// Returning false when no listener is set leaves the touch for parent views to handle.
		if (clickable) {
			return super.onTouchEvent(me);
		} else {
			return false;
		}
	}

	public void setAlerted(boolean alerted) {
		this.alerted = alerted;
		alertIcon.setVisibility(alerted ? View.VISIBLE : View.INVISIBLE);
		insertView.setVisibility(expandable ? View.GONE : View.INVISIBLE);
	}

	@Override
	public void setOnClickListener(OnClickListener l) {
		super.setOnClickListener(l);
		clickable = (l != null);
	}

	@Override
	public void setSelected(boolean selected) {
		this.selected = selected;
		if (expandable) {
			arrowView.setImageDrawable(selected ? getResources().getDrawable(R.drawable.minus_selector) : getResources().getDrawable(R.drawable.plus_selector));
		}
	}
}
