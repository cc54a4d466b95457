/*
 * Routes the content screen between the feed, the observed and untracked channel selectors and the
 * forward screen. It registers itself as display for the observed channels and for the posts feed.
 * Each display call is passed to the bound view only when there is one.
 */
package io.github.drarano.teletape.model;

import io.github.drarano.teletape.App;
import io.github.drarano.teletape.ui.channels.SelectChannelsDisplay;
import io.github.drarano.teletape.ui.feed.FeedDisplay;
import io.github.drarano.teletape.ui.forward.ForwardDisplay;

public class ContentViewModel extends BaseViewModel<ContentViewModel.ContentView> implements FeedDisplay, SelectChannelsDisplay, ForwardDisplay
{
    {
        // Observed channels use this object as their display.
        App.getChannelsLists().getObservedChannels().setSelectChannelsDisplay(this);
        
        // Feed calls reach the view through this object.
        App.getChannelsPosts().setFeedDisplay(this);
    }
    
    @Override
    protected void onBind()
    {
        super.onBind();
        
        // bindView sets the view before calling onBind, so getView is non-null here, and a view
        // that already shows a screen keeps it.
        if (getView().isEmpty())
        {
            // With no observed channels the user is sent to pick some first; otherwise the feed
            // opens.
            if (App.getChannelsLists().getObservedChannels().isEmpty())
            {
                displayObservedChannelsSelector();
            }
            else
            {
                displayFeed();
            }
            // Untracked channels get a method reference, so they open the untracked selector. Set
            // once a view is bound, so channels found before that are still offered.
            App.getChannelsLists().getUntrackedChannels().setSelectChannelsDisplay(this::displayUntrackedChannelsSelector);
        }
    }

    @Override
    public void displayObservedChannelsSelector()
    {
        // Display calls made while no view is bound are dropped, not queued.
        ContentView contentView = getView();
        if (contentView != null)
        {
            contentView.displayObservedChannelsSelector();
        }
    }
    
    public void displayUntrackedChannelsSelector()
    {
        ContentView contentView = getView();
        if (contentView != null)
        {
            contentView.displayUntrackedChannelsSelector();
        }
    }
    
    @Override
    public void displayFeed()
    {
        ContentView contentView = getView();
        if (contentView != null)
        {
            contentView.displayFeed();
        }
    }
    
    @Override
    public void displayForward(long fromChatId, long[] messageIds)
    {
        ContentView contentView = getView();
        if (contentView != null)
        {
            contentView.displayForward(fromChatId, messageIds);
        }
    }
    
    public boolean onBackPress()
    {
        ContentView contentView = getView();
        if (contentView != null)
        {
            // For example, while any screen other than the feed is shown, back returns to the feed
            // and counts as handled; on the feed itself this returns false.
            if (!contentView.isFeedDisplaying())
            {
                contentView.displayFeed();
                return true;
            }
        }
    
        return false;
    }
    
    public interface ContentView
    {
        void displayObservedChannelsSelector();
        
        void displayUntrackedChannelsSelector();
        
        void displayFeed();
        
        void displayForward(long fromChatId, long[] messageIds);
        
        boolean isFeedDisplaying();
        
        boolean isEmpty();
    }
}
