/*
 * A post view for media messages: it points the base class's view lookups at the media layout,
 * sizes and clips the media area, and shows a download or cancel action over it.
 * MediaViewContentController ties that action and the progress bar to the local download state of
 * the message's file. On attach it reads the file state and starts a download if the file is
 * neither complete nor downloading. Download callbacks then swap between cancel and download, and
 * on detach it stops an unfinished download and clears the action.
 */
package io.github.drarano.teletape.ui.views.post;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;

import io.github.drarano.teletape.R;

import org.drinkless.td.libcore.telegram.TdApi;

public abstract class PostContentMediaView extends PostContentView {
    private static final FrameLayout.LayoutParams DEFAULT_MEDIA_ACTION_CONTAINER_LAYOUT_PARAMS
            = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
            FrameLayout.LayoutParams.MATCH_PARENT);

    /**
     * Each instance has its own object, and every setMediaContentSize call reuses it, so a
     * dimension passed as 0 keeps whatever an earlier call set.
     */
    private final LinearLayout.LayoutParams mediaContentContainerLayoutParams
            = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
            LinearLayout.LayoutParams.MATCH_PARENT);

    private FrameLayout containerMediaContent;
    private FrameLayout mediaActionContainer;
    private AppCompatImageView actionImage;
    private AppCompatImageView iconPlaying;
    private ProgressBar downloadingProgressBar;
    private TextView title;

    private Drawable download;
    private Drawable cancel;

    public PostContentMediaView(Context context) {
        super(context);

        // The base constructor has already inflated and added the media layout, so these lookups
        // find its children.
        this.containerMediaContent = findViewById(R.id.container_content_media);

        // Clips the media content to the container's outline, so children cannot draw past its
        // shape.
        containerMediaContent.setClipToOutline(true);

        mediaActionContainer = findViewById(R.id.container_media_action);
        actionImage = mediaActionContainer.findViewById(R.id.button_action);
        iconPlaying = mediaActionContainer.findViewById(R.id.image_playing);
        downloadingProgressBar = findViewById(R.id.progress_media_downloading);
        title = findViewById(R.id.text_content_title);
        title.setMovementMethod(LinkMovementMethod.getInstance());

        // Both icons are loaded once here, and the controller swaps them into actionImage.
        download = getResources().getDrawable(R.drawable.ic_download, context.getTheme());
        cancel = getResources().getDrawable(R.drawable.ic_cancel, context.getTheme());
    }

    @Override
    protected View createContainer() {
        // Called from the base constructor before this class's fields are set, so it must use only
        // what the base view already has, such as getContext.
        return LayoutInflater.from(getContext()).inflate(R.layout.view_post_content_message_media, this, false);
    }

    @Override
    protected ViewGroup initContentViewContainer() {
        return findViewById(R.id.container_view_content);
    }

    @Override
    protected ViewGroup initStateContainer() {
        return findViewById(R.id.container_content_state);
    }

    @Override
    protected TextView initForwardChatTitleView() {
        // The media layout has its own forward-title id, which differs from the base layout's.
        return findViewById(R.id.text_content_forward_chat_title);
    }

    @Override
    protected TextView initContentStateView() {
        return findViewById(R.id.text_content_state);
    }

    @Override
    protected ViewGroup initInfoContainer() {
        return findViewById(R.id.container_content_info);
    }

    @Override
    protected TextView initViewsCountView() {
        return findViewById(R.id.text_content_views_count);
    }

    @Override
    protected TextView initDateView() {
        return findViewById(R.id.text_content_date);
    }

    @Override
    protected ImageButton initForwardView() {
        return findViewById(R.id.button_forward);
    }

    protected void setActionDrawable(Drawable drawable) {
        actionImage.setImageDrawable(drawable);
    }

    protected void setIconPlayingVisibility(boolean visible) {
        iconPlaying.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    @Override
    protected ViewGroup.LayoutParams getContentViewContainerLayoutParams() {
        // Returns one static params object shared by all instances that fills the container both
        // ways, so changing it would change every view.
        return DEFAULT_MEDIA_ACTION_CONTAINER_LAYOUT_PARAMS;
    }

    /**
     * Example: after a call with (300, 200), a call with (400, 0) yields 400 by 200, since 0
     * leaves the height as it was.
     */
    public void setMediaContentSize(int width, int height) {
        if (width != 0) {
            mediaContentContainerLayoutParams.width = width;
        }

        if (height != 0) {
            mediaContentContainerLayoutParams.height = height;
        }

        containerMediaContent.setLayoutParams(mediaContentContainerLayoutParams);
    }

    public void resetMediaContentSize() {
        // MATCH_PARENT is -1, not 0, so both dimensions are overwritten and the area fills its
        // parent again.
        setMediaContentSize(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
    }

    public void setMediaActionContainerVisibility(boolean visible) {
        mediaActionContainer.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public void setDownloadingProgressBarVisibility(boolean visible) {
        downloadingProgressBar.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public void setTitle(String title) {
        this.title.setText(title);
    }

    public void setTitle(Spannable title) {
        this.title.setText(title);
    }

    public void setTitleVisibility(boolean visible) {
        title.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    protected ViewGroup.LayoutParams getDefaultActionButtonLayoutParams() {
        return DEFAULT_MEDIA_ACTION_CONTAINER_LAYOUT_PARAMS;
    }

    protected abstract class MediaViewContentController<T extends TdApi.MessageContent> extends ViewContentController<T> {
        protected MediaViewContentController() {
            super();
        }

        @Override
        protected void onAttachMessageInfo() {
            TdApi.File file = getContentFile();

            // The progress bar mirrors whether a download is running at attach time.
            PostContentMediaView.this.setDownloadingProgressBarVisibility(file.local.isDownloadingActive);

            // A completed file gets no action. A running download gets the cancel action.
            // Otherwise the download icon is set and a download starts at once; if
            // onDownloadStarting follows, it swaps in cancel.
            if (!file.local.isDownloadingCompleted) {
                if (file.local.isDownloadingActive) {
                    setActionCancel();
                } else {
                    setActionDownload();
                    getMessageInfo().startDownloadingContent(file);
                }
            }
        }

        @Override
        protected void onDetachMessageInfo() {
            // An unfinished download is stopped when the view lets go of the message.
            if (!getContentFile().local.isDownloadingCompleted) {
                getMessageInfo().stopDownloadingContent(getContentFile());
            }

            removeAction();
            PostContentMediaView.this.setDownloadingProgressBarVisibility(true);

        }

        private void setActionDownload() {
            // The icon and the click handler are always set together, so the button does what it
            // shows. The controller is an inner class, hence the qualified outer references.
            PostContentMediaView.this.actionImage.setImageDrawable(PostContentMediaView.this.download);
            PostContentMediaView.this.setAction(this::actionDownload);
        }

        private void setActionCancel() {
            PostContentMediaView.this.actionImage.setImageDrawable(PostContentMediaView.this.cancel);
            PostContentMediaView.this.setAction(this::actionCancel);
        }

        protected void removeAction() {
            PostContentMediaView.this.actionImage.setImageDrawable(null);
            // Passing null to setAction removes the click listener from the content view.
            PostContentMediaView.this.setAction(null);
        }

        private void actionDownload() {
            getMessageInfo().startDownloadingContent(getContentFile());
        }

        private void actionCancel() {
            getMessageInfo().stopDownloadingContent(getContentFile());
        }

        @Override
        public void onDownloadStarting() {
            setActionCancel();
            PostContentMediaView.this.setDownloadingProgressBarVisibility(true);
        }

        @Override
        public void onDownloadStop() {
            // A stopped download can be restarted, so the download action comes back and the
            // progress bar hides.
            setActionDownload();
            PostContentMediaView.this.setDownloadingProgressBarVisibility(false);
        }

        @Override
        public void onDownloadSuccess() {
            // Only the progress bar hides; the action set earlier stays in place.
            PostContentMediaView.this.setDownloadingProgressBarVisibility(false);
        }
    }
}
