/*
 * Contract between per-channel message holders and the feed. Holders push posts through addPost
 * and addNewPost and report their fetch state through the two move methods. The display side asks
 * for posts, triggers more or new fetches, and checks whether the tape is exhausted.
 */
package io.github.drarano.teletape.data.feed;

import io.github.drarano.teletape.data.channels.Channel;
import io.github.drarano.teletape.ui.feed.FeedDataDisplay;
import io.github.drarano.teletape.ui.feed.FeedDisplay;

import java.util.List;

public interface ChannelsPosts {

    void displayFeed();

    void setFeedDisplay(FeedDisplay feedDisplay);

    void setFeedDataDisplay(FeedDataDisplay feedDataDisplay);

    PostContentMergeConfig getPostContentMergeConfig();

    List<Post> getPosts();

    boolean isHaveNewPosts();

    void needMorePosts();

    void needNewPosts();

    boolean isNeedPosts();

    boolean isExhaustedTape();

    int getLastPostDate();

    void updateChannelsList(List<Channel> channelsIds);

    void addPost(Post post);

    void addNewPost(Post addPost);

    void moveChannelMessagesToInactive(ChannelMessages channelMessages, boolean forceStop);

    void moveChannelMessagesToExhausted(ChannelMessages channelMessages);
}
