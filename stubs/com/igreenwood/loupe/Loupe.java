// Stand-in for Loupe (not served by any registry here): dragging the image moves it vertically;
// on release a drag past a quarter of the container's height dismisses it, a shorter one puts it
// back.
package com.igreenwood.loupe;

import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.ImageView;

public class Loupe {
    private final ImageView imageView;
    private final ViewGroup container;
    private OnViewTranslateListener onViewTranslateListener;
    private float downY;
    private boolean dragging;

    public Loupe(ImageView imageView, ViewGroup container) {
        this.imageView = imageView;
        this.container = container;
        imageView.setOnTouchListener((v, event) -> onTouch(event));
    }

    public void setOnViewTranslateListener(OnViewTranslateListener onViewTranslateListener) {
        this.onViewTranslateListener = onViewTranslateListener;
    }

    /**
     * This stub only drags the image vertically and has no pinch or double-tap zoom, unlike Loupe,
     * which zooms as well.
     */
    private boolean onTouch(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = event.getRawY();
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                float amount = event.getRawY() - downY;
                if (!dragging && onViewTranslateListener != null) onViewTranslateListener.onStart(imageView);
                dragging = true;
                imageView.setTranslationY(amount);
                if (onViewTranslateListener != null) onViewTranslateListener.onViewTranslate(imageView, amount);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (!dragging) break;
                dragging = false;
                boolean dismiss = event.getActionMasked() == MotionEvent.ACTION_UP
                        && Math.abs(imageView.getTranslationY()) > container.getHeight() / 4f;
                // A drag that falls short snaps back at once here, while Loupe animates the image
                // back into place.
                if (!dismiss) imageView.setTranslationY(0);
                if (onViewTranslateListener == null) break;
                if (dismiss) onViewTranslateListener.onDismiss(imageView);
                else onViewTranslateListener.onRestore(imageView);
                break;
        }
        return true;
    }

    public interface OnViewTranslateListener {
        void onStart(ImageView view);

        void onViewTranslate(ImageView view, float amount);

        void onDismiss(ImageView view);

        void onRestore(ImageView view);
    }
}
