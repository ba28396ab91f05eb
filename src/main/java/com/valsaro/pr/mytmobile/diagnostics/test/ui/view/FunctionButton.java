/*
 * A button row with a label, an icon and an arrow that shows plus or minus when the row is
 * expandable. Its layout is inflated into the view itself, and XML attributes set the label, the
 * icon and the expandable flag. Touches are ignored until a non-null click listener is set, and
 * the selected flag changes only the arrow.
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

public class FunctionButton extends RelativeLayout {

	private ImageView icon;
	private ImageView arrowView;
	private TextView nameView;
	private boolean clickable = false;
	private boolean expandable = false;
	private boolean selected = false;

	public FunctionButton(Context context) {
		super(context);
		// Without attributes the label, icon and arrow keep the inflated layout's values, and the
		// row is not expandable.
		initViews(context);
	}

	public FunctionButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		initViews(context);
		applyAttributes(attrs);
	}

	public FunctionButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initViews(context);
		applyAttributes(attrs);
	}

	private void initViews(Context context) {
		LayoutInflater li = LayoutInflater.from(context);
		View view = li.inflate(R.layout.dd_button, this, true);
		icon = (ImageView) view.findViewById(R.id.action_icon);
		nameView = (TextView) view.findViewById(R.id.action_name);
		arrowView = (ImageView) view.findViewById(R.id.arrow);
	}

	private void applyAttributes(AttributeSet attributeSet) {
		// Indexes 0, 1 and 2 hold the label, the icon and the expandable flag; a missing icon
		// leaves the layout's image in place.
		TypedArray a = getContext().obtainStyledAttributes(attributeSet, Styleables.FunctionButton, 0, 0);

		try {
			String functionLabel = a.getString(0);
			nameView.setText(functionLabel);
			Drawable functionIcon = a.getDrawable(1);
			if (functionIcon != null) {
				icon.setImageDrawable(functionIcon);
			}
			expandable = a.getBoolean(2, false);
			if (expandable) {
				// selected is false during construction, so an expandable row starts with plus,
				// and setSelected later swaps it to minus.
				arrowView.setImageDrawable(selected ? getResources().getDrawable(R.drawable.minus_selector) : getResources().getDrawable(R.drawable.plus_selector));
			} else {
				arrowView.setVisibility(View.VISIBLE);
			}
		} finally {
			// Recycling in finally frees the TypedArray even if reading an attribute throws.
			a.recycle();
		}
	}

	@Override
	public boolean isSelected() {
		return selected;
	}

	@Override
	public boolean onTouchEvent(MotionEvent me) {
		if (clickable) {
			return super.onTouchEvent(me);
		} else {
			return false;
		}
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
