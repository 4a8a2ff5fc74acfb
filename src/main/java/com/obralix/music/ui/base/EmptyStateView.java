package com.obralix.music.ui.base;

/**
 * View interface for a loading progress shown over the content.
 */
public interface EmptyStateView extends BaseView {
    
    /**
     * Hides the loading progress
     */
    void hideLoadingProgress();
    
    /**
     * Shows the loading progress
     */
    void showLoadingProgress();
}
