/*
 * Contract for channels not yet tracked; it adds nothing to SelectingChannelsList.
 */
package io.github.drarano.teletape.data.channels;

public interface UntrackedChannels extends SelectingChannelsList {
}
