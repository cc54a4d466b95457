package io.github.drarano.teletape.ui.channels;

import android.view.View;

import androidx.core.view.OnApplyWindowInsetsListener;
import androidx.core.view.WindowInsetsCompat;

/**
 * Pads only the left and right edges, by the system window side insets, and leaves top and bottom
 * at zero.
 */
public final class _$$Lambda$SelectChannelsFragment$PP5ozAdymsX0jhNi0K4_PPxEcXA implements OnApplyWindowInsetsListener {
    public static final _$$Lambda$SelectChannelsFragment$PP5ozAdymsX0jhNi0K4_PPxEcXA INSTANCE = new _$$Lambda$SelectChannelsFragment$PP5ozAdymsX0jhNi0K4_PPxEcXA();

    private _$$Lambda$SelectChannelsFragment$PP5ozAdymsX0jhNi0K4_PPxEcXA() {
    }

    @Override
    public final WindowInsetsCompat onApplyWindowInsets(View view, WindowInsetsCompat windowInsetsCompat) {
        view.setPadding(windowInsetsCompat.getSystemWindowInsetLeft(), 0, windowInsetsCompat.getSystemWindowInsetRight(), 0);
        // The insets are returned unchanged so child views still receive them.
        return windowInsetsCompat;
    }
}
