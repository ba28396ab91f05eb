package unnamed;

import android.app.Activity;
import android.view.MotionEvent;
import android.view.View;

/**
 * Touch listener of the framed web view: gives the web view the focus when it is touched, so that
 * page input fields take keyboard input inside a tab; the touch itself is passed on.
 */
public class FramedTouchListener implements View.OnTouchListener {

    public FramedTouchListener(Activity activity) {
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        int action = event.getAction();
        if ((action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_UP) && !v.hasFocus()) {
            v.requestFocus();
        }
        return false;
    }
}
