/*
 * Routes a post to the building manager that accepts the content type of its first message, and
 * routes a finished container back to the manager that recognizes it. Instances come only from
 * newBuilder, whose inner FactoryBuilder writes straight into this factory's fields. build refuses
 * to finish without a default manager, and both lookups fall back to that default. Registered
 * managers are tried in the order they were added, so the first match wins.
 */
package io.github.drarano.teletape.ui.feed.adapter.content;

import android.view.View;
import android.view.ViewGroup;

import io.github.drarano.teletape.data.feed.Post;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public final class ContentViewFactory {

    private List<ContentViewBuildingManager> buildingManagers;
    private ContentViewBuildingManager defaultViewBuildingManager;

    private ContentViewFactory() {
        buildingManagers = new ArrayList<>();
    }

    public static FactoryBuilder newBuilder() {
        // The builder is an inner instance bound to this fresh factory, and build returns that
        // same object, so builder calls made after build still change the factory.
        return new ContentViewFactory().new FactoryBuilder();
    }

    /**
     * Only the first message's content type picks the manager, but every message is passed on. The
     * post must have at least one message, or get(0) throws. The returned list always holds
     * exactly one container.
     */
    public List<View> getViewsFromPost(ViewGroup container, Post post) {
        List<View> viewsFromContent = new LinkedList<>();
        ContentViewBuildingManager buildingManager = getBuildingManager(
                post.getMessages().get(0).getActualMessage().content.getConstructor());

        viewsFromContent.add(buildingManager.getPreparedContainer(container, post.getMessages()));

        return viewsFromContent;
    }

    /**
     * The view should be a container from getViewsFromPost; it is matched by isThisContainer and
     * not by content type.
     */
    public void returnView(View view) {
        getBuildingManager(view).returnPreparedContainer(view);
    }

    /**
     * Order matters: a manager whose isSupportContent always returns true, such as the linear one,
     * would claim every type if it were added before more specific managers.
     */
    private ContentViewBuildingManager getBuildingManager(int contentConstructor) {
        for (ContentViewBuildingManager contentViewBuildingManager : buildingManagers) {
            if (contentViewBuildingManager.isSupportContent(contentConstructor)) {
                return contentViewBuildingManager;
            }
        }

        return defaultViewBuildingManager;
    }

    private ContentViewBuildingManager getBuildingManager(View view) {
        for (ContentViewBuildingManager contentViewBuildingManager : buildingManagers) {
            if (contentViewBuildingManager.isThisContainer(view)) {
                return contentViewBuildingManager;
            }
        }

        return defaultViewBuildingManager;
    }

    public List<ContentViewBuildingManager> getBuildingManagers() {
        return buildingManagers;
    }

    public ContentViewBuildingManager getDefaultViewBuildingManager() {
        return defaultViewBuildingManager;
    }

    public final class FactoryBuilder {

        public FactoryBuilder setDefaultContentViewBuildingManager(
                ContentViewBuildingManager contentViewBuildingManager) {
            defaultViewBuildingManager = contentViewBuildingManager;
            return this;
        }

        public FactoryBuilder addContentViewBuildingManager(ContentViewBuildingManager buildingManager) {
            buildingManagers.add(buildingManager);
            return this;
        }

        public ContentViewFactory build() {
            // The check runs only at build time, so both lookups can rely on a non-null fallback.
            if (defaultViewBuildingManager == null) throw new IllegalStateException("No default BuildingManager");
            return ContentViewFactory.this;
        }

    }

}
