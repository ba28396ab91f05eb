package unnamed;

import android.view.View;

import com.valsaro.pr.mytmobile.ui.HomeActivity;

/** A click on the Home screen's Account Info wildcard: opens the Account Info tab. */
public class MyAccountClickListener implements View.OnClickListener {
    private static final int TAB_INDEX = 2;

    private final HomeActivity activity;

    public MyAccountClickListener(HomeActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        HomeActivity.openTab(activity, TAB_INDEX);
    }
}
