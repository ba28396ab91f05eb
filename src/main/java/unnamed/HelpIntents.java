package unnamed;

import android.content.Intent;

import com.valsaro.pr.mytmobile.AccessApplication;
import com.valsaro.pr.mytmobile.MyTMobileActivity;

/** Intents that open the help of Network Issue Assist and of the Issue Assist opt-in. */
public final class HelpIntents {
    private static final int DEVICE_SUPPORT_TAB = 4;
    private static final String OPT_IN_ACTIVITY = "com.valsaro.pr.mytmobile.iqtoggle.ui.IQToggleActivity";

    private HelpIntents() {
    }

    /** Opens Network Issue Assist's More Info screen in the device support tab. */
    public static Intent createNetworkHelpIntent() {
        Intent intent = new Intent(AccessApplication.getAppContext(), MyTMobileActivity.class);
        intent.putExtra("active_tab_number_key", DEVICE_SUPPORT_TAB);
        intent.putExtra("source_key", "network_issue_assist_src");
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        return intent;
    }

    /** Opens the Issue Assist opt-in screen, where its options are explained and chosen. */
    public static Intent createHelpIntent() {
        Intent intent = new Intent();
        intent.setClassName(AccessApplication.getAppContext(), OPT_IN_ACTIVITY);
        intent.putExtra("source", "IssueAssist");
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return intent;
    }
}
