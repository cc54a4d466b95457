/*
 * Declares one callback receiving a chat id and message ids to forward.
 */
package io.github.drarano.teletape.ui.forward;

public interface ForwardDisplay {
    void displayForward(long chatId, long[] messageIds);
}
