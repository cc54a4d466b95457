package io.github.drarano.teletape.ui.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import io.github.drarano.teletape.ui.activities.OnPressBackListener;
import io.github.drarano.teletape.ui.activities.OnThemeChangedListener;

/**
 * Base of the app's fragments: inflates getLayout and takes back presses and theme changes
 * from MainActivity.
 */
public abstract class BaseFragment extends Fragment implements OnPressBackListener, OnThemeChangedListener {

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        return inflater.inflate(getLayout(), container, false);
    }

    /**
     * @return layout resource inflated as the fragment's view
     */
    protected abstract int getLayout();

    @Override
    public boolean onBackPressed() {
        return false;
    }

    @Override
    public void onThemeChanged() {
    }
}
