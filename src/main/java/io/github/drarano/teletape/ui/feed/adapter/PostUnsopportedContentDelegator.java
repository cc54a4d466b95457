/*
 * Fallback delegate for posts that no registered content delegate accepts. It inflates a fixed
 * layout and binds nothing, so the row looks the same for every such post.
 */
package io.github.drarano.teletape.ui.feed.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;

import io.github.drarano.teletape.R;
import io.github.drarano.teletape.data.feed.Post;
import io.github.drarano.teletape.ui.forward.ForwardDisplay;

public class PostUnsopportedContentDelegator implements AdapterDelegate {
    @Override
    public BaseViewHolder onCreateViewHolder(ViewGroup parent) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_post_unsopported, parent, false);
        return new EmptyHolder(v);
    }

    /**
     * Nothing to fill or clear, because the holder keeps no child views.
     */
    @Override
    public void onBindViewHolder(BaseViewHolder holder, Post post, ForwardDisplay forwardDisplay) {

    }

    @Override
    public void onViewRecycled(BaseViewHolder holder) {

    }

    /**
     * Holds only the inflated view; bind and unbind do nothing.
     */
    public class EmptyHolder extends BaseViewHolder {

        public EmptyHolder(@NonNull View itemView) {
            super(itemView);
        }

        @Override
        public void bind(Post post, ForwardDisplay forwardDisplay) {

        }

        @Override
        public void unbind() {

        }
    }
}
