package unnamed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.valsaro.selfhelp.R;

/**
 * A section header of the Device Support list: a title only, drawn as a header row and not clickable.
 */
public class HeaderItem extends Wildcard {

    public HeaderItem(String title) {
        super(null, title, null, Wildcard.TYPE_LISTENER, null);
    }

    @Override
    public View createView(Context context, int layout) {
        TextView view = (TextView) LayoutInflater.from(context).inflate(R.layout.device_support_header, null, false);
        view.setText(getText());
        return view;
    }
}
