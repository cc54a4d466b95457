/*
 * Base for full-screen viewers, holding the ViewerParentActivity they ask to display and remove
 * them; getParentActivity gives null until setParentActivity runs and again after
 * removeParentActivity.
 */
package io.github.drarano.teletape.ui.viewers;

import io.github.drarano.teletape.ui.activities.ViewerParentActivity;
import io.github.drarano.teletape.ui.fragments.BaseFragment;

public abstract class ViewerFragment extends BaseFragment {
    private ViewerParentActivity viewerParentActivity;

    public void setParentActivity(ViewerParentActivity viewerParentActivity) {
        this.viewerParentActivity = viewerParentActivity;
    }

    public void removeParentActivity() {
        this.viewerParentActivity = null;
    }

    public ViewerParentActivity getParentActivity() {
        return this.viewerParentActivity;
    }
}
