/*
 * Supergroup Chat that requests the supergroup by the id in its chat type. When the reply is a
 * Supergroup whose username is non-null and non-empty, the name is stored with an "@" prefix. Any
 * other reply leaves the username empty.
 */
package io.github.drarano.teletape.data.chats;

import io.github.drarano.teletape.data.tdlib.util.content.ApiSupergroup;

import org.drinkless.td.libcore.telegram.TdApi;

public class Supergroup extends Chat {
    private int supergroupId;

    public Supergroup(TdApi.Chat chat) {
        super(chat);
        supergroupId = ((TdApi.ChatTypeSupergroup) chat.type).supergroupId;
        ApiSupergroup.getSupergroupInfo(supergroupId, this::handleDownloadingChannelInfo);
    }

    private void handleDownloadingChannelInfo(TdApi.Object object) {
        if (object.getConstructor() == TdApi.Supergroup.CONSTRUCTOR) {
            TdApi.Supergroup supergroup = (TdApi.Supergroup) object;
            if (supergroup.username != null && !supergroup.username.isEmpty())
                setUsername("@" + supergroup.username);
        }
    }
}
