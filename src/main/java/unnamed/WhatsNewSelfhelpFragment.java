package unnamed;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.valsaro.selfhelp.R;
import com.valsaro.selfhelp.utils.Utils;

/**
 * What's New page of the selfhelp package: the What's New HTML from the app's assets, as the selfhelp
 * What's New popup shows it.
 */
public class WhatsNewSelfhelpFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.whats_new, container, false);
        WebView whatsNew = (WebView) view.findViewById(R.id.whats_new_message);
        whatsNew.loadUrl("file:///android_asset/" + Utils.getAssetDir(getActivity()) + "/whats_new.html");
        whatsNew.setBackgroundColor(0);
        return view;
    }
}
