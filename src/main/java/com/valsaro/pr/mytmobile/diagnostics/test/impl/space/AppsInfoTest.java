/*
 * Collects each installed application's package name, label, install source, system flag and
 * storage sizes, then rates the device by how many non-system apps it has. loadAppsSizeInfo builds
 * one AppInfo per app. For each app it calls the hidden getPackageSizeInfo through reflection,
 * passing a PackageSizeObserver that is given that AppInfo and a CountDownLatch sized to the app
 * count. The test then blocks for up to two minutes on the latch. runTest compares the non-system
 * count to the maxInstalledApps parameter, giving SUCCESS at or under the limit and WARNING above
 * it. AppsSizeInfo is the serializable result and offers filtered counts, lists, sorting and
 * summed sizes.
 */
package com.valsaro.pr.mytmobile.diagnostics.test.impl.space;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.IPackageStatsObserver;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;
import com.valsaro.pr.mytmobile.base.util.debug.DebugLog;
import com.valsaro.pr.mytmobile.diagnostics.test.core.TestInfo;
import com.valsaro.pr.mytmobile.diagnostics.test.core.TestParameters;
import com.valsaro.pr.mytmobile.diagnostics.test.core.TestResult;
import com.valsaro.pr.mytmobile.diagnostics.test.core.TestResultActivityInfo;
import com.valsaro.pr.mytmobile.diagnostics.test.core.TestStatus;
import com.valsaro.pr.mytmobile.diagnostics.test.exception.InvalidTestParametersException;
import com.valsaro.pr.mytmobile.diagnostics.test.exception.TestExecutionException;
import com.valsaro.pr.mytmobile.diagnostics.test.ui.testresult.AppsInfoResultActivity;
import com.valsaro.selfhelp.R;

import java.io.Serializable;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import unnamed.AppLabelReader;
import unnamed.AppSizeComparator;
import unnamed.BaseTest;
import unnamed.PackageSizeObserver;
import unnamed.SizeFormatter;

public class AppsInfoTest extends BaseTest {
	/**
	 * Obtained once in the constructor and used both to list apps and as the receiver of the
	 * reflective size call.
	 */
	private final PackageManager packageManager;

	public AppsInfoTest(final Context context) {
		super(context);
		this.packageManager = context.getPackageManager();
	}

	@Override
	public Class<? extends Serializable> getParametersClass() {
		return AppsTestParameters.class;
	}

	@Override
	public TestInfo getTestInfo() {
		return new TestInfo(new TestResultActivityInfo(AppsInfoResultActivity.class, false), R.string.apps_info_test_label,
		        R.string.apps_info_test_description);
	}

	@Override
	protected void validateParameters(final TestParameters parameters) throws InvalidTestParametersException {
		final AppsTestParameters appsProcessesParameters = parameters.getParameters(AppsTestParameters.class);
		// The limit must be positive, so zero or a negative value is rejected with
		// InvalidTestParametersException.
		if (appsProcessesParameters.maxInstalledApps <= 0) {
			throw new InvalidTestParametersException("wrong number of running apps");
		}
	}

	@Override
	protected TestResult runTest() throws TestExecutionException {
		final AppsSizeInfo appsSizeInfo = loadAppsSizeInfo();
		// Only non-system apps are counted. For example, with maxInstalledApps 50, 50 user apps
		// give SUCCESS and 51 give WARNING.
		final TestStatus status = appsSizeInfo.getCount(false) <= getParameters(AppsTestParameters.class).maxInstalledApps ? TestStatus.SUCCESS
		        : TestStatus.WARNING;
		return new TestResult(status,
		        getContext().getString(R.string.apps_size_summary, appsSizeInfo.getCount(false),
		                appsSizeInfo.getFormattedTotalSize(getContext(), false)), getName(), appsSizeInfo, getTestInfo());
	}

	private AppsSizeInfo loadAppsSizeInfo() throws TestExecutionException {
		final List<ApplicationInfo> installedAppsList = packageManager.getInstalledApplications(0);
		final int size = installedAppsList.size();
		// The latch starts with one count per installed app. With no apps it starts at zero, await
		// returns at once and the result holds an empty list.
		final CountDownLatch countDownLatch = new CountDownLatch(size);
		final List<AppInfo> appsInfoList = new ArrayList<>(size);
		for (final ApplicationInfo installedAppInfo : installedAppsList) {
			final AppInfo appInfo = new AppInfo();
			// The AppInfo is listed before its size request is made, and its long size fields
			// start at 0.
			appsInfoList.add(appInfo);

			appInfo.packageName = installedAppInfo.packageName;

			final String installer = packageManager.getInstallerPackageName(installedAppInfo.packageName);
			// A null or empty installer name gives 0, and any other installer gives 1.
			appInfo.installationSource = TextUtils.isEmpty(installer) ? 0 : 1;

			appInfo.label = AppLabelReader.getAppLabel(getContext(), installedAppInfo.packageName);
			// An app counts as system only if it has FLAG_SYSTEM and lacks
			// FLAG_UPDATED_SYSTEM_APP. A preinstalled app that has been updated is therefore
			// treated as non-system and counts against the limit.
			appInfo.system = (installedAppInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0
			        && (installedAppInfo.flags & ApplicationInfo.FLAG_UPDATED_SYSTEM_APP) == 0;
			requestPackageSize(appInfo, countDownLatch);
		}
		try {
			// 2 * 60 * 1000 is 120000 ms. If the latch has not reached zero by then, the test
			// throws instead of returning partial sizes.
			if (!countDownLatch.await(2 * 60 * 1000, TimeUnit.MILLISECONDS)) {
				throw new TestExecutionException("test execution timed out");
			}
		} catch (final InterruptedException e) {
			// An interrupted wait is logged and rethrown as TestExecutionException.
			DebugLog.logException(e);
			throw new TestExecutionException(e);
		}

		return new AppsSizeInfo(appsInfoList);
	}

	// getPackageSizeInfo is a hidden API, so it is called through reflection
	private void requestPackageSize(final AppInfo appInfo, final CountDownLatch countDownLatch) throws TestExecutionException {
		// The Method is looked up again for each app. Any exception from the lookup or the invoke
		// is logged and rethrown, which leaves the loop in loadAppsSizeInfo at that app.
		try {
			final Method getPackageSizeInfoMethod = PackageManager.class.getMethod("getPackageSizeInfo", String.class,
			        IPackageStatsObserver.class);
			final PackageSizeObserver packageSizeObserver = new PackageSizeObserver(this, appInfo, countDownLatch);
			getPackageSizeInfoMethod.invoke(packageManager, appInfo.packageName, packageSizeObserver);
		} catch (final Exception e) {
			DebugLog.logError(getClass().getSimpleName(), "error during invoke getPackageSizeInfo", e);
			throw new TestExecutionException(e);
		}
	}

	/**
	 * One app's record. Gson writes packageName under the key "package", and the three size fields
	 * are public so they can be assigned directly.
	 */
	public static class AppInfo implements Serializable {

		private static final long serialVersionUID = 3866123298486586562L;

		@SerializedName("package")
		String packageName;

		public long apkSize;

		public long filesSize;

		public long cacheSize;

		int installationSource;
		boolean system;

		public String label;

		public String getPackageName() {
			return packageName;
		}

		public String getLabel() {
			return label;
		}

		/**
		 * Escapes the label with TextUtils.htmlEncode for display in HTML text.
		 */
		public String getLabelHtml() {
			return TextUtils.htmlEncode(label);
		}

		public long getApkSize() {
			return apkSize;
		}

		public long getFilesSize() {
			return filesSize;
		}

		public long getCacheSize() {
			return cacheSize;
		}

		/**
		 * Sums the three sizes; for example, apk 10, files 5 and cache 2 give 17.
		 */
		public long getTotalSize() {
			return apkSize + filesSize + cacheSize;
		}

		public String getFormattedApkSize(final Context context) {
			return SizeFormatter.formatSize(context, apkSize);
		}

		public String getFormattedFilesSize(final Context context) {
			return SizeFormatter.formatSize(context, filesSize);
		}

		public String getFormattedCacheSize(final Context context) {
			return SizeFormatter.formatSize(context, cacheSize);
		}

		public String getFormattedTotalSize(final Context context) {
			return SizeFormatter.formatSize(context, getTotalSize());
		}

		public int getInstallationSource() {
			return installationSource;
		}

		public boolean isSystem() {
			return system;
		}
	}

	/**
	 * Every view takes showSystem: true includes all apps, and false skips those whose system flag
	 * is set.
	 */
	public static class AppsSizeInfo implements Serializable {

		private static final long serialVersionUID = 4221235851403265266L;

		private final List<AppInfo> apps;

		public AppsSizeInfo(final List<AppInfo> apps) {
			this.apps = apps;
		}

		public int getCount(final boolean showSystem) {
			int count;
			if (showSystem) {
				count = apps.size();
			} else {
				count = 0;
				for (final AppInfo app : apps) {
					if (app.isSystem()) {
						continue;
					}

					count++;
				}
			}

			return count;
		}

		public List<AppInfo> getApps(final boolean showSystem) {
			List<AppInfo> result;
			if (showSystem) {
				// With showSystem true this returns the stored list itself, while false builds a
				// new filtered list, so changes made through the true case reach the stored apps.
				result = apps;
			} else {
				result = new ArrayList<>();
				for (final AppInfo app : apps) {
					if (app.isSystem()) {
						continue;
					}

					result.add(app);
				}
			}

			return result;
		}

		public List<AppInfo> getSortedApps(final boolean showSystem) {
			List<AppInfo> result;
			if (showSystem) {
				// Copies before sorting so that the stored order stays as it was loaded.
				result = new ArrayList<>(apps);
			} else {
				result = new ArrayList<>();
				for (final AppInfo app : apps) {
					if (app.isSystem()) {
						continue;
					}

					result.add(app);
				}
			}

			// The order is decided by AppSizeComparator, which is handed this AppsSizeInfo.
			Collections.sort(result, new AppSizeComparator(this));
			return result;
		}

		public String getFormattedCacheSize(final Context context, final boolean showSystem) {
			long size = 0;
			for (final AppInfo app : apps) {
				// A system app is skipped only when showSystem is false, using the same rule as
				// the count and list views.
				if (app.isSystem() && !showSystem) {
					continue;
				}

				size += app.cacheSize;
			}

			return SizeFormatter.formatSize(context, size);
		}

		public String getFormattedTotalSize(final Context context, final boolean showSystem) {
			long size = 0;
			for (final AppInfo app : apps) {
				if (app.isSystem() && !showSystem) {
					continue;
				}

				// Adds the apk, files and cache sizes of each included app before formatting the
				// grand total once.
				size += app.getTotalSize();
			}

			return SizeFormatter.formatSize(context, size);
		}

	}
}
