/*
 * Turns the intent's action string into an IssueAssistServiceAction, then runs every handler that
 * accepts it, in array order. An action that matches no enum constant, or that no handler takes,
 * ends in UnknownActionException.
 */
package unnamed;

import android.content.Intent;

import com.valsaro.pr.mytmobile.base.service.AbstractProcessingService;
import com.valsaro.pr.mytmobile.base.service.UnknownActionException;
import com.valsaro.pr.mytmobile.base.util.debug.DebugLog;
import com.valsaro.pr.mytmobile.issueassist.base.exception.ReportGenerationException;
import com.valsaro.pr.mytmobile.issueassist.base.service.IssueAssistServiceAction;

/** The IssueAssist service's processor: hands each start intent, by its action, to the handlers that take it. */
public class Processor implements AbstractProcessingService.IntentProcessor {
    private final IssueAssistHandler[] handlers;

    Processor(IssueAssistHandler[] handlers) {
        this.handlers = handlers;
    }

    @Override
    public void process(Intent intent) throws UnknownActionException {
        IssueAssistServiceAction action;
        try {
            // valueOf throws both for a name that is no constant and for a null action, and both
            // cases are reported as an unknown action.
            action = IssueAssistServiceAction.valueOf(intent.getAction());
        } catch (Exception e) {
            throw new UnknownActionException(intent.getAction());
        }
        boolean handled = false;
        // More than one handler may accept the same action, and each of them runs.
        for (IssueAssistHandler handler : handlers) {
            if (handler.canHandle(action)) {
                handled = true;
                try {
                    handler.handle(action, intent);
                } catch (ReportGenerationException e) {
                    DebugLog.logException(e, getClass().getSimpleName() + ".process(): " + action + " not done.");
                }
            }
        }
        if (!handled) {
            throw new UnknownActionException(intent.getAction());
        }
    }
}
