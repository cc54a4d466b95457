/*
 * Row holder that a delegate fills in bind and clears in unbind when the row is recycled; footer
 * rows get bind with a null post and a null display.
 */
package io.github.drarano.teletape.ui.feed.adapter;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import io.github.drarano.teletape.data.feed.Post;
import io.github.drarano.teletape.ui.forward.ForwardDisplay;

abstract public class BaseViewHolder extends RecyclerView.ViewHolder {

    public abstract void bind(Post post, ForwardDisplay forwardDisplay);
    public abstract void unbind();

    public BaseViewHolder(@NonNull View itemView) {
        super(itemView);
    }
}
