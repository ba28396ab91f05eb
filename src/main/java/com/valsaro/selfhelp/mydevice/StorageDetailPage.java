/*
 * Lists the top-level folders of external storage with their total sizes, largest first. onCreate
 * starts one daemon thread that fills a StorageInfoData by walking the directory tree recursively.
 * While the thread walks, it writes partial per-folder totals into a shared map about once a
 * second and posts MSG_REFRESH to a Handler. The Handler rebuilds the table on the UI thread. The
 * volatile flag runningBackground lets onDestroy stop the walk, and it also tells formatView
 * whether to show the loading or the finished state. A load less than five minutes old is reused
 * rather than rescanned.
 */
package com.valsaro.selfhelp.mydevice;

import android.app.Activity;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.TableLayout;

import com.valsaro.selfhelp.R;
import com.valsaro.selfhelp.utils.Utils;
import com.valsaro.selfhelp.utils.ViewUtils;
import com.valsaro.selfhelp.view.control.LoadingView;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

public class StorageDetailPage extends Activity {
  private TableLayout table;
  private LoadingView mLoadingView;
  private static final int MSG_REFRESH = 1;
  /**
   * Set while a scan thread is meant to run. It is volatile because the scan thread polls it and
   * the UI thread clears it to stop the scan.
   */
  private volatile boolean runningBackground = false;
  /**
   * A finished scan younger than this five-minute period is reused instead of walking the storage
   * again.
   */
  private static final long STORAGE_DETAIL_UPDATE_PERIOD = TimeUnit.MINUTES.toMillis(5);

  /**
   * Created on the UI thread, so refresh messages sent from the scan thread run formatView on the
   * UI thread. Exceptions from formatView are swallowed, which leaves the previous table on
   * screen.
   */
  private final Handler bgHandler = new Handler() {
      @Override
        public void handleMessage(Message msg) {
          if (msg.what == MSG_REFRESH) {
            try {
              formatView();
            } catch(Exception e) {
              // ignore
            }
          }
        }
    };


  /** Called when the activity is first created. */
  @Override
    public void onCreate(Bundle icicle) {
      super.onCreate(icicle);
      requestWindowFeature(Window.FEATURE_NO_TITLE);
      setContentView(R.layout.storage_detail_page);
      table = (TableLayout) findViewById(R.id.acct_storagedetail_table);
      mLoadingView = (LoadingView) findViewById(R.id.loading_view);
      // The table is first drawn only when the scan thread posts a refresh, either a partial one
      // or the final one.
      runBackgroundMethod();
    }

  @Override
    public void onDestroy()
    {
      super.onDestroy();
      // Clearing the flag makes load and getDirSize return at their next check, and it also stops
      // the thread from posting its final refresh.
      runningBackground = false;
    }

  protected void runBackgroundMethod() {
    // Only one scan thread runs at a time; a call made while a scan is active does nothing.
    if (!runningBackground) {
      runningBackground = true;
      Thread t = new Thread("StorageDetailPage background") {
          @Override
            public void run() {

              runInBackgroundMethod();

              // The flag is still set after a completed or cached run, and it is cleared before
              // the final refresh so formatView shows the finished state. If onDestroy cleared it
              // first, no message is sent.
              if (runningBackground) {
                runningBackground = false;
                bgHandler.sendMessage(bgHandler.obtainMessage(MSG_REFRESH));
              }
            }
        };
      // A daemon thread does not keep the process's JVM alive on its own account.
      t.setDaemon(true);
      t.start();

    }
  }

  private StorageInfoData siData;

  private void runInBackgroundMethod() {
    try {
      // Cache check: a load whose timestamp is 3 minutes old is under the 5-minute period and is
      // kept as is, while one that is 6 minutes old is replaced by a new load.
      if (!storageInfoEmpty()) {
        long timestamp = siData.timestamp;
        long now = System.currentTimeMillis();
        if ((now - timestamp) < STORAGE_DETAIL_UPDATE_PERIOD) {
          return;
        }
      }

      // The old data is replaced before loading starts, so refreshes during the scan see the new,
      // partly filled object. Any Throwable ends the load early and keeps whatever was gathered so
      // far.
      siData = new StorageInfoData();
      siData.load();
    } catch (Throwable err) {
      // ignore for now
    }
  }

  /**
   * Counts as empty until load finds at least one readable subdirectory under the storage root; a
   * root holding only files stays empty.
   */
  private boolean storageInfoEmpty() {
    return siData == null || siData.baseDirs == null || siData.baseDirs.size() == 0;
  }

  private void formatView() {
    if (storageInfoEmpty()) {
        mLoadingView.setVisibility(View.VISIBLE);
        // With no rows to show, a running scan shows the loading message and a finished scan shows
        // the empty-storage message.
        if (runningBackground) {
            mLoadingView.setLoadingState(R.string.loading);
        } else {
            mLoadingView.setErrorState(getResources().getText(R.string.storagedetail_empty));
        }
        table.setVisibility(View.GONE);
        return;
    } 
    
    // When rows exist, the loading indicator stays during partial refreshes and is hidden once the
    // scan is done.
    if (runningBackground) {
        mLoadingView.setLoadingState(R.string.loading);
    } else {
        mLoadingView.hide();
    }
    
    table.setVisibility(View.VISIBLE);
    // The whole table, header included, is rebuilt on every refresh, so repeated partial refreshes
    // never duplicate rows.
    table.removeAllViews();
    
    String column1 = getString(R.string.storagedetail_folder);
    String column2 = getString(R.string.storagedetail_size);
    ViewUtils.resetTable(table, column1, column2);
    table.addView(ViewUtils.createLinearLayoutSpacer(this));
    table.setColumnShrinkable(0, true);

    ArrayList<Map.Entry<File, Long>> sortedDirs = siData.sortedDirs;
    // sortedDirs is set only at the end of load, so during a scan the live map is sorted under its
    // lock, because the scan thread may be writing to it at the same time.
    if (sortedDirs == null) {
      HashMap<File, Long> dirSizes = siData.dirSizes;
      synchronized (dirSizes) {
        sortedDirs = sortFoldersBySize(dirSizes);
      }
    }

    for (Map.Entry<File, Long> e : sortedDirs) {
      File file = e.getKey();
      Long size = e.getValue();
      String filename = file.getName();
      if (filename != null) {
        // A folder named dcim in any letter case is labelled as camera and one named sdcard as
        // root; the size text comes from Utils.formatSize.
        if (filename.equalsIgnoreCase("dcim") || filename.toLowerCase().endsWith(File.separator + "dcim")) {
          filename += " (Camera)";
        } else if (filename.equalsIgnoreCase("sdcard")) {
            filename += " (Root)";
        }
        ViewUtils.addRow(table, this, filename, Utils.formatSize(size));
      }
    }
  }

  /**
   * Accepts only existing regular files; the length() call inside the try makes a file whose size
   * cannot be read count as invalid.
   */
  static final private boolean validateFile(File file) {
    boolean ret = false;
    if ((file != null) && (file.exists()) && (file.isFile())) {
      try {
        file.length();
        ret = true;
      } catch (Exception err) {
        // ignore
      }
    }
    return ret;
  }

  static final private boolean validateDirectory(File aDirectory) {
    // Unreadable directories are rejected so that listFiles is only called on directories the walk
    // can enter.
    return (aDirectory != null) && (aDirectory.exists()) && (aDirectory.isDirectory()) && (aDirectory.canRead());
  }

  private static ArrayList<Map.Entry<File, Long>> sortFoldersBySize(HashMap<File, Long> dirSizes) {
    // Sorts a new list of the map's entries, leaving the map itself unchanged.
    ArrayList<Map.Entry<File, Long>> sortArrayList = new ArrayList<Map.Entry<File, Long>>(dirSizes.entrySet());
    Collections.sort(sortArrayList, new StorageSizeComparator());
    return sortArrayList;
  }

  /**
   * Scan state for one load. dirSizes maps each top-level folder, and the storage root for its
   * loose files, to a byte total. That map is shared with the UI thread and guarded by its own
   * lock. baseDirs records which subdirectories were found, and sortedDirs is filled once the scan
   * completes.
   */
  class StorageInfoData {
    private final ArrayList<File> baseDirs = new ArrayList<File>();
    private final HashMap<File, Long> dirSizes = new HashMap<File, Long>();
    private ArrayList<Map.Entry<File, Long>> sortedDirs = null;
    private final File baseDir = Environment.getExternalStorageDirectory();
    /**
     * timestamp marks when a load finished, for the cache check; startTime marks the last partial
     * publish, for the once-a-second throttle.
     */
    long timestamp;
    long startTime;

    public StorageInfoData() {
      baseDirs.clear();
    }

    public void load() {
      if (validateDirectory(baseDir)) {
        startTime = System.currentTimeMillis();

        long baseSize = 0;

        File files[] = baseDir.listFiles();
        // Files directly under the root add to a running baseSize stored under the root's own key,
        // while each subdirectory is summed recursively and stored under its own key.
        for (File f : files) {
          if (!runningBackground) {
            return;
          }
          if (validateFile(f)) {
            baseSize += f.length();
            synchronized (dirSizes) {
              dirSizes.put(baseDir, baseSize);
            }
          }

          if (validateDirectory(f)) {
            baseDirs.add(f);
            long size = getDirSize(f, f, 0);
            synchronized (dirSizes) {
              dirSizes.put(f, size);
            }
          }
        }

        synchronized (dirSizes) {
          // Stored once more after the loop, so the root entry exists even when the root holds no
          // loose files, in which case it is 0.
          dirSizes.put(baseDir, baseSize);
        }
        // Setting sortedDirs and timestamp only here means an interrupted scan is never cached or
        // treated as complete.
        sortedDirs = sortFoldersBySize(dirSizes);
        timestamp = System.currentTimeMillis();
      }
    }

    /**
     * Returns the byte total under dir. sizeK is what the walk has already counted for topDir
     * before entering dir, so sizeK plus size is topDir's running total. For example, with 40
     * bytes counted in the parent before this subfolder and 10 bytes read here so far, it
     * publishes 50 for topDir.
     */
    private long getDirSize(File topDir, File dir, long sizeK) {
      long size = 0;
      File filesAndDirs[] = dir.listFiles();
      if (filesAndDirs != null) {
        for (int i = 0; i < filesAndDirs.length; i++) {
          // Publish the partial size about once a second
          if (System.currentTimeMillis() - startTime > 1000) {
            startTime = System.currentTimeMillis();
            synchronized (dirSizes) {
              dirSizes.put(topDir, sizeK + size);
            }
            bgHandler.sendMessage(bgHandler.obtainMessage(MSG_REFRESH));
          }

          // Checked after the publish on each entry, so clearing the flag stops even a deep walk
          // within one entry and returns the partial size.
          if (!runningBackground) {
            return size;
          }

          File f = filesAndDirs[i];
          if (validateFile(f)) {
            size += f.length();
          } else if (validateDirectory(f)) {
            // Recursion passes the running total down, so partial publishes from deeper levels
            // stay cumulative for topDir.
            size += getDirSize(topDir, f, sizeK + size);
          }
        }
      }

      return size;
    }
  }

}
