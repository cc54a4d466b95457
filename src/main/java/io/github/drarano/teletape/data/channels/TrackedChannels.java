/*
 * Set of tracked channel ids, where add changes the ids and save is called afterwards to store
 * them.
 */
package io.github.drarano.teletape.data.channels;

import io.github.drarano.teletape.data.chats.Chat;

public interface TrackedChannels {

    void add(Chat.ChatId chatId);

    void save();
}
