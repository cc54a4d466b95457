/*
 * Renders a post that holds one message as a row. The row has the channel photo and title, the
 * message's date and view count, a container of content views from a ContentViewFactory, and a
 * forward button. The adapter routes a post here when isThisContentType accepts it. bind fills
 * every field and sets the forward handler; unbind clears them and returns the content views to
 * the factory, so a recycled holder shows nothing from its last post.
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
import io.github.drarano.teletape.data.feed.Post;
import io.github.drarano.teletape.ui.feed.adapter.content.ContentViewFactory;
import io.github.drarano.teletape.ui.feed.utils.PostUtils;
import io.github.drarano.teletape.ui.forward.ForwardDisplay;
import io.github.drarano.teletape.util.TimeUtils;

import java.util.List;

public class PostSingleContentDelegator implements AdapterContentDelegate {

    /**
     * Shared by every holder this delegate creates; it supplies content views on bind and receives
     * them back on unbind.
     */
    private final ContentViewFactory contentViewFactory;

    public PostSingleContentDelegator(ContentViewFactory contentViewFactory) {
        this.contentViewFactory = contentViewFactory;
    }

    @Override
    public BaseViewHolder onCreateViewHolder(ViewGroup parent) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_post_single, parent, false);
        return new SinglePostViewHolder(v);
    }

    @Override
    public void onBindViewHolder(BaseViewHolder holder, Post post, ForwardDisplay forwardDisplay) {
        holder.bind(post, forwardDisplay);
    }

    @Override
    public void onViewRecycled(BaseViewHolder holder) {
        holder.unbind();
    }

    class SinglePostViewHolder extends ContentViewHolder {
        private ImageView channelPhoto;
        private TextView channelTitle;
        private TextView postDate;
        private ImageButton postMoreOptions;
        private ImageButton forwardContent;
        private LinearLayout contentContainer;
        private TextView postViews;

        /**
         * The same params object is set on each content view: full width, wrapped height.
         */
        private final LinearLayout.LayoutParams containerLayoutParams =
                new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        public SinglePostViewHolder(@NonNull View itemView) {
            super(itemView);

            channelPhoto = itemView.findViewById(R.id.image_channel_photo);
            channelPhoto.setClipToOutline(true);

            channelTitle = itemView.findViewById(R.id.text_channel_title);
            postDate = itemView.findViewById(R.id.text_post_date);
            postMoreOptions = itemView.findViewById(R.id.button_more_options);
            contentContainer = itemView.findViewById(R.id.content_views_container);
            postViews = itemView.findViewById(R.id.text_post_views);
            forwardContent = itemView.findViewById(R.id.button_forward);

            // The more-options button only shows a "Soon" toast; it is set once here, not on each
            // bind.
            postMoreOptions.setOnClickListener(view -> Toast.makeText(view.getContext(), "Soon", Toast.LENGTH_SHORT).show());

        }

        @Override
        public void bind(Post post, ForwardDisplay forwardDisplay) {
            // A channel without a photo clears the image; otherwise the small photo's local file
            // is decoded synchronously.
            setChannelPhoto(post.getChannel().getPhoto() == null ? null : post.getChannel().getPhoto().small.local.path);
            setChannelTitle(post.getChannel().getTitle());
            // Date and views come from the first message's actual message, which is the only
            // message for posts this delegate accepts.
            setPostDate(TimeUtils.getInstance().getTapeDateTime(post.getMessages().get(0).getActualMessage().date));
            setPostViews(PostUtils.getShortViewsCount(post.getMessages().get(0).getActualMessage().views));
            setContent(post);

            // Forwards just that message's ID with the channel's chat ID; the lambda captures the
            // post, so each bind replaces it.
            forwardContent.setOnClickListener((v) -> forwardDisplay.displayForward(post.getChannel().getChatId().getId(), new long[]{post.getMessages().get(0).getMessageId()}));
        }

        private void setContent(Post post) {
            List<View> views = contentViewFactory.getViewsFromPost(contentContainer, post);

            // Views are added in the order the factory returns them, each with the shared layout
            // params.
            for (View view : views) {
                view.setLayoutParams(getLayoutParams());
                contentContainer.addView(view);
            }
        }

        @Override
        public void unbind() {
            // Texts and image are reset to null, and the forward handler that captured the post is
            // removed.
            setChannelPhoto(null);
            setChannelTitle(null);
            setPostDate(null);
            setPostViews(null);
            forwardContent.setOnClickListener(null);

            // Children are handed back to the factory before removeAllViews detaches them.
            for (int i = 0; i < contentContainer.getChildCount(); i++) {
                contentViewFactory.returnView(contentContainer.getChildAt(i));
            }
            contentContainer.removeAllViews();
        }

        private void setChannelPhoto(String photoPath) {
            channelPhoto.setImageBitmap((photoPath == null) ? null : BitmapFactory.decodeFile(photoPath));
        }

        private void setChannelTitle(String title) {
            channelTitle.setText(title);
        }

        private void setPostDate(String date) {
            postDate.setText(date);
        }

        private void setPostViews(String views) {
            postViews.setText(views);
        }

        protected ViewGroup.LayoutParams getLayoutParams() {
            return containerLayoutParams;
        }
    }

    @Override
    public boolean isThisContentType(Post post) {
        // Accepts exactly one message; posts with more go to the multiple-content delegate.
        return post.getMessages().size() == 1;
    }
}
