/*
 * Synchronized list of every channel chat received, which forwards each one to an optional list
 * display and to the observed-channels selector.
 */
package io.github.drarano.teletape.data.channels;

import io.github.drarano.teletape.ui.channels.ChannelsListDisplay;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class AllChannelsList implements ChannelsList {

    private ChannelsListDisplay channelsListDisplay;
    /**
     * A synchronized wrapper; ChannelsData also locks on this AllChannelsList object when it adds
     * or reconciles channels.
     */
    private final List<Channel> allChannelsList = Collections.synchronizedList(new ArrayList<>());
    private final ChannelsLists channelsLists;

    public AllChannelsList(ChannelsLists channelsLists) {
        this.channelsLists = channelsLists;
    }

    public void add(Channel channel) {
        allChannelsList.add(channel);
    }

    /**
     * Also drops the display, so later displayListUpdate calls reach only the observed list.
     */
    public void clear() {
        allChannelsList.clear();
        channelsListDisplay = null;
    }

    /**
     * Shows the channel in the list display, if one is set, and in the selector together with its
     * current selection state.
     */
    public void displayListUpdate(Channel channel) {
        updateChannelsListDisplay(channel);
        channelsLists.getObservedChannels().addChannel(channel);
    }

    private void updateChannelsListDisplay(Channel channel) {
        if (channelsListDisplay != null) {
            channelsListDisplay.displayChannel(channel);
        }
    }

    /**
     * Returns the live list rather than a copy; ChannelsData removes entries from it directly.
     */
    public List<Channel> getChannelsList() {
        return allChannelsList;
    }

}
