/*
 * Callback telling whether the chat fetch now has the full chat list.
 */
package io.github.drarano.teletape.data.channels;

public interface HaveFullChatsListStateObserver {

    void updateFullChatsListState(boolean haveFullChatsList);
}
