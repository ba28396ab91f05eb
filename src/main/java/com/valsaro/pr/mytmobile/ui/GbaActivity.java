/*
 * Shows a GBA alert popup whose body comes from the intent extras, with a Close button and an
 * optional "more info" button. When "check_state_key" is true on first creation, the stored
 * GbaState limits the alert: it shows if there is no stored state, or fewer than 4 earlier prompts
 * with at least 7 days since the last one. Each such shown prompt saves the incremented count and
 * the current time. Without a body, or when the alert is not due, the activity finishes at once.
 */
package com.valsaro.pr.mytmobile.ui;

import android.app.Activity;
import android.os.Bundle;

import com.valsaro.pr.mytmobile.AccessApplication;
import com.valsaro.selfhelp.R;

import unnamed.Analytics;
import unnamed.CloseDialogListener;
import unnamed.ConnectionDialog;
import unnamed.GbaState;
import unnamed.GbaStateStore;
import unnamed.MoreInfoListener;
import unnamed.Wildcard;

/**
 * This class implements the GBA alert popup.
 */
public class GbaActivity extends Activity
{
    @Override
    protected void onCreate(final Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        final GbaState state = GbaStateStore.load(this.getApplicationContext());

        final Bundle values = this.getIntent().getExtras();

        boolean show = false;
        boolean recordState = false;

        if (values != null)
        {
            // savedInstanceState is null only on first creation, so a recreated activity takes the
            // else branch. It then shows again without rechecking or recording state.
            if (savedInstanceState == null && values.containsKey("check_state_key") && values.getBoolean("check_state_key"))
            {
                if (state == null)
                {
                    show = true; // No previous state
                }
                else
                {
                    // 604800000 ms is 7 × 24 × 60 × 60 × 1000, which is seven days. For example,
                    // count 2 last shown at T shows again once now ≥ T + 604800000. A count of 4
                    // or more never shows through this path.
                    if (state.getCount() < 4 && state.getTimestamp() + 604800000L <= System.currentTimeMillis())
                    {
                        show = true; // Fewer than 4 prompts so far and the 7-day reminder interval has passed
                    }
                }

                // recordState is set even when show stays false, but the state is saved only
                // inside the branch that shows the dialog.
                recordState = true;
            }
            else
            {
                show = true;
            }
        }
        else
        {
            show = true;
        }

        // A body text is required; without "body_value_key" nothing is shown, even when show is
        // true.
        if (values != null && values.containsKey("body_value_key") && show)
        {
            final ConnectionDialog cd = new ConnectionDialog(this, R.style.myDialogStyle);

            cd.setCancelable(false);

            cd.setBody(values.getString("body_value_key"));

            final CloseDialogListener cl = new CloseDialogListener(this, cd);

            final Wildcard closeButton = new Wildcard(null, this.getString(R.string.close), cl, Wildcard.DEFAULT_TYPE, null, 0);

            final Wildcard[] buttons;

            if (values.containsKey("more_information_link_key"))
            {
                buttons = new Wildcard[2];

                final String url = values.getString("more_information_link_key");

                final MoreInfoListener mil = new MoreInfoListener(this, url, cd);

                final Wildcard moreInfoButton = new Wildcard(null, this.getString(R.string.get_more_info), mil, Wildcard.DEFAULT_TYPE, null, 1);

                // More-info goes first and Close second.
                buttons[0] = moreInfoButton;
                buttons[1] = closeButton;
            }
            else
            {
                buttons = new Wildcard[1];

                buttons[0] = closeButton;
            }

            cd.setButtons(buttons);

            cd.show();

            Analytics.trackEvent("GBA Warning Dialog is shown", true, AccessApplication.getAppContext());

            if (recordState)
            {
                // The first recorded prompt stores count 1, and later ones add one to the stored
                // count.
                final int count = (state == null ? 1 : state.getCount() + 1);
                final long ts = System.currentTimeMillis();

                GbaStateStore.save(this.getApplicationContext(), new GbaState(count, ts));
            }
        }
        else
        {
            // Without a body text, or when the alert is not due,
            //  the activity is closed immediately.
            this.finish();
        }
    }
}
