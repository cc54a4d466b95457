/*
 * Fallback content builder that stacks each message's content view vertically in one pooled
 * container. It claims every content type, so the base constructor keeps every supplied pool.
 * Building takes a container from the helper pool and fills it with views from the per-type pools.
 * Returning hands each child back to its type's pool and then recycles the emptied container. The
 * container class also acts as the marker isThisContainer uses to route returns.
 */
package io.github.drarano.teletape.ui.feed.adapter.content;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import io.github.drarano.teletape.data.feed.MessageInfo;
import io.github.drarano.teletape.ui.feed.adapter.content.pool.ViewPool;
import io.github.drarano.teletape.ui.views.post.PostContentView;

import java.util.List;

public class LinearContentViewBuildingManager extends ContentViewBuildingManager {

    /**
     * One shared instance, full width and wrapped height, is applied to every child view this
     * manager adds.
     */
    private static final LinearLayout.LayoutParams LINEAR_CONTAINER_LAYOUT_PARAMS = new LinearLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

    private LinearHelperLayoutsPool layoutsPool;

    public LinearContentViewBuildingManager(List<ViewPool> viewPools) {
        // The base constructor calls isSupportContent before layoutsPool exists, which works here
        // because the override reads no fields.
        super(viewPools);
        layoutsPool = new LinearHelperLayoutsPool();
    }

    @Override
    public boolean isSupportContent(int contentConstructor) {
        // Accepting every constructor is what keeps all pools and makes this manager match any
        // content type.
        return true;
    }

    /**
     * Each view comes from the pool of its own message's content type, and a missing pool skips
     * the message. The last argument to getViewByMessage is true only for a single-message post.
     */
    @Override
    public ViewGroup getPreparedContainer(ViewGroup parent, List<MessageInfo> messagesInfo) {
        // A pooled container arrives empty only if it was emptied by returnPreparedContainer
        // before being pooled.
        LinearContentContainer linearContentContainer = layoutsPool.getContentContainer(parent.getContext());

        for (MessageInfo messageInfo : messagesInfo) {
            ViewPool viewPool = getViewPoolForContent(
                    messageInfo.getActualMessage().content.getConstructor());
            if (viewPool == null) continue;
            View contentView = viewPool.getViewByMessage(parent, messageInfo, messagesInfo.size() == 1);
            // Type 0 is the only type with params, giving MATCH_PARENT width and WRAP_CONTENT
            // height.
            contentView.setLayoutParams(layoutsPool.getLayoutParamsForType(0));
            linearContentContainer.addView(contentView);
        }

        return linearContentContainer;
    }

    @Override
    public void returnPreparedContainer(View container) {
        LinearContentContainer contentContainer = (LinearContentContainer) container;

        if (contentContainer.getChildCount() == 0) {
            return;
        }

        // Every child is cast to PostContentView, and its pool is looked up again by its
        // constructor. The pool is taken to exist because the child came from that same lookup.
        for (int i = 0; i < contentContainer.getChildCount(); i++) {
            ViewPool viewPool =
                    getViewPoolForContent(((PostContentView) contentContainer.getChildAt(i))
                            .getContentConstructor());
            viewPool.returnView(((PostContentView) contentContainer.getChildAt(i)));
        }
        // Children are detached before the container is pooled, so its next user starts empty.
        contentContainer.removeAllViews();
        layoutsPool.returnViewGroup(contentContainer);
    }

    @Override
    public HelperLayoutsPool getHelperLayoutsPool() {
        return layoutsPool;
    }

    @Override
    public boolean isThisContainer(View view) {
        return view instanceof LinearContentContainer;
    }

    /**
     * Vertical LinearLayout subclass whose type, not its layout, lets isThisContainer and
     * getViewGroupType recognize it.
     */
    class LinearContentContainer extends LinearLayout {

        public LinearContentContainer(Context context) {
            super(context);

            setOrientation(LinearLayout.VERTICAL);
        }
    }

    /**
     * Pools only type 0, the content container.
     */
    class LinearHelperLayoutsPool extends HelperLayoutsPool<LinearContentContainer> {

        protected LinearContentContainer getContentContainer(Context context) {
            return (LinearContentContainer) getViewGroupByType(context, 0);
        }

        /**
         * Any type other than 0 gives null params.
         */
        protected ViewGroup.LayoutParams getLayoutParamsForType(int viewGroupType) {
            switch (viewGroupType) {
                case 0:
                    return LINEAR_CONTAINER_LAYOUT_PARAMS;
            }
            return null;
        }

        @Override
        protected ViewGroup initViewGroupByType(Context context, int viewGroupType) {
            switch (viewGroupType) {
                case 0:
                    return new LinearContentContainer(context);
            }
            // Unknown types build nothing and give null.
            return null;
        }

        @Override
        protected int getViewGroupType(ViewGroup viewGroup) {
            if (viewGroup instanceof LinearContentContainer) return 0;
            // Any other group is reported as type -1, which this pool never builds.
            return -1;
        }

    }

}
