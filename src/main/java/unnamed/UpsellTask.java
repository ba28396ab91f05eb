package unnamed;

import com.valsaro.pr.mytmobile.base.util.debug.DebugLog;

import android.view.View;
import android.widget.ImageView;

import com.valsaro.pr.mytmobile.ui.controls.CurrentUsageView;
import com.valsaro.pr.mytmobile.ui.controls.LabelView;

/**
 * The data upsell of the current usage view: while the upsell is on, swaps the data value and the
 * upgrade button every 4 s; once the upsell is cleared the view is left as it is.
 */
public class UpsellTask implements Runnable {
    private static final long SWAP_DELAY = 4000L;

    private final CurrentUsageView view;

    public UpsellTask(CurrentUsageView view) {
        this.view = view;
    }

    @Override
    public void run() {
        try {
            if (!CurrentUsageView.isUpsellShown(view)) {
                return;
            }
            ImageView upgradeButton = CurrentUsageView.getUpgradeButton(view);
            LabelView dataValue = CurrentUsageView.getDataValue(view);
            boolean showButton = upgradeButton.getVisibility() != View.VISIBLE;
            upgradeButton.setVisibility(showButton ? View.VISIBLE : View.GONE);
            dataValue.setVisibility(showButton ? View.GONE : View.VISIBLE);
            CurrentUsageView.getUpsellHandler(view).postDelayed(this, SWAP_DELAY);
        } catch (Exception e) {
            DebugLog.logException(e, getClass().getSimpleName() + ".run(): Failed.");
        }
    }
}
