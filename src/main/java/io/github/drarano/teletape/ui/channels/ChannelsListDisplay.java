/*
 * Callback through which a display receives one newly added channel.
 */
package io.github.drarano.teletape.ui.channels;

import io.github.drarano.teletape.data.channels.Channel;

public interface ChannelsListDisplay {
   void displayChannel(Channel newChannel);
}
