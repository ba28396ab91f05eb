/*
 * Reacts to a billboard tap by stamping the current uptime as the control's last switch time,
 * converting the tapped position to a banner index, and having the control show that banner.
 */
package unnamed;

import android.os.SystemClock;
import android.view.View;
import android.widget.AdapterView;

import com.valsaro.pr.mytmobile.ui.controls.BillboardControl;

/** A tap on a billboard: opens the banner's target and restarts the rotation delay. */
public class BannerClickListener implements AdapterView.OnItemClickListener {
    private final BillboardControl control;

    public BannerClickListener(BillboardControl control) {
        this.control = control;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        BillboardControl.setLastSwitchTime(control, SystemClock.uptimeMillis());
        // Throws ClassCastException unless the gallery's adapter is a BannerAdapter.
        int index = ((BannerAdapter) parent.getAdapter()).getBannerIndex(position);
        BillboardControl.showBannerDetails(control, control.getContext(), index);
    }
}
