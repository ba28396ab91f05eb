package unnamed;

import com.valsaro.selfhelp.R;

/** The attribute arrays of the tabbed app's custom views, each in the index order its view reads. */
public final class Styleables {
    /** 0 text, 1 text size (sp), 2 text color. */
    public static final int[] LabelView = { R.attr.labelText, R.attr.labelTextSize, R.attr.labelTextColor };

    /** 0 label, 1 list icon, 2 expandable. */
    public static final int[] AlertButton = { R.attr.alertLabel, R.attr.alertListIcon, R.attr.alertExpandable };

    /** 0 label, 1 icon, 2 expandable. */
    public static final int[] FunctionButton = { R.attr.functionLabel, R.attr.functionIcon, R.attr.functionExpandable };

    private Styleables() {
    }
}
