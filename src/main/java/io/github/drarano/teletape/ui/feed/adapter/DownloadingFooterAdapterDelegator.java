/*
 * Supplies the feed's footer row. The row shows a progress bar while more posts can still arrive,
 * and a text once the feed is exhausted. The state is read from the shared ChannelsPosts at each
 * bind, so the adapter must rebind the footer after loading posts for the row to change.
 */
package io.github.drarano.teletape.ui.feed.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;

import io.github.drarano.teletape.R;
import io.github.drarano.teletape.data.feed.ChannelsPosts;
import io.github.drarano.teletape.data.feed.Post;
import io.github.drarano.teletape.ui.forward.ForwardDisplay;

public class DownloadingFooterAdapterDelegator implements AdapterDelegate {

    private ChannelsPosts channelsPosts;

    public DownloadingFooterAdapterDelegator(ChannelsPosts channelsPosts) {
        this.channelsPosts = channelsPosts;
    }

    @Override
    public BaseViewHolder onCreateViewHolder(ViewGroup parent) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_adapter_downloading, parent, false);
        return new DownloadingViewHolder(v);
    }

    @Override
    public void onBindViewHolder(BaseViewHolder holder, Post post, ForwardDisplay forwardDisplay) {
        // Footer rows carry no post, and no forward display is passed on.
        holder.bind(post, null);
    }

    @Override
    public void onViewRecycled(BaseViewHolder holder) {
        holder.unbind();
    }

    class DownloadingViewHolder extends BaseViewHolder {
        private ProgressBar progressBar;
        private TextView exhaustedTape;

        public DownloadingViewHolder(@NonNull View itemView) {
            super(itemView);
            progressBar = itemView.findViewById(R.id.progress_tape_getting);
            exhaustedTape = itemView.findViewById(R.id.text_tape_exhausted);
        }

        @Override
        public void bind(Post post, ForwardDisplay forwardDisplay) {
            // Exactly one of the two views is visible; GONE rather than INVISIBLE means the hidden
            // one takes no space.
            if (channelsPosts.isExhaustedTape()) {
                progressBar.setVisibility(View.GONE);
                exhaustedTape.setVisibility(View.VISIBLE);
            } else {
                progressBar.setVisibility(View.VISIBLE);
                exhaustedTape.setVisibility(View.GONE);
            }
        }

        /**
         * Nothing to release, because bind only toggles visibility.
         */
        @Override
        public void unbind() {}
    }
}
