/*
 * Groups one channel's messages into posts, merging a message into a neighbouring post when the
 * merge config accepts it and that post is not yet shown in the tape. Live messages enter at the
 * head of the list through addNewMessage and reach the owner as new posts. Fetched history enters
 * at the tail through addPost and addMessageInPost. The update methods scan every post for a
 * matching message id. startGetting hands off to the MessagesDistributor made in the constructor,
 * and stopGetting and exhausted report back to the owner, which moves this object between its
 * sets.
 */
package io.github.drarano.teletape.data.feed;

import io.github.drarano.teletape.data.channels.Channel;
import io.github.drarano.teletape.data.tdlib.util.content.ApiMessage;

import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.ListIterator;

import org.drinkless.td.libcore.telegram.TdApi;

public final class ChannelMessages {

    /**
     * Ordered with live posts at index 0 and the oldest fetched history at the end.
     */
    private final List<Post> posts = Collections.synchronizedList(new LinkedList<>());
    private final ChannelsPosts channelsPosts;
    private final Channel channel;
    private final MessagesGetter messagesGetter;
    private final PostContentMergeConfig postContentMergeConfig;

    public ChannelMessages(ChannelsPosts channelsPosts, Channel channel) {
        this.channelsPosts = channelsPosts;
        this.channel = channel;
        this.messagesGetter = new MessagesDistributor(this);
        postContentMergeConfig = channelsPosts.getPostContentMergeConfig();
    }

    public void addNewMessage(TdApi.Message message) {
        // A message whose content type the config marks unsupported is dropped, and no post is
        // made for it.
        if (postContentMergeConfig.getMergeType(message.content) == PostContentMergeConfig.MergeType.UNSUPPORTED) return;

        if (posts.isEmpty()) {
            addNewPost(message);
            return;
        }

        // A live message joins the head post only while that post is not in the tape and the
        // post's first message accepts it. Once the owner has shown the post, a fresh post is made
        // instead.
        Post firstPost = posts.get(0);
        if (!firstPost.isInTape()
        && postContentMergeConfig.isMergebleBy(firstPost.getMessages().get(0).getActualMessage(), message))
        {
            firstPost.addPreviousMessage(message);
            return;
        }

        addNewPost(message);
    }

    private void addNewPost(TdApi.Message message) {
        Post newPost = new Post(channel, message, false);
        // Index 0 keeps the newest post at the head. The owner then files it among its pending new
        // posts.
        posts.add(0, newPost);
        channelsPosts.addNewPost(newPost);
    }

    /**
     * Appends to the oldest post. With an empty list, get(-1) throws IndexOutOfBoundsException, so
     * callers are expected to test isMergebleWithLastPost first, which gives false on empty.
     */
    public void addMessageInPost(TdApi.Message message) {
        if (postContentMergeConfig.getMergeType(message.content) == PostContentMergeConfig.MergeType.UNSUPPORTED) return;

        posts.get(posts.size() - 1).addMessage(message);
    }

    public void addPost(TdApi.Message message) {
        if (postContentMergeConfig.getMergeType(message.content) == PostContentMergeConfig.MergeType.UNSUPPORTED) return;

        Post newPost = new Post(channel, message, false);
        posts.add(newPost);
        channelsPosts.addPost(newPost);
    }

    /**
     * Applies the same merge rule as addNewMessage, but to the tail post that history is appended
     * to.
     */
    public boolean isMergebleWithLastPost(TdApi.Message message) {
        if (posts.isEmpty()) return false;

        Post lastPost = posts.get(posts.size() - 1);
        return (!lastPost.isInTape()
                && postContentMergeConfig.isMergebleBy(lastPost.getMessages().get(0).getActualMessage(), message));
    }

    /**
     * Re-fetches the whole message by chat id and message id, and the reply arrives in
     * updateMessage(TdApi.Object).
     */
    public void updateEditedMessage(long messageId) {
        ApiMessage.getMessage(channel.getChatId().getId(), messageId, this::updateMessage);
    }

    private void updateMessage(TdApi.Object object) {
        // Any other reply object, such as an error, is ignored.
        if (object.getConstructor() == TdApi.Message.CONSTRUCTOR) {
            updateMessage((TdApi.Message) object);
        }
    }

    public void updateMessage(TdApi.Message newMessage) {
        // Updates every matching MessageInfo in every post, with no early exit.
        for (Post post : posts) {
            for (MessageInfo messageInfo : post.getMessages()) {
                if (messageInfo.getMessageId() == newMessage.id) {
                    messageInfo.messageEdited(newMessage);
                }
            }
        }
    }

    public void updateMessageContent(long messageId, TdApi.MessageContent newContent) {
        for (Post post : posts) {
            for (MessageInfo messageInfo : post.getMessages()) {
                if (messageInfo.getMessageId() == messageId) {
                    messageInfo.messageContentEdited(newContent);
                }
            }
        }
    }

    public void updateMessageViews(long messageId, int views) {
        for (Post post : posts) {
            for (MessageInfo messageInfo : post.getMessages()) {
                if (messageInfo.getMessageId() == messageId) {
                    messageInfo.setMessageViews(views);
                }
            }
        }
    }

    /**
     * For each id, scans the posts until the first match and flags that message as deleted,
     * without removing it from its post.
     */
    public void updateMessageIsDeleted(long[] messageIds, boolean isPermanent) {
        for (int i = 0; i < messageIds.length; i++) {
            ListIterator<Post> iterator = posts.listIterator();
            search: while (iterator.hasNext()) {
                Iterator<MessageInfo> messageIterator = iterator.next().getMessages().iterator();
                do {
                    // When a post has no more messages, the search moves on to the next post.
                    if (!messageIterator.hasNext()) continue search;
                    MessageInfo messageInfo = messageIterator.next();
                    if (messageInfo.getMessageId() == messageIds[i]) {
                        messageInfo.setDeleted(true);
                        // Ends the search for this id only, and the outer loop goes on with the
                        // next id.
                        break search;
                    }
                } while (true);

            }
        }
    }

    public void startGetting(int lastPostListDate, int messagesLimit) {
        messagesGetter.startGetting(lastPostListDate, messagesLimit);
    }

    /**
     * With forceStop true the owner parks this object. Otherwise the owner may restart fetching at
     * once.
     */
    public void stopGetting(boolean forceStop) {
        channelsPosts.moveChannelMessagesToInactive(this, forceStop);
    }

    public void exhausted() {
        channelsPosts.moveChannelMessagesToExhausted(this);
    }

    public ChannelsPosts getChannelsPosts() {
        synchronized (channelsPosts) {
            return channelsPosts;
        }
    }

    public long getChatId() {
        return channel.getChatId().getId();
    }

    @Override
    public boolean equals(Object obj) {
        // Two holders for the same chat id are equal, whatever else differs.
        if (obj instanceof ChannelMessages) {
            return channel.getChatId().getId() == ((ChannelMessages) obj).channel.getChatId().getId();
        }
        return false;
    }

    @Override
    public String toString() {
        return channel.getTitle();
    }
}
