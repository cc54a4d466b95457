package io.github.drarano.teletape.data.tdlib.util;

import io.github.drarano.teletape.data.tdlib.TDLib;

import org.drinkless.td.libcore.telegram.Client;
import org.drinkless.td.libcore.telegram.TdApi;

/**
 * Allows sending api requests to TDLib client.
 */
public final class TelegramApi {

    /**
     * Method that sends func to client.
     *
     * @param query to send
     */
    public static void sendFunc(TdApi.Function query) {
        // No handler is supplied for the result.
        sendFunc(query,null);
    }

    /**
     * Method that sends func to client.
     *
     * @param query          to send
     * @param resultCallback that handles a query result
     */
    public static void sendFunc(TdApi.Function query, Client.ResultHandler resultCallback) {
        // Requires TDLib.createInstance first, or getInstance returns null and this throws
        // NullPointerException. Uses whichever client recreateClient last set.
        TDLib.getInstance().getClient().send(query, resultCallback);
    }
}
