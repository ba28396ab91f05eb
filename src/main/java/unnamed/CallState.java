package unnamed;

/** The phone's call state with the number of the last call in the call log (null when there is none). */
public final class CallState {
    private final int state;
    private final String number;

    public CallState(int state, String number) {
        this.state = state;
        this.number = number;
    }

    public int getState() {
        return state;
    }

    public String getNumber() {
        return number;
    }
}
