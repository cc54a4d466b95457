/*
 * Contract for a feed view receiving post batches, older or newly arrived, plus loading and
 * new-post notices.
 */
package io.github.drarano.teletape.ui.feed;

import io.github.drarano.teletape.data.feed.Post;

import java.util.List;

public interface FeedDataDisplay {

    void addPosts(List<Post> newPosts);

    void addNewPosts(List<Post> newPosts);

    void notifyAllPostListGetting();

    void notifyNewPosts();

}
