package unnamed;

import com.valsaro.pr.mytmobile.base.util.debug.DebugLog;

import android.os.Handler;
import android.os.SystemClock;
import android.widget.Gallery;

import com.valsaro.pr.mytmobile.ui.controls.BillboardControl;

/**
 * Switches the billboard to the next banner every 12 s while auto-scrolling is on; a manual switch
 * or tap (the last switch time, on the handler's own uptime clock) postpones the next one.
 */
public class RotateTask implements Runnable {
    private static final long ROTATE_DELAY = 12000L;

    private final BillboardControl control;

    public RotateTask(BillboardControl control) {
        this.control = control;
    }

    @Override
    public void run() {
        try {
            if (!BillboardControl.isAutoScrolling(control)) {
                return;
            }
            Handler handler = BillboardControl.getRotationHandler(control);
            long sinceLastSwitch = SystemClock.uptimeMillis() - BillboardControl.getLastSwitchTime(control);
            if (sinceLastSwitch < ROTATE_DELAY) {
                handler.postDelayed(this, ROTATE_DELAY - sinceLastSwitch);
                return;
            }
            // Each banner is as wide as the gallery, so the next one is never laid out and a
            // DPAD_RIGHT key would not move: select it directly (positions wrap in the adapter).
            Gallery gallery = BillboardControl.getGallery(control);
            gallery.setSelection(gallery.getSelectedItemPosition() + 1, true);
            BillboardControl.setLastSwitchTime(control, SystemClock.uptimeMillis());
            handler.postDelayed(this, ROTATE_DELAY);
        } catch (Exception e) {
            DebugLog.logException(e, getClass().getSimpleName() + ".run(): Failed.");
        }
    }
}
