/*
 * A base frame view for one post: it inflates a container layout, puts a subclass-built content
 * view inside it, and looks up the state, info, date, views and forward widgets through
 * overridable init methods. Setters fill those widgets, and setAction makes the whole content view
 * clickable. ViewContentController binds a MessageInfo to the view: it extracts the typed content
 * and its file, registers with MessageInfo through a wrapper that re-posts each callback to the UI
 * thread, and runs the subclass's attach and detach hooks. A posted call that runs after the
 * controller has moved to another message is dropped.
 */
package io.github.drarano.teletape.ui.views.post;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import io.github.drarano.teletape.App;
import io.github.drarano.teletape.R;
import io.github.drarano.teletape.data.feed.MessageInfo;
import io.github.drarano.teletape.ui.feed.utils.PostUtils;

import org.drinkless.td.libcore.telegram.TdApi;

public abstract class PostContentView extends FrameLayout {
    /**
     * A single static params object is shared by every instance. It is used for the inflated
     * container and, by default, for the content view, so it must stay unmodified.
     */
    private static final FrameLayout.LayoutParams DEFAULT_CONTENT_VIEW_CONTAINER_LAYOUT_PARAMS
            = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
            FrameLayout.LayoutParams.MATCH_PARENT);

    private ViewGroup contentViewContainer;
    private View contentView;

    private ViewGroup stateContainer;
    private TextView forwardChatTitle;
    private TextView contentState;
    private ViewGroup infoContainer;
    private TextView viewsCount;
    private TextView date;
    private ImageButton forward;

    public PostContentView(Context context) {
        super(context);

        // Every create and init method here is overridable and runs inside this constructor,
        // before any subclass field initializers, so overrides must not rely on subclass fields.
        View contentDataContainer = createContainer();
        contentDataContainer.setLayoutParams(DEFAULT_CONTENT_VIEW_CONTAINER_LAYOUT_PARAMS);
        // The container must be added before the lookups below, because findViewById searches only
        // among this view's children.
        addView(contentDataContainer);


        contentViewContainer = initContentViewContainer();
        // The subclass builds its content view against the container; the view is then given
        // layout params and added.
        contentView = initContentView(contentViewContainer);
        contentView.setLayoutParams(getContentViewContainerLayoutParams());
        contentViewContainer.addView(contentView);


        stateContainer = initStateContainer();
        forwardChatTitle = initForwardChatTitleView();
        contentState = initContentStateView();
        infoContainer = initInfoContainer();
        viewsCount = initViewsCountView();
        date = initDateView();
        forward = initForwardView();
    }

    protected View createContainer() {
        return LayoutInflater.from(getContext()).inflate(R.layout.view_post_content_message, this, false);
    }

    protected ViewGroup initContentViewContainer() {
        return findViewById(R.id.container_view_content);
    }

    protected abstract View initContentView(ViewGroup viewContainer);

    protected ViewGroup.LayoutParams getContentViewContainerLayoutParams() {
        return DEFAULT_CONTENT_VIEW_CONTAINER_LAYOUT_PARAMS;
    }

    protected ViewGroup initStateContainer() {
        return findViewById(R.id.container_content_state);
    }

    protected TextView initForwardChatTitleView() {
        return findViewById(R.id.text_forward_chat_title);
    }

    protected TextView initContentStateView() {
        return findViewById(R.id.text_content_state);
    }

    protected ViewGroup initInfoContainer() {
        return findViewById(R.id.container_content_info);
    }

    protected TextView initViewsCountView() {
        return findViewById(R.id.text_content_views_count);
    }

    protected TextView initDateView() {
        return findViewById(R.id.text_content_date);
    }

    protected ImageButton initForwardView() {
        return findViewById(R.id.button_forward);
    }

    public abstract ViewContentController getViewContentController();

    public abstract int getContentConstructor();

    public void setForwardChatTitle(String name) {
        forwardChatTitle.setText(name);
    }

    public void setContentState(String state) {
        contentState.setText(state);
        // A null state clears the text but leaves the container's visibility unchanged.
        if (state != null) setContentStateContainerVisibility(true);
    }

    public void setContentStateContainerVisibility(boolean visible) {
        stateContainer.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public void setViewsCount(int views) {
        // A negative count clears the text; zero and above are shown in PostUtils' short form.
        if (views < 0) {
            viewsCount.setText(null);
        } else {
            viewsCount.setText(PostUtils.getShortViewsCount(views));
        }
    }

    public void setDate(String date) {
        this.date.setText(date);
    }

    public void setContentInfoContainerVisibility(boolean visible) {
        infoContainer.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public void setForwardPressClickListener(OnForwardClickListener l) {
        // The listener is wrapped, so the click reaches it without the View argument.
        forward.setOnClickListener(view -> l.onClick());
    }

    public void setForwardButtonVisibility(boolean visible) {
        forward.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    protected void setAction(OnActionClickListener l) {
        if (l == null) {
            // Null removes the content view's listener instead of wrapping a null callback.
            contentView.setOnClickListener(null);
        } else {
            contentView.setOnClickListener(view -> l.onClick());
        }
    }

    public interface OnForwardClickListener {
        void onClick();
    }

    interface OnActionClickListener {
        void onClick();
    }

    /**
     * Binds one MessageInfo at a time. The state callbacks are registered with or without a file;
     * attach and detach run only with a contentFile.
     */
    public abstract class ViewContentController<T extends TdApi.MessageContent>
            implements MessageInfo.ContentStateCallbacks {
        private T messageContent;
        private TdApi.File contentFile;
        private MessageInfo messageInfo;
        /**
         * Built during field initialization through an overridable method, so a subclass override
         * runs before that subclass's own fields are set.
         */
        private MessageInfo.ContentStateCallbacks uiContentStateCallbacks
                = createUiThreadContentStateCallbacks(this);

        ViewContentController() {}

        public final void setMessageInfo(MessageInfo messageInfo) {
            this.messageInfo = messageInfo;

            // The typed content is extracted first, because the file is derived from it.
            messageContent = getContentFromMessage(messageInfo.getActualMessage());
            contentFile = getContentFileFromMessageContent(messageContent);

            messageInfo.setMainContentFile(contentFile);
            // The UI-thread wrapper is registered, not this controller, so callbacks reach the
            // subclass only on the UI thread and only while the same message is bound.
            messageInfo.setMainContentStateCallback(uiContentStateCallbacks);

            if (contentFile == null) {
                return;
            }

            onAttachMessageInfo();
        }

        protected abstract TdApi.File getContentFileFromMessageContent(T messageContent);
        protected abstract T getContentFromMessage(TdApi.Message message);

        public final void clearMessageContent() {
            // A prior setMessageInfo call is required, since messageInfo is dereferenced here. The
            // callbacks are unregistered before the detach hook runs.
            messageInfo.removeMainContentStateCallback();

            if (contentFile == null) {
                // Without a file, the fields stay set and no detach hook runs.
                return;
            }

            onDetachMessageInfo();

            // Clearing messageInfo makes any callback still queued for the old message fail its
            // bound check, so it is dropped.
            contentFile = null;
            messageContent = null;
            messageInfo = null;
        }

        protected abstract void onAttachMessageInfo();

        protected abstract void onDetachMessageInfo();

        @Override
        public void onViewsChanged() {
            // When this is reached through the UI wrapper, messageInfo is still the message the
            // callback was posted for.
            PostContentView.this.setViewsCount(
                    getMessageInfo().getActualMessage().views
            );
        }

        protected final TdApi.File getContentFile() {
            return contentFile;
        }

        protected final T getMessageContent() {
            return messageContent;
        }

        protected final MessageInfo getMessageInfo() {
            return messageInfo;
        }

        protected MessageInfo.ContentStateCallbacks createUiThreadContentStateCallbacks(MessageInfo.ContentStateCallbacks contentStateCallbacks) {
            // Wraps the controller itself, which the field initializer above passes in.
            return new UiContentStateCallbacks(contentStateCallbacks);
        }

        public abstract int getNeedContentSizePxWidth();
        public abstract int getNeedContentSizePxHeight();

        // Re-posts every callback onto the main thread's queue, in the order they were sent. (The
        // view's own queue holds what is posted while it is detached and runs it on attach, which
        // may be after a later callback posted from another thread.)
        class UiContentStateCallbacks implements MessageInfo.ContentStateCallbacks {
            private MessageInfo.ContentStateCallbacks contentStateCallbacks;

            /**
             * Posted calls run later, so they may arrive after clearMessageContent has reset the
             * controller; such calls are dropped.
             */
            public UiContentStateCallbacks(MessageInfo.ContentStateCallbacks contentStateCallbacks) {
                this.contentStateCallbacks = contentStateCallbacks;
            }

            // Runs the call only if the controller still holds the message it was posted for.
            private void postIfStillBound(Runnable call) {
                // The message is captured on the calling thread at post time and compared by
                // reference on the UI thread. Example: the controller is bound to A and a callback
                // is posted, then clearMessageContent and setMessageInfo(B) run first. postedFor
                // is A and messageInfo is B, so the call is dropped. A null capture means nothing
                // was bound, and that call is dropped too.
                MessageInfo postedFor = messageInfo;
                App.runOnUiThread(() -> {
                    if (postedFor != null && postedFor == messageInfo) call.run();
                });
            }

            @Override
            public void onDownloadStarting() {
                // Every callback below goes through the same check, so a stale one never reaches
                // the controller.
                postIfStillBound(contentStateCallbacks::onDownloadStarting);
            }

            @Override
            public void onDownloadStop() {
                postIfStillBound(contentStateCallbacks::onDownloadStop);
            }

            @Override
            public void onDownloadSuccess() {
                postIfStillBound(contentStateCallbacks::onDownloadSuccess);
            }

            @Override
            public void onDownloadProgressChanged() {
                postIfStillBound(contentStateCallbacks::onDownloadProgressChanged);
            }

            @Override
            public void onMessageChanged() {
                postIfStillBound(contentStateCallbacks::onMessageChanged);
            }

            @Override
            public void onMessageContentChanged() {
                postIfStillBound(contentStateCallbacks::onMessageContentChanged);
            }

            @Override
            public void onMessageContentEdited() {
                postIfStillBound(contentStateCallbacks::onMessageContentEdited);
            }

            @Override
            public void onMessageDeleted() {
                postIfStillBound(contentStateCallbacks::onMessageDeleted);
            }

            @Override
            public void onViewsChanged() {
                postIfStillBound(contentStateCallbacks::onViewsChanged);
            }
        }
    }
}
