package unnamed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.valsaro.pr.mytmobile.diagnostics.test.ui.adapter.AbstractResourceUsageAdapter;
import com.valsaro.selfhelp.R;

import java.util.List;

/**
 * A resource usage list (CPU, RAM) whose rows each show a label, a usage value and a stop button.
 */
public abstract class StoppableUsageAdapter<ItemType> extends AbstractResourceUsageAdapter<ItemType> {

    protected StoppableUsageAdapter(Context context, List<ItemType> items) {
        super(context, items);
    }

    /**
     * Fills an item row; a stopped item's button is disabled and says so.
     */
    protected void bindRow(View view, int position, CharSequence label, CharSequence usage, boolean stopped) {
        ((TextView) view.findViewById(R.id.appLabel)).setText(label);
        ((TextView) view.findViewById(R.id.usageValue)).setText(usage);
        Button stopButton = (Button) view.findViewById(R.id.stopButton);
        stopButton.setTag(position);
        stopButton.setEnabled(!stopped);
        stopButton.setText(stopped ? R.string.process_stopped : R.string.stop_process);
        stopButton.setOnClickListener(this);
        view.setBackgroundResource(getItemBackground(position));
    }

    @Override
    protected View createViewForType(ItemViewType type) {
        return LayoutInflater.from(context).inflate(type == ItemViewType.HEADER
                ? R.layout.dd_resource_usage_header : R.layout.dd_resource_usage_item, null);
    }
}
