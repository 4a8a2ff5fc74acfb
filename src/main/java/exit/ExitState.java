package exit;

/**
 * Whether the main screen may finish: set once the prompt shown on exit is closed, read and reset
 * by the main screen's exit poll.
 */
public final class ExitState {
    private static volatile boolean ready = false;

    private ExitState() {
    }

    public static boolean isReady() {
        return ready;
    }

    public static void setReady(boolean isReady) {
        ready = isReady;
    }
}
