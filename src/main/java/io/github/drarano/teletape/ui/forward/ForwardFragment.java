/*
 * Screen where the user picks chats to forward messages to. newInstance stores the source chat id
 * and message ids in the arguments, onCreate reads them back, and onCreateView wires the toolbar,
 * the chat list backed by ForwardChatItemAdapter and a floating apply button, each adjusted for
 * window insets. The toolbar search feeds the adapter's filter, and applying forwards the messages
 * to every selected chat, then removes this fragment from its parent's child fragment manager.
 */
package io.github.drarano.teletape.ui.forward;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.view.ViewCompat;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import io.github.drarano.teletape.R;
import io.github.drarano.teletape.data.chats.Chat;
import io.github.drarano.teletape.data.tdlib.util.content.ApiMessage;
import io.github.drarano.teletape.ui.fragments.BaseFragment;
import io.github.drarano.teletape.ui.util.UiUtils;
import io.github.drarano.teletape.ui.views.DividerItemDecorator;

import java.util.List;

public class ForwardFragment extends BaseFragment {
    private View fragmentLayout;

    /**
     * Source chat and messages to forward, read from the arguments in onCreate so they survive
     * fragment recreation.
     */
    private long fromChatId;
    private long[] messageIds;

    private ForwardChatItemAdapter forwardChatItemAdapter;

    private RecyclerView selectChatsRecycler;
    private FloatingActionButton floatingActionButtonApply;
    /**
     * Button margins as set by the layout, captured once so inset handling adds to the originals
     * instead of to already adjusted values.
     */
    private UiUtils.ViewPaddings floatingActionButtonApplyPaddings;

    /**
     * The adapter is created with the fragment, so its chat list is the snapshot taken at that
     * moment.
     */
    public ForwardFragment() {
        this.forwardChatItemAdapter = new ForwardChatItemAdapter();
    }

    /**
     * Values go into the arguments Bundle under the keys that onCreate reads back.
     */
    public static ForwardFragment newInstance(long fromChatId, long[] messageIds) {
        ForwardFragment forwardFragment = new ForwardFragment();

        Bundle bundle = new Bundle();
        bundle.putLong("FROM_CHAT_ID", fromChatId);
        bundle.putLongArray("MESSAGE_IDS", messageIds);
        forwardFragment.setArguments(bundle);

        return forwardFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle bundle = getArguments();

        fromChatId = bundle.getLong("FROM_CHAT_ID");
        messageIds = bundle.getLongArray("MESSAGE_IDS");
    }

    /**
     * Makes this fragment's toolbar the activity's support action bar and sets its title; the host
     * must be an AppCompatActivity for the casts to succeed.
     */
    @SuppressLint("RestrictedApi")
    private void setToolbarParams() {
        ((AppCompatActivity) getActivity()).setSupportActionBar(
                fragmentLayout.findViewById(R.id.toolbar));
        ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle(R.string.select_chats);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        fragmentLayout = super.onCreateView(inflater, container, savedInstanceState);

        // The root takes only the left and right insets; top and bottom are handled by the toolbar
        // and the list below.
        ViewCompat.setOnApplyWindowInsetsListener(fragmentLayout, (v, insets) -> {
            v.setPadding(insets.getSystemWindowInsetLeft(), 0, insets.getSystemWindowInsetRight(), 0);
            return insets;
        });
        ViewCompat.requestApplyInsets(fragmentLayout);

        setToolbarParams();
        setHasOptionsMenu(true);

        Toolbar toolbar = fragmentLayout.findViewById(R.id.toolbar);

        // The top inset becomes toolbar padding so its content clears the top system window area.
        ViewCompat.setOnApplyWindowInsetsListener(toolbar, (v, insets) -> {
            v.setPadding(0, insets.getSystemWindowInsetTop(), 0, 0);
            return insets;
        });
        ViewCompat.requestApplyInsets(toolbar);

        selectChatsRecycler = fragmentLayout.findViewById(R.id.recycler_select_chats);
        selectChatsRecycler.setHasFixedSize(true);

        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        layoutManager.setOrientation(RecyclerView.VERTICAL);
        selectChatsRecycler.setLayoutManager(layoutManager);

        selectChatsRecycler.setAdapter(forwardChatItemAdapter);

        selectChatsRecycler.addItemDecoration(new DividerItemDecorator(getResources()
                .getDrawable(R.drawable.divider_recycler_select_channels, getContext().getTheme())));

        // Bottom padding lets the last rows scroll above the bottom inset.
        ViewCompat.setOnApplyWindowInsetsListener(selectChatsRecycler, (v, insets) -> {
            v.setPadding(0, 0, 0, insets.getSystemWindowInsetBottom());
            return insets;
        });
        ViewCompat.requestApplyInsets(selectChatsRecycler);

        floatingActionButtonApply = fragmentLayout.findViewById(R.id.floating_action_button_select_chats);
        floatingActionButtonApply.setOnClickListener(v -> applySelection());

        // This layout params object is captured and reused by the listener below, which writes new
        // margins into it on each call.
        CoordinatorLayout.LayoutParams layoutParams = (CoordinatorLayout.LayoutParams) floatingActionButtonApply.getLayoutParams();
        floatingActionButtonApplyPaddings = new UiUtils.ViewPaddings(
                layoutParams.leftMargin, layoutParams.topMargin,
                layoutParams.rightMargin, layoutParams.bottomMargin);

        // Margins are recomputed from the saved originals on every inset dispatch. Example: an
        // original bottom margin of 16 with a bottom inset of 48 gives 64 each time, not 112 on a
        // second dispatch. The top margin is left unchanged.
        ViewCompat.setOnApplyWindowInsetsListener(floatingActionButtonApply, (v, insets) -> {
            layoutParams.setMargins(
                    floatingActionButtonApplyPaddings.getLeft() + insets.getSystemWindowInsetLeft(),
                    floatingActionButtonApplyPaddings.getTop(),
                    floatingActionButtonApplyPaddings.getRight() + insets.getSystemWindowInsetRight(),
                    floatingActionButtonApplyPaddings.getBottom() + insets.getSystemWindowInsetBottom());
            v.setLayoutParams(layoutParams);
            return insets;
        });

        // Hides the button only when scrollY grew while the previous value was below -20; shows it
        // when scrollY shrinks, unless a search is active, where the button stays hidden.
        selectChatsRecycler.setOnScrollChangeListener((v, scrollX, scrollY, oldScrollX, oldScrollY) -> {
            if (scrollY > oldScrollY && oldScrollY < -20) {
                if (floatingActionButtonApply.isShown()) {
                    floatingActionButtonApply.hide();
                }
            } else if (scrollY < oldScrollY && !forwardChatItemAdapter.isSearching()) {
                if (!floatingActionButtonApply.isShown()) {
                    floatingActionButtonApply.show();
                }
            }
        });

        return fragmentLayout;
    }

    @Override
    protected int getLayout() {
        return R.layout.fragment_forward;
    }

    /**
     * Shows a toast if nothing is selected; otherwise makes one ApiMessage.forwardMessages call
     * per selected chat with the same message ids, then closes. Selection includes chats hidden by
     * an active search filter.
     */
    private void applySelection() {
        if (!forwardChatItemAdapter.hasSelected()) {
            Toast.makeText(getContext(), R.string.select_chats_empty_selected, Toast.LENGTH_LONG).show();
        } else {
            List<Chat> chats = forwardChatItemAdapter.getSelectedChats();

            for (Chat chat : chats) {
                ApiMessage.forwardMessages(chat.getChatId().getId(), fromChatId, messageIds);
            }

            removeFragment();
        }
    }

    /**
     * Re-runs setToolbarParams each time the fragment is shown again, so the activity's action bar
     * is this fragment's toolbar.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);

        if (!hidden) {
            setToolbarParams();
        }
    }

    /**
     * Back closes this fragment whatever the selection or search state.
     */
    @Override
    public boolean onBackPressed() {
        removeFragment();
        return true;
    }

    /**
     * Removes itself through the parent fragment's child manager, so it must be hosted as a child
     * fragment; commitAllowingStateLoss avoids the exception commit() throws after state has been
     * saved.
     */
    public void removeFragment() {
        FragmentTransaction transaction = getParentFragment().getChildFragmentManager().beginTransaction();
        transaction.remove(this);
        transaction.commitAllowingStateLoss();
    }

    @Override
    public void onCreateOptionsMenu(@NonNull Menu menu, @NonNull MenuInflater inflater) {
        inflater.inflate(R.menu.menu_toolbar_select_channels, menu);

        MenuItem searchItem = menu.findItem(R.id.action_search);
        SearchView searchView = (SearchView) searchItem.getActionView();
        // Each text change re-filters through search; submit is consumed with no extra action
        // because filtering has already happened.
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                return true;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                forwardChatItemAdapter.search(newText);
                return true;
            }
        });
        searchItem.setOnActionExpandListener(new MenuItem.OnActionExpandListener() {
            @Override
            public boolean onMenuItemActionExpand(MenuItem item) {
                // The guard matters when the menu is rebuilt during a search, because
                // expandActionView below triggers this listener again.
                if (!forwardChatItemAdapter.isSearching()) {
                    forwardChatItemAdapter.showSearch();
                }

                // The apply action and the button stay hidden for the whole search; collapsing
                // restores both.
                menu.findItem(R.id.action_apply_selection).setVisible(false);
                floatingActionButtonApply.hide();

                return true;
            }

            @Override
            public boolean onMenuItemActionCollapse(MenuItem item) {
                forwardChatItemAdapter.hideSearch();

                floatingActionButtonApply.show();
                menu.findItem(R.id.action_apply_selection).setVisible(true);

                return true;
            }
        });

        // Restores a search that was active when the menu was recreated: expanding the view and
        // setting the saved query re-runs the filter, since setQuery fires onQueryTextChange.
        if (forwardChatItemAdapter.isSearching()) {
            String lastSearched = forwardChatItemAdapter.getLastSearched();

            searchItem.expandActionView();
            searchView.setQuery(lastSearched, true);
            floatingActionButtonApply.hide();
        }
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_search:
                // A search tap while the list is still flinging stops the fling and refreshes
                // every row.
                if (selectChatsRecycler.getScrollState() == RecyclerView.SCROLL_STATE_SETTLING) {
                    selectChatsRecycler.stopScroll();
                    forwardChatItemAdapter.notifyDataSetChanged();
                }
                return true;

            case R.id.action_apply_selection:
                applySelection();
                return true;

            case R.id.action_invert_selection:
                forwardChatItemAdapter.invertSelectedAll();
                return true;

            // Acts as a toggle through changeSelectedAll: if all displayed rows are selected they
            // are cleared, otherwise the rest are selected.
            case R.id.action_select_all:
                forwardChatItemAdapter.changeSelectedAll();
                return true;

            default:
                return false;
        }
    }
}
