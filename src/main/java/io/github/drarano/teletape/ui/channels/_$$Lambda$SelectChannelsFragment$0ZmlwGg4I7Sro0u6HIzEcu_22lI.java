package io.github.drarano.teletape.ui.channels;

import android.view.View;

import androidx.core.view.OnApplyWindowInsetsListener;
import androidx.core.view.WindowInsetsCompat;

/**
 * Pads only the top edge, by the system window top inset, so content starts below the top system
 * bar.
 */
public final class _$$Lambda$SelectChannelsFragment$0ZmlwGg4I7Sro0u6HIzEcu_22lI implements OnApplyWindowInsetsListener {
    public static final _$$Lambda$SelectChannelsFragment$0ZmlwGg4I7Sro0u6HIzEcu_22lI INSTANCE = new _$$Lambda$SelectChannelsFragment$0ZmlwGg4I7Sro0u6HIzEcu_22lI();

    private _$$Lambda$SelectChannelsFragment$0ZmlwGg4I7Sro0u6HIzEcu_22lI() {
    }

    @Override
    public final WindowInsetsCompat onApplyWindowInsets(View view, WindowInsetsCompat windowInsetsCompat) {
        view.setPadding(0, windowInsetsCompat.getSystemWindowInsetTop(), 0, 0);
        // The insets are returned unchanged so child views still receive them.
        return windowInsetsCompat;
    }
}
