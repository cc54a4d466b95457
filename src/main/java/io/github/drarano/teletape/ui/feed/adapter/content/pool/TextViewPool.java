/*
 * Supplies post views for text messages. The base pool handles the shared fields, and this
 * subclass fills the message body, turning its entities into spans, and adds an optional web page
 * preview.
 */
package io.github.drarano.teletape.ui.feed.adapter.content.pool;

import android.content.Context;

import io.github.drarano.teletape.data.feed.MessageInfo;
import io.github.drarano.teletape.ui.feed.utils.PostUtils;
import io.github.drarano.teletape.ui.forward.ForwardDisplay;
import io.github.drarano.teletape.ui.views.post.PostTextView;

import org.drinkless.td.libcore.telegram.TdApi;

public class TextViewPool extends ViewPool<PostTextView> {

    public TextViewPool(Context context, ForwardDisplay forwardDisplay) {
        super(context, forwardDisplay);
    }

    @Override
    protected void initView(PostTextView view, MessageInfo messageInfo, boolean hideInfo) {
        super.initView(view, messageInfo, hideInfo);

        TdApi.Message message = messageInfo.getActualMessage();
        TdApi.MessageText text = (TdApi.MessageText) message.content;

        // The body is set even when it is empty, unlike the caption pools, which hide their title
        // instead. The cast above throws ClassCastException on content that is not text.
        view.setContent(PostUtils.getInstance().getTextWithActions(text.text.text, text.text.entities));

        // Without a web page, the preview stays as resetView left it, which is removed.
        if (text.webPage != null) {
            view.setPageTitle(text.webPage.url, text.webPage.siteName, text.webPage.title, text.webPage.description);
        }
    }

    @Override
    protected void resetView(PostTextView view) {
        super.resetView(view);

        view.setContent("");
        // Removing the preview matters because initView only sets one when a page is present.
        // Without this, a reused view could keep an earlier message's page.
        view.removePageTitle();
    }

    @Override
    protected PostTextView getNewView(Context context) {
        return new PostTextView(context);
    }

    @Override
    protected int getPreparedViewsCount() {
        return 10;
    }

    @Override
    public int getContentConstructor() {
        return TdApi.MessageText.CONSTRUCTOR;
    }
}
