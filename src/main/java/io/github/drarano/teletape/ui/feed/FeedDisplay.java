/*
 * Single-method contract for something that can be asked to show the feed.
 */
package io.github.drarano.teletape.ui.feed;

public interface FeedDisplay {
    void displayFeed();
}
