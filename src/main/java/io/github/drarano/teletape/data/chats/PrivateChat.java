/*
 * Private-chat Chat that looks up the other user by the id in its chat type and, when the User
 * reply has a non-empty username, stores it with an "@" prefix; other replies leave it empty.
 */
package io.github.drarano.teletape.data.chats;

import io.github.drarano.teletape.data.tdlib.util.content.ApiUser;

import org.drinkless.td.libcore.telegram.TdApi;

public class PrivateChat extends Chat {
    int userId;

    public PrivateChat(TdApi.Chat chat) {
        super(chat);
        userId = ((TdApi.ChatTypePrivate) chat.type).userId;
        ApiUser.getUser(userId, this::handleDownloadingUserInfo);
    }

    private void handleDownloadingUserInfo(TdApi.Object object) {
        if (object.getConstructor() == TdApi.User.CONSTRUCTOR) {
            TdApi.User user = (TdApi.User) object;
            if (!user.username.isEmpty())
                setUsername("@" + user.username);
        }
    }
}
