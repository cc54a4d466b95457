/*
 * Builds message requests (a history page, one message, or forwarding a set of messages) and hands
 * each to TelegramApi.sendFunc with its handler. The short forwardMessages overload only fills in
 * defaults for the long one.
 */
package io.github.drarano.teletape.data.tdlib.util.content;

import io.github.drarano.teletape.data.tdlib.util.TelegramApi;

import org.drinkless.td.libcore.telegram.Client;
import org.drinkless.td.libcore.telegram.TdApi;

public final class ApiMessage
{
    public static void getMessages(long chatId, long fromMessageId, int offset, int limit, boolean onlyLocal, Client.ResultHandler handler)
    {
        TelegramApi.sendFunc(new TdApi.GetChatHistory(chatId, fromMessageId, offset, limit, onlyLocal), handler);
    }
    
    public static void getMessage(long chatId, long messageId, Client.ResultHandler handler)
    {
        TelegramApi.sendFunc(new TdApi.GetMessage(chatId, messageId), handler);
    }
    
    public static void forwardMessages(long chatId, long fromChatId, long[] messageIds)
    {
        // Defaults are asAlbum true, sendCopy and removeCaption false, and no handler, so nothing
        // reports the outcome of the forward.
        forwardMessages(chatId, fromChatId, messageIds, new TdApi.SendMessageOptions(true, false, null), true, false, false, null);
    }

    public static void forwardMessages(long chatId, long fromChatId, long[] messageIds, TdApi.SendMessageOptions options, boolean asAlbum, boolean sendCopy, boolean removeCaption, Client.ResultHandler handler)
    {
        TelegramApi.sendFunc(new TdApi.ForwardMessages(chatId, fromChatId, messageIds, options, asAlbum, sendCopy, removeCaption), handler);
    }
}
