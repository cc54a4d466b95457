/*
 * Creates the fragment's view model in onCreate through the subclass's initViewModel and hands it
 * out by getViewModel, which gives null until onCreate has run.
 */
package io.github.drarano.teletape.ui.fragments;

import android.os.Bundle;

import androidx.annotation.CallSuper;

import io.github.drarano.teletape.model.BaseViewModel;

public abstract class ViewModelFragment<VM extends BaseViewModel> extends BaseFragment {
    private VM viewModel;

    @CallSuper
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.viewModel = this.initViewModel();
    }

    protected abstract VM initViewModel();

    public VM getViewModel() {
        return viewModel;
    }
}
