package unnamed;

import com.valsaro.pr.mytmobile.base.util.debug.DebugLog;

import android.os.Handler;
import android.view.KeyEvent;
import android.widget.Gallery;

import com.valsaro.pr.mytmobile.ui.controls.BillboardControl;

/**
 * Switches the billboard to the next banner every 12 s while auto-scrolling is on; a manual switch
 * or tap (the last switch time) postpones the next one.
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
            long sinceLastSwitch = System.currentTimeMillis() - BillboardControl.getLastSwitchTime(control);
            if (sinceLastSwitch < ROTATE_DELAY) {
                handler.postDelayed(this, ROTATE_DELAY - sinceLastSwitch);
                return;
            }
            Gallery gallery = BillboardControl.getGallery(control);
            if (!gallery.onKeyDown(KeyEvent.KEYCODE_DPAD_RIGHT, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT))) {
                // not laid out yet: move the selection without the scroll animation
                gallery.setSelection(gallery.getSelectedItemPosition() + 1, true);
            }
            BillboardControl.setLastSwitchTime(control, System.currentTimeMillis());
            handler.postDelayed(this, ROTATE_DELAY);
        } catch (Exception e) {
            DebugLog.logException(e, getClass().getSimpleName() + ".run(): Failed.");
        }
    }
}
