/*
 * Groups one or more messages of a channel into a single post, each wrapped in a MessageInfo. Both
 * add methods insert at index 0, so the constructor's message stays last unless a caller changes
 * the list returned by getMessages. addPreviousMessage also moves the post date to the added
 * message's date; addMessage leaves the date unchanged.
 */
package io.github.drarano.teletape.data.feed;

import io.github.drarano.teletape.data.channels.Channel;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.drinkless.td.libcore.telegram.TdApi;

/*
* constructs list of one or several messages of a channel
* */

public class Post {
    /**
     * A synchronized list, because views and message updates may reach it from different threads.
     */
    private List<MessageInfo> messages = Collections.synchronizedList(new ArrayList<MessageInfo>());
    private Channel channel;
    private boolean inTape;
    private int date;

    public Post(Channel ch, TdApi.Message msg, boolean tapePost) {
        channel = ch;
        date = msg.date;
        inTape = tapePost;
        messages.add(new MessageInfo(ch, msg));
    }

    public List<MessageInfo> getMessages() {
        return messages;
    }

    public void addPreviousMessage(TdApi.Message msg) {
        // The lock keeps the date change and the insert together.
        synchronized (messages) {
            date = msg.date;
            messages.add(0, new MessageInfo(channel, msg));
        }
    }

    public void addMessage(TdApi.Message msg) {
        messages.add(0, new MessageInfo(channel, msg));
    }

    public boolean isInTape() {
        return inTape;
    }

    public void setInTape(boolean tape) {
        inTape = tape;
    }

    public Channel getChannel() {
        return channel;
    }

    /**
     * Reads the last element, the constructor's message, at its current (possibly edited) date.
     */
    public int getLastMessageDate() {
        return messages.get(messages.size() - 1).getActualMessageDate();
    }

    public int getDate() {
        return date;
    }

    public String toString() {
        return   "\n*"
                + date
                + "/"
                + channel.getTitle()
                + "/msg size: "
                + messages.size()
                + "*   "
                + messages;
    }
}
