/*
 * Fragment that shows the post tape in a recycler with a toolbar and a new-posts button.
 * `onCreate` takes the shared `ChannelsPosts`, and `onCreateView` wires insets, scrolling and the
 * button, reattaching an adapter kept from an earlier view. `onStart` starts a background thread
 * when no adapter exists. That thread builds the view pools, content view factory and adapter,
 * then posts to the main looper to attach the adapter and hide the progress bar. The pools and
 * factory stay in fields so `onThemeChanged` can empty them.
 */
package io.github.drarano.teletape.ui.feed;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.ViewCompat;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.floatingactionbutton.ExtendedFloatingActionButton;

import io.github.drarano.teletape.App;
import io.github.drarano.teletape.R;
import io.github.drarano.teletape.data.feed.ChannelsPosts;
import io.github.drarano.teletape.data.tdlib.TDLib;
import io.github.drarano.teletape.model.ContentViewModel;
import io.github.drarano.teletape.model.FeedViewModel;
import io.github.drarano.teletape.ui.feed.adapter.DownloadingFooterAdapterDelegator;
import io.github.drarano.teletape.ui.feed.adapter.FeedPostItemAdapter;
import io.github.drarano.teletape.ui.feed.adapter.PostMultipleContentDelegator;
import io.github.drarano.teletape.ui.feed.adapter.PostSingleContentDelegator;
import io.github.drarano.teletape.ui.feed.adapter.content.ContentViewBuildingManager;
import io.github.drarano.teletape.ui.feed.adapter.content.ContentViewFactory;
import io.github.drarano.teletape.ui.feed.adapter.content.LinearContentViewBuildingManager;
import io.github.drarano.teletape.ui.feed.adapter.content.MediaContentViewBuildingManager;
import io.github.drarano.teletape.ui.feed.adapter.content.pool.GifViewPool;
import io.github.drarano.teletape.ui.feed.adapter.content.pool.PhotoViewPool;
import io.github.drarano.teletape.ui.feed.adapter.content.pool.TextViewPool;
import io.github.drarano.teletape.ui.feed.adapter.content.pool.VideoViewPool;
import io.github.drarano.teletape.ui.feed.adapter.content.pool.ViewPool;
import io.github.drarano.teletape.ui.feed.adapter.content.pool.VoiceViewPool;
import io.github.drarano.teletape.ui.forward.ForwardDisplay;
import io.github.drarano.teletape.ui.fragments.ViewModelOwnerFragment;
import io.github.drarano.teletape.ui.special.AboutAppDialog;
import io.github.drarano.teletape.ui.special.SelectThemeDialog;
import io.github.drarano.teletape.ui.views.DividerItemDecorator;

import java.util.ArrayList;

public final class FeedFragment extends ViewModelOwnerFragment<FeedViewModel> {

    /**
     * Taken in `onCreate`; supplies the new-posts flag and is handed to the adapter.
     */
    private ChannelsPosts channelsPosts;
    /**
     * Written by `PrepareTapeDelegatorsThread`; `onThemeChanged` empties the helper layout pools
     * it holds.
     */
    private ContentViewFactory contentViewFactory;

    private View fragmentLayout;
    private Toolbar toolbar;
    private RecyclerView tapeRecycler;
    private LinearLayoutManager layoutManager;
    private ProgressBar progressPreparingTape;

    /**
     * Outlives the view, since `onDestroyView` only detaches it, so a recreated view reattaches it
     * instead of rebuilding; null while a build is pending.
     */
    private FeedPostItemAdapter tapePostItemAdapter;
    private PrepareTapeDelegatorsThread prepareTapeDelegatorsThread;
    /**
     * Written by `PrepareTapeDelegatorsThread`; the same list is shared by both building managers.
     */
    private ArrayList<ViewPool> viewPools;

    public static FeedFragment newInstance() {
        return new FeedFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        channelsPosts = App.getChannelsPosts();
    }

    @Override
    protected FeedViewModel initViewModel() {
        // The model is scoped to this fragment and created with the application-level factory.
        return new ViewModelProvider(
                this,
                ViewModelProvider.AndroidViewModelFactory.getInstance(App.getInstance())
        ).get(FeedViewModel.class);
    }

    /**
     * The casts require the host activity to be an `AppCompatActivity`.
     */
    private void setToolbarParams() {
        ((AppCompatActivity) getActivity()).setSupportActionBar(toolbar);
        ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle(R.string.tape);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        fragmentLayout = super.onCreateView(inflater, container, savedInstanceState);
        // Root pads left and right, toolbar top, recycler bottom, so each edge clears its system
        // bar. Each listener returns the insets unconsumed so children still receive them, and
        // `requestApplyInsets` triggers the first pass.
        ViewCompat.setOnApplyWindowInsetsListener(fragmentLayout, (view, windowInsetsCompat) -> {
            view.setPadding(windowInsetsCompat.getSystemWindowInsetLeft(), 0, windowInsetsCompat.getSystemWindowInsetRight(), 0);
            return windowInsetsCompat;
        });
        ViewCompat.requestApplyInsets(fragmentLayout);

        toolbar = fragmentLayout.findViewById(R.id.toolbar);
        ViewCompat.setOnApplyWindowInsetsListener(toolbar, (view, windowInsetsCompat) -> {
            view.setPadding(0, windowInsetsCompat.getSystemWindowInsetTop(), 0, 0);
            return windowInsetsCompat;
        });
        ViewCompat.requestApplyInsets(toolbar);

        setToolbarParams();

        // Needed for `onCreateOptionsMenu` to be called.
        setHasOptionsMenu(true);
        progressPreparingTape = fragmentLayout.findViewById(R.id.progress_tape_preparing);
        tapeRecycler = fragmentLayout.findViewById(R.id.recycler_tape);
        layoutManager = new LinearLayoutManager(getContext());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        tapeRecycler.setHasFixedSize(false);
        tapeRecycler.setLayoutManager(layoutManager);
        fragmentLayout.findViewById(R.id.toolbar).setOnClickListener(v -> scrollTapeToTop());

        ViewCompat.setOnApplyWindowInsetsListener(tapeRecycler, (view, windowInsetsCompat) -> {
            view.setPadding(0, 0, 0, windowInsetsCompat.getSystemWindowInsetBottom());
            return windowInsetsCompat;
        });
        ViewCompat.requestApplyInsets(tapeRecycler);

        final ExtendedFloatingActionButton buttonNeedNewPosts =
                fragmentLayout.findViewById(R.id.button_need_new_posts);
        // Scrolls up, hides itself, then asks `channelsPosts` for the pending posts.
        buttonNeedNewPosts.setOnClickListener((v) -> {
            scrollTapeToTop();
            buttonNeedNewPosts.hide();
            channelsPosts.needNewPosts();
        });

        // Shows the button at once if posts were already pending when the view was built.
        if (channelsPosts.isHaveNewPosts()) {
            buttonNeedNewPosts.show();
        }

        // Scrolling up from beyond 30 shows the button if posts are pending: oldy 100 to y 50
        // takes this branch. At oldy 20 it falls through to the next check. Near the first item
        // (position below 1) the button is also shown, and otherwise scrolling down hides it.
        tapeRecycler.setOnScrollChangeListener((View v, int x, int y, int oldx, int oldy) -> {
            if (y < oldy && oldy > 30) {
                if (!buttonNeedNewPosts.isShown() && channelsPosts.isHaveNewPosts()) {
                    buttonNeedNewPosts.show();
                }
            } else if (layoutManager.findFirstVisibleItemPosition() < 1) {
                if (!buttonNeedNewPosts.isShown() && channelsPosts.isHaveNewPosts()) {
                    buttonNeedNewPosts.show();
                }
            } else if (y > oldy) {
                if (buttonNeedNewPosts.isShown()) {
                    buttonNeedNewPosts.hide();
                }
            }
        });
        tapeRecycler.addItemDecoration(new DividerItemDecorator(
                getResources().getDrawable(R.drawable.divider_recycler_tape, getContext().getTheme())
        ));

        // Reattaches the adapter kept across view recreation; on a first view it is null and the
        // thread attaches it later.
        if (tapePostItemAdapter != null) {
            tapeRecycler.setAdapter(tapePostItemAdapter);
        }

        return fragmentLayout;
    }

    @Override
    protected int getLayout() {
        return R.layout.fragment_tape;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Runs after `onCreateView`, so the recycler and progress bar that `createTapeDelegators`
        // touches exist.
        if (tapePostItemAdapter == null) {
            createTapeDelegators(getContext());
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Detaches so the destroyed view no longer holds the adapter, which the field keeps.
        tapeRecycler.setAdapter(null);
    }

    /**
     * Empties every view pool and each manager's helper layout pool, the default manager's
     * included, so views built before the change are not reused from them.
     */
    @Override
    public void onThemeChanged() {
        for (ViewPool viewPool : viewPools) {
            viewPool.clear();
        }
        contentViewFactory.getDefaultViewBuildingManager().getHelperLayoutsPool().clear();
        for (ContentViewBuildingManager buildingManager : contentViewFactory.getBuildingManagers()) {
            buildingManager.getHelperLayoutsPool().clear();
        }
    }

    /**
     * `interrupt` only sets the old thread's flag, which `run` checks between stages; stages it
     * already finished keep their writes. The adapter is then cleared and a fresh thread started
     * with the progress bar shown.
     */
    private void createTapeDelegators(Context context) {
        if (prepareTapeDelegatorsThread != null) {
            prepareTapeDelegatorsThread.interrupt();
        }
        tapePostItemAdapter = null;
        tapeRecycler.setAdapter(null);
        prepareTapeDelegatorsThread = new PrepareTapeDelegatorsThread();
        progressPreparingTape.setVisibility(View.VISIBLE);
        prepareTapeDelegatorsThread.start(context);
    }

    private void scrollTapeToTop() {
        // Within 20 rows of the top it scrolls smoothly, e.g. from row 5; further down, e.g. row
        // 50, it jumps without animating through every row.
        if (layoutManager.findFirstVisibleItemPosition() < 20) {
            layoutManager.smoothScrollToPosition(tapeRecycler, new RecyclerView.State(), 0);
        } else {
            layoutManager.scrollToPosition(0);
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_toolbar_tape, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handled items return true; any other id returns false so it can be handled elsewhere.
        switch (item.getItemId()) {
            case R.id.action_select_channels:
                App.getChannelsLists().getObservedChannels().showChannelSelecting();
                return true;
            case R.id.action_select_theme:
                SelectThemeDialog.newInstance().show(getChildFragmentManager(), null);
                return true;
            case R.id.action_show_about_app:
                AboutAppDialog.newInstance().show(getChildFragmentManager(), null);
                return true;
            case R.id.action_log_out:
                TDLib.getInstance().logOut();
                return true;
        }
        return false;
    }

    /**
     * Inner class, so it reads and writes the fragment's fields directly.
     */
    class PrepareTapeDelegatorsThread extends Thread {

        /**
         * Set in `start` before the thread begins, so `run` sees it; cleared once the factory is
         * built.
         */
        private Context context;

        @Override
        public void run() {
            // Interrupt checkpoints sit between stages, so a superseded build stops at the next
            // one.
            if (isInterrupted()) {
                return;
            }

            // The `ContentViewModel` comes from the parent fragment's scope and serves as the
            // `ForwardDisplay` for pools and adapter.
            ForwardDisplay forwardDisplay = new ViewModelProvider(
                    getParentFragment(),
                    ViewModelProvider.AndroidViewModelFactory.getInstance(App.getInstance())
            ).get(ContentViewModel.class);

            // Five pools built with the start context; the same list goes to both building
            // managers.
            viewPools = new ArrayList<>();
            viewPools.add(new TextViewPool(context, forwardDisplay));
            viewPools.add(new PhotoViewPool(context, forwardDisplay));
            viewPools.add(new VideoViewPool(context, forwardDisplay));
            viewPools.add(new GifViewPool(context, forwardDisplay));
            viewPools.add(new VoiceViewPool(context, forwardDisplay));

            if (isInterrupted()) {
                return;
            }

            // The media manager is registered as an extra manager, and the linear one as the
            // default.
            ContentViewFactory.FactoryBuilder factoryBuilder = ContentViewFactory.newBuilder();
            factoryBuilder.addContentViewBuildingManager(new MediaContentViewBuildingManager(context, viewPools));
            factoryBuilder.setDefaultContentViewBuildingManager(new LinearContentViewBuildingManager(viewPools));
            contentViewFactory = factoryBuilder.build();

            // Drops the context once pools and factory no longer need it.
            context = null;

            if (isInterrupted()) {
                return;
            }

            FeedPostItemAdapter.AdapterBuilder adapterBuilder = FeedPostItemAdapter.newBuilder();
            adapterBuilder.setForwardDisplay(forwardDisplay);
            adapterBuilder.setChannelsPosts(channelsPosts);
            adapterBuilder.addAdapterDelegate(new PostSingleContentDelegator(contentViewFactory));
            adapterBuilder.addAdapterDelegate(new PostMultipleContentDelegator(contentViewFactory));
            // The footer gets the `ChannelsPosts` from `App` directly, not the fragment field.
            adapterBuilder.addFooterAdapterDelegate(new DownloadingFooterAdapterDelegator(App.getChannelsPosts()));

            tapePostItemAdapter = adapterBuilder.build();

            // Views may be changed only on the main thread, so attachment is posted there. The
            // interrupt check runs again in case a newer build superseded this one meanwhile.
            // Clearing the recycled pool keeps holders from an earlier adapter out of this one.
            new Handler(Looper.getMainLooper()).post(() -> {
                if (isInterrupted()) {
                    return;
                }
                tapeRecycler.getRecycledViewPool().clear();
                tapeRecycler.setAdapter(tapePostItemAdapter);
                progressPreparingTape.setVisibility(View.GONE);
            });
        }

        /**
         * Use this overload rather than plain `start()`, which would leave `context` null in
         * `run`.
         */
        public synchronized void start(Context context) {
            this.context = context;
            super.start();
        }
    }
}
