/*
 * Collects channels that are not yet tracked and offers them to the UI as new SelectableChannel
 * wrappers. When notifyFullChatList runs, or a selector display is set while channels are pending,
 * the selector is shown and each pending channel is listed. updateObservedChannels ends a
 * selection: it passes the chosen channels to the observed list, marks every pending channel as
 * tracked, empties the pending list and saves the tracked ids. Both displays are optional, and
 * with none set the display calls do nothing.
 */
package io.github.drarano.teletape.data.channels;

import io.github.drarano.teletape.ui.channels.SelectChannelsDisplay;
import io.github.drarano.teletape.ui.channels.SelectorObservedChannelsDisplay;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

public class UntrackedChannelsList implements UntrackedChannels {
    private SelectChannelsDisplay selectChannelsDisplay;
    private SelectorObservedChannelsDisplay selectorObservedChannelsDisplay;
    /**
     * Pending channels in arrival order; add does not filter duplicates.
     */
    private final List<Channel> untrackedChannels = Collections.synchronizedList(new ArrayList<>());
    private final ChannelsLists channelLists;

    public UntrackedChannelsList(ChannelsLists channelLists) {
        this.channelLists = channelLists;
    }

    public void add(Channel channel) {
        untrackedChannels.add(channel);
    }

    @Override
    public void updateObservedChannels(List<SelectableChannel> observedChannelList) {
        channelLists.getObservedChannels().addObservedChannels(observedChannelList);
        // Every pending channel becomes tracked, not only the selected ones passed in.
        for (Channel channel : untrackedChannels)
            channelLists.getTrackedChannels().add(channel.getChatId());
        untrackedChannels.clear();
        // Persisting once here means tracked ids are written once per completed selection, not
        // once per add.
        channelLists.getTrackedChannels().save();
    }

    public void notifyFullChatList() {
        // With nothing pending, neither display is touched.
        if (!isEmpty()) {
            displaySelectUntrackedChannels();
            updateSelectorObservedUntrackedChannels(getSelectingChannelsList());
        }
    }

    public void updateSelectorObservedUntrackedChannels(List<SelectableChannel> observedUntrackedChannels) {
        if (selectorObservedChannelsDisplay != null)
            for (SelectableChannel channel : observedUntrackedChannels)
                selectorObservedChannelsDisplay.displayChannel(channel);
    }

    public void displaySelectUntrackedChannels() {
        if (selectChannelsDisplay != null)
            selectChannelsDisplay.displayObservedChannelsSelector();
    }

    public void clear() {
        untrackedChannels.clear();
    }

    public boolean isEmpty() {
        return untrackedChannels.isEmpty();
    }

    @Override
    public void setSelectChannelsDisplay(SelectChannelsDisplay selectChannelsDisplay) {
        this.selectChannelsDisplay = selectChannelsDisplay;
        // A display attached after channels arrived still shows the selector at once.
        if (!untrackedChannels.isEmpty())
            displaySelectUntrackedChannels();
    }

    @Override
    public void setSelectorObservedChannelsDisplay(SelectorObservedChannelsDisplay selectorObservedChannelsDisplay) {
        this.selectorObservedChannelsDisplay = selectorObservedChannelsDisplay;
    }

    @Override
    public List<SelectableChannel> getSelectingChannelsList() {
        // Each call builds new wrappers into a new list, so selection state is not carried over
        // between calls.
        return untrackedChannels.stream().map(SelectableChannel::new).collect(Collectors.toList());
    }
}
