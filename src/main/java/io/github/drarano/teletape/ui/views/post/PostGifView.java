/*
 * Shows an animation message as a rounded preview image with a play action that opens
 * GifPlayerFragment with the animation's local file. GifViewContentController tracks the animation
 * file itself through the superclass, while its inner PreviewContentController separately
 * registers, downloads and draws the thumbnail file under that file's own id. On attach, the play
 * action is installed at once if the animation is already on disk; otherwise onDownloadSuccess
 * installs it later. The thumbnail is attached in both cases. Detach removes the animation
 * callback, then the thumbnail callback and image, so a reused view shows nothing from the last
 * message.
 */
package io.github.drarano.teletape.ui.views.post;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import io.github.drarano.teletape.R;
import io.github.drarano.teletape.data.feed.MessageInfo;
import io.github.drarano.teletape.ui.viewers.GifPlayerFragment;
import io.github.drarano.teletape.ui.views.AsyncAppCompatImageView;

import org.drinkless.td.libcore.telegram.TdApi;

public class PostGifView extends PostContentMediaView {
    private AsyncAppCompatImageView gifPreview;

    /**
     * Loaded once in the constructor and reused by every setActionPlay call.
     */
    private Drawable play;

    private GifViewContentController gifViewContentController = new GifViewContentController();

    public PostGifView(Context context) {
        super(context);

        // gifPreview has no field initializer, so the view stored by initContentView while
        // super(context) runs is kept. Adding "= null" to the field would reset it after super()
        // returns, and this line would then throw.
        gifPreview.setClipToOutline(true);

        play = getResources().getDrawable(R.drawable.ic_play, context.getTheme());
    }

    @Override
    protected View initContentView(ViewGroup parentViewGroup) {
        // Inflated with attachToRoot false, so the parent only supplies layout parameters. The
        // cast requires the root of view_gif to be an AsyncAppCompatImageView.
        return gifPreview = (AsyncAppCompatImageView)
                LayoutInflater.from(parentViewGroup.getContext()).inflate(R.layout.view_gif, parentViewGroup, false);
    }

    @Override
    public int getContentConstructor() {
        return TdApi.MessageAnimation.CONSTRUCTOR;
    }

    @Override
    public ViewContentController getViewContentController() {
        return gifViewContentController;
    }

    public class GifViewContentController extends MediaViewContentController<TdApi.MessageAnimation> {
        private PreviewContentController previewContentController = new PreviewContentController();

        @Override
        protected void onAttachMessageInfo() {
            super.onAttachMessageInfo();

            // If the animation is already downloaded, the play action can use its local path now
            // and the playing icon is hidden. Otherwise the icon stays visible until
            // onDownloadSuccess.
            if (getContentFile().local.isDownloadingCompleted) {
                setActionPlay();

                setIconPlayingVisibility(false);
            } else {
                setIconPlayingVisibility(true);
            }

            // Runs in both branches, so the thumbnail appears whether or not the animation itself
            // is ready.
            previewContentController.attachPreviewPhoto();
        }

        @Override
        protected void onDetachMessageInfo() {
            super.onDetachMessageInfo();

            // Unregisters the animation file's callback. The thumbnail's callback, which is keyed
            // by a different file id, is removed by detachPreviewPhoto.
            getMessageInfo().removeMainContentStateCallback();

            previewContentController.detachPreviewPhoto();
        }

        @Override
        protected TdApi.MessageAnimation getContentFromMessage(TdApi.Message message) {
            return (TdApi.MessageAnimation) message.content;
        }

        @Override
        protected TdApi.File getContentFileFromMessageContent(TdApi.MessageAnimation messageContent) {
            // Returns the animation file, not its thumbnail. This file's download state decides
            // when play becomes available.
            return messageContent.animation.animation;
        }

        /**
         * Called only from the downloaded branch of onAttachMessageInfo and from
         * onDownloadSuccess, so the action always has a finished local path.
         */
        protected void setActionPlay() {
            setActionDrawable(play);

            setAction(this::actionPlay);
        }

        private void actionPlay() {
            GifPlayerFragment.getInstance().displayGif(getContentFile().local.path);
        }

        @Override
        public void onDownloadSuccess() {
            super.onDownloadSuccess();

            setIconPlayingVisibility(false);

            // Wires the action that reads the file's local path while holding the lock on that
            // file object.
            synchronized (getContentFile()) {
                setActionPlay();
            }
        }

        @Override
        public void onDownloadProgressChanged() {

        }

        @Override
        public void onMessageChanged() {

        }

        @Override
        public void onMessageContentChanged() {

        }

        @Override
        public void onMessageContentEdited() {
            setContentState(getContext().getString(R.string.tape_post_content_message_state_edited));
        }

        @Override
        public void onMessageDeleted() {
            setContentState(getContext().getString(R.string.tape_post_content_message_state_deleted));
        }

        @Override
        public int getNeedContentSizePxHeight() {
            return getMessageContent().animation.height;
        }

        @Override
        public int getNeedContentSizePxWidth() {
            return getMessageContent().animation.width;
        }

        /**
         * Handles state callbacks for the thumbnail file only, separately from the animation file
         * handled by the outer controller.
         */
        class PreviewContentController implements MessageInfo.ContentStateCallbacks {
            /**
             * The wrapper that createUiThreadContentStateCallbacks builds from this object is what
             * gets registered, not this object itself.
             */
            private MessageInfo.ContentStateCallbacks uiContentStateCallbacks = createUiThreadContentStateCallbacks(this);

            public void attachPreviewPhoto() {
                // A message without a thumbnail has no preview.
                if (getMessageContent().animation.thumbnail == null) return;
                // The thumbnail is added and its callback is keyed by the thumbnail's file id
                // before any download starts.
                getMessageInfo().addContentFile(getMessageContent().animation.thumbnail.photo);

                getMessageInfo().setContentStateCallback(getMessageContent().animation.thumbnail.photo.id, uiContentStateCallbacks);

                // There are three outcomes. A downloaded thumbnail is drawn from disk. Otherwise
                // the inline minithumbnail bytes, if present, fill in while the thumbnail
                // downloads. With neither, the preview stays empty until onDownloadSuccess.
                if (getMessageContent().animation.thumbnail.photo.local.isDownloadingCompleted) {
                    gifPreview.setImageFromPath(getMessageContent().animation.thumbnail.photo.local.path);
                } else {
                    if (getMessageContent().animation.minithumbnail != null) {
                        gifPreview.setImageFromThumbnail(getMessageContent().animation.minithumbnail.data);
                    }

                    getMessageInfo().startDownloadingContent(getMessageContent().animation.thumbnail.photo);
                }
            }

            public void detachPreviewPhoto() {
                // Mirrors the early return in attachPreviewPhoto: without a thumbnail nothing was
                // registered, so only the image is cleared.
                if (getMessageContent().animation.thumbnail != null) {
                    getMessageInfo().stopDownloadingContent(getMessageContent().animation.thumbnail.photo);
                    getMessageInfo().removeContentStateCallback(getMessageContent().animation.thumbnail.photo.id);
                }

                // Cleared in every case, so a recycled view does not keep the previous message's
                // picture.
                gifPreview.setImageBitmap(null);
            }

            @Override
            public void onDownloadStarting() {

            }

            @Override
            public void onDownloadStop() {

            }

            @Override
            public void onDownloadSuccess() {
                synchronized (getContentFile()) {
                    gifPreview.setImageFromPath(getMessageContent().animation.thumbnail.photo.local.path);
                }
            }

            @Override
            public void onDownloadProgressChanged() {

            }

            @Override
            public void onMessageChanged() {

            }

            @Override
            public void onMessageContentChanged() {

            }

            @Override
            public void onMessageContentEdited() {

            }

            @Override
            public void onMessageDeleted() {

            }

            @Override
            public void onViewsChanged() {

            }
        }
    }
}
