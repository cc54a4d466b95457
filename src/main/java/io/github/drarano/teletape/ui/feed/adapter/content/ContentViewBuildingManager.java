/*
 * Base for managers that assemble a post's content container from views held in per-content-type
 * pools. The constructor keeps only the pools whose content constructor the subclass accepts
 * through isSupportContent. Subclasses later find a pool by constructor with
 * getViewPoolForContent, both when filling a container and when handing its views back.
 */
package io.github.drarano.teletape.ui.feed.adapter.content;

import android.view.View;
import android.view.ViewGroup;

import io.github.drarano.teletape.data.feed.MessageInfo;
import io.github.drarano.teletape.ui.feed.adapter.content.pool.ViewPool;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

public abstract class ContentViewBuildingManager implements BuildingManager {

    private List<ViewPool> viewPools = new ArrayList<>();

    /**
     * isSupportContent is called here, before the subclass constructor body runs, so an override
     * must not rely on subclass fields.
     */
    public ContentViewBuildingManager(List<ViewPool> viewPools) {
        this.viewPools.addAll(viewPools.stream()
                .filter(viewPool -> isSupportContent(viewPool.getContentConstructor())).collect(Collectors.toList()));
    }

    public abstract boolean isSupportContent(int contentConstructor);

    public abstract ViewGroup getPreparedContainer(ViewGroup parent,
                                                   List<MessageInfo> messagesInfo);

    public abstract void returnPreparedContainer(View container);

    public abstract HelperLayoutsPool getHelperLayoutsPool();

    /**
     * Returns the first kept pool whose constructor matches, or null when none does; callers must
     * handle null.
     */
    protected ViewPool getViewPoolForContent(int contentConstructor) {
        for (ViewPool viewPool : viewPools) {
            if (viewPool.getContentConstructor() == contentConstructor) {
                return viewPool;
            }
        }
        return null;
    }

}
