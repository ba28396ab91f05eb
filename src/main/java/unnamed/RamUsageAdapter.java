/*
 * Sorts the processes of a RamUsage by RAM, largest first. The header row shows used and total
 * memory, and each process row gets its package labels, formatted RAM and a stop button. Stop taps
 * go to the listener with the row's process, and markStopped records a process so its row is
 * redrawn as stopped.
 */
package unnamed;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.valsaro.pr.mytmobile.diagnostics.test.impl.memory.RamUsage;
import com.valsaro.pr.mytmobile.diagnostics.test.impl.memory.RamUsage.PackageInfo;
import com.valsaro.pr.mytmobile.diagnostics.test.impl.memory.RamUsage.ProcessRamUsage;
import com.valsaro.selfhelp.R;

import java.util.Collections;
import java.util.Comparator;
import java.util.IdentityHashMap;
import java.util.Set;

/**
 * Rows of the memory result: a header with the memory in use, then the running processes by RAM
 * use, largest first, each with a stop button.
 */
public class RamUsageAdapter extends StoppableUsageAdapter<ProcessRamUsage> {
    private final RamUsage ramUsage;

    private final ProcessActionListener<ProcessRamUsage> listener;

    /**
     * Identity-based, so a process counts as stopped only as that exact object, whatever its
     * equals says.
     */
    private final Set<ProcessRamUsage> stoppedProcesses =
            Collections.newSetFromMap(new IdentityHashMap<ProcessRamUsage, Boolean>());

    public RamUsageAdapter(Context context, RamUsage ramUsage, ProcessActionListener<ProcessRamUsage> listener) {
        super(context, ramUsage.getProcesses());
        this.ramUsage = ramUsage;
        this.listener = listener;
        // Sorts the adapter's items in place after super has taken them; Long.compare(rhs, lhs)
        // puts 300 MB before 120 MB.
        Collections.sort(items, new Comparator<ProcessRamUsage>() {
            @Override
            public int compare(ProcessRamUsage lhs, ProcessRamUsage rhs) {
                return Long.compare(rhs.getRam(), lhs.getRam());
            }
        });
    }

    /**
     * Shows the process as stopped: its stop button is disabled.
     */
    public void markStopped(ProcessRamUsage process) {
        stoppedProcesses.add(process);
        notifyDataSetChanged();
    }

    @Override
    protected View createItemView(int position, ItemViewType type, View view, ViewGroup parent) {
        if (view == null) {
            view = createViewForType(type);
        }
        if (type == ItemViewType.HEADER) {
            // Used memory is total minus free: 3000 MB total with 1200 MB free shows 1800 MB used.
            long used = ramUsage.getTotal() - ramUsage.getFree();
            ((TextView) view.findViewById(R.id.usageSummary)).setText(context.getString(R.string.ram_usage_summary,
                    SizeFormatter.formatSize(context, used), SizeFormatter.formatSize(context, ramUsage.getTotal())));
        } else {
            ProcessRamUsage process = getItem(position);
            StringBuilder labels = new StringBuilder();
            // Labels are joined with ", ", so two packages give "Maps, Photos", and a process with
            // no packages gets an empty label.
            for (PackageInfo packageInfo : process.getPackages()) {
                if (labels.length() > 0) {
                    labels.append(", ");
                }
                labels.append(packageInfo.getLabel());
            }
            bindRow(view, position, labels, process.getFormattedRam(context), stoppedProcesses.contains(process));
        }
        return view;
    }

    @Override
    public void onClick(View view) {
        // The tapped view's tag is read as the Integer row position, and its id tells the listener
        // which control was tapped.
        listener.onStopClicked(getItem((Integer) view.getTag()), view.getId());
    }
}
