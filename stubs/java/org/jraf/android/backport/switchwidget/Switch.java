// Stands in for the org.jraf.android.backport.switchwidget library (a backport of Android's Switch
// widget), which is not served: the platform's own Switch does the work, with the members the code calls.
package org.jraf.android.backport.switchwidget;

import android.content.Context;
import android.util.AttributeSet;

/** An on/off switch (the platform's Switch). */
public class Switch extends android.widget.Switch {

    public Switch(Context context) {
        super(context);
    }

    public Switch(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public Switch(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
