/*
 * Recycles view groups keyed by an integer type that the subclass defines. getViewGroupByType
 * hands out a queued group of that type, or builds one through initViewGroupByType when none is
 * queued. returnViewGroup queues a group under the type that getViewGroupType reports for it. Each
 * type's queue is created on the first return of that type.
 */
package io.github.drarano.teletape.ui.feed.adapter.content;

import android.content.Context;
import android.view.ViewGroup;

import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;
import java.util.Queue;

public abstract class HelperLayoutsPool<T extends ViewGroup> {
    
    private Map<Integer, Queue<ViewGroup>> pool;

    public HelperLayoutsPool() {
        pool = new HashMap<>();
    }

    public ViewGroup getViewGroupByType(Context context, int viewGroupType) {
        // No queue yet means nothing of this type has been returned, so a new group is built.
        Queue<ViewGroup> queueViewGroup = pool.get(viewGroupType);
        if (queueViewGroup == null) {
            return initViewGroupByType(context, viewGroupType);
        }
        // poll gives null on an empty queue, which happens when every returned group of this type
        // is already out again.
        ViewGroup viewGroup = queueViewGroup.poll();
        if (viewGroup == null) {
            return initViewGroupByType(context, viewGroupType);
        }
        return viewGroup;
    }

    public void returnViewGroup(ViewGroup viewGroup) {
        int viewGroupType = getViewGroupType(viewGroup);
        Queue<ViewGroup> queueViewGroup = pool.get(viewGroupType);
        if (queueViewGroup == null) {
            // The first return of a type creates its queue already holding that group.
            pool.put(viewGroupType, new LinkedList<>(Arrays.asList(viewGroup)));
            return;
        }
        queueViewGroup.add(viewGroup);
    }

    /**
     * Drops every pooled group; later requests build new ones.
     */
    public void clear() {
        pool.clear();
    }

    protected abstract ViewGroup initViewGroupByType(Context context, int viewGroupType);

    protected abstract int getViewGroupType(ViewGroup viewGroup);

}
