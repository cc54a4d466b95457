/*
 * Requests a page of the main chat list, and starts downloading a chat's small or big photo
 * through ApiFile.downloadFile. Each request is handed to TelegramApi.sendFunc together with the
 * caller's handler.
 */
package io.github.drarano.teletape.data.tdlib.util.content;

import io.github.drarano.teletape.data.tdlib.util.TelegramApi;

import org.drinkless.td.libcore.telegram.Client;
import org.drinkless.td.libcore.telegram.TdApi;

public final class ApiChat
{
    public static void getMainChats(long offsetOrder, long offsetChatId, int limit, Client.ResultHandler handler)
    {
        TelegramApi.sendFunc(new TdApi.GetChats(new TdApi.ChatListMain(), offsetOrder, offsetChatId, limit), handler);
    }
    
    public static void downloadSmallChatPhoto(TdApi.ChatPhoto chatPhoto, Client.ResultHandler handler)
    {
        // With no photo, or no small size, the method returns at once and the handler is never
        // called.
        if (chatPhoto == null || chatPhoto.small == null) return;
    
        ApiFile.downloadFile(chatPhoto.small.id, 32, 0, 0, true, handler);
    }
    
    public static void downloadBigChatPhoto(TdApi.ChatPhoto chatPhoto, Client.ResultHandler handler)
    {
        if (chatPhoto == null || chatPhoto.big == null) return;
    
        ApiFile.downloadFile(chatPhoto.big.id, 31, 0, 0, true, handler);
    }
}
