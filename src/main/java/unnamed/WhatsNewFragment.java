/*
 * Supplies the page's view by inflating the whats_new_access layout. The false argument leaves
 * attaching the view to the container to the fragment framework.
 */
package unnamed;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.valsaro.selfhelp.R;

/**
 * What's New page of the stand-alone tabbed app.
 */
public class WhatsNewFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.whats_new_access, container, false);
    }
}
