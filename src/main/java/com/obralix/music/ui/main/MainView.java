/*
 * Queries and callbacks a main screen provides on top of the empty-state view contract.
 */
package com.obralix.music.ui.main;

import com.obralix.music.ui.base.EmptyStateView;

public interface MainView extends EmptyStateView {
    boolean isQueueShown();

    void onSongChanged();

    void refreshCurrentFragment();

    void showPermissionDenied();

    boolean isEmptyState();
}
