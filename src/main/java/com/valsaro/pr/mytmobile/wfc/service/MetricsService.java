/*
 * Service that delegates its work to the processor from MetricsProcessorFactory and stops itself
 * once the base class reports that processing has finished.
 */
package com.valsaro.pr.mytmobile.wfc.service;

import com.valsaro.pr.mytmobile.base.service.AbstractProcessingService;

import unnamed.MetricsProcessorFactory;
import unnamed.ServiceProcessor;

public class MetricsService extends AbstractProcessingService {
    @Override
    protected ServiceProcessor getProcessor() {
        return new MetricsProcessorFactory(this).createProcessor();
    }

    @Override
    public void onProcessingFinished() {
        this.stopSelf();
    }
}
