/*
 * Hosts a what's-new screen and adds one of two fragments, chosen by the running package name.
 */
package com.valsaro.pr.mytmobile.ui;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.Window;

import com.valsaro.selfhelp.R;

import unnamed.WhatsNewFragment;
import unnamed.WhatsNewSelfhelpFragment;

public class WhatsNewActivity extends FragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.whats_new_container);

        // The selfhelp fragment is used only when the package name matches exactly; any other
        // package gets the general fragment.
        boolean isSelfhelpApp = "com.valsaro.selfhelp".equals(getPackageName());

        getSupportFragmentManager()
                .beginTransaction()
                .add(R.id.fragmentContainer,
                        isSelfhelpApp ? new WhatsNewSelfhelpFragment()
                                : new WhatsNewFragment()).commit();
    }
}
