package unnamed;

import com.valsaro.pr.mytmobile.iqtoggle.ui.OptionsType;

/** Analytics event: a link (the privacy policy) was opened from an opt-in screen. */
public class PrivacyPolicyEvent extends BaseAnalyticsEvent {
    public PrivacyPolicyEvent(String link, OptionsType screen) {
        super("iqtPrivacyPolicy");
        put("link", link);
        put("screen", screen.getScreenName());
    }
}
