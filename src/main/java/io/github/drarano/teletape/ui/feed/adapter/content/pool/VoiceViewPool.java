/*
 * Supplies post views for voice note messages through the shared ViewPool flow. It adds the
 * caption as a title with entities built by PostUtils and restores the title when the view is
 * returned.
 */
package io.github.drarano.teletape.ui.feed.adapter.content.pool;

import android.content.Context;

import io.github.drarano.teletape.data.feed.MessageInfo;
import io.github.drarano.teletape.ui.feed.utils.PostUtils;
import io.github.drarano.teletape.ui.forward.ForwardDisplay;
import io.github.drarano.teletape.ui.views.post.PostVoiceView;

import org.drinkless.td.libcore.telegram.TdApi;

public class VoiceViewPool extends ViewPool<PostVoiceView> {

    public VoiceViewPool(Context context, ForwardDisplay forwardDisplay) {
        super(context, forwardDisplay);
    }

    @Override
    protected void initView(PostVoiceView view, MessageInfo messageInfo, boolean hideInfo) {
        super.initView(view, messageInfo, hideInfo);

        TdApi.Message message = messageInfo.getActualMessage();
        // The cast requires voice note content, and anything else throws ClassCastException.
        // PostUtils.createInstance must have run before this point, because getInstance returns
        // the stored instance as it is.
        TdApi.MessageVoiceNote voice = (TdApi.MessageVoiceNote) message.content;

        if (!voice.caption.text.isEmpty()) {
            view.setTitle(PostUtils.getInstance().getTextWithActions(voice.caption.text, voice.caption.entities));
        }
        else {
            view.setTitleVisibility(false);
        }
    }

    @Override
    protected void resetView(PostVoiceView view) {
        super.resetView(view);

        // Resets the title to empty and visible, because an empty caption hid it in initView.
        view.setTitle("");
        view.setTitleVisibility(true);
    }

    @Override
    protected PostVoiceView getNewView(Context context) {
        return new PostVoiceView(context);
    }

    @Override
    protected int getPreparedViewsCount() {
        return 10;
    }

    @Override
    public int getContentConstructor() {
        return TdApi.MessageVoiceNote.CONSTRUCTOR;
    }
}
