/*
 * Replaces a plain link in option descriptions. A click opens the URL through the owning fragment
 * and then sends a privacy policy event for that fragment's option type. When no activity can
 * handle the link, it shows an error toast instead.
 */
package com.valsaro.pr.mytmobile.iqtoggle.ui;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.text.style.URLSpan;
import android.view.View;
import android.widget.Toast;

import com.valsaro.selfhelp.R;

import unnamed.PrivacyPolicyEvent;

class OptionFragment$AnaliticsURLSpan extends URLSpan {

    final OptionFragment fragment;

    public OptionFragment$AnaliticsURLSpan(final OptionFragment fragment, String url) {
        super(url);
        this.fragment = fragment;
    }

    @Override
    public void onClick(final View widget) {
        Intent helpIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(getURL()));

        try {
            // If startActivity throws, the event line is never reached, so the event is sent only
            // for links that actually opened.
            fragment.startActivity(helpIntent);
            PrivacyPolicyEvent event = new PrivacyPolicyEvent("Privacy policy",fragment.getOptionsType());
            event.send();

        } catch (ActivityNotFoundException e) {
            Toast.makeText(fragment.getActivity(), R.string.open_link_error,
                    Toast.LENGTH_LONG).show();
        }
    }


}
