package unnamed;

import android.view.View;
import android.widget.GridView;

import com.valsaro.pr.mytmobile.diagnostics.test.ui.DiagnosticsTimeActivity;
import com.valsaro.selfhelp.R;

/**
 * "Next" of the monthly schedule: saves the checked day of the month (0 = the 1st) and goes on to the time step.
 */
public class DayOfMonthNextListener implements View.OnClickListener {
    private final DiagnosticsTimeActivity activity;

    public DayOfMonthNextListener(DiagnosticsTimeActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        GridView grid = (GridView) activity.findViewById(R.id.dayOfMonthSelector);
        int day = ((DayAdapter) grid.getAdapter()).getSelectedPosition();
        DiagnosticsTimeActivity.getScheduler(activity).setDay(day);
        DiagnosticsTimeActivity.setSecondStep(activity, true);
        DiagnosticsTimeActivity.showTimePickerFor(activity);
    }
}
