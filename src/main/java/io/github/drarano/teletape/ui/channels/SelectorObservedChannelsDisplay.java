/*
 * Callback pair telling a display to show a selectable channel or drop one it shows.
 */
package io.github.drarano.teletape.ui.channels;

import io.github.drarano.teletape.data.channels.SelectableChannel;

public interface SelectorObservedChannelsDisplay {
    void displayChannel(SelectableChannel selectableChannel);
    void removeDisplayedChannel(SelectableChannel selectableChannel);
}
