/*
 * Declares a view model that adds nothing to the raw BaseViewModel.
 */
package io.github.drarano.teletape.model;

public class FeedViewModel extends BaseViewModel
{
}
