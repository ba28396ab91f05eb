/*
 * Gives subclasses a layout inflater bound to a themed context, so the views it inflates take the
 * diagnostics theme, or whatever an override of getThemeResId returns.
 */
package com.valsaro.pr.mytmobile.diagnostics.test.ui.testresult;

import android.content.Context;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;

import com.valsaro.selfhelp.R;

public abstract class TestResultThemedActivity extends AbstractTestResultActivity {

	@Override
	public LayoutInflater getLayoutInflater() {
		// A new wrapper and inflater are built on every call.
		return LayoutInflater.from(createThemedContext());
	}

	public int getThemeResId() {
		return R.style.Diagnostics_Theme_Activity;
	}

	public Context createThemedContext() {
		// Wraps the parent's parent context with the diagnostics theme.
		return new ContextThemeWrapper(getParent().getParent(), getThemeResId());
	}

}
