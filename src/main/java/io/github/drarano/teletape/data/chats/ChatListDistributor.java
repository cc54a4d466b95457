/*
 * Builds the app's view of the account's chats from TDLib updates. Each UpdateNewChat becomes a
 * typed Chat in allChats. A later UpdateChatChatList files it: entering the main list adds it to
 * mainChatListChats and the order-sorted mainChatList, and a Channel that leaves every list is
 * removed from the sorted set and reported as archived. startGetting pages through the main list,
 * taking the last entry of the sorted set as the next offset, until an empty page sets
 * haveFullList. Logging out resets everything through clear.
 */
package io.github.drarano.teletape.data.chats;

import io.github.drarano.teletape.data.channels.Channel;
import io.github.drarano.teletape.data.channels.HaveFullChatsListStateObserver;
import io.github.drarano.teletape.data.channels.UpdateChannelChatListObserver;
import io.github.drarano.teletape.data.tdlib.TDLib;
import io.github.drarano.teletape.data.tdlib.TDLibEventHandler;
import io.github.drarano.teletape.data.tdlib.util.content.ApiChat;
import io.github.drarano.teletape.data.tdlib.util.content.ApiSupergroup;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.NavigableSet;
import java.util.TreeSet;

import org.drinkless.td.libcore.telegram.Client;
import org.drinkless.td.libcore.telegram.TdApi;

public final class ChatListDistributor {
    /**
     * Sorted by order, highest first, then by id; its last element is the lowest chat so far and
     * becomes the offset for the next page.
     */
    private final NavigableSet<OrderedChat> mainChatList = new TreeSet<>();
    /**
     * Together with offsetChatId = 0 this asks for the first page from the top of the list; clear
     * restores both values.
     */
    private long offsetOrder = Long.MAX_VALUE;
    private long offsetChatId = 0;
    private final HashMap<Long, Chat> allChats = new HashMap<>();
    private final HashMap<Long, Chat> mainChatListChats = new HashMap<>();
    private boolean haveFullList = false;
    private HaveFullChatsListStateObserver haveFullChatsListStateObserver;
    private UpdateChannelChatListObserver updateChannelChatListObserver;

    public ChatListDistributor(UpdateChannelChatListObserver updateChannelChatListObserver) {
        this.updateChannelChatListObserver = updateChannelChatListObserver;
        TDLibEventHandler handler = TDLib.getInstance().getEventHandler();
        handler.setLibEventHandler(TdApi.UpdateNewChat.CONSTRUCTOR, object -> addChat(((TdApi.UpdateNewChat) object).chat));
        handler.setLibEventHandler(TdApi.UpdateChatChatList.CONSTRUCTOR, object -> {
            TdApi.UpdateChatChatList updateChatList = (TdApi.UpdateChatChatList) object;
            setChatChatList(updateChatList.chatId, updateChatList.chatList);
        });

        // Reset all collected chats on this lifecycle state
        TDLib.getInstance().getTdLibLifecycle().addObserver(TdApi.AuthorizationStateLoggingOut.CONSTRUCTOR, state -> clear());
    }

    public synchronized void startGetting() {
        // The lock covers only issuing the first request; the handler runs later when TDLib
        // replies.
        synchronized (mainChatList) {
            Client.ResultHandler handler = new Client.ResultHandler() {
                @Override
                public void onResult(TdApi.Object object) {
                    if (object.getConstructor() == TdApi.Chats.CONSTRUCTOR) {
                        // When the set is still empty, the previous offsets are reused for the
                        // next request.
                        if (!mainChatList.isEmpty()) {
                            OrderedChat last = mainChatList.last();
                            offsetOrder = last.order;
                            offsetChatId = last.chatId;
                        }
                        // An empty page marks the end of the list; any other page triggers a
                        // further request, with this same handler as its callback, so the loop
                        // continues.
                        if (((TdApi.Chats) object).chatIds.length == 0)
                            haveFullList = true;
                        else
                            ApiChat.getMainChats(offsetOrder, offsetChatId, Integer.MAX_VALUE, this);
                        // Called after every page, so the observer sees false until the empty page
                        // arrives and then true.
                        updateHaveFullChatList();
                    }
                }
            };
            ApiChat.getMainChats(offsetOrder, offsetChatId, Integer.MAX_VALUE, handler);
        }
    }

    public void addChat(TdApi.Chat chat) {
        Chat newChat;
        // Any other chat type throws IllegalArgumentException before the chat is stored.
        switch (chat.type.getConstructor()) {
            case TdApi.ChatTypePrivate.CONSTRUCTOR: newChat = new PrivateChat(chat); break;
            case TdApi.ChatTypeSupergroup.CONSTRUCTOR:
                // Supergroup-type chats are split into Channel and Supergroup by
                // ApiSupergroup.isChannel.
                if (ApiSupergroup.isChannel(chat))
                    newChat = new Channel(chat);
                else
                    newChat = new Supergroup(chat);
                break;
            case TdApi.ChatTypeBasicGroup.CONSTRUCTOR: newChat = new Group(chat); break;
            default: throw new IllegalArgumentException("Chat type is not support");
        }
        // A second UpdateNewChat with the same id replaces the earlier Chat object.
        allChats.put(chat.id, newChat);
    }

    public void setChatChatList(long chatId, TdApi.ChatList chatList){
        Chat distributedChat = allChats.get(chatId);
        // Updates for ids never announced through UpdateNewChat are ignored.
        if(distributedChat != null) {
            // A null list removes only channels; for other chat types it does nothing, and the
            // channel stays in mainChatListChats.
            if(chatList == null && distributedChat instanceof Channel) {
                // TreeSet removal needs both order and id to match the stored entry; an entry
                // added at order 500 is not found if the chat's order now reads 600.
                removeChatId(distributedChat.getChatId().getId(), distributedChat.getChat().order);
                if (updateChannelChatListObserver != null)
                    updateChannelChatListObserver.updateChatArchived(distributedChat.getChatId().getId());
            }
            else if (chatList != null &&
                     chatList.getConstructor() == TdApi.ChatListMain.CONSTRUCTOR) {
            mainChatListChats.put(chatId, distributedChat);
            addChatId(distributedChat.getChatId().getId(), distributedChat.getChat().order);
            // A channel is reported on every arrival in the main list, so repeated updates report
            // it again.
            if (distributedChat instanceof Channel && updateChannelChatListObserver != null)
                updateChannelChatListObserver.addChannelChat((Channel) distributedChat);
            }
        }
    }

    private void addChatId(long chatId, long order) {
        synchronized (mainChatList) {
            // An entry with the same order and id is already present and is not added twice.
            mainChatList.add(new OrderedChat(chatId, order));
        }
    }

    private void removeChatId(long chatId, long chatOrder) {
        synchronized (mainChatList) {
            mainChatList.remove(new OrderedChat(chatId, chatOrder));
        }
    }

    private void updateHaveFullChatList() {
        if (haveFullChatsListStateObserver != null)
            haveFullChatsListStateObserver.updateFullChatsListState(haveFullList);
    }

    public void setHaveFullChatListStateObserver(HaveFullChatsListStateObserver haveFullChatsListStateObserver) {
        this.haveFullChatsListStateObserver = haveFullChatsListStateObserver;
    }

    public List<Chat> getMainChatListChats() {
        // A snapshot copy in HashMap order, not in chat-list order.
        return new ArrayList<>(mainChatListChats.values());
    }

    /**
     * Both observers are also dropped, so nothing is reported until a new full-list observer is
     * set; later chat-list updates are recorded but not reported.
     */
    public void clear() {
        mainChatList.clear();
        allChats.clear();
        mainChatListChats.clear();
        haveFullList = false;
        // Resetting the offsets lets a later startGetting page from the top again.
        offsetOrder = Long.MAX_VALUE;
        offsetChatId = 0;
        haveFullChatsListStateObserver = null;
        updateChannelChatListObserver = null;
    }

    /**
     * Key of the sorted main list, pairing a chat id with the order it had when it was added.
     */
    private static class OrderedChat implements Comparable<OrderedChat> {
        final long order;
        final long chatId;

        OrderedChat(long chatId, long order) {
            this.order = order;
            this.chatId = chatId;
        }

        @Override
        public int compareTo(OrderedChat o) {
            // Descending order: comparing order 900 with 100 gives o.order (100) < 900, so -1 and
            // 900 sorts first; equal orders fall back to the larger chat id first.
            if (this.order != o.order)
                return o.order < this.order ? -1 : 1;
            if (this.chatId != o.chatId)
                return o.chatId < this.chatId ? -1 : 1;
            return 0;
        }

        @Override
        public boolean equals(Object obj) {
            OrderedChat o = (OrderedChat) obj;
            return this.order == o.order && this.chatId == o.chatId;
        }
    }
}
