/*
 * Declares the single check a content manager answers: whether a given view is one of its own
 * containers.
 */
package io.github.drarano.teletape.ui.feed.adapter.content;

import android.view.View;

public interface BuildingManager {

    boolean isThisContainer(View view);

}
