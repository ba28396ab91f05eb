package unnamed;

import com.valsaro.pr.mytmobile.MyTMobileActivity;
import com.valsaro.pr.mytmobile.base.content.ServerType;

/** The tabbed app's build configuration: its main screen, its servers and which prompts it shows. */
public final class AppConfig {
    /** The IssueAssist servers this build talks to. */
    public static final ServerType serverType = ServerType.PRODUCTION;

    private static final boolean RATE_US_ENABLED = true;

    private AppConfig() {
    }

    /** The activity that hosts the tabs, started to bring the app back to its top screen. */
    public static Class<?> getMainActivityClass() {
        return MyTMobileActivity.class;
    }

    public static boolean isRateUsEnabled() {
        return RATE_US_ENABLED;
    }
}
