package com.obralix.music.ui.base;

/**
 * View interface for empty state representation.
 */
public interface EmptyStateView extends BaseView {
    
    /**
     * Shows empty state view
     */
    void showEmpty();
    
    /**
     * Hides empty state view
     */
    void hideEmpty();
}
