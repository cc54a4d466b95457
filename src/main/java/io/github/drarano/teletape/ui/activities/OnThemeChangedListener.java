package io.github.drarano.teletape.ui.activities;

/**
 * MainActivity calls these, nested ones too, on each theme change after the first.
 */
public interface OnThemeChangedListener {
    /**
     * This method calls when theme is changed.
     */
    void onThemeChanged();
}
