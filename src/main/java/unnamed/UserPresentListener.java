package unnamed;

/** Told when the user unlocks the screen (see ScreenStateListener). */
public interface UserPresentListener {

    void onUserPresent();
}
