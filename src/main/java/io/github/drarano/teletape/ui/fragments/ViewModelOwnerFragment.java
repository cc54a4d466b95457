/*
 * Ties the view model's view binding to the fragment's life: bound in onCreate after the base
 * class has created the model, and unbound in onDestroy before teardown continues.
 */
package io.github.drarano.teletape.ui.fragments;

import android.os.Bundle;

import androidx.annotation.CallSuper;

import io.github.drarano.teletape.model.BaseViewModel;

public abstract class ViewModelOwnerFragment<VM extends BaseViewModel> extends ViewModelFragment<VM> {

    @CallSuper
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.getViewModel().bindView(this);
    }

    @CallSuper
    @Override
    public void onDestroy() {
        this.getViewModel().unbindView();
        super.onDestroy();
    }
}
