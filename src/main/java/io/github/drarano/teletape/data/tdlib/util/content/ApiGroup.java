/*
 * Requests a basic group's full information by id, handing the request and the handler straight to
 * TelegramApi.sendFunc.
 */
package io.github.drarano.teletape.data.tdlib.util.content;

import io.github.drarano.teletape.data.tdlib.util.TelegramApi;

import org.drinkless.td.libcore.telegram.Client;
import org.drinkless.td.libcore.telegram.TdApi;

public class ApiGroup
{
    public static void getBasicGroupFullInfo(int basicGroupId, Client.ResultHandler handler)
    {
        TelegramApi.sendFunc(new TdApi.GetBasicGroupFullInfo(basicGroupId), handler);
    }
}
