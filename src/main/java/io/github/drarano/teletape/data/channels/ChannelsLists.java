/*
 * Lets the channel sub-lists reach each other and the feed; ChannelsData implements it and passes
 * itself to them.
 */
package io.github.drarano.teletape.data.channels;

import io.github.drarano.teletape.data.feed.ChannelsPosts;

public interface ChannelsLists {

    ChannelsPosts getChannelsPosts();

    ChannelsList getAllChannelsList();

    TrackedChannels getTrackedChannels();

    ObservedChannels getObservedChannels();

    UntrackedChannels getUntrackedChannels();
}
