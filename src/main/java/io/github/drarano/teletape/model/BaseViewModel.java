package io.github.drarano.teletape.model;

import androidx.lifecycle.ViewModel;

/**
 * Keeps at most one view. getView returns null while nothing is bound.
 */
public abstract class BaseViewModel<V> extends ViewModel
{
    private V view;

    /**
     * bind a View to viewModel and call onBind defined in implementation.
     * @param view view associated with current viewModel
     */
    public void bindView(V view)
    {
        // Set before onBind so that getView works inside it.
        this.view = view;
        onBind();
    }

    protected void onBind()
    {

    }

    /**
     * unbind and call onUnbind() defined in
     * implementation
     */
    public void unbindView()
    {
        // Runs before the view is cleared, so onUnbind can still reach it.
        onUnbind();
        view = null;
    }

    protected void onUnbind()
    {

    }

    protected V getView()
    {
        return view;
    }
}
