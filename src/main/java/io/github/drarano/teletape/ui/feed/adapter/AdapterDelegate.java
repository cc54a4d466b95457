/*
 * One delegate per view type: the adapter sends creating, binding and recycling of that type's
 * rows here, picked by view-type index.
 */
package io.github.drarano.teletape.ui.feed.adapter;

import android.view.ViewGroup;

import io.github.drarano.teletape.data.feed.Post;
import io.github.drarano.teletape.ui.forward.ForwardDisplay;

public interface AdapterDelegate {
    BaseViewHolder onCreateViewHolder(ViewGroup parent);
    void onBindViewHolder(BaseViewHolder holder, Post post, ForwardDisplay forwardDisplay);
    void onViewRecycled(BaseViewHolder holder);
}
