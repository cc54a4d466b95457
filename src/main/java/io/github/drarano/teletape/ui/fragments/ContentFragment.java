/*
 * Hosts the content screen as the view of a ContentViewModel, which decides what to show and calls
 * back through the ContentView methods to swap child fragments inside R.id.content_container. The
 * feed and the observed-channel selector replace whatever the container holds, the forward screen
 * is added on top, and the untracked-channel selector opens as a dialog. The tag strings tie the
 * display methods to the lookups in isFeedDisplaying and displayUntrackedChannelsSelector, so a
 * changed tag must change in both places.
 */
package io.github.drarano.teletape.ui.fragments;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.ViewModelProvider;

import io.github.drarano.teletape.App;
import io.github.drarano.teletape.R;
import io.github.drarano.teletape.model.ContentViewModel;
import io.github.drarano.teletape.ui.channels.SelectChannelsFragment;
import io.github.drarano.teletape.ui.channels.SelectUntrackedChannelsDialog;
import io.github.drarano.teletape.ui.feed.FeedFragment;
import io.github.drarano.teletape.ui.forward.ForwardFragment;

public final class ContentFragment extends ViewModelOwnerFragment<ContentViewModel>
        implements ContentViewModel.ContentView {

    public static ContentFragment newInstance() {
        return new ContentFragment();
    }

    @Override
    protected ContentViewModel initViewModel() {
        // The provider is scoped to this fragment, so the same view model instance comes back
        // after a configuration change; the factory is taken from the application instance.
        return new ViewModelProvider(this,
                ViewModelProvider.AndroidViewModelFactory.getInstance(App.getInstance())
        ).get(ContentViewModel.class);
    }

    @Override
    protected int getLayout() {
        return R.layout.fragment_content;
    }

    @Override
    public void displayFeed() {
        FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
        transaction.replace(
                R.id.content_container,
                FeedFragment.newInstance(),
                "TAG_FEED_FRAGMENT"
        );
        // Committing with allowed state loss keeps the swap from throwing when it runs after the
        // state was saved, though such a change can be lost when state is restored.
        transaction.commitAllowingStateLoss();
    }

    @Override
    public void displayForward(long fromChatId, long[] messageIds) {
        FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
        // add rather than replace keeps the current child, such as the feed, in the manager
        // beneath the forward screen.
        transaction.add(
                R.id.content_container,
                ForwardFragment.newInstance(fromChatId, messageIds),
                "TAG_FORWARD_FRAGMENT"
        );
        transaction.commitAllowingStateLoss();
    }

    @Override
    public boolean isFeedDisplaying() {
        Fragment feedUi = getChildFragmentManager().findFragmentByTag("TAG_FEED_FRAGMENT");
        // With no fragment under the feed tag the answer is false; otherwise isVisible needs the
        // fragment added, not hidden, and its view shown.
        if (feedUi != null) {
            return feedUi.isVisible();
        } else {
            return false;
        }
    }

    @Override
    public void displayObservedChannelsSelector() {
        FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
        transaction.replace(
                R.id.content_container,
                SelectChannelsFragment.newInstance(),
                "TAG_SELECT_CHANNELS_FRAGMENT"
        );
        transaction.commitAllowingStateLoss();
    }

    @Override
    public void displayUntrackedChannelsSelector() {
        Fragment channelsUi = getChildFragmentManager().findFragmentByTag("TAG_SELECT_CHANNELS_FRAGMENT");
        // While the observed-channel selector is on screen the untracked-channel dialog is not
        // opened over it.
        if (channelsUi != null && channelsUi.isVisible()) {
            return;
        }
        SelectUntrackedChannelsDialog
                .newInstance()
                .show(
                        getChildFragmentManager(),
                        "TAG_SELECT_UNTRACKED_CHANNELS_FRAGMENT"
                );
    }

    @Override
    public boolean isEmpty() {
        // True only when the child manager holds no fragments at all, dialogs shown through it
        // included.
        return getChildFragmentManager().getFragments().size() == 0;
    }

    @Override
    public boolean onBackPressed() {
        return getViewModel().onBackPress();
    }
}
