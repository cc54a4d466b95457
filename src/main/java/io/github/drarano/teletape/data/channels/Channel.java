/*
 * A Supergroup built from a TDLib chat, with no members of its own.
 */
package io.github.drarano.teletape.data.channels;

import io.github.drarano.teletape.data.chats.Supergroup;

import org.drinkless.td.libcore.telegram.TdApi;

public class Channel extends Supergroup {
    
    public Channel(TdApi.Chat chat) {
        super(chat);
    }
    
}
