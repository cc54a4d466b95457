/*
 * Shows a photo message as a rounded image that opens PhotoViewerFragment when tapped, once the
 * chosen photo size is on disk. On attach the controller draws the file if it is downloaded, or
 * else the inline minithumbnail. onDownloadSuccess later swaps in the file, adds the tap action
 * and hides the media action container. Detach undoes each of these steps so a reused view starts
 * blank.
 */
package io.github.drarano.teletape.ui.views.post;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import io.github.drarano.teletape.R;
import io.github.drarano.teletape.ui.viewers.PhotoViewerFragment;
import io.github.drarano.teletape.ui.views.AsyncAppCompatImageView;

import org.drinkless.td.libcore.telegram.TdApi;

public class PostPhotoView extends PostContentMediaView {
    private AsyncAppCompatImageView photo;

    private PhotoViewContentController photoViewContentController = new PhotoViewContentController();

    public PostPhotoView(Context context) {
        super(context);

        photo.setClipToOutline(true);
        // Photos have no playback, so the playing icon is hidden here and this class never shows
        // it again.
        setIconPlayingVisibility(false);
    }

    @Override
    protected View initContentView(ViewGroup parentViewGroup) {
        return photo = (AsyncAppCompatImageView) LayoutInflater.from(parentViewGroup.getContext())
                .inflate(R.layout.view_photo, parentViewGroup, false);
    }

    @Override
    public int getContentConstructor() {
        return TdApi.MessagePhoto.CONSTRUCTOR;
    }

    @Override
    public ViewContentController getViewContentController() {
        return photoViewContentController;
    }

    public class PhotoViewContentController extends MediaViewContentController<TdApi.MessagePhoto> {
        @Override
        protected void onAttachMessageInfo() {
            super.onAttachMessageInfo();

            // When the file is downloaded, the full image is drawn, the action container is hidden
            // and a tap opens the viewer. Otherwise the minithumbnail serves as a placeholder if
            // present; with none, the image stays empty.
            if (getContentFile().local.isDownloadingCompleted) {
                photo.setImageFromPath(getContentFile().local.path);

                setMediaActionContainerVisibility(false);

                photo.setOnClickListener(view -> PhotoViewerFragment.getInstance().displayPhoto(getContentFile().local.path));
            } else if (getMessageContent().photo.minithumbnail != null) {
                photo.setImageFromThumbnail(getMessageContent().photo.minithumbnail.data);
            }
        }

        @Override
        protected void onDetachMessageInfo() {
            super.onDetachMessageInfo();

            // Restores the container hidden on attach or on download success, and drops the
            // listener and bitmap left over from the previous message.
            setMediaActionContainerVisibility(true);

            photo.setOnClickListener(null);

            photo.setImageBitmap(null);
        }

        @Override
        protected TdApi.MessagePhoto getContentFromMessage(TdApi.Message message) {
            return (TdApi.MessagePhoto) message.content;
        }

        @Override
        protected TdApi.File getContentFileFromMessageContent(TdApi.MessagePhoto messageContent) {
            // Uses the last entry of sizes, so sizes must not be empty. Both size getters read the
            // same entry, so the reported dimensions match the file that is shown.
            return messageContent.photo.sizes[messageContent.photo.sizes.length - 1].photo;
        }

        @Override
        public void onDownloadSuccess() {
            super.onDownloadSuccess();

            // The image and tap action are set while holding the content file's lock. The
            // container is hidden after the lock is released.
            synchronized (getContentFile()) {
                photo.setImageFromPath(getContentFile().local.path);

                photo.setOnClickListener(view -> PhotoViewerFragment.getInstance().displayPhoto(getContentFile().local.path));
            }

            setMediaActionContainerVisibility(false);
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
            TdApi.PhotoSize ps = getMessageContent().photo.sizes[getMessageContent().photo.sizes.length - 1];
            return ps.height;
        }

        @Override
        public int getNeedContentSizePxWidth() {
            TdApi.PhotoSize ps = getMessageContent().photo.sizes[getMessageContent().photo.sizes.length - 1];
            return ps.width;
        }
    }
}
