package unnamed;

/** Is told when the IQ toggle's state changes from outside (the diagnostics broadcast). */
public interface IqStateListener {
    void onStateUpdated(IqState state);
}
