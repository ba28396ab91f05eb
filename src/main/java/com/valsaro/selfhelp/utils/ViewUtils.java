/*
 * Static helpers for Android views and styled text: a one-pixel grey divider, TableLayout rows
 * whose last cell is right-aligned, and spans applied to appended text or to text between marker
 * strings. resetTable builds two spanned TextViews via appendStyledText and passes them to addRow;
 * the String addRow wraps strings in TextViews and delegates.
 */
package com.valsaro.selfhelp.utils;

import android.content.Context;
import android.graphics.Color;
import android.text.SpannableStringBuilder;
import android.text.style.CharacterStyle;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.valsaro.selfhelp.R;

import java.util.ArrayList;

public class ViewUtils {

	public static int TMOBILE_PINK_COLOR = 0xfff11092;

	public static View createLinearLayoutSpacer( Context context)
	{
	    // initialize the view
	    View spacer = new View(context);
	
	    // set the layout parameters
	    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, 1);
	    spacer.setLayoutParams(params);
	
	    // set the color
	    spacer.setBackgroundColor(Color.argb(200, 226, 226, 226));
	
	    // return an instance of the created view
	    return spacer;
	}

	public static void resetTable(TableLayout layout, String key, String value) {
		if (layout != null) {
			int textStyleId = R.attr.textRegular;
			CharacterStyle highlightMagentaSpan = new ForegroundColorSpan(layout.getResources().getColor(R.color.highlight_magenta));
			// Every earlier row is removed, leaving just this key/value row.
			layout.removeAllViews();
			TextView key1TextView = new TextView(layout.getContext(), null, textStyleId);
			SpannableStringBuilder ssb1 = new SpannableStringBuilder();
			appendStyledText(ssb1, key, highlightMagentaSpan);
			key1TextView.setText(ssb1);
	
			TextView value1TextView = new TextView(layout.getContext(), null, textStyleId);
			SpannableStringBuilder ssb2 = new SpannableStringBuilder();
			
			appendStyledText(ssb2, value, highlightMagentaSpan);
			value1TextView.setText(ssb2);
	
			addRow(layout, layout.getContext(), key1TextView, value1TextView);
		}
	}

	public static void addRow(TableLayout table, Context context, String... columns) {
		
		ArrayList<TextView> textViews = new ArrayList<TextView>();
		for (String column : columns) {
			TextView textView = new TextView(context, null, R.attr.textRegular);
			textView.setText(column);
			textViews.add(textView);
		}
		
		addRow(table, context, textViews.toArray(new TextView[0]));
	}
	
	public static void addRow(TableLayout table, Context context, TextView... columns) {
		TableRow tableRow = new TableRow(context);
		// With one column lastIndex is 0, so the lone cell is right-aligned; with none, an empty
		// row is still added.
		int lastIndex = columns.length - 1;
		for (int i = 0; i < columns.length; i++) {
			TextView column = columns[i];
			if (i < lastIndex) {
				column.setGravity(Gravity.LEFT);
			} else {
				column.setGravity(Gravity.RIGHT);
				column.setPadding(0, 0, 8, 0);
			}

			tableRow.addView(column);
		}

		// Reapplied on each call: column 0 may shrink and column 1 takes the spare width.
		table.setColumnShrinkable(0, true);
		table.setColumnStretchable(1, true);
		table.setGravity(Gravity.FILL_HORIZONTAL);
		table.addView(tableRow);
	}

	public static final SpannableStringBuilder appendColoredText(SpannableStringBuilder ssb, String str, int colorId) {
		
		// colorId is passed straight to ForegroundColorSpan, so it must be a color value, not a
		// resource id.
		return appendStyledText(ssb, str, new ForegroundColorSpan(colorId));
	}
	
	public static final SpannableStringBuilder appendStyledText(SpannableStringBuilder ssb, String str, CharacterStyle fcs) {
	
		// Java resolves one-style calls here rather than to the varargs overload; a null style
		// appends plain text.
		if (fcs == null) {
			ssb.append(str);
		} else {
			// The span covers only the appended text: 'ab' plus 'cd' spans 2 to 4.
			int start = ssb.length();
			ssb.append(str);
			int end = ssb.length();
			ssb.setSpan(fcs, start, end, 0);
		}
		
		return ssb;
	}
	
	public static final SpannableStringBuilder appendStyledText(SpannableStringBuilder ssb, String str, CharacterStyle... characterStyles) {
		
		int start = ssb.length();
		ssb.append(str);
		int end = ssb.length();
		for (CharacterStyle characterStyle : characterStyles) {
			ssb.setSpan(characterStyle, start, end, 0);
		}
		
		return ssb;
	}

	public static CharSequence setSpanBetweenTokens(CharSequence text, String token1Prefix, CharacterStyle... cs) {
		int token1Length = token1Prefix.length();
		// The closing marker is the next occurrence after the opening one; if either is missing
		// tokenEnd is -1 and the text comes back unchanged.
		int tokenStart = text.toString().indexOf(token1Prefix) + token1Length;
		int tokenEnd = text.toString().indexOf(token1Prefix, tokenStart);
		if (tokenStart > -1 && tokenEnd > -1) {
			SpannableStringBuilder ssb = new SpannableStringBuilder(text);
			for (CharacterStyle c : cs) {
				ssb.setSpan(c, tokenStart, tokenEnd, 0);
			}
			// The closing marker goes first so tokenStart stays valid, and the builder shifts the
			// spans. For 'a*bc*d' with '*': tokenStart 2, tokenEnd 4, result 'abcd' with 'bc'
			// spanned.
			ssb.delete(tokenEnd, tokenEnd + token1Length);
			ssb.delete(tokenStart - token1Length, tokenStart);
			text = ssb;
		}
	
		// The original object returns when nothing matched; otherwise a new
		// SpannableStringBuilder.
		return text;
	}

	public static CharSequence setSpanBetweenTokens(CharSequence text, String token1Prefix, String token2Prefix, CharacterStyle... cs) {
		int token1Length = token1Prefix.length();
		int token2Length = token2Prefix.length();
		
		int tokenStart = text.toString().indexOf(token1Prefix) + token1Length;
		// For 'x[b]y' with '[' and ']': tokenStart 2, tokenEnd 3, result 'xby' with 'b' spanned;
		// only the first pair is handled.
		int tokenEnd = text.toString().indexOf(token2Prefix, tokenStart);
		// tokenStart is below token1Length only when the first token is missing
		if (tokenStart >= token1Length && tokenEnd > -1) {
			SpannableStringBuilder ssb = new SpannableStringBuilder(text);
			for (CharacterStyle c : cs) {
				ssb.setSpan(c, tokenStart, tokenEnd, 0);
			}
			ssb.delete(tokenEnd, tokenEnd + token2Length);
			ssb.delete(tokenStart - token1Length, tokenStart);
			text = ssb;
		}
	
		return text;
	}
}
