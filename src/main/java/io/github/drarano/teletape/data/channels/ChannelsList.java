/*
 * Read access to a list of channels, implemented by AllChannelsList.
 */
package io.github.drarano.teletape.data.channels;

import java.util.List;

public interface ChannelsList {

    List<Channel> getChannelsList();

}
