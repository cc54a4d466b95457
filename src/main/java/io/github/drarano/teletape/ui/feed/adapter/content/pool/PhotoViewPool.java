/*
 * Supplies post views for photo messages by reusing the base pool. It adds the photo caption as a
 * title, with clickable and styled entities built by PostUtils.
 */
package io.github.drarano.teletape.ui.feed.adapter.content.pool;

import android.content.Context;

import io.github.drarano.teletape.data.feed.MessageInfo;
import io.github.drarano.teletape.ui.feed.utils.PostUtils;
import io.github.drarano.teletape.ui.forward.ForwardDisplay;
import io.github.drarano.teletape.ui.views.post.PostPhotoView;

import org.drinkless.td.libcore.telegram.TdApi;

public class PhotoViewPool extends ViewPool<PostPhotoView> {

    public PhotoViewPool(Context context, ForwardDisplay forwardDisplay) {
        super(context, forwardDisplay);
    }

    @Override
    protected void initView(PostPhotoView view, MessageInfo messageInfo, boolean hideInfo) {
        // Runs the shared setup before the photo-specific part. The cast requires a photo message,
        // and other content throws ClassCastException.
        super.initView(view, messageInfo, hideInfo);

        TdApi.Message message = messageInfo.getActualMessage();
        TdApi.MessagePhoto photo = (TdApi.MessagePhoto) message.content;

        if (!photo.caption.text.isEmpty()) {
            view.setTitle(PostUtils.getInstance().getTextWithActions(photo.caption.text, photo.caption.entities));
        }
        else {
            view.setTitleVisibility(false);
        }
    }

    @Override
    protected void resetView(PostPhotoView view) {
        super.resetView(view);

        // Clears the title and makes it visible again, undoing the hiding that initView does for a
        // photo without a caption, so the next message starts clean.
        view.setTitle("");
        view.setTitleVisibility(true);
    }

    @Override
    protected PostPhotoView getNewView(Context context) {
        return new PostPhotoView(context);
    }

    @Override
    protected int getPreparedViewsCount() {
        return 10;
    }

    @Override
    public int getContentConstructor() {
        // Constructor id of TdApi.MessagePhoto. It labels which message content this pool serves,
        // and it is also what toString prints.
        return TdApi.MessagePhoto.CONSTRUCTOR;
    }
}
