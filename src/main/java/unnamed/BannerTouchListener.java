package unnamed;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.valsaro.pr.mytmobile.ui.controls.BillboardControl;

/** Touches on the billboard gallery: while the user scrolls by hand, automatic rotation waits its full delay again. */
public class BannerTouchListener implements View.OnTouchListener {
    private final BillboardControl control;

    public BannerTouchListener(BillboardControl control) {
        this.control = control;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        BillboardControl.setLastSwitchTime(control, SystemClock.uptimeMillis());
        // the gallery still handles the touch itself
        return false;
    }
}
