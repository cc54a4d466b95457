/*
 * Keeps the tracked channel ids in a synchronized list loaded from storage when the object is
 * built. add skips ids already present, save writes the whole list back, and clear empties memory
 * and deletes the stored copy; until save is called, additions exist only in memory.
 */
package io.github.drarano.teletape.data.channels;

import io.github.drarano.teletape.data.chats.Chat;

import java.util.Collections;
import java.util.List;

public final class TrackedChannelsIdList implements TrackedChannels {
    private final ChannelListDataStorage channelListDataStorage;
    private final List<Chat.ChatId> trackedChannelsIdList;

    public TrackedChannelsIdList(ChannelsLists channelsLists, ChannelListDataStorage channelListDataStorage) {
        this.channelListDataStorage = channelListDataStorage;
        // The synchronized wrapper locks each single call, but anyone iterating the list must hold
        // its lock for the whole walk.
        trackedChannelsIdList = Collections.synchronizedList(channelListDataStorage.getChannelsList());
    }

    @Override
    public void add(Chat.ChatId chatId) {
        // Duplicates are found through ChatId.equals, which compares the numeric id, so two
        // separate ChatId objects with the same id count as one.
        if (!trackedChannelsIdList.contains(chatId))
            trackedChannelsIdList.add(chatId);
    }

    public void clear() {
        trackedChannelsIdList.clear();
        // Unlike save, this removes the persisted list as well, so the empty state outlasts a
        // restart.
        channelListDataStorage.deleteChannelsList();
    }

    @Override
    public void save() {
        channelListDataStorage.saveChannelsList(trackedChannelsIdList);
    }

    public boolean contains(Chat.ChatId chatId) {
        return trackedChannelsIdList.contains(chatId);
    }

    public boolean isEmpty() {
        return trackedChannelsIdList.isEmpty();
    }

    /**
     * Hands out the live synchronized list rather than a copy, so changes made by the caller
     * change this object.
     */
    public List<Chat.ChatId> getTrackedChannelsIdList() {
        return trackedChannelsIdList;
    }
}
