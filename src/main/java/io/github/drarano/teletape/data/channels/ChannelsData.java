/*
 * Central holder for the channel lists: all channels, tracked ids, observed ids and untracked
 * channels. It passes itself as ChannelsLists so the sub-lists can reach each other and the feed.
 * The constructor loads the persisted ids, registers a TDLib handler for sponsored chats and
 * registers a logging-out observer that wipes everything. Channels arrive through addChannelChat.
 * When the distributor reports the full chat list, updateFullChatsListState reconciles the saved
 * ids against the channels actually present, fills the untracked list, saves, and pushes the
 * observed channels to the feed.
 */
package io.github.drarano.teletape.data.channels;

import io.github.drarano.teletape.data.chats.Chat;
import io.github.drarano.teletape.data.feed.ChannelsPosts;
import io.github.drarano.teletape.data.tdlib.TDLib;
import io.github.drarano.teletape.ui.channels.HaveFullChatsListStateDisplay;

import java.util.List;
import java.util.stream.Collectors;

import org.drinkless.td.libcore.telegram.TdApi;

public final class ChannelsData implements UpdateChannelChatListObserver,
        HaveFullChatsListStateObserver, ChannelsLists {

    private final AllChannelsList allChannelsList;
    private final TrackedChannelsIdList trackedChannelsIdList;
    private final ObservedChannelsIdList observedChannelsIdList;
    private final UntrackedChannelsList  untrackedChannelsList;
    private final ChannelsPosts channelsPosts;

    private ChannelListDataStorage channelListDataStorage;
    private HaveFullChatsListStateDisplay haveFullChatsListStateDisplay;
    private boolean haveFullChatsList = false;

    public ChannelsData(ChannelsPosts channelsPosts) {
        this.channelsPosts = channelsPosts;
        // Created before the sub-lists because they are given it in their constructors, and the
        // observed list reads its saved ids there.
        channelListDataStorage = new ChannelListDataStorage();
        allChannelsList = new AllChannelsList(this);
        trackedChannelsIdList = new TrackedChannelsIdList(this,
                channelListDataStorage);
        observedChannelsIdList =
                new ObservedChannelsIdList(this, channelListDataStorage);
        untrackedChannelsList = new UntrackedChannelsList(this);

        TDLib.getInstance().getEventHandler().setLibEventHandler(
                TdApi.UpdateChatIsSponsored.CONSTRUCTOR,
                object -> {
                    TdApi.UpdateChatIsSponsored chatIsSponsored =
                            (TdApi.UpdateChatIsSponsored) object;
                    // Only chats that become sponsored are acted on; updates that clear the flag
                    // are ignored.
                    if (chatIsSponsored.isSponsored) {
                        updateChatSponsored(chatIsSponsored.chatId,
                                chatIsSponsored.order);
                    }
                });
        TDLib.getInstance().getTdLibLifecycle().addObserver(
                TdApi.AuthorizationStateLoggingOut.CONSTRUCTOR, state -> delete());
    }

    public void addChannelChat(Channel channel) {
        // Holding the AllChannelsList lock makes add-and-display atomic with respect to the
        // reconciliation in updateFullChatsListState, which takes the same lock.
        synchronized (allChannelsList) {
            allChannelsList.add(channel);
            allChannelsList.displayListUpdate(channel);
        }
    }

    /**
     * A linear scan removes the first channel with this id from the all-channels list. The id is
     * added to the tracked list whether or not it was found, so the chat never shows up as
     * untracked. The selector is updated only when a channel was actually removed. Example: chat
     * 42 at index 3 is removed, 42 becomes tracked, and the selector drops it.
     */
    public void updateChatSponsored(long chatId, long order) {
        Channel removedChannel = null;
        List<Channel> allChannels = allChannelsList.getChannelsList();
        Channel checkedChannel;
        for (int i = 0; i < allChannels.size(); i++) {
            checkedChannel = allChannels.get(i);
            if (checkedChannel.getChatId().getId() == chatId) {
                removedChannel = checkedChannel;
                allChannels.remove(i);
                break;
            }
        }
        trackedChannelsIdList.add(new Chat.ChatId(chatId));
        if (removedChannel != null) {
            observedChannelsIdList.removeChannel(removedChannel);
        }
    }

    /**
     * Applies the same removal and tracking steps to an archived chat.
     */
    public void updateChatArchived(long chatId) {
        Channel removedChannel = null;
        List<Channel> allChannels = allChannelsList.getChannelsList();
        Channel checkedChannel;
        for (int i = 0; i < allChannels.size(); i++) {
            checkedChannel = allChannels.get(i);
            if (checkedChannel.getChatId().getId() == chatId) {
                removedChannel = checkedChannel;
                allChannels.remove(i);
                break;
            }
        }
        trackedChannelsIdList.add(new Chat.ChatId(chatId));
        if (removedChannel != null) {
            observedChannelsIdList.removeChannel(removedChannel);
        }
    }

    /**
     * Only a full list triggers reconciliation. Example: tracked {1,2,3} with channels {2,3,4}
     * present gives tracked {2,3}, drops 1 from observed and puts channel 4 into untracked. When
     * tracked is empty at the start, all of this is skipped and untracked stays empty. Saving and
     * notifying the observed list still happen. Locks are taken in the order all-list then tracked
     * list, so any other code that takes both must use the same order.
     */
    public void updateFullChatsListState(boolean haveFullChatsList) {
        this.haveFullChatsList = haveFullChatsList;
        if (haveFullChatsList) {
            synchronized (allChannelsList) {
                synchronized (trackedChannelsIdList) {
                    if (!trackedChannelsIdList.isEmpty()) {
                        trackedChannelsIdList.getTrackedChannelsIdList().retainAll(
                                allChannelsList.getChannelsList().stream()
                                .map(Channel::getChatId).collect(Collectors.toList()));
                        observedChannelsIdList.getObservedChannelsIdList().retainAll(
                                allChannelsList.getChannelsList().stream()
                                        .map(Channel::getChatId).collect(Collectors.toList()));
                        for (Channel channel : allChannelsList.getChannelsList()) {
                            if (!trackedChannelsIdList.contains(channel.getChatId())) {
                                untrackedChannelsList.add(channel);
                            }
                        }
                        // Re-checked because retainAll may have emptied the tracked list when none
                        // of the saved channels is present any more.
                        if (!trackedChannelsIdList.isEmpty()) {
                            untrackedChannelsList.notifyFullChatList();
                        }
                    }
                    trackedChannelsIdList.save();
                    observedChannelsIdList.notifyAllChatListAdded();
                }
            }
        }
        displayHaveFullChatsList();
    }

    /**
     * Drops the display and clears every sub-list. The observed list's clear also deletes its
     * stored data, and only this object's storage reference is nulled here.
     */
    public void delete() {
        haveFullChatsListStateDisplay = null;
        allChannelsList.clear();
        trackedChannelsIdList.clear();
        observedChannelsIdList.clear();
        untrackedChannelsList.clear();
        channelListDataStorage = null;
    }

    private void displayHaveFullChatsList() {
        if (haveFullChatsListStateDisplay != null) {
            haveFullChatsListStateDisplay.displayFullChatsListState(haveFullChatsList);
        }
    }

    @Override
    public ChannelsPosts getChannelsPosts() {
        return this.channelsPosts;
    }

    @Override
    public ChannelsList getAllChannelsList() {
        return this.allChannelsList;
    }

    @Override
    public TrackedChannels getTrackedChannels() {
        return this.trackedChannelsIdList;
    }

    @Override
    public ObservedChannels getObservedChannels() {
        return this.observedChannelsIdList;
    }

    @Override
    public UntrackedChannels getUntrackedChannels() {
        return this.untrackedChannelsList;
    }
}
