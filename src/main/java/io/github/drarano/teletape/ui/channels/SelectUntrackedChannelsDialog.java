/*
 * Shows a right-aligned dialog listing the app's untracked channels, where the user marks some and
 * commits the choice through the adapter. Each button first adjusts the adapter's marks (clear
 * all, mark all, or leave as they are), then calls applySelection, then dismisses, so the commit
 * always comes before the dialog closes. Cancelling the dialog commits an empty selection rather
 * than leaving the previous state untouched. The adapter is built once in onCreate and kept across
 * configuration changes by the retained instance.
 */
package io.github.drarano.teletape.ui.channels;

import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Point;
import android.os.Bundle;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import io.github.drarano.teletape.App;
import io.github.drarano.teletape.R;
import io.github.drarano.teletape.model.MainViewModel;

public class SelectUntrackedChannelsDialog extends DialogFragment {

    private RecyclerView selectChatsRecycler;
    private SelectableChatItemAdapter selectChatsAdapter;
    private View fragmentLayout;

    public static SelectUntrackedChannelsDialog newInstance() {
        return new SelectUntrackedChannelsDialog();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRetainInstance(true);
        new ViewModelProvider(getActivity(),
                ViewModelProvider.AndroidViewModelFactory.getInstance(getActivity().getApplication())).get(
                MainViewModel.class);
        // Built in onCreate so the marks survive view re-creation of the retained dialog.
        selectChatsAdapter = new SelectableChatItemAdapter(App.getChannelsLists().getUntrackedChannels());
    }

    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        Window dialogWindow = dialog.getWindow();
        // Gravity.RIGHT pins the window to the right edge, leaving the width margin on the left
        // side.
        dialogWindow.setGravity(Gravity.RIGHT);
        Display display = getActivity().getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        int width = size.x - (int)getResources().getDimension(R.dimen.dialog_select_chats_margin_width);
        int height = size.y - (int)getResources().getDimension(R.dimen.dialog_select_chats_margin_height);

        dialogWindow.setLayout(width, height);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        fragmentLayout = inflater.inflate(R.layout.fragment_dialog_untracked_channels_selector,
                container, false);
        selectChatsRecycler = fragmentLayout.findViewById(R.id.recycler_select_chats);
        selectChatsRecycler.setHasFixedSize(true);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        selectChatsRecycler.setLayoutManager(layoutManager);
        selectChatsRecycler.setAdapter(selectChatsAdapter);

        Button noSelectionBtn = fragmentLayout.findViewById(R.id.button_no_selection);
        Button selectAllBtn = fragmentLayout.findViewById(R.id.button_select_all);
        Button applyBtn = fragmentLayout.findViewById(R.id.button_apply_selection);

        // Clearing first and then applying commits an empty selection.
        noSelectionBtn.setOnClickListener((view) -> {
            selectChatsAdapter.cancelAll();
            selectChatsAdapter.applySelection();
            dismiss();
        });
        // Marks every row, then commits them all.
        selectAllBtn.setOnClickListener((view) -> {
            selectChatsAdapter.selectAll();
            selectChatsAdapter.applySelection();
            dismiss();
        });
        applyBtn.setOnClickListener((view) -> {
            selectChatsAdapter.applySelection();
            dismiss();
        });

        return fragmentLayout;
    }

    @Override
    public void onCancel(@NonNull DialogInterface dialog) {
        super.onCancel(dialog);
        selectChatsAdapter.cancelAll();
        selectChatsAdapter.applySelection();
    }
}
