/*
 * Result dialog for the APN settings test, showing the result's brief description and offering fix
 * actions. The edit-APN fix is always offered. The preferred-APN fix is added only when the result
 * reports a preferred APN and the system's APN editor activities can be launched from outside
 * their own package.
 */
package com.valsaro.pr.mytmobile.diagnostics.test.ui.testresult;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.widget.TextView;

import com.valsaro.pr.mytmobile.diagnostics.test.core.TestResult;
import com.valsaro.pr.mytmobile.diagnostics.test.impl.setting.ApnSettingsTest$Result;
import com.valsaro.selfhelp.R;

import java.util.List;

import unnamed.EditApnFix;
import unnamed.FixAction;
import unnamed.PreferredApnFix;

public class ApnSettingsResultActivity extends TestResultDialogActivity {

    private final FixAction editApnAction = new EditApnFix(this);
    private final FixAction preferredApnAction = new PreferredApnFix(this);

    @Override
    protected FixAction[] getActions(TestResult result) {
        // The result data decides between one action and two. For example, if a preferred APN
        // exists but one of two matching editor activities is not exported, only editApnAction is
        // returned.
        ApnSettingsTest$Result data = result.getData(ApnSettingsTest$Result.class);
        return data.hasPreferred() && areApnEditorsExported()
                ? new FixAction[] {editApnAction, preferredApnAction}
                : new FixAction[] {editApnAction};
    }

    @Override
    protected void bindResult(TestResult result) {
        ((TextView)findViewById(R.id.resultDescription)).setText(result.getBriefResultDescription());
    }

    @Override
    protected int getLayoutId() {
        return R.layout.dd_fix_apn_settings;
    }

    // True only if at least one APN editor exists and every one of them is exported.
    private boolean areApnEditorsExported() {
        PackageManager packageManager = getPackageManager();
        // Asks which activities handle editing the carriers content URI. Flags of 0 apply no extra
        // filtering to the match.
        List<ResolveInfo> list = packageManager.queryIntentActivities(
                new Intent(Intent.ACTION_EDIT, Uri.parse("content://telephony/carriers/0")), 0);

        if (!list.isEmpty()) {
            for (ResolveInfo info : list) {
                if (!info.activityInfo.exported) {
                    return false;
                }
            }
            return true;
        }

        return false;
    }
}
