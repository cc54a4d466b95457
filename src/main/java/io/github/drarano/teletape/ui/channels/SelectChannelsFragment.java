/*
 * Shows a full-screen, searchable list of channels built from the app's observed-channels list,
 * lets the user mark rows, then commits the marks and switches to the feed. The adapter is created
 * once in onCreate and kept across configuration changes by the retained instance, so onCreateView
 * and onCreateOptionsMenu attach fresh views to that same adapter and restore its search state.
 * The floating button and the toolbar apply action both route to applySelection. Window insets are
 * split between views: the root takes the side insets, the toolbar the top, the list the bottom,
 * and the button's margins grow by the side and bottom insets.
 */
package io.github.drarano.teletape.ui.channels;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.view.ViewCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import io.github.drarano.teletape.App;
import io.github.drarano.teletape.R;
import io.github.drarano.teletape.ui.activities.OnPressBackListener;
import io.github.drarano.teletape.ui.fragments.BaseFragment;
import io.github.drarano.teletape.ui.util.UiUtils.ViewPaddings;
import io.github.drarano.teletape.ui.views.DividerItemDecorator;

public final class SelectChannelsFragment extends BaseFragment implements OnPressBackListener {

    private RecyclerView selectChatsRecycler;
    private SelectableSearchChatItemAdapter selectChatsAdapter;
    private FloatingActionButton floatingActionButtonApply;
    /**
     * Margins the button had in its layout, read once so each inset pass adds insets to these base
     * values instead of to margins already enlarged by an earlier pass.
     */
    private ViewPaddings floatingActionButtonApplyPaddings;
    private View fragmentLayout;

    public static SelectChannelsFragment newInstance() {
        return new SelectChannelsFragment();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps the adapter, its marks and its search state alive across configuration changes,
        // which onCreateOptionsMenu relies on to reopen a running search.
        setRetainInstance(true);
        // Built here rather than in onCreateView so the same adapter survives each view
        // re-creation.
        selectChatsAdapter = new SelectableSearchChatItemAdapter(App.getChannelsLists().getObservedChannels());
    }

    /**
     * Needs fragmentLayout, so it can only run after onCreateView has set it; it runs again from
     * onHiddenChanged each time the fragment becomes visible.
     */
    private void setToolbarParams() {
        ((AppCompatActivity)getActivity()).setSupportActionBar(fragmentLayout.findViewById(R.id.toolbar));
        ((AppCompatActivity)getActivity()).getSupportActionBar().setTitle(R.string.select_channels);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        fragmentLayout = super.onCreateView(inflater, container, savedInstanceState);
        // The root takes only the left and right insets; top and bottom go to the toolbar and list
        // listeners below so no inset is applied twice. Returning the insets unconsumed lets them
        // keep dispatching to the children.
        ViewCompat.setOnApplyWindowInsetsListener(fragmentLayout, (view, insets) -> {
            view.setPadding(insets.getSystemWindowInsetLeft(), 0, insets.getSystemWindowInsetRight(),
                    0);
            return insets;
        });
        // Requests a fresh inset pass so the listener runs even if insets were dispatched before
        // it was set.
        ViewCompat.requestApplyInsets(fragmentLayout);

        setToolbarParams();
        // Without this flag onCreateOptionsMenu would not be called for this fragment.
        setHasOptionsMenu(true);
        Toolbar toolbar = fragmentLayout.findViewById(R.id.toolbar);
        ViewCompat.setOnApplyWindowInsetsListener(toolbar, (view, insets) -> {
            view.setPadding(0, insets.getSystemWindowInsetTop(), 0, 0);
            return insets;
        });
        ViewCompat.requestApplyInsets(toolbar);

        selectChatsRecycler = fragmentLayout.findViewById(R.id.recycler_select_chats);
        // Tells the RecyclerView that adapter changes don't change its own size, so it can skip a
        // full relayout on item updates.
        selectChatsRecycler.setHasFixedSize(true);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        selectChatsRecycler.setLayoutManager(layoutManager);
        selectChatsRecycler.setAdapter(selectChatsAdapter);
        selectChatsRecycler.addItemDecoration(new DividerItemDecorator(
                getResources().getDrawable(R.drawable.divider_recycler_select_channels,
                        getContext().getTheme())));
        // Bottom inset becomes padding so the last rows are not left under the bottom system
        // inset.
        ViewCompat.setOnApplyWindowInsetsListener(selectChatsRecycler, (view, insets) -> {
            view.setPadding(0, 0, 0, insets.getSystemWindowInsetBottom());
            return insets;
        });
        ViewCompat.requestApplyInsets(selectChatsRecycler);

        floatingActionButtonApply =
                fragmentLayout.findViewById(R.id.floating_action_button_select_channels);
        floatingActionButtonApply.setOnClickListener(view -> applySelection());
        // The cast needs the button to sit directly in a CoordinatorLayout; any other parent makes
        // it throw.
        CoordinatorLayout.LayoutParams layoutParams =
                (CoordinatorLayout.LayoutParams)floatingActionButtonApply.getLayoutParams();
        floatingActionButtonApplyPaddings = new ViewPaddings(layoutParams.leftMargin,
                layoutParams.topMargin, layoutParams.rightMargin, layoutParams.bottomMargin);
        // Example: a base bottom margin of 16 and a bottom inset of 48 give 64 on every pass,
        // because the base is never changed. The top margin ignores insets.
        ViewCompat.setOnApplyWindowInsetsListener(floatingActionButtonApply, (view, insets) -> {
            layoutParams.setMargins(
                    floatingActionButtonApplyPaddings.getLeft() + insets.getSystemWindowInsetLeft(),
                    floatingActionButtonApplyPaddings.getTop(),
                    floatingActionButtonApplyPaddings.getRight() + insets.getSystemWindowInsetRight(),
                    floatingActionButtonApplyPaddings.getBottom() +
                            insets.getSystemWindowInsetBottom());
            view.setLayoutParams(layoutParams);
            return insets;
        });
        // A scroll with falling scrollY brings the button back, except while a search is open,
        // where it stays hidden.
        selectChatsRecycler.setOnScrollChangeListener((view, scrollX, scrollY, oldScrollX, oldScrollY) -> {
            if (scrollY > oldScrollY && oldScrollY < -20) {
                if (floatingActionButtonApply.isShown()) {
                    floatingActionButtonApply.hide();
                }
            } else if (scrollY < oldScrollY && !selectChatsAdapter.isSearching() &&
                    !floatingActionButtonApply.isShown()) {
                floatingActionButtonApply.show();
            }
        });
        return fragmentLayout;
    }

    @Override
    protected int getLayout() {
        return R.layout.fragment_observed_channels_selector;
    }

    /**
     * An empty selection is refused with a toast. The first-time toast checks the observed list
     * before the adapter commits, so the check sees the state from before this commit; the feed is
     * shown afterwards.
     */
    private void applySelection() {
        if (selectChatsAdapter.getSelectedItemCount() == 0) {
            Toast.makeText(getContext(), R.string.select_channels_empty_selected,
                    Toast.LENGTH_LONG).show();
        } else {
            if (App.getChannelsLists().getObservedChannels().isEmpty()) {
                Toast.makeText(getContext(), R.string.select_channels_first_time,
                        Toast.LENGTH_LONG).show();
            }
            selectChatsAdapter.applySelection();
            App.getChannelsPosts().displayFeed();
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            setToolbarParams();
        }
    }

    @Override
    public boolean onBackPressed() {
        if (App.getChannelsLists().getObservedChannels().isEmpty()) {
            Toast.makeText(getContext(), R.string.select_channels_empty_selected,
                    Toast.LENGTH_LONG).show();
            return true;
        }
        return super.onBackPressed();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_toolbar_select_channels, menu);
        MenuItem searchItem = menu.findItem(R.id.action_search);
        SearchView searchView = (SearchView)searchItem.getActionView();
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // Submitting adds nothing, because filtering already runs on every text change;
                // true marks the event as handled.
                return true;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                selectChatsAdapter.search(newText);
                return true;
            }
        });
        searchItem.setOnActionExpandListener(new MenuItem.OnActionExpandListener() {
            @Override
            public boolean onMenuItemActionExpand(MenuItem item) {
                // Guarded because expandActionView at the end of this method also fires this
                // listener while the adapter is already searching.
                if (!selectChatsAdapter.isSearching()) {
                    selectChatsAdapter.showSearch();
                }
                // The apply action and the button are hidden while searching, so a commit can only
                // start from the full list.
                menu.findItem(R.id.action_apply_selection).setVisible(false);
                floatingActionButtonApply.hide();
                return true;
            }

            @Override
            public boolean onMenuItemActionCollapse(MenuItem item) {
                selectChatsAdapter.hideSearch();
                floatingActionButtonApply.show();
                menu.findItem(R.id.action_apply_selection).setVisible(true);
                return true;
            }
        });
        if (selectChatsAdapter.isSearching()) {
            // Read before expanding, because expanding the SearchView can report a text change to
            // onQueryTextChange, which passes the new text to search and could replace the stored
            // query.
            String lastSearched = selectChatsAdapter.getLastSearched();
            searchItem.expandActionView();
            // Submitting with true re-sends the query, and the text change runs the filter again
            // through onQueryTextChange.
            searchView.setQuery(lastSearched, true);
            floatingActionButtonApply.hide();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_apply_selection:
                applySelection();
                break;
            case R.id.action_invert_selection:
                selectChatsAdapter.invertSelectedAll();
                break;
            case R.id.action_search:
                // If the list is still flinging, the scroll is stopped and every row is rebound
                // before the search opens.
                if (selectChatsRecycler.getScrollState() == RecyclerView.SCROLL_STATE_SETTLING) {
                    selectChatsRecycler.stopScroll();
                    selectChatsAdapter.notifyDataSetChanged();
                }
                break;
            // Selects every row if any row is unmarked; otherwise clears them all.
            case R.id.action_select_all:
                selectChatsAdapter.changeSelectedAll();
                break;
            default:
                // Returning false leaves unknown items to other handlers.
                return false;
        }
        return true;
    }
}
