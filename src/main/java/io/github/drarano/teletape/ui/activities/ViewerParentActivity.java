/*
 * Gives activities a place to show the media viewers. On creation it registers itself as the
 * parent activity of the four singleton viewer fragments, and on destruction it removes that link.
 * displayViewer adds a viewer into the container the subclass names, and removeViewer takes it
 * away. Both commit allowing state loss, so they still run after the activity's state was saved.
 */
package io.github.drarano.teletape.ui.activities;

import android.os.Bundle;

import androidx.fragment.app.FragmentTransaction;

import io.github.drarano.teletape.ui.viewers.GifPlayerFragment;
import io.github.drarano.teletape.ui.viewers.PhotoViewerFragment;
import io.github.drarano.teletape.ui.viewers.VideoPlayerFragment;
import io.github.drarano.teletape.ui.viewers.ViewerFragment;
import io.github.drarano.teletape.ui.viewers.VoicePlayerFragment;

public abstract class ViewerParentActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        PhotoViewerFragment.getInstance().setParentActivity(this);
        VideoPlayerFragment.getInstance().setParentActivity(this);
        GifPlayerFragment.getInstance().setParentActivity(this);
        VoicePlayerFragment.getInstance().setParentActivity(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        PhotoViewerFragment.getInstance().removeParentActivity();
        VideoPlayerFragment.getInstance().removeParentActivity();
        GifPlayerFragment.getInstance().removeParentActivity();
        VoicePlayerFragment.getInstance().removeParentActivity();
    }

    public void displayViewer(ViewerFragment viewerFragment) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        // add rather than replace, so the screen under the viewer stays in place and is visible
        // again once removeViewer runs.
        transaction.add(getViewerContainerId(), viewerFragment);
        transaction.commitAllowingStateLoss();
    }

    public void removeViewer(ViewerFragment viewerFragment) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.remove(viewerFragment);
        transaction.commitAllowingStateLoss();
    }

    protected abstract int getViewerContainerId();
}
