package unnamed;

import android.content.Intent;
import android.provider.Settings;
import android.view.View;

import com.valsaro.pr.mytmobile.diagnostics.test.ui.testresult.AbstractTestResultActivity;
import com.valsaro.selfhelp.R;

/** The wallpaper result's option for devices whose wallpaper is set in the display settings (the only one on HTC devices): opens them. */
public class HtcWallpaperAction extends FixAction {
    public HtcWallpaperAction(AbstractTestResultActivity activity) {
        super(activity, R.string.open_display_settings);
    }

    @Override
    public void onClick(View view) {
        openFix(new Intent(Settings.ACTION_DISPLAY_SETTINGS));
    }
}
