/*
 * Adds a post test; the adapter uses the first delegate that accepts.
 */
package io.github.drarano.teletape.ui.feed.adapter;

import io.github.drarano.teletape.data.feed.Post;

public interface AdapterContentDelegate extends AdapterDelegate {
    boolean isThisContentType(Post post);
}
