package homesection;

/**
 * The action buttons row of the home tab.
 */
public interface FragmentStateListener {
    void onContinuePlayClicked();

    void onShuffleAllClicked();

    void onScanMusicClicked();

    void onUtilitiesClicked();
}
