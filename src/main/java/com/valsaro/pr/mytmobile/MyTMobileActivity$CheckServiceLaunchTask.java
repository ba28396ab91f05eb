/*
 * Runs off the UI thread to look through the device's running services for AlertService, and
 * starts it through the host activity's base context when it is not found. doInBackground returns
 * true once the check finishes, or false after logging if anything throws. onPostExecute ignores
 * the result.
 */
package com.valsaro.pr.mytmobile;

import android.app.ActivityManager;
import android.content.Intent;
import android.os.AsyncTask;

import com.valsaro.pr.mytmobile.service.AlertService;

import com.valsaro.pr.mytmobile.base.util.debug.DebugLog;

class MyTMobileActivity$CheckServiceLaunchTask extends AsyncTask<Void, Void, Boolean> { final MyTMobileActivity hostActivity;
  
  MyTMobileActivity$CheckServiceLaunchTask(MyTMobileActivity hostActivity) {
    this.hostActivity = hostActivity;
  }
  
  @Override
  protected void onPostExecute(Boolean result) {}
  
  // Starts the alert service unless it is already running
  @Override
  protected Boolean doInBackground(Void... params) {
    try {
      boolean isRunning = false;
      ActivityManager manager = (ActivityManager)hostActivity.getSystemService("activity");
      // Integer.MAX_VALUE asks for every running service, so no result limit can hide a running
      // AlertService.
      for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
        if (service.service.getClassName().equals(AlertService.class.getName())) {
          isRunning = true;
          break;
        }
      }
      
      if (!isRunning) {
        Intent intent = new Intent(hostActivity.getBaseContext(), AlertService.class);
        hostActivity.getBaseContext().startService(intent);
      }
      
      return true;
    }
    catch (Exception ex) {
      DebugLog.logException(ex, "MyTMobileActivity.CheckServiceLaunchTask.doInBackground(): Failed.");
    }
    return false;
  }
}
