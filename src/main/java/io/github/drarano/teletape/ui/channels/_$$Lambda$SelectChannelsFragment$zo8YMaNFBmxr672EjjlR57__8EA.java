package io.github.drarano.teletape.ui.channels;

import android.view.View;

import androidx.core.view.OnApplyWindowInsetsListener;
import androidx.core.view.WindowInsetsCompat;

/**
 * Pads only the bottom edge, by the system window bottom inset, so the last content can sit above
 * the bottom system bar.
 */
public final class _$$Lambda$SelectChannelsFragment$zo8YMaNFBmxr672EjjlR57__8EA implements OnApplyWindowInsetsListener {
    public static final _$$Lambda$SelectChannelsFragment$zo8YMaNFBmxr672EjjlR57__8EA INSTANCE = new _$$Lambda$SelectChannelsFragment$zo8YMaNFBmxr672EjjlR57__8EA();

    private _$$Lambda$SelectChannelsFragment$zo8YMaNFBmxr672EjjlR57__8EA() {
    }

    @Override
    public final WindowInsetsCompat onApplyWindowInsets(View view, WindowInsetsCompat windowInsetsCompat) {
        view.setPadding(0, 0, 0, windowInsetsCompat.getSystemWindowInsetBottom());
        // The insets are returned unchanged so child views still receive them.
        return windowInsetsCompat;
    }
}
