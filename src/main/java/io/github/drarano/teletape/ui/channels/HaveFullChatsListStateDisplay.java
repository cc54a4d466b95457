/*
 * Callback that hands a display one boolean about the full chats list state.
 */
package io.github.drarano.teletape.ui.channels;

public interface HaveFullChatsListStateDisplay {
    void displayFullChatsListState(boolean haveFullChats);
}
