/*
 * Feeds a RecyclerView with selectable channel rows copied from a SelectingChannelsList and writes
 * the marks back to that list on applySelection. The constructor registers the adapter as the
 * list's display, so later additions and removals arrive through displayChannel and
 * removeDisplayedChannel, which change the local copy on the UI thread. Each row holder also
 * registers as its channel's data observer, so photo updates re-render just that row. Mark changes
 * redraw through partial rebinds carrying a PayloadChangeView that touch only the changed part,
 * and every access to the row list locks on the list itself.
 */
package io.github.drarano.teletape.ui.channels;

import android.content.res.Resources;
import android.graphics.BitmapFactory;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import io.github.drarano.teletape.App;
import io.github.drarano.teletape.R;
import io.github.drarano.teletape.data.channels.SelectableChannel;
import io.github.drarano.teletape.data.channels.SelectingChannelsList;
import io.github.drarano.teletape.data.chats.Chat;

import java.util.ArrayList;
import java.util.List;

import org.drinkless.td.libcore.telegram.TdApi;

public class SelectableChatItemAdapter
        extends RecyclerView.Adapter<SelectableChatItemAdapter.SelectableChatItemViewHolder>
        implements SelectorObservedChannelsDisplay {
    /**
     * Resolved from the theme when the adapter is attached; both colors stay 0 until then.
     */
    private int colorBackground;
    private int colorBackgroundSelected;
    /**
     * Local copy of the rows, which also serves as the lock object for every read and write of it.
     */
    private final List<SelectableChannel> selectableChannels = new ArrayList<>(100);
    private final SelectingChannelsList selectingChannelsList;

    /**
     * Takes an initial snapshot of the source rows and registers this adapter for the later
     * additions and removals.
     */
    SelectableChatItemAdapter(SelectingChannelsList selectingChannelsList) {
        this.selectingChannelsList = selectingChannelsList;
        selectingChannelsList.setSelectorObservedChannelsDisplay(this);
        synchronized (selectableChannels) {
            selectableChannels.addAll(selectingChannelsList.getSelectingChannelsList());
        }
    }

    /**
     * Colors come from the RecyclerView context's theme; resolving with true follows references to
     * final values, and data then holds the color int.
     */
    @Override
    public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        Resources.Theme theme = recyclerView.getContext().getTheme();
        TypedValue typedValue = new TypedValue();
        theme.resolveAttribute(R.attr.ChatListStyle_Item_Background, typedValue, true);
        colorBackground = typedValue.data;
        theme.resolveAttribute(R.attr.ChatListStyle_Item_Background_Selected, typedValue, true);
        colorBackgroundSelected = typedValue.data;
    }

    @NonNull
    @Override
    public SelectableChatItemViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_selectable_channel, parent, false);
        return new SelectableChatItemViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(@NonNull SelectableChatItemViewHolder holder, int position) {
        synchronized (getSelectableChannels()) {
            holder.bindChannel(getSelectableChannels().get(position));
        }
    }

    /**
     * Refreshes only the part named by the first payload; later payloads are ignored, and a first
     * payload of another type leaves the row as it is. With no payloads it falls back to a full
     * bind through the two-argument overload.
     */
    @Override
    public void onBindViewHolder(@NonNull SelectableChatItemViewHolder holder, int position,
                                 @NonNull List<Object> payloads) {
        if (!payloads.isEmpty()) {
            if (payloads.get(0) instanceof PayloadChangeView) {
                PayloadChangeView payloadChange = (PayloadChangeView)payloads.get(0);
                switch (payloadChange) {
                    case SELECTED:
                        holder.setItemBackground();
                        break;
                    case TITLE:
                        holder.setTitle();
                        break;
                    case TEXT_ID:
                        holder.setTextId();
                        break;
                    case PHOTO:
                        holder.setChatPhoto();
                        break;
                    default:
                        break;
                }
            }
        } else {
            super.onBindViewHolder(holder, position, payloads);
        }
    }

    @Override
    public void onViewRecycled(@NonNull SelectableChatItemViewHolder holder) {
        holder.unbind();
    }

    /**
     * Counts under the lock so the stream never sees an add or remove in the middle of iteration.
     */
    public int getSelectedItemCount() {
        synchronized (getSelectableChannels()) {
            return (int)getSelectableChannels().stream().filter(SelectableChannel::isSelected).count();
        }
    }

    @Override
    public int getItemCount() {
        synchronized (getSelectableChannels()) {
            return getSelectableChannels().size();
        }
    }

    class SelectableChatItemViewHolder extends RecyclerView.ViewHolder
            implements Chat.ChatDataObserver {
        private SelectableChannel selectableChannel;
        private View item;
        private ImageView channelPhoto;
        private TextView channelTitle;
        private TextView channelTextId;

        SelectableChatItemViewHolder(View itemView) {
            super(itemView);
            item = itemView;
            channelPhoto = itemView.findViewById(R.id.image_channel_photo);
            // Clipping to the outline lets the view's background shape crop the photo.
            channelPhoto.post(() -> channelPhoto.setClipToOutline(true));
            channelTitle = itemView.findViewById(R.id.text_channel_title);
            channelTextId = itemView.findViewById(R.id.text_channel_text_id);
        }

        void bindChannel(SelectableChannel selectableChannel) {
            // The channel this holder showed before stops reporting to it.
            if (this.selectableChannel != null) {
                this.selectableChannel.getChannel().removeChatDataObserver();
            }
            this.selectableChannel = selectableChannel;
            // Registers this holder so updatePhoto can refresh the row.
            selectableChannel.getChannel().setChatDataObserver(this);
            setItemBackground();
            // The click flips the flag on the model first, then asks for a SELECTED rebind, so the
            // color is always redrawn from the stored state.
            item.setOnClickListener(view -> {
                selectableChannel.setSelected(!selectableChannel.isSelected());
                updateItemBackground(selectableChannel.isSelected());
            });
            setTitle();
            setTextId();
            setChatPhoto();
        }

        void unbind() {
            item.post(() -> {
                channelPhoto.setImageDrawable(null);
                channelTitle.setText("");
                channelTextId.setText("");
            });
        }

        /**
         * Uses the colors resolved on attach; every view update here is posted to the view's
         * queue, so these setters can be called off the UI thread.
         */
        private void setItemBackground() {
            if (selectableChannel.isSelected()) {
                item.post(() -> item.setBackgroundColor(colorBackgroundSelected));
            } else {
                item.post(() -> item.setBackgroundColor(colorBackground));
            }
        }

        private void setTitle() {
            channelTitle.post(() -> channelTitle.setText(selectableChannel.getChannel().getTitle()));
        }

        private void setTextId() {
            channelTextId.post(() -> channelTextId.setText(selectableChannel.getChannel().getUsername()));
        }

        /**
         * Rebinds by payload rather than setting the color directly, so the row goes through
         * onBindViewHolder with SELECTED.
         */
        public void updateItemBackground(boolean selected) {
            App.runOnUiThread(() -> notifyItemChanged(getAdapterPosition(), PayloadChangeView.SELECTED));
        }

        @Override
        public void updatePhoto(TdApi.ChatPhoto photo) {
            App.runOnUiThread(() -> notifyItemChanged(getAdapterPosition(), PayloadChangeView.PHOTO));
        }

        /**
         * Shows the small photo only when its local path is non-null and non-empty; otherwise, or
         * with no photo, it clears the image so a recycled row doesn't keep another channel's
         * picture.
         */
        private void setChatPhoto() {
            if (selectableChannel.getChannel().getPhoto() != null) {
                String photoPath = selectableChannel.getChannel().getPhoto().small.local.path;
                if (photoPath != null && !photoPath.isEmpty()) {
                    channelPhoto.post(() -> channelPhoto.setImageBitmap(BitmapFactory.decodeFile(photoPath)));
                    return;
                }
            }
            channelPhoto.post(() -> channelPhoto.setImageBitmap(null));
        }
    }

    @Override
    public void displayChannel(SelectableChannel selectableChannel) {
        App.runOnUiThread(() -> {
            synchronized (selectableChannels) {
                int selectableChannelsSize = selectableChannels.size();
                selectableChannels.add(selectableChannel);
                notifyItemInserted(selectableChannelsSize);
            }
        });
    }

    @Override
    public void removeDisplayedChannel(SelectableChannel selectableChannel) {
        App.runOnUiThread(() -> {
            synchronized (selectableChannels) {
                int removedPosition = selectableChannels.indexOf(selectableChannel);
                if (removedPosition >= 0) {
                    selectableChannels.remove(removedPosition);
                    notifyItemRemoved(removedPosition);
                }
            }
        });
    }

    /**
     * Flips every flag under the lock, then posts one range rebind over all rows; the size is read
     * again when the posted task runs.
     */
    public void invertSelectedAll() {
        synchronized (getSelectableChannels()) {
            getSelectableChannels().forEach(selectableChannel ->
                    selectableChannel.setSelected(!selectableChannel.isSelected()));
            App.runOnUiThread(() -> notifyItemRangeChanged(0, getSelectableChannels().size(),
                    PayloadChangeView.SELECTED));
        }
    }

    /**
     * Hands the live row list itself to the source list; this call takes no lock.
     */
    public void applySelection() {
        selectingChannelsList.updateObservedChannels(getSelectableChannels());
    }

    /**
     * Marks all rows if at least one is unmarked, otherwise clears all; an empty list goes to
     * cancelAll, which then changes nothing.
     */
    public void changeSelectedAll() {
        synchronized (getSelectableChannels()) {
            for (SelectableChannel selectableChannel : getSelectableChannels()) {
                if (!selectableChannel.isSelected()) {
                    selectAll();
                    return;
                }
            }
            cancelAll();
        }
    }

    /**
     * A rebind is posted only for rows that actually change, and each posted task captures its own
     * index.
     */
    public void selectAll() {
        synchronized (getSelectableChannels()) {
            for (int i = 0; i < getSelectableChannels().size(); i++) {
                SelectableChannel selectableChannel = getSelectableChannels().get(i);
                if (!selectableChannel.isSelected()) {
                    selectableChannel.setSelected(true);
                    final int finalI = i;
                    App.runOnUiThread(() -> notifyItemChanged(finalI, PayloadChangeView.SELECTED));
                }
            }
        }
    }

    /**
     * Mirror of selectAll: only marked rows are cleared and rebound.
     */
    public void cancelAll() {
        synchronized (getSelectableChannels()) {
            for (int i = 0; i < getSelectableChannels().size(); i++) {
                SelectableChannel selectableChannel = getSelectableChannels().get(i);
                if (selectableChannel.isSelected()) {
                    selectableChannel.setSelected(false);
                    final int finalI = i;
                    App.runOnUiThread(() -> notifyItemChanged(finalI, PayloadChangeView.SELECTED));
                }
            }
        }
    }

    /**
     * Returns the live list, not a copy; the rest of this class iterates it only while holding its
     * lock.
     */
    public List<SelectableChannel> getSelectableChannels() {
        return selectableChannels;
    }

    /**
     * Names the single part of a row that a payload rebind refreshes.
     */
    private enum PayloadChangeView {
        SELECTED, TITLE, TEXT_ID, PHOTO
    }
}
