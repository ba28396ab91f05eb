/*
 * Runs a pass/fail check of free storage. runTest reads internal space from the data directory,
 * then picks where to look for external space: on API 11 and later with emulated primary storage
 * it probes candidate SD-card paths, otherwise it reads the primary external storage when mounted.
 * Either reading is compared with the thresholds in SpaceTest$Parameters, which validateParameters
 * checks before a run. Both readings go into a SpaceTest$Result, and a localized percentage
 * summary becomes the result message.
 */
package com.valsaro.pr.mytmobile.diagnostics.test.impl.space;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.text.TextUtils;

import com.valsaro.pr.mytmobile.base.util.debug.DebugLog;
import com.valsaro.pr.mytmobile.diagnostics.test.core.TestInfo;
import com.valsaro.pr.mytmobile.diagnostics.test.core.TestParameters;
import com.valsaro.pr.mytmobile.diagnostics.test.core.TestResult;
import com.valsaro.pr.mytmobile.diagnostics.test.core.TestResultActivityInfo;
import com.valsaro.pr.mytmobile.diagnostics.test.core.TestStatus;
import com.valsaro.pr.mytmobile.diagnostics.test.exception.InvalidTestParametersException;
import com.valsaro.pr.mytmobile.diagnostics.test.ui.testresult.SpaceTestResultActivity;
import com.valsaro.selfhelp.R;

import java.io.File;
import java.io.IOException;
import java.io.Serializable;

import unnamed.DiagnosticTest;
import unnamed.SpaceValidator;

/**
 * Compares the free space of the internal storage and of an SD card with the minimums
 * given in the test parameters. The paths searched for an SD card come from the
 * parameters; if none are given, a default list is used.
 */
public class SpaceTest extends DiagnosticTest {
    
    public SpaceTest(final Context context) {
        super(context);
    }
    
    /**
     * Candidates tried in order when the parameters give no paths; the first one that exists and
     * reports a non-zero size wins, so earlier entries take priority.
     */
    @SuppressLint("SdCardPath")
    private static final String[] defaultSdCardPaths = {
            "/mnt/extSdCard",
            "/mnt/sdcard",
            "/mnt/sdcard/sd",
            "/mnt/sdcard/sdc",
            "/mnt/sdcard/sdc1",
            "/mnt/sdcard/sdcard",
            "/mnt/sdcard/sdcard1",
            "/mnt/sdcard-ext",
            "/mnt/sdcard1-ext",
            "/mnt/external_sd",
            "/mnt/extsd",
            "/mnt/external1",
            "/Removable/MicroSD",
            "/mnt/Removable/MicroSD",
            "/mnt/sdcard-ext",
            "/mnt/extsd",
            "/sdcard/sd",
            "/mnt/ext_card",
            "/storage/external_SD",
            "/storage/removable/sdcard1"
       };
    
    @Override
    protected void validateParameters(final TestParameters parameters) throws InvalidTestParametersException {
    	// The internal minimum is a percentage and is vetted by SpaceValidator; the external
    	// minimum is only required to be positive, so zero is rejected too.
    	if(!SpaceValidator.isValidFreeSpace(parameters.getParameters(SpaceTest$Parameters.class).minInternalFreeSpace))
    		throw new InvalidTestParametersException("invalid value for minimum internal free space");
        
        if (parameters.getParameters(SpaceTest$Parameters.class).minExternalFreeSpace <= 0)
            throw new InvalidTestParametersException("invalid value for minimum free space");
    }
    
    @Override
    protected TestResult runTest() {
        final SpaceInfo internal = getInternalSpaceInfo();
        final SpaceInfo external;
        // Emulated primary storage is not a separate card, so a real SD card is searched for among
        // the candidate paths; before API 11 the check cannot be made and primary external storage
        // is used.
        if (Build.VERSION.SDK_INT >= 11 && Environment.isExternalStorageEmulated()) {
            DebugLog.debug("external storage is emulated");
            external = findSdCardSpaceInfo();
        }
        else {
            DebugLog.debug("external storage is not emulated or OS API version is previous to the 11th API");
            external = getExternalSpaceInfo();
        }
        
        // The internal minimum is compared with a percentage, while the external minimum is
        // compared with SpaceInfo's free-space value, not a percentage.
        boolean internalFailed = internal.getFreeSpacePercents() < getParameters(SpaceTest$Parameters.class).minInternalFreeSpace;
        // a missing SD card does not fail the test
        boolean externalFailed = external != null && external.getFreeSpace() < getParameters(SpaceTest$Parameters.class).minExternalFreeSpace;
        
        // Either check failing makes the whole test a FAILURE.
        TestStatus status = internalFailed | externalFailed ? TestStatus.FAILURE : TestStatus.SUCCESS;
        String summary = buildSpaceSummary(internal, external);
        
        TestResult testResult = new TestResult(status, summary, getTestName(),
        		new SpaceTest$Result(internal, external), getTestInfo());
        return testResult;
    }
    
    private String buildSpaceSummary(final SpaceInfo internal, final SpaceInfo external) {
        StringBuilder result = new StringBuilder();
        Context context = getContext();
        // The internal part is always present; the external part is appended after ", " only when
        // a reading exists.
        result.append(context.getString(R.string.free_space_format, context.getString(R.string.internal_space_label), internal.getFreeSpacePercents()));
        if (external != null) {
            result.append(", ");
            result.append(context.getString(R.string.free_space_format, context.getString(R.string.external_space_label), external.getFreeSpacePercents()));
        }
        return result.toString();
    }

    /**
     * Tells whether a candidate path is really the emulated primary storage by resolving it with
     * getCanonicalPath, which follows symbolic links, and comparing it with the EXTERNAL_STORAGE
     * environment variable. Returns false before API 11, when storage is not emulated, when the
     * variable is unset or when the path cannot be resolved.
     */
    private boolean isPrimaryExternalStorage(final String path) {
        if (Build.VERSION.SDK_INT >= 11) {
            if (Environment.isExternalStorageEmulated()) {
                String pssPath = System.getenv("EXTERNAL_STORAGE");
                try {
                    String canonical = new File(path).getCanonicalPath();
                    return canonical.equals(pssPath);
                } catch (IOException e){
                    DebugLog.logExceptionWithStackTrace(e);
                }
            }
        }
        return false;
    }
    
    /**
     * Multiplies block size by block counts as long, because the int product overflows: 4096-byte
     * blocks times 1,000,000 blocks is 4,096,000,000, above the int maximum of 2,147,483,647.
     */
    private SpaceInfo getSpaceInfo(final String fileSystemPath) {
        StatFs statFs = new StatFs(fileSystemPath);
        long fullSpace = (long) statFs.getBlockSize() * statFs.getBlockCount();
        long freeSpace = (long) statFs.getBlockSize() * statFs.getAvailableBlocks();
        
        // A zero total size means nothing usable is mounted there, so null is returned and callers
        // treat it as absent storage.
        return fullSpace == 0 ? null : new SpaceInfo(freeSpace, fullSpace);
    }
    
    private SpaceInfo getInternalSpaceInfo() {
        return getSpaceInfo(Environment.getDataDirectory().getPath());
    }
    
    private SpaceInfo getExternalSpaceInfo() {
        String state = Environment.getExternalStorageState();
        
        // Read-only mounts still count, since free space can be measured without writing.
        boolean exists = state.equals(Environment.MEDIA_MOUNTED) || state.equals(Environment.MEDIA_MOUNTED_READ_ONLY);
        
        return exists ? getSpaceInfo(Environment.getExternalStorageDirectory().getPath()) : null;
    }
    
    /**
     * Returns the SpaceInfo of the first candidate path that is not the primary external storage,
     * not empty, exists and reports a non-zero size, or null if none qualifies.
     */
    private SpaceInfo findSdCardSpaceInfo() {
        SpaceInfo result = null;
        String[] paths = getSdCardPaths();
        
        String externalStorageDir = Environment.getExternalStorageDirectory().getPath();
        DebugLog.debug("external storage from Eviroment: " + externalStorageDir);
        
        for (String path : paths) {
            DebugLog.debug(path);
            
            // Skipping the primary storage, both by exact path and by canonical path, keeps
            // emulated internal space from being reported as an SD card.
            if (path.equals(externalStorageDir) || TextUtils.isEmpty(path) ||
                    isPrimaryExternalStorage(path)) 
                continue;
                
            try {
                if (new File(path).exists()) {
                    result = getSpaceInfo(path);
                }
            }
            catch (IllegalArgumentException e) {
                result = null;
            }
            
            if (result != null) {
                DebugLog.debug("found sd card by path: " + path);
                break;
            }
        }
        
        if (result == null) {
            DebugLog.debug("SD card not found");
        }
        return result;
    }
    
    /**
     * A null or empty array in the parameters falls back to the default list, so the search always
     * has candidates.
     */
    private String[] getSdCardPaths() {
        String[] results = getParameters(SpaceTest$Parameters.class).sdCardPaths;
        if (results == null || results.length == 0) {
            DebugLog.debug("used default sd card paths array");
            results = defaultSdCardPaths;
        }
        return results;
    }

    @Override
    public Class<? extends Serializable> getParametersClass() {
        return SpaceTest$Parameters.class;
    }

    @Override
    public TestInfo getTestInfo() {
    	return new TestInfo(
    			new TestResultActivityInfo(SpaceTestResultActivity.class, true), 
    			R.string.space_test_label, R.string.space_test_description);
    }
}
