package unnamed;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckedTextView;

import com.valsaro.pr.mytmobile.diagnostics.test.ui.DiagnosticsTimeActivity;
import com.valsaro.selfhelp.R;

/**
 * The day cells of the schedule's day step: one label per day, position = the zero-based day the
 * scheduler stores. A tap checks that day; the scheduler's current day is checked at first.
 */
public class DayAdapter extends BaseAdapter {
    private final DiagnosticsTimeActivity activity;

    private final String[] days;

    private int selectedPosition;

    public DayAdapter(DiagnosticsTimeActivity activity, String[] days) {
        this.activity = activity;
        this.days = days;
        this.selectedPosition = DiagnosticsTimeActivity.getScheduler(activity).getDay();
    }

    /** The zero-based day now checked. */
    public int getSelectedPosition() {
        return selectedPosition;
    }

    @Override
    public int getCount() {
        return days.length;
    }

    @Override
    public Object getItem(int position) {
        return days[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        CheckedTextView view = (CheckedTextView) convertView;
        if (view == null) {
            view = (CheckedTextView) LayoutInflater.from(activity).inflate(R.layout.dd_day_item, parent, false);
        }
        view.setText(days[position]);
        view.setChecked(position == selectedPosition);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectedPosition = position;
                notifyDataSetChanged();
            }
        });
        return view;
    }
}
