/*
 * Keeps the ids of the channels chosen for the feed, loaded from and saved to
 * ChannelListDataStorage. It drives two optional UI targets, a prompt to open the selector and the
 * selector list itself. Selections come back as SelectableChannel lists. prepareToPosts applies
 * them to both the tracked and observed ids, saves both and returns the selected channels, which
 * are then sent to the feed through ChannelsPosts.updateChannelsList. Compound reads and changes
 * lock on the id list.
 */
package io.github.drarano.teletape.data.channels;

import io.github.drarano.teletape.data.chats.Chat;
import io.github.drarano.teletape.ui.channels.SelectChannelsDisplay;
import io.github.drarano.teletape.ui.channels.SelectorObservedChannelsDisplay;

import java.util.LinkedList;
import java.util.List;
import java.util.stream.Collectors;

public class ObservedChannelsIdList implements ObservedChannels {

    /**
     * A plain list; compound operations here synchronize on it, and ChannelsData changes it
     * through getObservedChannelsIdList.
     */
    private final List<Chat.ChatId> observedChannelsIdList;

    private ChannelListDataStorage channelListDataStorage;

    private SelectChannelsDisplay selectChannelsDisplay;
    private SelectorObservedChannelsDisplay selectorObservedChannelsDisplay;

    private final ChannelsLists channelsLists;

    public ObservedChannelsIdList(ChannelsLists channelsLists,
                           ChannelListDataStorage channelListDataStorage) {
        this.channelListDataStorage = channelListDataStorage;
        this.observedChannelsIdList = channelListDataStorage.getObservedChannelsList();
        this.channelsLists = channelsLists;
    }

    @Override
    public void addChannel(Channel channel) {
        // The channel is shown as selected when its id is already observed.
        displaySelectableChannel(new SelectableChannel(channel,
                observedChannelsIdList.contains(channel.getChatId())));
    }

    private void displaySelectableChannel(SelectableChannel selectableChannel) {
        if (selectorObservedChannelsDisplay != null) {
            selectorObservedChannelsDisplay.displayChannel(selectableChannel);
        }
    }

    public void removeChannel(Channel channel) {
        // SelectableChannel equality compares only chat ids, so the selector removes this
        // channel's entry whatever its selection flag.
        removeSelectableChannel(new SelectableChannel(channel));
    }

    private void removeSelectableChannel(SelectableChannel selectableChannel) {
        if (selectorObservedChannelsDisplay != null) {
            selectorObservedChannelsDisplay.removeDisplayedChannel(selectableChannel);
        }
    }

    /**
     * Replaces the feed's channels with only those selected in the given list; observed channels
     * outside that list are not passed along.
     */
    public void updateObservedChannels(List<SelectableChannel> selectableChannels) {
        channelsLists.getChannelsPosts().updateChannelsList(prepareToPosts(selectableChannels));
    }

    /**
     * The feed receives the new selections plus every other observed channel present in the all
     * list. Example: with observed {1} and a submitted [2 selected], prepareToPosts returns [ch2]
     * and ids become {1,2}, and the filter then adds ch1, so the feed gets [ch2, ch1].
     */
    public void addObservedChannels(List<SelectableChannel> selectableChannels) {
        List<Channel> postsChannels = prepareToPosts(selectableChannels);
        // By this point prepareToPosts has already added the new selections to
        // observedChannelsIdList, so they are left out here.
        postsChannels.addAll(channelsLists.getAllChannelsList().getChannelsList().stream()
                .filter(channel -> observedChannelsIdList.contains(channel.getChatId())
                        && !postsChannels.contains(channel))
                .collect(Collectors.toList()));
        channelsLists.getChannelsPosts().updateChannelsList(postsChannels);
    }

    /**
     * Every offered channel becomes tracked, selected or not, so it is never listed as untracked.
     * Selected ids are added only once and unselected ones are removed. Both lists are saved
     * before returning. Example: [A selected, B not] with observed {B} gives tracked plus A and B,
     * observed {A}, and a return value of [A].
     */
    private List<Channel> prepareToPosts(List<SelectableChannel> selectableChannels) {
        synchronized (observedChannelsIdList) {
            TrackedChannels trackedChannels = channelsLists.getTrackedChannels();
            List<Channel> selectedChannels = new LinkedList<>();
            selectableChannels.forEach(selectableChannel -> {
                Chat.ChatId chatId = selectableChannel.getChannel().getChatId();
                trackedChannels.add(chatId);
                if (selectableChannel.isSelected()) {
                    selectedChannels.add(selectableChannel.getChannel());
                    if (!observedChannelsIdList.contains(chatId)) {
                        observedChannelsIdList.add(chatId);
                    }
                } else {
                    observedChannelsIdList.remove(selectableChannel.getChannel().getChatId());
                }
            });
            trackedChannels.save();
            save();
            return selectedChannels;
        }
    }

    /**
     * Sends the observed channels that are present to the feed; when nothing is observed the feed
     * is left unchanged.
     */
    public void notifyAllChatListAdded() {
        if (!observedChannelsIdList.isEmpty()) {
            channelsLists.getChannelsPosts().updateChannelsList(
                    channelsLists.getAllChannelsList().getChannelsList().stream()
                    .filter(channel -> observedChannelsIdList.contains(channel.getChatId()))
                    .collect(Collectors.toList()));
        }
    }

    public void save() {
        synchronized (observedChannelsIdList) {
            channelListDataStorage.saveObservedChannelsList(observedChannelsIdList);
        }
    }

    public boolean isEmpty() {
        synchronized (observedChannelsIdList) {
            return observedChannelsIdList.isEmpty();
        }
    }

    /**
     * Also deletes the persisted observed list and drops both displays.
     */
    public void clear() {
        observedChannelsIdList.clear();
        selectChannelsDisplay = null;
        selectorObservedChannelsDisplay = null;
        channelListDataStorage.deleteObservedChannelsList();
    }

    @Override
    public void showChannelSelecting() {
        displaySelectChannels();
    }

    private void displaySelectChannels() {
        if (selectChannelsDisplay != null) {
            selectChannelsDisplay.displayObservedChannelsSelector();
        }
    }

    @Override
    public void setSelectChannelsDisplay(SelectChannelsDisplay selectChannelsDisplay) {
        // When nothing is observed at the moment the display attaches, the selector prompt is
        // shown at once.
        this.selectChannelsDisplay = selectChannelsDisplay;
        if (observedChannelsIdList.isEmpty()) {
            displaySelectChannels();
        }
    }

    @Override
    public void setSelectorObservedChannelsDisplay(SelectorObservedChannelsDisplay selectorObservedChannelsDisplay) {
        this.selectorObservedChannelsDisplay = selectorObservedChannelsDisplay;
    }

    @Override
    public List<SelectableChannel> getSelectingChannelsList() {
        return getAllSelectingChannelsList();
    }

    /**
     * Builds a fresh list on each call, with every channel flagged by the current observed ids.
     */
    public List<SelectableChannel> getAllSelectingChannelsList() {
        synchronized (observedChannelsIdList) {
            return channelsLists.getAllChannelsList().getChannelsList().stream()
                    .map(channel -> new SelectableChannel(channel,
                            observedChannelsIdList.contains(channel.getChatId())))
                    .collect(Collectors.toList());
        }
    }

    /**
     * Returns the live list; ChannelsData calls retainAll on it directly.
     */
    public List<Chat.ChatId> getObservedChannelsIdList() {
        return observedChannelsIdList;
    }
}
