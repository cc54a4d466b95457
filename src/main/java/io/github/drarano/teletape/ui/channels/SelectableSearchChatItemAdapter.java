/*
 * Filters the parent adapter's channels by a search string and, while search mode is on, serves
 * only the matches. `search` rebuilds `searchChannels` from the full list. A channel matches when
 * its title, or else its username, contains the string as a literal, case-insensitive substring.
 * The overridden `getSelectableChannels` returns `searchChannels` while `isSearching` is set, and
 * `super.getSelectableChannels()` reaches the full list. While searching, `displayChannel` and
 * `removeDisplayedChannel` update both lists on the UI thread.
 */
package io.github.drarano.teletape.ui.channels;

import io.github.drarano.teletape.App;
import io.github.drarano.teletape.data.channels.Channel;
import io.github.drarano.teletape.data.channels.SelectableChannel;
import io.github.drarano.teletape.data.channels.SelectingChannelsList;

import java.util.LinkedList;
import java.util.List;
import java.util.regex.Pattern;

public final class SelectableSearchChatItemAdapter extends SelectableChatItemAdapter {

    /**
     * Each write here is guarded by synchronizing on this list itself, in `search` and in both
     * overrides.
     */
    private final List<SelectableChannel> searchChannels = new LinkedList<>();

    /**
     * While this is empty `checkChannel` accepts nothing, so searching for "" leaves
     * `searchChannels` empty.
     */
    private String lastSearched = "";
    private boolean isSearching = false;

    public SelectableSearchChatItemAdapter(SelectingChannelsList selectingChannelsList) {
        super(selectingChannelsList);
    }

    /**
     * Reads the full list through `super` rather than the override, which would return the list
     * being cleared. The rebuild and the posted redraw happen under the lock.
     */
    public void search(String searched) {
        lastSearched = searched;
        synchronized (searchChannels) {
            searchChannels.clear();
            super.getSelectableChannels().forEach(this::checkChannel);
            App.runOnUiThread(this::notifyDataSetChanged);
        }
    }

    private void checkChannel(SelectableChannel selectableChannel) {
        Channel channel = selectableChannel.getChannel();
        // `matches()` needs the whole string to match, so the leading and trailing `.*` turn this
        // into a substring test. `(?i)` makes it case-insensitive, and `Pattern.quote` keeps
        // characters like "." literal. For example, "news" matches "Daily NEWS feed".
        if (!lastSearched.isEmpty() && channel.getTitle().matches(".*(?i)" + Pattern.quote(lastSearched) + ".*")) {
            searchChannels.add(selectableChannel);
        } else if (!lastSearched.isEmpty() &&
                channel.getUsername() != null &&
                channel.getUsername().matches(".*(?i)" + Pattern.quote(lastSearched) + ".*")) {
            // The username is checked only when the title failed, so a channel is added at most
            // once, and a null username is skipped.
            searchChannels.add(selectableChannel);
        }
    }

    @Override
    public void displayChannel(SelectableChannel selectableChannel) {
        if (!isSearching) {
            super.displayChannel(selectableChannel);
            return;
        }
        // While searching, the rows show searchChannels: the full list gains the channel without a
        // notice, and the rows gain it only if it matches lastSearched, at its place there.
        App.runOnUiThread(() -> {
            synchronized (super.getSelectableChannels()) {
                super.getSelectableChannels().add(selectableChannel);
            }
            synchronized (searchChannels) {
                // `checkChannel` appends at the end, so a growth from 3 to 4 entries means a new
                // row at position 3, the old size.
                int searchChannelsSize = searchChannels.size();
                checkChannel(selectableChannel);
                if (searchChannels.size() > searchChannelsSize) notifyItemInserted(searchChannelsSize);
            }
        });
    }

    @Override
    public void removeDisplayedChannel(SelectableChannel selectableChannel) {
        if (!isSearching) {
            super.removeDisplayedChannel(selectableChannel);
            return;
        }
        // While searching, the full list loses the channel without a notice, and the rows lose it
        // at its position in searchChannels, if it is shown there.
        App.runOnUiThread(() -> {
            synchronized (super.getSelectableChannels()) {
                super.getSelectableChannels().remove(selectableChannel);
            }
            synchronized (searchChannels) {
                // The index is taken before removal so the notice names the row the channel
                // occupied; -1 means it was not shown and nothing is notified.
                int removedPosition = searchChannels.indexOf(selectableChannel);
                if (removedPosition >= 0) {
                    searchChannels.remove(removedPosition);
                    notifyItemRemoved(removedPosition);
                }
            }
        });
    }

    /**
     * Does not rerun `search`; the rows show whatever the last `search` call left in
     * `searchChannels`.
     */
    public void showSearch() {
        isSearching = true;
        App.runOnUiThread(this::notifyDataSetChanged);
    }

    public void hideSearch() {
        isSearching = false;
        App.runOnUiThread(this::notifyDataSetChanged);
    }

    public boolean isSearching() {
        return isSearching;
    }

    public String getLastSearched() {
        return lastSearched;
    }

    /**
     * The result depends on `isSearching`, so callers get the filtered list in search mode and the
     * full list otherwise.
     */
    @Override
    public List<SelectableChannel> getSelectableChannels() {
        if (isSearching) {
            return searchChannels;
        }
        return super.getSelectableChannels();
    }
}
