/*
 * Keeps the chats the user can send messages to as selectable rows and feeds either the full list
 * or a filtered search list to a RecyclerView. A search call rebuilds the filtered list, while
 * showSearch and hideSearch switch which list is displayed. Both lists hold the same
 * SelectableChat objects, so a selection made while searching stays on the full list, which is
 * what hasSelected and getSelectedChats read. After construction, adapter notifications are posted
 * through App.runOnUiThread.
 */
package io.github.drarano.teletape.ui.forward;

import android.content.res.Resources;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import io.github.drarano.teletape.App;
import io.github.drarano.teletape.R;
import io.github.drarano.teletape.data.chats.Chat;
import io.github.drarano.teletape.data.chats.SelectableChat;
import io.github.drarano.teletape.ui.views.AsyncAppCompatImageView;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import org.drinkless.td.libcore.telegram.TdApi;

public class ForwardChatItemAdapter extends RecyclerView.Adapter<ForwardChatItemAdapter.ChatItemViewHolder> {
    /**
     * Every chat from the main chat list whose permissions allow sending messages, fixed at
     * construction; the initial capacity of 100 only sizes the backing array.
     */
    private final List<SelectableChat> selectableChats = new ArrayList<>(100);
    /**
     * Subset of selectableChats matching lastSearched, rebuilt by search and shown instead of
     * selectableChats while isSearching is true.
     */
    private final List<SelectableChat> searchChats = new LinkedList<>();

    private boolean isSearching = false;
    /**
     * Text of the most recent search call; null until search is first called.
     */
    private String lastSearched;

    /**
     * Row background colors resolved from the theme; both stay 0 until onAttachedToRecyclerView
     * runs.
     */
    private int colorBackground;
    private int colorBackgroundSelected;

    public ForwardChatItemAdapter() {
        // Builds the list once from the chat list as it is now, so chats that appear later or lose
        // send permission are not reflected.
        selectableChats.addAll(
                App.getChatList().getMainChatListChats().stream()
                        .filter(chat -> chat.getChat().permissions.canSendMessages)
                        .map(SelectableChat::new)
                        .collect(Collectors.toList()));
        notifyDataSetChanged();
    }

    @Override
    public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);

        Resources.Theme theme = recyclerView.getContext().getTheme();
        TypedValue typedValue = new TypedValue();

        // The same TypedValue is reused, so each color is read right after its own resolve call,
        // before the next call overwrites it.
        theme.resolveAttribute(R.attr.ChatListStyle_Item_Background, typedValue, true);
        colorBackground = typedValue.data;

        theme.resolveAttribute(R.attr.ChatListStyle_Item_Background_Selected, typedValue, true);
        colorBackgroundSelected = typedValue.data;
    }

    /**
     * Filters the full list into searchChats on the calling thread and then posts a full refresh;
     * it does not switch the display to the search list, which showSearch does.
     */
    public void search(String searched) {
        this.lastSearched = searched;

        // Holds the searchChats monitor so the clear-and-refill does not interleave with the
        // selection methods, which lock the same list while searching.
        synchronized (searchChats) {
            searchChats.clear();
            selectableChats.forEach(chat -> checkChat(chat));

            App.runOnUiThread(this::notifyDataSetChanged);
        }
    }

    private void checkChat(SelectableChat selectableChat) {
        Chat chat = selectableChat.getChat();

        // An empty query adds nothing, so the search list stays empty until the user types.
        if (!lastSearched.isEmpty()) {
            // The search text is matched literally, case-insensitive
            String searchRegex = ".*(?i)" + Pattern.quote(lastSearched) + ".*";
            // Example: query "tea" gives .*(?i)\Qtea\E.*, which matches the title "Teatime"
            // because matches() must cover the whole title and the leading and trailing .* absorb
            // the rest.
            if (chat.getTitle().matches(searchRegex)) {
                searchChats.add(selectableChat);
            } else if (chat.getUsername() != null &&
                    chat.getUsername().matches(searchRegex)) {
                // Reached only when the title missed, so a chat matching both title and username
                // is added once; a null username is skipped.
                searchChats.add(selectableChat);
            }
        }
    }

    /**
     * Switches the displayed list to searchChats; its content comes from the last search call.
     */
    public void showSearch() {
        this.isSearching = true;
        App.runOnUiThread(this::notifyDataSetChanged);
    }

    /**
     * Returns to the full list; searchChats and lastSearched are kept, so getLastSearched still
     * returns the old query.
     */
    public void hideSearch() {
        this.isSearching = false;
        App.runOnUiThread(this::notifyDataSetChanged);
    }

    @NonNull
    @Override
    public ForwardChatItemAdapter.ChatItemViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_selectable_chat, parent, false);
        return new ChatItemViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(@NonNull ForwardChatItemAdapter.ChatItemViewHolder holder, int position) {
        // position indexes whichever list is active, matching the count from getItemCount.
        holder.bindChat(getChats().get(position));
    }

    @Override
    public void onViewRecycled(@NonNull ForwardChatItemAdapter.ChatItemViewHolder holder) {
        // Drops the holder's chat reference when the row is recycled.
        holder.unbindChat();
    }

    /**
     * Returns the live list object, which the selection methods also use as their lock.
     */
    private List<SelectableChat> getChats() {
        return isSearching ? searchChats : selectableChats;
    }

    @Override
    public int getItemCount() {
        return isSearching ? searchChats.size() : selectableChats.size();
    }

    public boolean isSearching() {
        return isSearching;
    }

    /**
     * Always checks the full list, so chats selected during a search and then filtered out still
     * count.
     */
    public boolean hasSelected() {
        return selectableChats.stream().anyMatch(SelectableChat::isSelected);
    }

    /**
     * Result follows full-list order, independent of the current search.
     */
    public List<Chat> getSelectedChats() {
        return selectableChats.stream()
                .filter(SelectableChat::isSelected)
                .map(SelectableChat::getChat)
                .collect(Collectors.toList());
    }

    /**
     * Flips only the rows currently displayed; during a search, chats outside the filter keep
     * their state. Example: displayed selections [on, off, off] become [off, on, on].
     */
    public void invertSelectedAll() {
        synchronized (getChats()) {
            getChats().forEach(selectableChat -> selectableChat.setSelected(!selectableChat.isSelected()));
            App.runOnUiThread(() -> notifyItemRangeChanged(0, getChats().size()));
        }
    }

    /**
     * Toggle: if every displayed row is selected they are all cleared, otherwise the unselected
     * ones are selected. An empty list counts as all selected, so cancelAll runs and changes
     * nothing.
     */
    public void changeSelectedAll() {
        synchronized (getChats()) {
            if (getChats().stream().allMatch(SelectableChat::isSelected)) {
                // Entering the same list monitor again in cancelAll or selectAll is allowed
                // because Java monitors are reentrant.
                cancelAll();
            } else {
                selectAll();
            }
        }
    }

    /**
     * Notifies each changed position separately, so rows already selected are not redrawn; with
     * [on, off, on] only position 1 is updated.
     */
    public void selectAll() {
        synchronized (getChats()) {
            for (int i = 0; i < getChats().size(); i++) {
                SelectableChat selectableChat = getChats().get(i);
                if (!selectableChat.isSelected()) {
                    selectableChat.setSelected(true);
                    final int finalI = i;
                    App.runOnUiThread(() -> notifyItemChanged(finalI));
                }
            }
        }
    }

    /**
     * Mirror of selectAll: only rows that were selected are cleared and notified.
     */
    public void cancelAll() {
        synchronized (getChats()) {
            for (int i = 0; i < getChats().size(); i++) {
                SelectableChat selectableChat = getChats().get(i);
                if (selectableChat.isSelected()) {
                    selectableChat.setSelected(false);
                    final int finalI = i;
                    App.runOnUiThread(() -> notifyItemChanged(finalI));
                }
            }
        }
    }

    public String getLastSearched() {
        return lastSearched;
    }

    /**
     * Row holder that toggles its chat's selection on click and observes the chat so a photo
     * update redraws the row.
     */
    public class ChatItemViewHolder extends RecyclerView.ViewHolder
            implements View.OnClickListener, Chat.ChatDataObserver {
        /**
         * Compared with the new path in setChatPhoto to skip reloading; reset to empty on unbind.
         */
        private String lastPhotoPath = "";

        private SelectableChat selectableChat;

        private View itemView;
        private AsyncAppCompatImageView chatPhoto;
        private TextView chatTitle;
        private TextView chatUsername;

        public ChatItemViewHolder(View itemView) {
            super(itemView);

            this.itemView = itemView;

            chatPhoto = itemView.findViewById(R.id.image_chat_photo);
            chatPhoto.setClipToOutline(true);

            chatTitle = itemView.findViewById(R.id.text_chat_title);
            chatUsername = itemView.findViewById(R.id.text_chat_username);

            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            // Recolors only this row directly instead of notifying the adapter, so the row is not
            // rebound.
            selectableChat.setSelected(!selectableChat.isSelected());
            App.runOnUiThread(() ->
                    itemView.setBackgroundColor(selectableChat.isSelected() ?
                            colorBackgroundSelected : colorBackground));
        }

        public void bindChat(SelectableChat selectableChat) {
            this.selectableChat = selectableChat;
            // Registers this holder as the chat's observer, which lets updatePhoto refresh the row
            // at its current adapter position.
            selectableChat.getChat().setChatDataObserver(this);
            Chat chat = selectableChat.getChat();

            if (chat.getChat().photo != null) {
                setChatPhoto(chat.getChat().photo.small.local.path);
            } else {
                chatPhoto.setStub(1, 1);
            }
            setChatTitle(chat.getTitle());
            setChatUsername(chat.getUsername());

            // Background is set on every bind because holders are reused and may still show the
            // previous chat's selection color.
            itemView.setBackgroundColor(selectableChat.isSelected() ?
                    colorBackgroundSelected : colorBackground);
        }

        public void unbindChat() {
            this.lastPhotoPath = "";
            this.selectableChat = null;
        }

        @Override
        public void updatePhoto(TdApi.ChatPhoto photo) {
            // Rebinds the row through the adapter rather than loading the photo here, so bindChat
            // reads the new path.
            App.runOnUiThread(() -> notifyItemChanged(getAdapterPosition()));
        }

        private void setChatPhoto(String path) {
            if (!lastPhotoPath.equals(path)) {
                chatPhoto.setImageFromPath(path);
            }
        }

        private void setChatTitle(String title) {
            // Text is replaced only when it differs from what the view already shows.
            if (!chatTitle.getText().toString().equals(title)) {
                chatTitle.setText(title);
            }
        }

        private void setChatUsername(String username) {
            if (!chatUsername.getText().toString().equals(username)) {
                chatUsername.setText(username);
            }
        }
    }
}
