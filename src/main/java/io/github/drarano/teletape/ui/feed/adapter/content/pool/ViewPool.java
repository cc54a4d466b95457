/*
 * Keeps a queue of reusable post content views for one message content type and fills them from a
 * MessageInfo. getViewByMessage takes a pooled view or builds a new one, then initView sets the
 * shared info, the forward action and visibility, and subclasses add their content after calling
 * super. returnView resets a view before queueing it again. The queue is a plain ArrayDeque with
 * no locking.
 */
package io.github.drarano.teletape.ui.feed.adapter.content.pool;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import io.github.drarano.teletape.App;
import io.github.drarano.teletape.R;
import io.github.drarano.teletape.data.feed.MessageInfo;
import io.github.drarano.teletape.ui.forward.ForwardDisplay;
import io.github.drarano.teletape.ui.views.post.PostContentView;
import io.github.drarano.teletape.util.TimeUtils;

import java.util.ArrayDeque;
import java.util.Queue;

import org.drinkless.td.libcore.telegram.TdApi;

public abstract class ViewPool<T extends PostContentView> {

    /**
     * Holds idle views waiting for reuse. A view handed out by getViewByMessage is not in the
     * queue until it comes back through returnView.
     */
    private Queue<T> viewsPool;
    private ForwardDisplay forwardDisplay;

    public ViewPool(Context context, ForwardDisplay forwardDisplay) {
        viewsPool = new ArrayDeque<>();
        this.forwardDisplay = forwardDisplay;

        new Thread(() -> {
            for (int i = 0; i < getPreparedViewsCount(); i++) {
                viewsPool.add(getNewView(context));
            }
        });
    }

    public View getViewByMessage(ViewGroup parent, MessageInfo messageInfo, boolean hideInfo) {
        // poll returns null on an empty queue, and that is the cue to build a fresh view from the
        // parent's context.
        T view = viewsPool.poll();
        if (view == null) {
            view = getNewView(parent.getContext());
        }

        initView(view, messageInfo, hideInfo);
        return view;
    }

    protected void initView(T view, MessageInfo messageInfo, boolean hideInfo) {
        view.getViewContentController().setMessageInfo(messageInfo);

        // The listener captures this messageInfo and forwards only its one message id from its
        // chat. resetView clears the listener so that a pooled view keeps no old message.
        view.setForwardPressClickListener(() -> forwardDisplay.displayForward(messageInfo.getMessageChatId(), new long[]{messageInfo.getMessageId()}));

        if (hideInfo) {
            view.setContentStateContainerVisibility(false);
            view.setContentInfoContainerVisibility(false);
            view.setForwardButtonVisibility(false);
        }
        else {
            setContentInfo(view, messageInfo);
        }
    }

    private void setContentInfo(T view, MessageInfo messageInfo) {
        TdApi.Message message = messageInfo.getActualMessage();
        TdApi.MessageForwardInfo forwardInfo = message.forwardInfo;

        // The ttl check comes before editDate, so a message with both shows the ttl string. With
        // no forward info, no edit date and no ttl, the state row is hidden.
        if (forwardInfo == null && message.editDate == 0 && message.ttl == 0) {
            view.setContentStateContainerVisibility(false);
        }
        else if (message.ttl != 0) {
            view.setContentState(App.getContext().getString(R.string.tape_post_content_message_state_deleted));
        }
        else if (message.editDate != 0){
            view.setContentState(App.getContext().getString(R.string.tape_post_content_message_state_edited));
        }

        view.setViewsCount(message.views);

        view.setDate(TimeUtils.getInstance().getTapeDateTime(message.date));
    }

    public final void returnView(T view) {
        resetView(view);
        viewsPool.add(view);
    }

    public void clear() {
        viewsPool.clear();
    }

    protected void resetView(T view) {
        view.getViewContentController().clearMessageContent();

        view.setForwardPressClickListener(null);

        // Visibility is restored here because initView with hideInfo hides these three parts, and
        // a pooled view would otherwise stay hidden for the next message.
        view.setContentStateContainerVisibility(true);
        view.setContentInfoContainerVisibility(true);
        view.setForwardButtonVisibility(true);

        view.setContentState(null);
        view.setViewsCount(-1);
        view.setDate(null);
    }

    public abstract int getContentConstructor();

    protected abstract T getNewView(Context context);

    protected abstract int getPreparedViewsCount();

    @Override
    public String toString() {
        return "" + getContentConstructor();
    }
}
