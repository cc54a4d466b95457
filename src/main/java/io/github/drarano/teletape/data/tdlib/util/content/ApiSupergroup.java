/*
 * Fetches a supergroup by id through TelegramApi.sendFunc, and tells from a chat's type whether
 * the chat is a channel.
 */
package io.github.drarano.teletape.data.tdlib.util.content;

import io.github.drarano.teletape.data.tdlib.util.TelegramApi;

import org.drinkless.td.libcore.telegram.Client;
import org.drinkless.td.libcore.telegram.TdApi;

public final class ApiSupergroup
{
    public static void getSupergroupInfo(int supergroupId, Client.ResultHandler handler)
    {
        TelegramApi.sendFunc(new TdApi.GetSupergroup(supergroupId), handler);
    }
    
    public static boolean isChannel(TdApi.Chat chat)
    {
        // Any type other than a supergroup returns false here, so the cast below cannot fail.
        if (chat.type.getConstructor() != TdApi.ChatTypeSupergroup.CONSTRUCTOR) return false;
        
        return ((TdApi.ChatTypeSupergroup) chat.type).isChannel;
    }
}
