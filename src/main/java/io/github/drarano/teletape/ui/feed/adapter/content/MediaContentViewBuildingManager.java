/*
 * Builds containers for photo, animation and video messages, placing their pooled media views in
 * horizontal rows inside a vertical container. A single message gets one row sized from its
 * content's needed size and the display size. With several messages, captioned items get their own
 * row, and uncaptioned ones share rows of up to three whose heights are capped by dimension
 * resources. The outer container and the rows come from one helper pool under types 0 and 1.
 * Returning walks every row and view, resets sizes, and hands each view back to its pool.
 */
package io.github.drarano.teletape.ui.feed.adapter.content;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import io.github.drarano.teletape.R;
import io.github.drarano.teletape.data.feed.MessageInfo;
import io.github.drarano.teletape.ui.feed.adapter.content.pool.ViewPool;
import io.github.drarano.teletape.ui.views.post.PostContentMediaView;

import java.util.LinkedList;
import java.util.List;

import org.drinkless.td.libcore.telegram.TdApi;

public class MediaContentViewBuildingManager extends ContentViewBuildingManager {

    /**
     * Shared params for single-item rows: full width and wrapped height.
     */
    private final LinearLayout.LayoutParams MEDIA_CONTENT_CONTAINER_LAYOUT_PARAMS = new LinearLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    /**
     * Width 0 with weight 1 makes the views in a row split its width equally. This single instance
     * gets its margins in the constructor and is shared by every content view.
     */
    private final LinearLayout.LayoutParams contentViewLayoutParams = new LinearLayout.LayoutParams(
            0, ViewGroup.LayoutParams.MATCH_PARENT, 1f);

    private MediaHelperLayoutsPool layoutsPool;
    private int maxHeightSingle;
    private int maxHeight;
    private int contentViewMargin;

    public MediaContentViewBuildingManager(Context context, List<ViewPool> viewPools) {
        // The base constructor calls isSupportContent, which depends on no fields, before the
        // fields below are set.
        super(viewPools);
        layoutsPool = new MediaHelperLayoutsPool();
        // getDimension returns pixels as a float, and the cast truncates it. maxHeight caps the
        // items after the first in a shared row; maxHeightSingle caps the first.
        maxHeight = (int) context.getResources().getDimension(R.dimen.post_content_media_max_height);
        maxHeightSingle = (int) context.getResources().getDimension(R.dimen.post_content_media_max_height_single);
        contentViewMargin = (int) context.getResources().getDimension(R.dimen.post_content_media_margin);
        contentViewLayoutParams.setMargins(contentViewMargin, contentViewMargin, contentViewMargin, contentViewMargin);
    }

    @Override
    public boolean isSupportContent(int contentConstructor) {
        // Only these three types are accepted, so the base constructor drops pools for other
        // types, and the factory sends other posts to other managers.
        switch (contentConstructor) {
            case TdApi.MessagePhoto.CONSTRUCTOR:
            case TdApi.MessageAnimation.CONSTRUCTOR:
            case TdApi.MessageVideo.CONSTRUCTOR:
                return true;
            default:
                return false;
        }
    }

    @Override
    public ViewGroup getPreparedContainer(ViewGroup parent, List<MessageInfo> messagesInfo) {
        MediaContentContainer mediaContentContainer = layoutsPool.getContentContainer(parent.getContext());

        // Sizes come from the whole display in pixels, not from the parent's size.
        DisplayMetrics displayMetrics = parent.getResources().getDisplayMetrics();
        int displayHeight = displayMetrics.heightPixels;
        int displayWidth = displayMetrics.widthPixels;

        // More than one message uses shared rows. Exactly one uses a single row. An empty list
        // would make get(0) throw.
        if (messagesInfo.size() > 1) {
            for (View row : getContentRowsMultiple(mediaContentContainer, displayHeight, displayWidth, messagesInfo)) {
                mediaContentContainer.addView(row);
            }
        } else {
            mediaContentContainer.addView(
                    getContentRowSingle(mediaContentContainer, displayHeight, displayWidth, messagesInfo.get(0)));
        }

        return mediaContentContainer;
    }

    // RULE: using only for single messages
    private View getContentRowSingle(MediaContentContainer container, int displayHeight, int displayWidth,
                                     MessageInfo messageInfo) {
        // The single-message path always passes true as the hideInfo flag to the pool.
        return getContentRowSingle(container, displayHeight, displayWidth, messageInfo, true);
    }

    private View getContentRowSingle(MediaContentContainer container, int displayHeight, int displayWidth,
                                     MessageInfo messageInfo, boolean hideInfo) {
        LinearLayout rowLinearLayout = layoutsPool.getHorizontalLinearLayout(container.getContext());
        rowLinearLayout.setLayoutParams(MEDIA_CONTENT_CONTAINER_LAYOUT_PARAMS);

        ViewPool viewPool = getViewPoolForContent(messageInfo.getActualMessage().content.getConstructor());
        // With no pool for the type, an empty row is returned, and it still occupies a slot in the
        // container.
        if (viewPool == null) return rowLinearLayout;

        PostContentMediaView contentView = (PostContentMediaView)
                viewPool.getViewByMessage(container, messageInfo, hideInfo);

        // This local shadows the field: the single-row cap is 65% of the display height, for
        // example 1300 px on a 2000 px display.
        int maxHeight = (int) (displayHeight * 0.65f);
        int needContentHeight = contentView.getViewContentController().getNeedContentSizePxHeight();
        int needContentWidth = contentView.getViewContentController().getNeedContentSizePxWidth();
        // Width over height. A needed height of 0 makes this float division give Infinity or NaN.
        float boundsCoefficient = ((float) needContentWidth / needContentHeight);

        int width = needContentWidth;
        int height = needContentHeight;

        // Landscape content is scaled to the display width, then its height is capped. Example:
        // need 800x400 on a 1080x2000 display gives a coefficient of 1.35 and a height of 540,
        // which is under the 1300 cap, so the width is 540 * 2.0 = 1080.
        if (boundsCoefficient > 1f) {
            float displayWidthCoefficient = ((float) displayWidth / width);

            height = (int) (height * displayWidthCoefficient);
            if (height > maxHeight) {
                boundsCoefficient = boundsCoefficient / ((float) maxHeight / ((float) maxHeight));
                height = maxHeight;
            }

            width = (int) (height * boundsCoefficient);
        } else {
            // Portrait or square content caps the height first and then derives the width.
            // Example: need 600x1600 on 1080x2000 gives a height of 1300 and a width of 1300 *
            // 0.375 = 487. A result wider than the display is scaled back down to the display
            // width.
            if (height > maxHeight) {
                boundsCoefficient = boundsCoefficient / ((float) maxHeight / ((float) maxHeight));
                height = maxHeight;
            }

            width = (int) (height * boundsCoefficient);

            if (width > displayWidth) {
                float displayWidthCoefficient = ((float) displayWidth / width);

                height = (int) (height * displayWidthCoefficient);
                width = displayWidth;
            }
        }

        // Left and right margins are subtracted from the width so the view plus its margins fits
        // the computed width; the height keeps its margins on top.
        width -= (contentViewMargin * 2);

        contentView.setMediaContentSize(width, height);
        contentView.setLayoutParams(contentViewLayoutParams);
        rowLinearLayout.addView(contentView);

        return rowLinearLayout;
    }

    private List<View> getContentRowsMultiple(MediaContentContainer container, int displayHeight, int displayWidth,
                                              List<MessageInfo> messagesInfo) {
        List<View> rows = new LinkedList<>();
        LinearLayout previousLinearLayout = null;

        // Grouping depends on message order, and a new row starts whenever the current one already
        // holds three views.
        for (MessageInfo messageInfo : messagesInfo) {
            // hasTitle is also true for any non-media type, so such a message goes down the
            // own-row path.
            boolean hasTitle = hasTitle(messageInfo);

            if (hasTitle) {
                // A captioned item gets its own full-width row with the hideInfo flag false, using
                // the same sizing as a single message.
                rows.add(getContentRowSingle(container, displayHeight, displayWidth, messageInfo, false));
                continue;
            }

            ViewPool viewPool = getViewPoolForContent(messageInfo.getActualMessage().content.getConstructor());
            if (viewPool == null) continue;
            PostContentMediaView contentView = (PostContentMediaView) viewPool.getViewByMessage(container, messageInfo, false);
            int needContentHeight = contentView.getViewContentController().getNeedContentSizePxHeight();

            contentView.setLayoutParams(contentViewLayoutParams);

            // New params are created for each item, because adding an item sets a new height for
            // the whole row.
            LinearLayout.LayoutParams rowLayoutParams = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, 0);

            // The first item of a row sets its height to min(need, maxHeightSingle); for example,
            // a need of 900 with a 700 cap gives 700.
            if (previousLinearLayout == null || previousLinearLayout.getChildCount() >= 3) {
                previousLinearLayout = layoutsPool.getHorizontalLinearLayout(container.getContext());
                previousLinearLayout.setGravity(Gravity.CENTER);
                rowLayoutParams.height = calculateHeightFirst(needContentHeight, maxHeightSingle);
                previousLinearLayout.setLayoutParams(rowLayoutParams);
                previousLinearLayout.addView(contentView);
                rows.add(previousLinearLayout);
                if (hasTitle) {
                    previousLinearLayout = null;
                }
            } else {
                // getHeight is the row's laid-out height, which is 0 before a layout pass; in that
                // case calculateHeight only caps the need at maxHeight.
                rowLayoutParams.height = calculateHeight(
                        needContentHeight, previousLinearLayout.getHeight(), maxHeight);
                previousLinearLayout.setLayoutParams(rowLayoutParams);
                previousLinearLayout.addView(contentView);
            }
        }

        return rows;
    }

    // Averages the capped height of a new item with the current row height
    private int calculateHeight(int needHeight, int containerHeight, int maxHeight) {
        int height = Math.min(needHeight, maxHeight);
        // Example: need 900, cap 600 and a row height of 400 give (600 + 400) / 2 = 500. A row
        // height of 0 leaves 600.
        if (containerHeight != 0) {
            height = (height + containerHeight) / 2;
        }
        return height;
    }

    /**
     * Cap for the first item of a shared row, called with maxHeightSingle.
     */
    private int calculateHeightFirst(int needHeight, int maxHeight) {
        return Math.min(needHeight, maxHeight);
    }

    /**
     * True when a media message's caption text is non-empty. Every other content type also gives
     * true.
     */
    private boolean hasTitle(MessageInfo messageInfo) {
        TdApi.MessageContent messageContent = messageInfo.getActualMessage().content;
        switch (messageContent.getConstructor()) {
            case TdApi.MessagePhoto.CONSTRUCTOR:
                return !((TdApi.MessagePhoto) messageContent).caption.text.isEmpty();
            case TdApi.MessageAnimation.CONSTRUCTOR:
                return !((TdApi.MessageAnimation) messageContent).caption.text.isEmpty();
            case TdApi.MessageVideo.CONSTRUCTOR:
                return !((TdApi.MessageVideo) messageContent).caption.text.isEmpty();
        }
        return true;
    }

    @Override
    public void returnPreparedContainer(View container) {
        // Each child is cast to a row LinearLayout, and each row child to PostContentMediaView,
        // matching what getPreparedContainer adds.
        MediaContentContainer mediaContentContainer = (MediaContentContainer) container;

        for (int i = 0; i < mediaContentContainer.getChildCount(); i++) {
            LinearLayout linearLayout = (LinearLayout) mediaContentContainer.getChildAt(i);
            for (int j = 0; j < linearLayout.getChildCount(); j++) {
                PostContentMediaView contentView = (PostContentMediaView) linearLayout.getChildAt(j);
                // The size set during building is cleared before pooling, so the view's next use
                // doesn't inherit it.
                contentView.resetMediaContentSize();
                ViewPool viewPool = getViewPoolForContent(contentView.getContentConstructor());
                viewPool.returnView(contentView);
            }
            // Rows are emptied before being queued under type 1, so a reused row starts with no
            // children.
            linearLayout.removeAllViews();
            layoutsPool.returnViewGroup(linearLayout);
        }
        mediaContentContainer.removeAllViews();
        // The container goes back under type 0 only after all of its rows are detached.
        layoutsPool.returnViewGroup(mediaContentContainer);
    }

    @Override
    public HelperLayoutsPool getHelperLayoutsPool() {
        return layoutsPool;
    }

    @Override
    public boolean isThisContainer(View view) {
        return view instanceof MediaContentContainer;
    }

    /**
     * Vertical LinearLayout subclass whose type lets isThisContainer and getViewGroupType tell it
     * apart from plain rows.
     */
    class MediaContentContainer extends LinearLayout {

        public MediaContentContainer(Context context) {
            super(context);

            setOrientation(LinearLayout.VERTICAL);
        }

    }

    /**
     * Pools two types: 0 is the outer container and 1 is a horizontal row.
     */
    class MediaHelperLayoutsPool extends HelperLayoutsPool<MediaContentContainer> {

        protected MediaContentContainer getContentContainer(Context context) {
            return (MediaContentContainer) getViewGroupByType(context, 0);
        }

        protected LinearLayout getHorizontalLinearLayout(Context context) {
            return (LinearLayout) getViewGroupByType(context, 1);
        }

        @Override
        protected ViewGroup initViewGroupByType(Context context, int viewGroupType) {
            switch (viewGroupType) {
                case 0:
                    return new MediaContentContainer(context);
                case 1:
                    // Rows are created horizontal and centered; getContentRowsMultiple sets
                    // gravity again on each new shared row.
                    LinearLayout linearLayout = new LinearLayout(context);
                    linearLayout.setOrientation(LinearLayout.HORIZONTAL);
                    linearLayout.setGravity(Gravity.CENTER);
                    return linearLayout;
            }
            return null;
        }

        @Override
        protected int getViewGroupType(ViewGroup viewGroup) {
            // The order of checks matters: MediaContentContainer is itself a LinearLayout, so
            // testing it first keeps containers from being queued as rows.
            if (viewGroup instanceof MediaContentContainer) return 0;
            if (viewGroup instanceof LinearLayout) return 1;
            return -1;
        }

    }

}
