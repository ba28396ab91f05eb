package unnamed;

/**
 * What a diagnostics run started by the service gave: the summary of its results, the run's id in
 * the history and the prompt policy it ran under.
 */
public class DiagnosticResult {
    private final TestResultSummary summary;

    private final long runId;

    private final PromptPolicy policy;

    public DiagnosticResult(TestResultSummary summary, long runId, PromptPolicy policy) {
        this.summary = summary;
        this.runId = runId;
        this.policy = policy;
    }

    public TestResultSummary getSummary() {
        return summary;
    }

    /**
     * -1 when the run could not be stored.
     */
    public long getRunId() {
        return runId;
    }

    public PromptPolicy getPolicy() {
        return policy;
    }
}
