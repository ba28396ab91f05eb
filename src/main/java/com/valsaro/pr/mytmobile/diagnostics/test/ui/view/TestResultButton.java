/*
 * A result row for a battery or performance test that shows a status icon and a description. The
 * test kind is fixed at construction from the view's id. setHealth writes a prefixed caption and
 * picks an icon level for the status, while a null status restores the unknown text and icon.
 * Touches are ignored until a non-null click listener is set.
 */
package com.valsaro.pr.mytmobile.diagnostics.test.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valsaro.pr.mytmobile.diagnostics.diagnostic.TestGroupStatus;
import com.valsaro.selfhelp.R;

public class TestResultButton extends RelativeLayout {

	public enum TestType {
		UNDEFINED_TYPE, BATTERY_TEST, PERFORMANCE_TEST
	}

	private TestType type;
	private ImageView stateIcon;
	private TextView descriptionView;
	private boolean clickable = false;

	public TestResultButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initViews(context);
	}

	public TestResultButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		initViews(context);
	}

	public TestResultButton(Context context) {
		super(context);
		initViews(context);
	}

	private void applyTypeDefaults() {
		// Reads the id set through android:id by the attribute constructors; the one-argument
		// constructor has no id, so it ends up UNDEFINED_TYPE.
		switch (getId()) {
		case R.id.battery_test:
			type = TestType.BATTERY_TEST;
			descriptionView.setText(R.string.battery_health_unknown);
			break;
		case R.id.device_performance_test:
			type = TestType.PERFORMANCE_TEST;
			descriptionView.setText(R.string.performance_health_unknown);
			break;
		default:
			type = TestType.UNDEFINED_TYPE;
			descriptionView.setText(R.string.unknown_property_prefix);
			break;
		}
	}

	private void initViews(Context context) {
		LayoutInflater li = LayoutInflater.from(context);
		// With a non-null root the layout is attached to this view, and the returned view is this
		// view itself.
		View view = li.inflate(R.layout.dd_test_result_button, this);
		stateIcon = (ImageView) view.findViewById(R.id.test_state_icon);
		descriptionView = (TextView) view.findViewById(R.id.test_result_description);
		stateIcon.setImageLevel(0);
		applyTypeDefaults();
	}

	private void setIconLevel(TestGroupStatus newStatus) {
		int sl = iconLevelFor(newStatus);
		stateIcon.setImageLevel(sl);
	}

	private int iconLevelFor(TestGroupStatus status) {
		// Unlisted statuses, UNKNOWN among them, stay at level 0; AVERAGE and GOOD share level 2,
		// and no status maps to level 3.
		int statusLevel = 0;
		switch (status) {
		case AVERAGE:
		case GOOD:
			statusLevel = 2;
			break;
		case POOR:
			statusLevel = 1;
			break;
		case EXCELLENT:
			statusLevel = 4;
			break;
		}
		return statusLevel;
	}

	@Override
	public boolean onTouchEvent(MotionEvent me) {
		if (clickable) {
			return super.onTouchEvent(me);
		} else {
			return false;
		}
	}

	private void resetDescription() {
		switch (type) {
		case BATTERY_TEST:
			setDescription(getResources().getString(R.string.battery_health_unknown));
			setIconLevel(TestGroupStatus.UNKNOWN);
			break;
		case PERFORMANCE_TEST:
			setDescription(getResources().getString(R.string.performance_health_unknown));
			setIconLevel(TestGroupStatus.UNKNOWN);
			break;
		// An undefined row keeps its current text and icon on reset.
		case UNDEFINED_TYPE:
			break;
		}
	}

	private void setDescription(String description) {
		descriptionView.setText(description);
	}

	public void setHealth(TestGroupStatus newStatus) {
		if (newStatus == null) {
			// Handling null here keeps it out of the switch below and out of iconLevelFor.
			resetDescription();
		} else {
			switch (type) {
			case BATTERY_TEST:
				// For example, a GOOD status gives the battery prefix, a space and GOOD's caption
				// as the text, and icon level 2.
				String batteryHealthPrefix = getResources().getString(R.string.battery_health_prefix) + " ";
				setDescription(batteryHealthPrefix + getResources().getString(newStatus.getCaptionResId()));
				setIconLevel(newStatus);
				break;
			case PERFORMANCE_TEST:
				String perfHealthPrefix = getResources().getString(R.string.performance_health_prefix) + " ";
				setDescription(perfHealthPrefix + getResources().getString(newStatus.getCaptionResId()));
				setIconLevel(newStatus);
				break;
			case UNDEFINED_TYPE:
				// Undefined rows change only the icon; their text keeps its default.
				setIconLevel(newStatus);
				break;
			}
		}
	}

	@Override
	public void setOnClickListener(OnClickListener l) {
		super.setOnClickListener(l);
		clickable = (l != null);
	}
}
