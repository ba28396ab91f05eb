package unnamed;

/** Is told when Network Issue Assist is switched on or off and when a run starts, ends or fails. */
public interface IssueAssistListener {
    void onIssueAssistChanged(boolean active);

    void onIssueAssistStarted();

    void onIssueAssistFinished();

    void onIssueAssistFailed();
}
