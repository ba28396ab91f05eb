package unnamed;

import android.view.View;
import android.widget.RadioGroup;

import com.valsaro.pr.mytmobile.diagnostics.test.ui.DiagnosticsFrequencyActivity;

/**
 * Frequency dialog: a tap on a period's button, or on the dialog, saves the period whose button is
 * checked and closes the dialog.
 */
public class FrequencyDialogClickListener implements View.OnClickListener {
    private final DiagnosticsFrequencyActivity activity;

    private final RadioGroup frequencyGroup;

    public FrequencyDialogClickListener(DiagnosticsFrequencyActivity activity, RadioGroup frequencyGroup) {
        this.activity = activity;
        this.frequencyGroup = frequencyGroup;
        for (int i = 0; i < frequencyGroup.getChildCount(); i++) {
            frequencyGroup.getChildAt(i).setOnClickListener(this);
        }
    }

    @Override
    public void onClick(View view) {
        DiagnosticsFrequencyActivity.savePeriodFor(activity, frequencyGroup.getCheckedRadioButtonId());
    }
}
