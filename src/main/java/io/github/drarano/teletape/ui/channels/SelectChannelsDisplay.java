/*
 * Callback asking a display to show the observed-channels selector; it takes no arguments.
 */
package io.github.drarano.teletape.ui.channels;

public interface SelectChannelsDisplay {
    void displayObservedChannelsSelector();
}
