/*
 * Android service that creates a coverage handler and a throughput handler sharing one
 * CrashComplexDao, passes them to the processor built by ProcessorBuilder, and releases them on
 * shutdown. The handlers must exist before the parent's creation logic runs.
 */
package com.valsaro.pr.mytmobile.issueassist.base.service;

import com.valsaro.pr.mytmobile.base.service.AbstractProcessingService;

import unnamed.CoverageIssueAssistHandler;
import unnamed.CrashComplexDao;
import unnamed.IssueAssistHandler;
import unnamed.Processor;
import unnamed.ProcessorBuilder;
import unnamed.ThroughputIssueAssistHandler;

public class IssueAssistService extends AbstractProcessingService {

    private IssueAssistHandler[] handlers;

    @Override
    protected Processor createProcessor() {
        return new ProcessorBuilder(this, handlers).build();
    }

    @Override
    public void onCreate() {

        CrashComplexDao crashComplexDao = new CrashComplexDao(this);

        // Filled before super.onCreate() so that createProcessor, which hands this array to
        // ProcessorBuilder, sees it if the parent's setup calls it.
        handlers = new IssueAssistHandler[] {
                new CoverageIssueAssistHandler(this, crashComplexDao), new ThroughputIssueAssistHandler(this, crashComplexDao)
        };
        super.onCreate();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Release happens after the parent has shut down; this loop relies on onCreate having set
        // handlers.
        for (IssueAssistHandler handler : handlers)
            handler.release();
    }
}
