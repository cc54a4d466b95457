/*
 * Shared parent of the post holders, which sets them apart from the footer and fallback holders.
 */
package io.github.drarano.teletape.ui.feed.adapter;

import android.view.View;

import androidx.annotation.NonNull;

public abstract class ContentViewHolder extends BaseViewHolder {
    public ContentViewHolder(@NonNull View itemView) {
        super(itemView);
    }
}
