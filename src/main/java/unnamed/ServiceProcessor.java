package unnamed;

import com.valsaro.pr.mytmobile.base.service.AbstractProcessingService;

/** The work a processing service does for each intent it is started with. */
public interface ServiceProcessor extends AbstractProcessingService.IntentProcessor {
}
