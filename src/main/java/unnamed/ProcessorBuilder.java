package unnamed;

import android.content.Context;

/** Builds the IssueAssist service's processor over its handlers. */
public class ProcessorBuilder {
    private final IssueAssistHandler[] handlers;

    public ProcessorBuilder(Context context, IssueAssistHandler[] handlers) {
        this.handlers = handlers;
    }

    public Processor build() {
        return new Processor(handlers);
    }
}
