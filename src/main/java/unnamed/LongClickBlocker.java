package unnamed;

import android.content.Context;
import android.view.View;

/**
 * Consumes long clicks, so the report's web view starts no text selection or context menu.
 */
public class LongClickBlocker implements View.OnLongClickListener {

    public LongClickBlocker(Context context) {
    }

    @Override
    public boolean onLongClick(View view) {
        return true;
    }
}
