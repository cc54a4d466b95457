/*
 * The observed-channels side: the selector display, adding selections to the feed, and an
 * emptiness check.
 */
package io.github.drarano.teletape.data.channels;

import java.util.List;

public interface ObservedChannels extends SelectingChannelsList {

    void addChannel(Channel channel);

    void addObservedChannels(List<SelectableChannel> selectableChannels);

    boolean isEmpty();

    void showChannelSelecting();

}
