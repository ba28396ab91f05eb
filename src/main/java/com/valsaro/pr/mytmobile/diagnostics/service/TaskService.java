package com.valsaro.pr.mytmobile.diagnostics.service;

import com.valsaro.pr.mytmobile.base.service.AbstractProcessingService;

import unnamed.TaskProcessor;
import unnamed.TaskProcessorFactory;

/**
 * Processing service that runs its task processor and stops itself when processing is done.
 * 
 */
public final class TaskService extends AbstractProcessingService {

  @Override
  protected TaskProcessor createProcessor()
  {
    // A fresh factory and processor are built each time the base service asks for one.
    return new TaskProcessorFactory(this).create();
  }
  
  @Override
  public void onProcessingComplete()
  {
    // Stops the service once processing finishes, so it does not stay running.
    stopSelf();
  }
}
