/*
 * Contract for the channel selector: read the channels with their selection state, attach the
 * prompt display and the list display, and submit new selections.
 */
package io.github.drarano.teletape.data.channels;

import io.github.drarano.teletape.ui.channels.SelectChannelsDisplay;
import io.github.drarano.teletape.ui.channels.SelectorObservedChannelsDisplay;

import java.util.List;

public interface SelectingChannelsList {

    List<SelectableChannel> getSelectingChannelsList();

    void setSelectChannelsDisplay(SelectChannelsDisplay selectChannelsDisplay);

    void setSelectorObservedChannelsDisplay(SelectorObservedChannelsDisplay selectorObservedChannelsDisplay);

    /**
     * Receives the user's selection states and applies them.
     */
    void updateObservedChannels(List<SelectableChannel> selectableChannels);

}
