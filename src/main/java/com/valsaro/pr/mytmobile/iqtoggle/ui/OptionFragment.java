/*
 * Base page for one opt-in option. onCreateView inflates the layout, fills the title and a
 * description whose HTML links become tracking spans, and wires the accept and decline buttons.
 * Subclasses supply the title, the description and the option type. accept and decline write the
 * option into the hosting IQToggleActivity and move the flow on, so the fragment must be attached
 * to that activity.
 */
package com.valsaro.pr.mytmobile.iqtoggle.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.valsaro.selfhelp.R;

import unnamed.AcceptClickListener;
import unnamed.DeclineClickListener;
import unnamed.TextReplacer;

public abstract class OptionFragment extends Fragment {
    /**
     * The brand name from resources is substituted into the parsed HTML. Each URLSpan is then
     * rebuilt as an OptionFragment$AnaliticsURLSpan over the same range, so clicks also send an
     * event. getSpans returns an array fixed before the loop, so spans added inside it are not
     * revisited.
     */
    private Spanned formatDescription(String description) {
        String str=getString(R.string.tmobile);
        Spanned string = TextReplacer.replaceBrandName(Html.fromHtml(description), str);
        SpannableStringBuilder ssb = new SpannableStringBuilder(string);
        // iterate through all the URLSpan items inside the SpannableStringBuilder
        for (URLSpan span : ssb.getSpans(0, ssb.length(), URLSpan.class)) {
            int spanStart = ssb.getSpanStart(span);
            int spanEnd = ssb.getSpanEnd(span);
            // remove the existing span (the one with just the url)
            ssb.removeSpan(span);
            span = new OptionFragment$AnaliticsURLSpan(this, span.getURL());

            ssb.setSpan(span, spanStart, spanEnd, 0);
        }
        return ssb;
    }

    public void bindViews(View view) {
        TextView header = (TextView) view.findViewById(R.id.text_header);
        header.setText(getTitleRes());

        TextView description = (TextView) view.findViewById(R.id.option_description);
        description.setLinksClickable(true);
        // LinkMovementMethod is what makes the spans respond to taps; without it, the links
        // display but do nothing.
        description.setMovementMethod(LinkMovementMethod.getInstance());
        description.setText(formatDescription(getString(getDescriptionRes())));
    }

    public void bindButtons(View view) {
        // A layout may omit either button, and a missing one is simply left unbound.
        View declineButton = view.findViewById(R.id.button_decline);
        if (declineButton != null)
            declineButton.setOnClickListener(new DeclineClickListener(this));
        View acceptButton = view.findViewById(R.id.button_accept);
        if (acceptButton != null)
            acceptButton.setOnClickListener(new AcceptClickListener(this));
    }

    protected abstract int getTitleRes();


    protected abstract int getDescriptionRes();

    /**
     * Subclasses may override this, but the layout must contain the text_header and
     * option_description views, which bindViews uses without null checks.
     */
    public int getLayoutRes() {
        return R.layout.iq_option;
    }

    protected abstract OptionsType getOptionsType();

    public void onShown() {
    }

    /**
     * Returns false when no arguments were set; createOptionFragment in IQToggleActivity always
     * sets them.
     */
    protected boolean isSinglePage() {
        Bundle args = getArguments();
        return args != null && args.getBoolean("single_page");
    }

    public void accept() {
        IQToggleActivity activity = (IQToggleActivity) getActivity();
        // setOption must come before advance, because advance records the result from the flag
        // just set.
        activity.setOption(getOptionsType(), true);
        activity.advance();
    }

    public void decline() {
        IQToggleActivity activity = (IQToggleActivity) getActivity();
        activity.setOption(getOptionsType(), false);
        activity.advance();
    }

    protected boolean isEnabled() {
        IQToggleActivity activity = (IQToggleActivity) getActivity();
        // Reads from the activity's working state, so it reflects choices made earlier in the
        // flow.
        return activity.isOptionEnabled(getOptionsType());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // With a null parent, the root element's layout parameters are not resolved against the
        // container.
        View view = inflater.inflate(getLayoutRes(), null);
        bindViews(view);
        bindButtons(view);
        return view;
    }
}
