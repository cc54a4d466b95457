/*
 * Callbacks for a channel joining the main chat list or becoming archived.
 */
package io.github.drarano.teletape.data.channels;

public interface UpdateChannelChatListObserver {
    void addChannelChat(Channel channelChat);
    void updateChatArchived(long chatId);
}
