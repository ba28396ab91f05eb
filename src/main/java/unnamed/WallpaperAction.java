package unnamed;

import android.content.Intent;
import android.view.View;

import com.valsaro.pr.mytmobile.diagnostics.test.ui.testresult.AbstractTestResultActivity;
import com.valsaro.selfhelp.R;

/** The wallpaper result's option: lets the user pick a still wallpaper from the apps that set one. */
public class WallpaperAction extends FixAction {
    public WallpaperAction(AbstractTestResultActivity activity) {
        super(activity, R.string.choose_still_wallpaper);
    }

    @Override
    public void onClick(View view) {
        openFix(Intent.createChooser(new Intent(Intent.ACTION_SET_WALLPAPER), getActivity().getString(R.string.choose_still_wallpaper)));
    }
}
