package io.github.drarano.teletape.ui.activities;

/**
 * MainActivity offers back presses to these fragments before its default handling.
 */
public interface OnPressBackListener {
    /**
     * Handle back press
     *
     * @return True if press was successfully processed
     */
    boolean onBackPressed();
}
