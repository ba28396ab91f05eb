package unnamed;

import android.view.View;
import android.widget.TimePicker;

import com.valsaro.pr.mytmobile.diagnostics.test.ui.DiagnosticsTimeActivity;

/**
 * "Done" of the schedule's time step: saves the picked time of day and closes the screen.
 */
public class DoneClickListener implements View.OnClickListener {
    private final DiagnosticsTimeActivity activity;

    public DoneClickListener(DiagnosticsTimeActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        TimePicker timePicker = DiagnosticsTimeActivity.getTimePicker(activity);
        // Ends an edit still in progress so the typed value counts.
        timePicker.clearFocus();
        DiagnosticsTimeActivity.getScheduler(activity).setTime(
                new TimeOfDay(timePicker.getCurrentHour(), timePicker.getCurrentMinute()));
        activity.finish();
    }
}
