/*
 * Shows a video message as a rounded preview with a play action that opens VideoPlayerFragment
 * with the video's local file. VideoViewContentController follows the video file through the
 * superclass, while its inner PreviewContentController registers, downloads and draws the
 * thumbnail file under the thumbnail's own id. The play action is installed on attach when the
 * video is already downloaded, and otherwise in onDownloadSuccess. Detach removes both callbacks
 * and clears the image.
 */
package io.github.drarano.teletape.ui.views.post;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import io.github.drarano.teletape.R;
import io.github.drarano.teletape.data.feed.MessageInfo;
import io.github.drarano.teletape.ui.viewers.VideoPlayerFragment;
import io.github.drarano.teletape.ui.views.AsyncAppCompatImageView;

import org.drinkless.td.libcore.telegram.TdApi;

public class PostVideoView extends PostContentMediaView {
    private AsyncAppCompatImageView videoPreview;

    private Drawable play;

    private VideoViewContentController videoViewContentController = new VideoViewContentController();

    public PostVideoView(Context context) {
        super(context);

        // videoPreview has no field initializer, so the value that initContentView stores during
        // super(context) is not overwritten after super() returns.
        videoPreview.setClipToOutline(true);

        // Loaded once here and reused each time setActionPlay runs.
        play = getResources().getDrawable(R.drawable.ic_play, context.getTheme());
    }

    @Override
    protected View initContentView(ViewGroup parentViewGroup) {
        // The root of view_video must be an AsyncAppCompatImageView for this cast. attachToRoot is
        // false, so the parent only supplies layout parameters.
        return videoPreview = (AsyncAppCompatImageView)
                LayoutInflater.from(parentViewGroup.getContext()).inflate(R.layout.view_video, parentViewGroup, false);
    }

    @Override
    public int getContentConstructor() {
        // The TDLib constructor id of MessageVideo, naming the message content type this view
        // handles.
        return TdApi.MessageVideo.CONSTRUCTOR;
    }

    @Override
    public ViewContentController getViewContentController() {
        return videoViewContentController;
    }

    public class VideoViewContentController extends MediaViewContentController<TdApi.MessageVideo> {
        private PreviewContentController previewContentController = new PreviewContentController();

        @Override
        protected void onAttachMessageInfo() {
            super.onAttachMessageInfo();

            // A downloaded video gets the play action now and loses the playing icon. An
            // undownloaded one keeps the icon until onDownloadSuccess.
            if (getContentFile().local.isDownloadingCompleted) {
                setActionPlay();

                setIconPlayingVisibility(false);
            } else {
                setIconPlayingVisibility(true);
            }

            // Runs in both cases, so the thumbnail is shown while the video is missing as well.
            previewContentController.attachPreviewPhoto();
        }

        @Override
        protected void onDetachMessageInfo() {
            super.onDetachMessageInfo();

            // Removes the video file's callback. The thumbnail's callback is keyed by its own id
            // and removed in detachPreviewPhoto.
            getMessageInfo().removeMainContentStateCallback();

            previewContentController.detachPreviewPhoto();
        }


        @Override
        protected TdApi.MessageVideo getContentFromMessage(TdApi.Message message) {
            return (TdApi.MessageVideo) message.content;
        }

        @Override
        protected TdApi.File getContentFileFromMessageContent(TdApi.MessageVideo messageContent) {
            // Returns the video file itself; its download state, not the thumbnail's, gates the
            // play action.
            return messageContent.video.video;
        }

        /**
         * Reached only once the video file is downloaded, so actionPlay always has a finished
         * local path.
         */
        protected void setActionPlay() {
            setActionDrawable(play);

            setAction(this::actionPlay);
        }

        private void actionPlay() {
            // The path is read at tap time from the current content file.
            VideoPlayerFragment.getInstance().displayVideo(getContentFile().local.path);
        }

        @Override
        public void onDownloadSuccess() {
            super.onDownloadSuccess();

            setIconPlayingVisibility(false);

            // The play action is installed while holding the lock on the file object whose path it
            // reads.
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
            // Dimensions come from the video's metadata rather than from the thumbnail.
            return getMessageContent().video.height;
        }

        @Override
        public int getNeedContentSizePxWidth() {
            return getMessageContent().video.width;
        }

        /**
         * Tracks only the thumbnail file, independently of the video file.
         */
        class PreviewContentController implements MessageInfo.ContentStateCallbacks {
            /**
             * This wrapper, built from this object, is the callback that gets registered.
             */
            private MessageInfo.ContentStateCallbacks uiContentStateCallbacks = createUiThreadContentStateCallbacks(this);

            public void attachPreviewPhoto() {
                // A message without a thumbnail has no preview.
                if (getMessageContent().video.thumbnail == null) return;
                // The thumbnail is added and its callback is keyed by its file id before the
                // download can start.
                getMessageInfo().addContentFile(getMessageContent().video.thumbnail.photo);

                getMessageInfo().setContentStateCallback(getMessageContent().video.thumbnail.photo.id, uiContentStateCallbacks);

                // If the thumbnail is on disk, it is drawn directly. Otherwise the inline
                // minithumbnail, if any, shows until the thumbnail download started below
                // completes.
                if (getMessageContent().video.thumbnail.photo.local.isDownloadingCompleted) {
                    videoPreview.setImageFromPath(getMessageContent().video.thumbnail.photo.local.path);
                } else {
                    if (getMessageContent().video.minithumbnail != null) {
                        videoPreview.setImageFromThumbnail(getMessageContent().video.minithumbnail.data);
                    }

                    getMessageInfo().startDownloadingContent(getMessageContent().video.thumbnail.photo);
                }
            }

            public void detachPreviewPhoto() {
                // Mirrors attachPreviewPhoto: with no thumbnail nothing was registered, so nothing
                // is stopped or removed.
                if (getMessageContent().video.thumbnail != null) {
                    getMessageInfo().stopDownloadingContent(getMessageContent().video.thumbnail.photo);
                    getMessageInfo().removeContentStateCallback(getMessageContent().video.thumbnail.photo.id);
                }

                // Cleared even without a thumbnail, so a recycled view shows no stale image.
                videoPreview.setImageBitmap(null);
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
                    // Replaces the placeholder with the downloaded thumbnail, reading the path
                    // from the message content.
                    videoPreview.setImageFromPath(getMessageContent().video.thumbnail.photo.local.path);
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
