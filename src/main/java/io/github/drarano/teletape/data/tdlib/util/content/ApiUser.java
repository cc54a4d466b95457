/*
 * Requests a user by id, handing the TdApi.GetUser request and the handler to
 * TelegramApi.sendFunc.
 */
package io.github.drarano.teletape.data.tdlib.util.content;

import io.github.drarano.teletape.data.tdlib.util.TelegramApi;

import org.drinkless.td.libcore.telegram.Client;
import org.drinkless.td.libcore.telegram.TdApi;

public class ApiUser
{
    public static void getUser(int userId, Client.ResultHandler handler)
    {
        TelegramApi.sendFunc(new TdApi.GetUser(userId), handler);
    }
}
