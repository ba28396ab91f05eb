package unnamed;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.valsaro.pr.mytmobile.diagnostics.test.impl.memory.CpuUsage;
import com.valsaro.pr.mytmobile.diagnostics.test.impl.memory.CpuUsage$AppCpuUsage;
import com.valsaro.selfhelp.R;

import java.util.HashSet;
import java.util.Set;

/**
 * Rows of the CPU result: a header with the total CPU use, then the apps with their CPU share,
 * each with a stop button that reports the app's package name.
 */
public class CpuUsageAdapter extends StoppableUsageAdapter<CpuUsage$AppCpuUsage> {
    private final CpuUsage cpuUsage;

    private final ProcessActionListener<String> listener;

    private final Set<String> stoppedPackages = new HashSet<String>();

    public CpuUsageAdapter(Context context, CpuUsage cpuUsage, ProcessActionListener<String> listener) {
        super(context, cpuUsage.getApps());
        this.cpuUsage = cpuUsage;
        this.listener = listener;
    }

    /**
     * Shows the app with this package name as stopped: its stop button is disabled.
     */
    public void markStopped(String packageName) {
        stoppedPackages.add(packageName);
        notifyDataSetChanged();
    }

    @Override
    protected View createItemView(int position, ItemViewType type, View view, ViewGroup parent) {
        if (view == null) {
            view = createViewForType(type);
        }
        if (type == ItemViewType.HEADER) {
            ((TextView) view.findViewById(R.id.usageSummary)).setText(
                    context.getString(R.string.cpu_usage_summary, cpuUsage.getTotal()));
        } else {
            CpuUsage$AppCpuUsage app = getItem(position);
            bindRow(view, position, app.getLabel() != null ? app.getLabel() : app.getPackageName(),
                    context.getString(R.string.cpu_usage_value, app.getCpu()), stoppedPackages.contains(app.getPackageName()));
        }
        return view;
    }

    @Override
    public void onClick(View view) {
        listener.onStopClicked(getItem((Integer) view.getTag()).getPackageName(), view.getId());
    }
}
