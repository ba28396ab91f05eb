package unnamed;

import android.view.View;
import android.widget.GridView;

import com.valsaro.pr.mytmobile.diagnostics.test.ui.DiagnosticsTimeActivity;
import com.valsaro.selfhelp.R;

/**
 * "Next" of the weekly schedule: saves the checked day of the week (0 = Sunday) and goes on to the time step.
 */
public class DayOfWeekNextListener implements View.OnClickListener {
    private final DiagnosticsTimeActivity activity;

    public DayOfWeekNextListener(DiagnosticsTimeActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        GridView grid = (GridView) activity.findViewById(R.id.dayOfWeekSelector);
        int day = ((DayAdapter) grid.getAdapter()).getSelectedPosition();
        DiagnosticsTimeActivity.getScheduler(activity).setDay(day);
        DiagnosticsTimeActivity.setSecondStep(activity, true);
        DiagnosticsTimeActivity.showTimePickerFor(activity);
    }
}
