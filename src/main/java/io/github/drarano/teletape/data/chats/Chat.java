/*
 * Base wrapper around a TDLib chat that holds its id, a username that subclasses fill in later,
 * and an optional observer for photo changes. The constructor starts downloads of the small and
 * big chat photos when neither is complete or in progress, and the shared callback replaces the
 * stored file once it finishes. Only completion of the small photo notifies the observer. Equality
 * goes by chat id alone.
 */
package io.github.drarano.teletape.data.chats;

import io.github.drarano.teletape.data.tdlib.util.content.ApiChat;
import io.github.drarano.teletape.data.tdlib.util.content.ApiFile;

import org.drinkless.td.libcore.telegram.TdApi;

public abstract class Chat {
    /**
     * Empty until a subclass lookup sets an "@"-prefixed name, so it can read as empty for a while
     * after construction.
     */
    private String username = "";
    private TdApi.Chat chat;
    private ChatId chatId;
    /**
     * While null, photo updates are dropped; removeChatDataObserver returns the chat to this
     * state.
     */
    private ChatDataObserver chatDataObserver = null;

    public Chat(TdApi.Chat chat) {
        this.chat = chat;
        this.chatId = new ChatId(chat.id);
        TdApi.ChatPhoto photo = chat.photo;
        if (photo != null) {
            // Skipping photos that are done or already downloading avoids a second request for the
            // same file.
            if (!photo.small.local.isDownloadingCompleted && !photo.small.local.isDownloadingActive)
                ApiChat.downloadSmallChatPhoto(photo, this::handleChatPhotosDownloading);

            if (!photo.big.local.isDownloadingCompleted && !photo.big.local.isDownloadingActive)
                ApiChat.downloadBigChatPhoto(photo, this::handleChatPhotosDownloading);
        }
    }

    private void handleChatPhotosDownloading(TdApi.Object object) {
        // Any reply other than a File, such as an error, is ignored.
        if (object.getConstructor() == TdApi.File.CONSTRUCTOR) {
            TdApi.File file = (TdApi.File) object;
            // The reply is matched to a photo size by file id; the small photo is checked first
            // and returns so the big-photo check is skipped.
            if (ApiFile.isDownloaded(file) && file.id == chat.photo.small.id) {
                chat.photo.small = file;
                updatePhoto();
                return;
            }

            // The big photo is stored quietly, without an observer call.
            if (ApiFile.isDownloaded(file) && file.id == chat.photo.big.id) {
                chat.photo.big = file;
            }
        }
    }

    private void updatePhoto() {
        if (chatDataObserver != null)
            chatDataObserver.updatePhoto(chat.photo);
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public void setChatDataObserver(ChatDataObserver chatDataObserver) {
        this.chatDataObserver = chatDataObserver;
    }

    public void removeChatDataObserver() {
        chatDataObserver = null;
    }

    public TdApi.Chat getChat() {
        return chat;
    }

    public ChatId getChatId() {
        return chatId;
    }

    public String getTitle() {
        return chat.title;
    }

    public String getUsername() {
        return username;
    }

    public TdApi.ChatPhoto getPhoto() {
        return chat.photo;
    }

    /**
     * Value wrapper for the numeric chat id; equals compares the id, not the object.
     */
    public static class ChatId {
        private long chatId;

        public ChatId(long chatId) {
            this.chatId = chatId;
        }

        public long getId() {
            return chatId;
        }

        @Override
        public boolean equals(Object obj) {
            if (this == obj)
                return true;
            if (obj instanceof ChatId)
                return chatId == ((ChatId) obj).chatId;
            return false;
        }
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj instanceof Chat)
            return chatId.equals(((Chat) obj).chatId);
        return false;
    }

    public interface ChatDataObserver {
        void updatePhoto(TdApi.ChatPhoto photo);
    }
}
