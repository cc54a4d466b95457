/*
 * Pairs a channel with a selection flag for the selector, where two entries count as equal when
 * their chat ids match.
 */
package io.github.drarano.teletape.data.channels;

public class SelectableChannel {

    private boolean isSelected = false;
    private Channel channel;

    public SelectableChannel(Channel channel) {
        this.channel = channel;
    }

    public SelectableChannel(Channel channel, boolean isSelected) {
        this.channel = channel;
        this.isSelected = isSelected;
    }

    public Channel getChannel() {
        return channel;
    }

    public boolean isSelected() {
        return isSelected;
    }

    public void setSelected(boolean selected) {
        isSelected = selected;
    }

    @Override
    public boolean equals(Object obj) {
        // The selection flag is ignored, so contains and remove on lists match by channel
        // identity. For example, a selected and an unselected entry for chat 7 are equal.
        if (obj instanceof SelectableChannel) {
            return channel.getChatId().getId() == ((SelectableChannel) obj).channel.getChatId().getId();
        } else {
            return false;
        }
    }

    @Override
    public String toString() {
        return "\n" + isSelected + channel.toString();
    }
}
