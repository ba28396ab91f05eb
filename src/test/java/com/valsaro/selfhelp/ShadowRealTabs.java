package com.valsaro.selfhelp;

import android.app.ActivityGroup;
import android.app.TabActivity;
import android.content.Context;
import android.content.Intent;
import android.widget.TabHost;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

/**
 * Host part: tabs whose content is an activity, as the framework runs them. Robolectric's own
 * TabHost, TabActivity and ActivityGroup shadows keep the tabs in a list and never start their
 * activities; these empty shadows take their place, so the framework's code runs. Android 15's
 * ActivityThread also asks the SDK sandbox whether an embedded activity is its own, through a
 * system service the host lacks: no activity of this app is.
 */
public class ShadowRealTabs {

    @Implements(TabHost.class)
    public static class Host extends ShadowViewGroup {
    }

    @Implements(TabHost.TabSpec.class)
    public static class Spec {
    }

    @Implements(TabActivity.class)
    public static class Tabs extends ShadowManagedDialogs {
    }

    @Implements(ActivityGroup.class)
    public static class Group extends ShadowManagedDialogs {
    }

    @Implements(className = "android.app.sdksandbox.sandboxactivity.SdkSandboxActivityAuthority", isInAndroidSdk = false)
    public static class SandboxAuthority {
        @Implementation
        protected static boolean isSdkSandboxActivityIntent(Context context, Intent intent) {
            return false;
        }
    }
}
