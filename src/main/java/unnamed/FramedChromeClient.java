/*
 * Chrome callbacks for the framed web view screen. Page progress drives the loading indicator, and
 * full-screen content from a page replaces the web view inside the main layout until the page
 * leaves full screen. The shown custom view and its callback are stored on the activity, so
 * showing and hiding pair through that shared state.
 */
package unnamed;

import android.view.View;
import android.view.ViewGroup;
import android.webkit.GeolocationPermissions;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.RelativeLayout;

import com.valsaro.pr.mytmobile.base.util.debug.DebugLog;
import com.valsaro.pr.mytmobile.ui.FramedWebViewActivity;
import com.valsaro.selfhelp.R;

/**
 * Chrome client of FramedWebViewActivity: hides the progress when a page is fully loaded, shows a page's
 * full-screen (custom) view in place of the web view, and grants the pages geolocation.
 */
public class FramedChromeClient extends WebChromeClient {

    private final FramedWebViewActivity activity;

    public FramedChromeClient(FramedWebViewActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onProgressChanged(WebView view, int newProgress) {
        // Progress is reported up to 100; only the final report hides the indicator, and nothing
        // here shows it.
        if (newProgress >= 100) {
            FramedWebViewActivity.hideProgressFor(activity);
        }
    }

    @Override
    public void onShowCustomView(View view, CustomViewCallback callback) {
        try {
            // Only one custom view at a time: a second request is declined at once by telling the
            // page its view is already hidden.
            if (FramedWebViewActivity.getCustomView(activity) != null) {
                callback.onCustomViewHidden();
                return;
            }
            RelativeLayout mainLy = (RelativeLayout) activity.findViewById(R.id.main_layout);
            mainLy.addView(view, new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
            FramedWebViewActivity.setCustomView(activity, view);
            FramedWebViewActivity.setCustomViewCallback(activity, callback);
            FramedWebViewActivity.getWebView(activity).setVisibility(View.GONE);
        } catch (Exception e) {
            DebugLog.log(e);
        }
    }

    @Override
    public void onHideCustomView() {
        try {
            View customView = FramedWebViewActivity.getCustomView(activity);
            if (customView == null) {
                return;
            }
            RelativeLayout mainLy = (RelativeLayout) activity.findViewById(R.id.main_layout);
            mainLy.removeView(customView);
            FramedWebViewActivity.setCustomView(activity, null);
            // The callback is told only after the view is removed and the field cleared; a later
            // hide finds no custom view and returns early, so the callback is not told twice.
            FramedWebViewActivity.getCustomViewCallback(activity).onCustomViewHidden();
            FramedWebViewActivity.getWebView(activity).setVisibility(View.VISIBLE);
        } catch (Exception e) {
            DebugLog.log(e);
        }
    }

    @Override
    public void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissions.Callback callback) {
        // Every origin is granted location access; the false means the grant is not retained for
        // later requests.
        callback.invoke(origin, true, false);
    }
}
