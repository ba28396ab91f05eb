/*
 * Feeds a list view with issue reports, one row per report, showing its localized issue type and
 * its time stamp as date and time. The owner hands in a list through setItems, which redraws the
 * list; getView fills a reused or newly inflated row from getItem.
 */
package unnamed;

import android.content.Context;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.valsaro.pr.mytmobile.data.ReportIssueData;
import com.valsaro.selfhelp.R;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/** Lists the reported network issues: each row shows the issue type and when it happened. */
public class IssueAssistLogAdapter extends BaseAdapter {
    private final Context context;
    /**
     * Row layout inflated when the list offers no view to reuse; it must contain the issue_type
     * and issue_time text views.
     */
    private final int layoutRes;
    private List<ReportIssueData> items = new ArrayList<ReportIssueData>();

    public IssueAssistLogAdapter(Context context, int layoutRes) {
        this.context = context;
        this.layoutRes = layoutRes;
    }

    public void setItems(List<ReportIssueData> items) {
        // The list is kept as given, so later changes to it show only after another setItems or
        // notifyDataSetChanged.
        this.items = items;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public ReportIssueData getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Reusing convertView avoids inflating a row each time one scrolls into view; every field
        // is set again below, so nothing from the previous report stays on the row.
        View view = convertView != null ? convertView : LayoutInflater.from(context).inflate(layoutRes, parent, false);
        ReportIssueData report = getItem(position);
        ((TextView) view.findViewById(R.id.issue_type)).setText(report.getIssueTypeStringLocale());
        // The stored time stamp is read as epoch milliseconds, then shown as the user's date
        // format, a space and the user's time format.
        Date time = new Date(report.getTimeStamp());
        ((TextView) view.findViewById(R.id.issue_time)).setText(DateFormat.getDateFormat(context).format(time) + " "
                + DateFormat.getTimeFormat(context).format(time));
        return view;
    }
}
