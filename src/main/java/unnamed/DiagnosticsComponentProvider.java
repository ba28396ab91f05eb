package unnamed;

/**
 * Implemented by the application: gives the diagnostics engine's parts to the services and receivers.
 */
public interface DiagnosticsComponentProvider {
    DiagnosticsComponent getDiagnosticsComponent();
}
