// Stands in for the org.jraf.android.backport.switchwidget library (a backport of Android's
// SwitchPreference), which is not served: the platform's own SwitchPreference does the work.
package org.jraf.android.backport.switchwidget;

import android.content.Context;
import android.util.AttributeSet;

/** A preference shown as an on/off switch (the platform's SwitchPreference). */
public class SwitchPreference extends android.preference.SwitchPreference {

    public SwitchPreference(Context context) {
        super(context);
    }

    public SwitchPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SwitchPreference(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
