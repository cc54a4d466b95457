/*
 * Pairs a Chat with a mutable selected flag that starts false; equality compares only the chat
 * ids, so the flag and the Chat instance do not matter.
 */
package io.github.drarano.teletape.data.chats;

public class SelectableChat {
    private Chat chat;
    private boolean isSelected = false;

    public SelectableChat(Chat chat) {
        this.chat = chat;
    }

    public Chat getChat() {
        return chat;
    }

    public boolean isSelected() {
        return isSelected;
    }

    public void setSelected(boolean isSelected) {
        this.isSelected = isSelected;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj instanceof SelectableChat)
            return this.chat.getChatId().getId() == ((SelectableChat) obj).getChat().getChatId().getId();
        return false;
    }
}
