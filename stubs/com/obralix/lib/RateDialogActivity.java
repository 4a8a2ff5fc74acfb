// Stand-in for com.obralix.lib.RateDialogActivity of the maker's rate-prompt library, which no
// registry serves. The app uses only the names under which that library keeps its launch count.
package com.obralix.lib;

public class RateDialogActivity {
    public static final String MY_PREFS = "rate_dialog_prefs";
    public static final String LAUNCH_COUNT = "launch_count";
    public static final String LAUNCH_COUNT_RESET = "launch_count_reset";
}
