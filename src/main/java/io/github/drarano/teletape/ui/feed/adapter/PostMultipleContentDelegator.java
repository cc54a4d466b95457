/*
 * Renders a post made of several messages as one row. The row has the channel photo and title
 * above a container of content views from a ContentViewFactory, plus a button that forwards every
 * message. The adapter picks this delegate through isThisContentType, creates holders here and
 * calls bind and unbind through it. Each unbind hands the content views back to the factory and
 * empties the container, so the next bind starts from nothing.
 */
package io.github.drarano.teletape.ui.feed.adapter;

import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;

import io.github.drarano.teletape.R;
import io.github.drarano.teletape.data.feed.MessageInfo;
import io.github.drarano.teletape.data.feed.Post;
import io.github.drarano.teletape.ui.feed.adapter.content.ContentViewFactory;
import io.github.drarano.teletape.ui.forward.ForwardDisplay;

import java.util.List;

public class PostMultipleContentDelegator implements AdapterContentDelegate {

    /**
     * Shared by all holders of this delegate; it supplies content views for a post on bind and
     * takes them back on unbind.
     */
    private final ContentViewFactory contentViewFactory;

    public PostMultipleContentDelegator(ContentViewFactory contentViewFactory) {
        this.contentViewFactory = contentViewFactory;
    }

    @Override
    public BaseViewHolder onCreateViewHolder(ViewGroup parent) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_post_multiple, parent, false);
        return new MultiplePostViewHolder(v);
    }

    @Override
    public void onBindViewHolder(BaseViewHolder holder, Post post, ForwardDisplay forwardDisplay) {
        holder.bind(post, forwardDisplay);
    }

    @Override
    public void onViewRecycled(BaseViewHolder holder) {
        holder.unbind();
    }

    class MultiplePostViewHolder extends ContentViewHolder {
        private ImageView channelPhoto;
        private TextView channelTitle;
        private ImageButton postMoreOptions;
        private ImageButton forwardAllContent;
        private LinearLayout contentContainer;

        /**
         * One instance is set on every content view of this holder: full width, and height wrapped
         * to the content.
         */
        private final LinearLayout.LayoutParams containerLayoutParams =
                new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        public MultiplePostViewHolder(@NonNull View itemView) {
            super(itemView);
            channelPhoto = itemView.findViewById(R.id.image_channel_photo);
            // Clips the photo to its view's outline.
            channelPhoto.setClipToOutline(true);

            channelTitle = itemView.findViewById(R.id.text_channel_title);
            postMoreOptions = itemView.findViewById(R.id.button_more_options);
            contentContainer = itemView.findViewById(R.id.content_views_container);

            forwardAllContent = itemView.findViewById(R.id.button_forward_all);

            // Both buttons show a "Soon" toast until bind gives the forward button its real
            // handler.
            postMoreOptions.setOnClickListener(v -> Toast.makeText(v.getContext(), "Soon", Toast.LENGTH_SHORT).show());
            forwardAllContent.setOnClickListener(v -> Toast.makeText(v.getContext(), "Soon", Toast.LENGTH_SHORT).show());
        }

        @Override
        public void bind(Post post, ForwardDisplay forwardDisplay) {
            // With no channel photo the image is cleared; otherwise the small photo's local file
            // is decoded on the calling thread.
            setChannelPhoto(post.getChannel().getPhoto() == null ? null : post.getChannel().getPhoto().small.local.path);
            setChannelTitle(post.getChannel().getTitle());

            setContent(post);

            // The handler captures this post, so each bind replaces it and unbind removes it.
            forwardAllContent.setOnClickListener((v) -> {
                List<MessageInfo> messages = post.getMessages();
                // IDs keep message order; e.g. three messages give a three-entry array, passed
                // along with the channel's chat ID.
                long[] messageIds = new long[messages.size()];
                for (int i = 0; i < messageIds.length; i++)
                    messageIds[i] = messages.get(i).getMessageId();

                forwardDisplay.displayForward(post.getChannel().getChatId().getId(), messageIds);
            });
        }

        @Override
        public void unbind() {
            setChannelPhoto(null);
            setChannelTitle(null);
            forwardAllContent.setOnClickListener(null);

            // Each child is handed back to the factory before the container is emptied.
            for (int i = 0; i < contentContainer.getChildCount(); i++) {
                contentViewFactory.returnView(contentContainer.getChildAt(i));
            }
            contentContainer.removeAllViews();
        }

        private void setContent(Post post) {
            List<View> views = contentViewFactory.getViewsFromPost(contentContainer, post);

            for (View view : views) {
                view.setLayoutParams(getLayoutParams());
                contentContainer.addView(view);
            }
        }

        private void setChannelPhoto(String photoPath) {
            channelPhoto.setImageBitmap((photoPath == null) ? null : BitmapFactory.decodeFile(photoPath));
        }

        private void setChannelTitle(String title) {
            channelTitle.setText(title);
        }

        protected ViewGroup.LayoutParams getLayoutParams() {
            return containerLayoutParams;
        }
    }

    @Override
    public boolean isThisContentType(Post post) {
        // Accepts more than one message; single-message posts go to PostSingleContentDelegator,
        // and posts with no messages go to neither.
        return post.getMessages().size() > 1;
    }
}
