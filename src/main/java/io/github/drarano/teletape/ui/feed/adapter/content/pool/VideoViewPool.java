/*
 * Supplies post views for video messages using the same pattern as the other caption pools. The
 * base class sets the shared fields, and this subclass shows or hides the caption title, then
 * undoes that on reset.
 */
package io.github.drarano.teletape.ui.feed.adapter.content.pool;

import android.content.Context;

import io.github.drarano.teletape.data.feed.MessageInfo;
import io.github.drarano.teletape.ui.feed.utils.PostUtils;
import io.github.drarano.teletape.ui.forward.ForwardDisplay;
import io.github.drarano.teletape.ui.views.post.PostVideoView;

import org.drinkless.td.libcore.telegram.TdApi;

public class VideoViewPool extends ViewPool<PostVideoView> {

    public VideoViewPool(Context context, ForwardDisplay forwardDisplay) {
        super(context, forwardDisplay);
    }

    @Override
    protected void initView(PostVideoView view, MessageInfo messageInfo, boolean hideInfo) {
        super.initView(view, messageInfo, hideInfo);

        TdApi.Message message = messageInfo.getActualMessage();
        // This cast requires video content, and a message of another type throws
        // ClassCastException here, so only video messages should reach this pool.
        TdApi.MessageVideo video = (TdApi.MessageVideo) message.content;

        if (!video.caption.text.isEmpty()) {
            view.setTitle(PostUtils.getInstance().getTextWithActions(video.caption.text, video.caption.entities));
        }
        else {
            view.setTitleVisibility(false);
        }
    }

    @Override
    protected void resetView(PostVideoView view) {
        super.resetView(view);

        // Title text and visibility go back to their defaults because initView may have hidden the
        // title for an empty caption.
        view.setTitle("");
        view.setTitleVisibility(true);
    }

    @Override
    protected PostVideoView getNewView(Context context) {
        return new PostVideoView(context);
    }

    @Override
    protected int getPreparedViewsCount() {
        return 6;
    }

    @Override
    public int getContentConstructor() {
        return TdApi.MessageVideo.CONSTRUCTOR;
    }
}
