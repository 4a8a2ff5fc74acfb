package launch;

/**
 * Set while the music service still has to restore its saved queue after a launch; the service
 * clears it once the restore has run.
 */
public class LaunchState {
    public static volatile boolean pendingRestore = true;
}
