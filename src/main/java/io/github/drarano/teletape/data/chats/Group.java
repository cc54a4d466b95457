/*
 * Basic-group Chat that, after the base setup, requests the group's full info. When the reply is a
 * BasicGroupFullInfo with a non-empty invite link, the link is stored with an "@" prefix as the
 * username. Any other reply leaves the username empty.
 */
package io.github.drarano.teletape.data.chats;

import io.github.drarano.teletape.data.tdlib.util.content.ApiGroup;

import org.drinkless.td.libcore.telegram.TdApi;

public class Group extends Chat {
    private int basicGroupId;

    public Group(TdApi.Chat chat) {
        super(chat);
        basicGroupId = ((TdApi.ChatTypeBasicGroup) chat.type).basicGroupId;
        ApiGroup.getBasicGroupFullInfo(basicGroupId, this::handleDownloadingGroupInfo);
    }

    private void handleDownloadingGroupInfo(TdApi.Object object) {
        if (object.getConstructor() == TdApi.BasicGroupFullInfo.CONSTRUCTOR) {
            TdApi.BasicGroupFullInfo basicGroupFullInfo = (TdApi.BasicGroupFullInfo) object;
            if (!basicGroupFullInfo.inviteLink.isEmpty())
                setUsername("@" + basicGroupFullInfo.inviteLink);
        }
    }
}
