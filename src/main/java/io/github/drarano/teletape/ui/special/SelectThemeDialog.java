/*
 * Dialog offering three themes; tapping one stores its ThemeUtil id in the activity's preferences,
 * closes the dialog and recreates the activity so the chosen theme is applied as it starts again.
 */
package io.github.drarano.teletape.ui.special;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import io.github.drarano.teletape.R;
import io.github.drarano.teletape.ui.util.ThemeUtil;

public class SelectThemeDialog extends DialogFragment implements View.OnClickListener {
    public static SelectThemeDialog newInstance() {
        return new SelectThemeDialog();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View dialogView = inflater.inflate(R.layout.fragment_dialog_select_theme, container, false);
        TextView dark = dialogView.findViewById(R.id.text_dark);
        dark.setOnClickListener(this);
        TextView black = dialogView.findViewById(R.id.text_black);
        black.setOnClickListener(this);
        TextView light = dialogView.findViewById(R.id.text_light);
        light.setOnClickListener(this);
        return dialogView;
    }

    @Override
    public void onClick(View view) {
        // Each of the three text views maps to one theme id; a click from any other view id falls
        // through the switch and changes nothing.
        switch (view.getId()) {
            case R.id.text_dark:
                this.applyTheme(ThemeUtil.THEME_ID_DARK);
                break;
            case R.id.text_black:
                this.applyTheme(ThemeUtil.THEME_ID_BLACK);
                break;
            case R.id.text_light:
                this.applyTheme(ThemeUtil.THEME_ID_LIGHT);
                break;
        }
    }

    private void applyTheme(int themeId) {
        // getPreferences opens a preferences file kept for this activity alone, so the saved id is
        // only found through the same activity's preferences.
        SharedPreferences preferences = getActivity().getPreferences(Context.MODE_PRIVATE);
        ThemeUtil.saveTheme(preferences, themeId);
        dismiss();
        // recreate follows the save without waiting: apply updates the in-memory preferences at
        // once and writes to disk in the background, so the new activity instance already sees the
        // chosen id.
        getActivity().recreate();
    }
}
