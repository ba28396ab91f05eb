/*
 * Routes Velocity's internal log messages into the app's debug log under one tag. Velocity asks
 * isLevelEnabled before logging, and since that always answers true, every message reaches log,
 * where a switch on the level picks the matching debug-log call.
 */
package com.valsaro.pr.mytmobile.diagnostics.report;

import com.valsaro.pr.mytmobile.base.util.debug.DebugLog;

import org.apache.velocity.runtime.RuntimeServices;
import org.apache.velocity.runtime.log.LogChute;

/**
 * Velocity logging system to get messages out of Velocity and into the debug log.
 * 
 */
public class VelocityLogger implements LogChute
{
  private static final String TAG = "VELOCITY";
  
  @Override
  public void init(final RuntimeServices rs)
  {
  }  
  @Override
  public boolean isLevelEnabled(final int level)
  {
    // Every level is reported as enabled, so no message is filtered out at this point.
    return true;
  }
  @Override
  public void log(final int level, final String message)
  {
    switch(level)
    {
     // TRACE has no sink of its own and falls through to debug.
     case LogChute.TRACE_ID:
     case LogChute.DEBUG_ID: DebugLog.debug(TAG, message); break;
     case LogChute.INFO_ID: DebugLog.info(TAG, message); break;
     case LogChute.WARN_ID: DebugLog.warn(TAG, message); break;
     case LogChute.ERROR_ID: DebugLog.error(TAG, message); break;
     // A level outside the five known ids is dropped without output.
     default: break;
    }
  }
  @Override
  public void log(final int level, final String message, final Throwable t)
  {
    switch(level)
    {
     // Below ERROR, the throwable is appended to the message as text through its toString, so its
     // stack trace is not handed on.
     case LogChute.TRACE_ID: DebugLog.debug(TAG, message + " " + t); break;
     case LogChute.DEBUG_ID: DebugLog.debug(TAG, message + " " + t); break;
     case LogChute.INFO_ID: DebugLog.info(TAG, message + " " + t); break;
     case LogChute.WARN_ID: DebugLog.warn(TAG, message + " " + t); break;
     // Only at ERROR is the throwable itself passed to the debug log, separate from the message.
     case LogChute.ERROR_ID: DebugLog.error(TAG, message, t); break;
     default: break;
    }
  }
}
