package unnamed;

import android.content.Context;
import android.content.Intent;

import com.valsaro.pr.mytmobile.issueassist.base.exception.ReportGenerationException;
import com.valsaro.pr.mytmobile.issueassist.base.service.IssueAssistServiceAction;

/** One part of the IssueAssist service: handles the service actions it knows and stores its results through the shared DAO. */
public abstract class IssueAssistHandler {
    protected final Context context;
    protected final CrashComplexDao dao;

    protected IssueAssistHandler(Context context, CrashComplexDao dao) {
        this.context = context;
        this.dao = dao;
    }

    public abstract boolean canHandle(IssueAssistServiceAction action);

    /** Runs the action on the service's worker thread. */
    public abstract void handle(IssueAssistServiceAction action, Intent intent) throws ReportGenerationException;

    /** Lets go of what the handler holds; called when the service is destroyed. */
    public abstract void release();

    /** Throws when the user has not opted in to Issue Assist. */
    protected void checkEnabled() throws ReportGenerationException {
        if (!IssueAssistStore.isEnabled(context)) {
            throw new com.valsaro.pr.mytmobile.issueassist.base.exception.IssueAssistDeclinedException("Issue Assist is off");
        }
    }
}
