/*
 * Builds and recycles post views for animation messages on top of the shared flow in ViewPool. The
 * base class fills the common parts, and this subclass adds the caption as a title and clears it
 * again when the view is returned.
 */
package io.github.drarano.teletape.ui.feed.adapter.content.pool;

import android.content.Context;

import io.github.drarano.teletape.data.feed.MessageInfo;
import io.github.drarano.teletape.ui.feed.utils.PostUtils;
import io.github.drarano.teletape.ui.forward.ForwardDisplay;
import io.github.drarano.teletape.ui.views.post.PostGifView;

import org.drinkless.td.libcore.telegram.TdApi;

public class GifViewPool extends ViewPool<PostGifView> {

    public GifViewPool(Context context, ForwardDisplay forwardDisplay) {
        super(context, forwardDisplay);
    }

    @Override
    protected void initView(PostGifView view, MessageInfo messageInfo, boolean hideInfo) {
        // The shared setup runs before the caption is handled. The cast below requires animation
        // content, and any other content throws ClassCastException.
        super.initView(view, messageInfo, hideInfo);

        TdApi.Message message = messageInfo.getActualMessage();
        TdApi.MessageAnimation animation = (TdApi.MessageAnimation) message.content;

        if (!animation.caption.text.isEmpty()) {
            view.setTitle(PostUtils.getInstance().getTextWithActions(animation.caption.text, animation.caption.entities));
        }
        else {
            // An empty caption hides the title area, and resetView makes it visible again so that
            // a reused view starts from its default state.
            view.setTitleVisibility(false);
        }
    }

    @Override
    protected void resetView(PostGifView view) {
        super.resetView(view);

        view.setTitle("");
        view.setTitleVisibility(true);
    }

    @Override
    protected PostGifView getNewView(Context context) {
        return new PostGifView(context);
    }

    @Override
    protected int getPreparedViewsCount() {
        return 3;
    }

    @Override
    public int getContentConstructor() {
        return TdApi.MessageAnimation.CONSTRUCTOR;
    }
}
