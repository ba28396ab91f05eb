package unnamed;

/**
 * The settings a diagnostics run goes by: the prompt policy last loaded from the server.
 */
public class DiagnosticSettings {

    public PromptPolicy getPromptPolicy() {
        return new PromptPolicy(PromptPolicy.isPromptEnabled());
    }
}
