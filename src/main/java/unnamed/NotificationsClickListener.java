package unnamed;

import android.view.View;

import com.valsaro.pr.mytmobile.ui.HomeActivity;

/** A click on the Home screen's Notifications wildcard: opens the Notifications tab. */
public class NotificationsClickListener implements View.OnClickListener {
    private static final int TAB_INDEX = 1;

    private final HomeActivity activity;

    public NotificationsClickListener(HomeActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        HomeActivity.openTab(activity, TAB_INDEX);
    }
}
